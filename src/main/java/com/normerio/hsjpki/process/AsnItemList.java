/*
 * Collects name/value byte pairs into a DER-encodable list and reads them back. Each add call
 * wraps a pair as a SEQUENCE of two OCTET STRINGs inside a SET and increments count. encode puts
 * an INTEGER holding count in front of that SET and DER-encodes both inside an outer SEQUENCE.
 * parse does the reverse, replacing the SET and count from a blob, after which the index getters
 * read the first or second octet string of an entry. count must equal the SET's component total,
 * which encode and parse both check.
 */
package com.normerio.hsjpki.process;

import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;

import java.io.IOException;
import java.math.BigInteger;

public final class AsnItemList {
	private SET items = null; //ASN1 에 최종 적으로 넣을 데이터 저장소
	
	private int count = 0; //현재 데이터 저장소에 존재하는 데이터의 수, 실제 파싱한 데이터의 개수
	private int expectedCount = 0;//파싱 시 첫번째 인자로 입력된 개수를 저장한다.
	
	public AsnItemList(){
		items = new SET();
		count = 0;
	}
	
	/**
	 * Drops all entries; expectedCount keeps whatever the last parse set.
	 */
	public void reset(){
		count = 0;
		items = null;
		items = new SET();
	}
	
	public void addStringEntry(byte[] name,String value){		
		SEQUENCE seq = new SEQUENCE();		
		OctetString osName = new OctetString(name); 
		// value.getBytes() uses the platform default charset, and getStringAt decodes with that
		// same default, so a string round-trips only when both ends share one charset.
		OctetString osValue = new OctetString(value.getBytes()); 
		seq.addComponent(osName);
		seq.addComponent(osValue);
		items.addComponent(seq);		
		count++;
	}

	public void addBinaryEntry(byte[] name,byte[] value){
		SEQUENCE seq = new SEQUENCE();		
		OctetString osName = new OctetString(name); 
		OctetString osValue = new OctetString(value); 
		seq.addComponent(osName);
		seq.addComponent(osValue);
		items.addComponent(seq);		
		count++;
	}
	
	/**
	 * Example: after two add calls the output is SEQUENCE { INTEGER 2, SET { SEQUENCE {name,
	 * value}, SEQUENCE {name, value} } }; with no entries it holds INTEGER 0 and an empty SET.
	 */
	public byte[] encode() throws Exception{
		SEQUENCE seq = new SEQUENCE();
		INTEGER itemCount = new INTEGER(count);		
		seq.addComponent(itemCount);
		// Checks that every entry in the SET was counted exactly once; a mismatch aborts before
		// anything is encoded.
		if(items.countComponents()!=count){
			throw new Exception("ASN1 error. count is not matched.");
		}
		seq.addComponent(items);
		return DERCoder.encode(seq);
	}	
	
	public int getCount(){
		return count;
	}
	
	/**
	 * Returns the name half (component 0) of entry idx; valid indices run from 0 to count-1, and
	 * an entry without exactly two parts is rejected.
	 */
	public byte[] getFirstBytesAt(int idx) throws Exception{
		byte[] rv = null;
		if(idx<0){
			throw new Exception("index is minus value ("+ idx +")");
		}
		if(idx>=count){
			throw new Exception("index is over(index start with 0 base) : your request=("+ idx +")"
												+", my count=("+ count +")"
					);
		}
		
		try{
			SEQUENCE seq = (SEQUENCE)items.getComponent(idx); 
			if(seq.countComponents()!=2){//FIXED VALUE
				throw new Exception("TaxInvoiceData count is not 2");
			}
			OctetString os = (OctetString)seq.getComponent(0);
			rv = os.toByteArray();
		} catch (IOException e) {
			throw new Exception("ASN.1 데이터 구조 읽기 오류(IOException): "+ e.getMessage());
		} catch (ASN1Exception e) {
			throw new Exception("ASN.1 데이터 구조 읽기 오류(ASN1Exception): "+ e.getMessage());
		}
		
		return rv;		
	}	

