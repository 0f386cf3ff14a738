/*
 * System queries and license handling. It lists local IP addresses, gives a parity-marked hex dump
 * of a string, reads the host name from the OS hostname command, and prints and parses license
 * text held in the LicenseInfo singleton. Most failures are printed to standard output rather than
 * thrown. setLicenseText must run before parseLicenseOptions, which reads the stored text to
 * switch on feature flags.
 */
package com.normerio.hsjpki.common.util;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

public final class SystemUtil {

  public static Vector getLocalIpAddresses() throws SocketException {
    Vector ip_list = null;
    try {
      // The list is created before the lookup, so if enumeration fails midway the caller gets the
      // addresses gathered so far instead of null.
      ip_list = new Vector();
      Enumeration net_enumeration = NetworkInterface.getNetworkInterfaces();
      while(net_enumeration.hasMoreElements()){
        NetworkInterface ni = (NetworkInterface)net_enumeration.nextElement();
        if(ni != null){
          Enumeration inetAddrs = null;
          inetAddrs = ni.getInetAddresses();
          while(inetAddrs.hasMoreElements()){
            InetAddress ia = (InetAddress)inetAddrs.nextElement();
            // No interface or address is filtered out; each one is added in its textual form.
            ip_list.add(ia.getHostAddress());
          }
        }
      }
    }
    catch (Exception e) {
     System.out.println("getAllLocalIP error : "+e.toString());
    }
    return  ip_list;
  }

  public static String toHexCodes(String str){
    StringBuffer buff = new StringBuffer();

    if ( str == null )
      System.out.println("stringToHex input string is null");

    for ( int i = 0; i < str.length(); i++ )
    {
      int value = str.charAt(i);
      int flag = 0;

      // 문자를 2진법으로 변환
      String binary = new String(Integer.toBinaryString(str.charAt(i)));

      // Counts the 1 bits of the character code, and an odd count adds 128: 'A' (65, two ones)
      // prints as "41 " and 'C' (67, three ones) prints as "c3 ".
      for ( int j = 0; j < binary.length(); j++ )
      {
         if ( binary.charAt(j) == '1' )
             flag++;
      }

      // parity를 계산하여 8번째 비트에 설정
      if ( (flag%2) > 0 )
          value += 128;

      buff.append( Integer.toHexString(value) + " ");
    }

    return buff.toString();
  }

    /**
     * hostname 얻어오기
     * 해당 OS의 hostname 명령문을 실행시켜 결과 값을 돌려 받는다.
     *
     * @return String host name.
     */
  public static String getHostName()
    {
        StringBuffer resultBuffer = new StringBuffer();
        try
        {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec( "hostname" );

            int ch;
            InputStream in = process.getInputStream();
            // Each byte of the command output becomes one char with the same code, so
            // getBytes("8859_1") below recovers the raw bytes for decoding as KSC5601.
            while( (ch=in.read()) != -1 )
            {
                resultBuffer.append( (char) ch);
            }
            process.waitFor();
        }
        catch( Exception e)
        {
           System.out.println( "Error: Get Hostname, " + e );
        }

       String tmpResult = resultBuffer.toString().trim();

       String result = null;

       try
       {
           result = new String( tmpResult.getBytes("8859_1"), "KSC5601" );
       }
       catch(java.io.UnsupportedEncodingException uee)
       {
           System.out.println( "HostName/UnsupportedEncodingException : " + uee.toString() );
       }

       // result stays null only when a charset is unsupported; the method then returns an empty
       // string, as it does when the command fails and no output was read.
       if( result == null )
           result = new String();

        return result.trim();
   }

   public static void printLicenseInfo( String validity, String licensee )
   {
	   System.out.println("******************** LICENSE INFO ********************");
	   System.out.println("Validity to : " + validity);
	   System.out.println("Licensed to : " + licensee);
	   System.out.println("******************************************************");
   }

   public static void setLicenseText( String licenseText )
   {
      LicenseInfo licenseInfo = LicenseInfo.getInstance();
      licenseInfo.licenseText = licenseText;
   }

    public static boolean parseLicenseOptions()
    {
       LicenseInfo licenseInfo = LicenseInfo.getInstance();

       try
       {

          // 이용 가능 기능 결정
           int  soapIdx = licenseInfo.licenseText.indexOf( "HSJPKI_SOAP_SIGN" );
           int  taxIdx =  licenseInfo.licenseText.indexOf( "HSJPKI_TAX_SIGN" );
           int  rfcIdx =  licenseInfo.licenseText.indexOf( "HSJPKI_RFC3852" );

           // A flag is switched on when its marker appears anywhere in the text and is never
           // switched back off here, so a later call with other text keeps earlier features.
           if( soapIdx > -1 ) licenseInfo.soapSign = true;
           if( taxIdx  > -1 ) licenseInfo.taxSign = true;
           if( rfcIdx  > -1 ) licenseInfo.rfc3852 = true;
       }
       catch( Exception ex )
       {
          // If no text was set, indexOf throws, the flags keep their values and the stack trace is
          // printed; true is returned in every case.
          try {
        	  throw new Exception( "option error :" + ex.toString() );
          } catch(Exception e1) {
        	  e1.printStackTrace();
          }
       }

     return  true;
   }


}
