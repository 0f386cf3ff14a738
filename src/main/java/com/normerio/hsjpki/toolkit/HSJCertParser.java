package com.normerio.hsjpki.toolkit;

import com.normerio.hsjpki.process.UtilCert;

/**
 * 공동인증서(X.509 v3) 정보를 관리해준다.
 */
public final class HSJCertParser
{
    /*!
     * 파싱된 공동인증서 정보 관리 객체
     */
    private UtilCert utilCert;
    /**
     * Set only by a successful ParseCertData and never cleared, so a later failed parse leaves the
     * getters reading whatever utilCert now holds.
     */
    private boolean parsed;
    /*!
     * 생성자
     */
    public  HSJCertParser()
    {
        utilCert = new UtilCert();
        parsed = false;
    }

    /*!
     * 공동인증서 파싱을 시도하고, 성공/실패 여부를 bool형태로 응답한다.
     * @param certByte 공동인증서 데이터
     * @return bool : true(공동인증서 파싱 성공)<br>false(공동인증서 파싱 실패)
     */
    public boolean ParseCertData (byte[] certByte )  throws Exception
    {
        // A false result leaves parsed unchanged; exceptions from the parser propagate to the
        // caller.
        if (utilCert.parseCertData(certByte)) {
            parsed = true;
            return true;
        } else {
            return false;
        }
    }

    /*!
     * 파싱된 공동인증서에서 SubjectDN 정보를 추출한다.
     * @return String SubjectDN 정보를 의미
     */
    public String GetSubjectDN()
    {
        // Every getter returns an empty value instead of throwing when nothing has been parsed
        // yet, so callers cannot tell "not parsed" from an empty field.
        if (parsed == false) return new String("");
        return utilCert.getSubjectDN().getName();
    }

    /*!
     * 파싱된 공동인증서에서 SerialNumber 정보를 추출한다.
     * @return byte[] SerialNumber 정보를 의미
     */
    public byte[] GetSerialNoByte()
    {
        // An empty byte array, not null, signals the unparsed state.
        if (parsed == false) return new String("").getBytes ();
        return utilCert.getSerialNumberByte();
    }

    /*!
     * 파싱된 공동인증서에서 IssuerDN 정보를 추출한다.
     * @return String IssuerDN 정보를 의미
     */
    public String GetIssuerDN()
    {
        if (parsed == false) return new String("");
        return utilCert.getIssuerDN().getName();
    }

    /*!
     * 파싱된 공동인증서에서 SubjectCN 정보를 추출한다.
     * @return String SubjectCN 정보를 의미 
     */
    public String GetSubjectCN()
    {
        if (parsed == false) return new String("");
        return utilCert.getSubjectCN ();
    }

    /*!
     * 파싱된 공동인증서에서 IssuerCN 정보를 추출한다.
     * @return String IssuerCN 정보를 의미
     */
    public String GetIssuerCN()
    {
        if (parsed == false) return new String("");
        return utilCert.getIssuerCN ();
    }

    /*!
     * 파싱된 공동인증서에서 첫 번째 정책 OID 정보를 추출한다.
     * @return String 하나의 OID 정보를 의미
     */
    public String GetOID()
    {
        if (parsed == false) return new String("");

        // Index 0 is the first policy OID; any further policies are not reachable through this
        // class.
        return utilCert.getPolicyOID (0);
    }

    /*!
     * 전달받은 OID에 해당하는 이름을 획득한다.
     * @return String OID에 해당하는 이름
     */
    public String getNameFromOID (String oid) 
    {
        // Although the lookup takes an OID argument, it still answers empty until a certificate
        // has been parsed.
        if (parsed == false) return new String("");

        return utilCert.getNameFromOID (oid);
    }

    /*!
     * 파싱된 공동인증서가 서명용 인증서인지를 bool 형태로 응답한다.
     * @return bool : true(서명용 인증서)<br>false(서명용 인증서가 아닌 경우)
     */
    public boolean IsSignCert()  throws Exception
    {
        // Unparsed reads as "not a signing certificate" rather than an error.
        if (parsed == false) return false;

        return utilCert.isSignCert ();
    }

    /*!
     * 파싱된 공동인증서의 만료일자를 추출한다.
     * @return String 파싱된 공동인증서의 만료일자
     */
    public String GetAfterDate()
    {
        if (parsed == false) return new String("");

        return utilCert.getNotAfterJustDate ();
    }

    /*!
     * 파싱된 공동인증서의 시작일자를 추출한다. 
     * @return String 파싱된 공동인증서의 시작일자
     */
    public String GetBeforeDate()
    {
        if (parsed == false) return new String("");

        return utilCert.getNotBeforeJustDate ();
    }

    /*!
     * 파싱된 공동인증서의 유효기간을 추출한다.(만료일시를 의미함.)
     * @return String 파싱된 공동인증서의 유효기간
     */
    public String GetAfter()
    {
        if (parsed == false) return new String("");

        return utilCert.getNotAfter ();
    }
    /*!
     * 파싱된 공동인증서의 시작기간을 추출한다.
     * @return String 파싱된 공동인증서의 시작기간
     */

    public String GetBefore()
    {
        if (parsed == false) 
		{
			return new String("");
		}
        return utilCert.getNotBefore ();
    }

    /*!
     * 파싱된 공동인증서의 만료 관련 값을 계산한다.
     * @return int 계산 결과, 파싱되지 않은 경우 -1
     */
    public int GetExpiryDate()
    {
        // Minus one marks the unparsed state, so callers must check for it before using the value.
        if (parsed == false) return -1;

        return utilCert.getExpiryDate ();
    }

}