	/**
	 * Runs the same checks as getFirstBytesAt, but decodes the value half (component 1) as a
	 * string.
	 */
	public String getStringAt(int idx) throws Exception{
		String rv = null;
		if(idx<0){
			throw new Exception("index is minus value ("+ idx +")");
		}
		if(idx>=count){
			throw new Exception("index is over(index start with 0 base) : your request=("+ idx +")"
												+", my count=("+ count +")"
					);
		}
		
		try{
			SEQUENCE seq = (SEQUENCE)items.getComponent(idx); 
			if(seq.countComponents()!=2){//FIXED VALUE
				throw new Exception("TaxInvoiceData count is not 2");
			}
			OctetString os = (OctetString)seq.getComponent(1);
			rv = new String(os.toByteArray());
		} catch (IOException e) {
			throw new Exception("ASN.1 데이터 구조 읽기 오류(IOException): "+ e.getMessage());
		} catch (ASN1Exception e) {
			throw new Exception("ASN.1 데이터 구조 읽기 오류(ASN1Exception): "+ e.getMessage());
		}
		
		return rv;				
	}

	/**
	 * Returns the raw bytes of the value half, as stored by addBinaryEntry.
	 */
	public byte[] getSecondBytesAt(int idx) throws Exception{
		byte[] rv = null;
		if(idx<0){
			throw new Exception("index is minus value ("+ idx +")");
		}
		if(idx>=count){
			throw new Exception("index is over(index start with 0 base) : your request=("+ idx +")"
												+", my count=("+ count +")"
					);
		}
		
		try{
			SEQUENCE seq = (SEQUENCE)items.getComponent(idx); 
			if(seq.countComponents()!=2){//FIXED VALUE
				throw new Exception("TaxInvoiceData count is not 2");
			}
			OctetString os = (OctetString)seq.getComponent(1);
			rv = os.toByteArray();
		} catch (IOException e) {
			throw new Exception("ASN.1 데이터 구조 읽기 오류(IOException): "+ e.getMessage());
		} catch (ASN1Exception e) {
			throw new Exception("ASN.1 데이터 구조 읽기 오류(ASN1Exception): "+ e.getMessage());
		}
		
		return rv;		
	}
	
	public int getExpectedCount(){
		return expectedCount;
	}

	/**
	 * Loads state from a blob laid out as encode writes it and returns 0 on success; failures
	 * surface as exceptions. An empty blob returns at once and leaves the current entries in
	 * place.
	 */
	public int parse(byte[] asnblob) throws Exception {
		int rv = 0;
		if(asnblob.length<1) return rv;
		
		try {
			SEQUENCE seq = (SEQUENCE) DERCoder.decode(asnblob);
			// This local count shadows the field, which is set from the SET a few lines below.
			int count = seq.countComponents();
			if (count != 2) {
				String ex_msg = new String("2개의 COMPONENT 구조가 아닙니다. COUNT="+ count);
				throw new Exception(ex_msg);
			}
			
			INTEGER compCount = (INTEGER)seq.getComponent(0);
			// The INTEGER arrives as a BigInteger and is converted through its decimal text, so a
			// value outside int range throws NumberFormatException.
			expectedCount = new Integer(((BigInteger)compCount.getValue()).toString());
			// items and count are replaced before the count check, so after a mismatch the object
			// already holds the parsed SET.
			items = (SET) seq.getComponent(1);
			this.count = items.countComponents();
			if(expectedCount!=this.count){
				String ex_msg = new String("첫번째 인자인 개수와 실제 포함하는 개수가 다릅니다. COUNT(COMPONENT 0)="+ expectedCount 
																	+ ", COUNT(Parsing)=" + this.count);
				throw new Exception(ex_msg);
			}
		} catch (ASN1Exception e) {
			throw new Exception("ASN.1 데이터 구조 읽기 오류(ASN1Exception): "+ e.getMessage());
		}
			

		return rv;
		
	}
}
