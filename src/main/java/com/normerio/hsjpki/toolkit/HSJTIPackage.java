package com.normerio.hsjpki.toolkit;

import com.normerio.hsjpki.process.AsnItemList;

/**
 * 세금계산서(Tax Invoice) 패키지를 생성하고 파싱하기 위한 클래스입니다.
 */
public final class HSJTIPackage
{
	/*!
	 * 세금계산서 패키지 처리 객체
	 */
	private AsnItemList packer;
	
	/*!
	 * 생성자
	 */
	public HSJTIPackage()
	{
    	// Entries accumulate across add calls until clear resets the packer.
    	packer = new AsnItemList();
	}

	/*!
	 * 패킹 처리를 위한 내부자료를 초기화한다.
	 */
	public void clear()
	{
		packer.reset();
	}

	/*!
	 * 패키지에 항목을 추가한다.
	 * @param dmcRandom R 값
	 * @param ti 세금계산서 데이터 원문
	 */
	public void add(byte[] dmcRandom, String ti)
	{
		// Text entry; the paired R value and invoice are stored together as one item.
		packer.addStringEntry(dmcRandom, ti);
	}

	/*!
	 * 패키지에 항목을 추가한다.
	 * @param digestValue2 R 값
	 * @param encryptedImage 세금계산서 데이터 원문
	 */
	public void add(byte[] digestValue2, byte[] encryptedImage)
	{
		// Binary counterpart of the string add; both kinds go into the same list.
		packer.addBinaryEntry(digestValue2, encryptedImage);
	}

	/*!
	 * 추가된 항목들을 1개의 바이너리 데이터로 패킹한다.
	 * @return byte[] 세금계산서 패키지 데이터 
	 */
	public byte[] makeTaxInvoicePackage() throws Exception
	{
		return packer.encode();
	}
	
	/*!
	 * 세금계산서가 총 몇개로 구성되어 있는지를 획득한다.
	 * @return int 세금계산서 전체 카운트
	 */
	public int count()
	{
		return packer.getCount();
	}

	/*!	
	 * n번째 항목의 R 값을 획득한다.
	 * @param index (0부터 시작) 세금계산서 패키지 데이터의 n번째
	 * @return byte[] r-value
	 */
	public byte[] getRvalue(int index) throws Exception
	{
		return packer.getFirstBytesAt(index);
	}

	/*!
	 * 1개의 세금계산서를 문자열로 획득한다.
	 * @param index (0부터 시작) 세금계산서 패키지 데이터의 n번째
	 */
	public String getTaxInvoiceString (int index) throws Exception
	{
		return packer.getStringAt(index);
	}
	
	/*!
	 * 1개의 세금계산서를 바이트 배열로 획득한다.
	 * @param index (0부터 시작) 세금계산서 패키지 데이터의 n번째
	 * @return byte[] 세금계산서 데이터 원문
	 */
	public byte[] getTaxInvoice(int index) throws Exception
	{
		return packer.getSecondBytesAt(index);
	}

	/*!
	 * 실제 세금계산서 건수를 획득한다.
	 * @return int 세금계산서 건수
	 */
	public int getRealTaxCount()
	{
		// Can differ from count: this reports the packer's expected total rather than the number
		// of entries held.
		return packer.getExpectedCount();
	}
	
	/*!
	 * 패키지 데이터를 파싱한다.
	 * @param packedImageWithTI 세금계산서 패키지 데이터
	 */
	public int parseTaxInvoicePackage(byte[] packedImageWithTI) throws Exception
	{
		// Parse results are read back by index through getRvalue, getTaxInvoice and
		// getTaxInvoiceString.
		return packer.parse(packedImageWithTI);
	}
	
}
