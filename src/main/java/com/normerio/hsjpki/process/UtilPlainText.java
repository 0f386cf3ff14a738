/*
 * Holds an ordered list of byte strings as an ASN.1 SEQUENCE of OCTET STRINGs, with count tracking
 * how many items were added or decoded. Each add overload appends one item, storing numbers as
 * their decimal text, and the get-style readers return items by zero-based index. toASN1Object and
 * fromASN1Object convert the whole list to and from DER bytes. KeyExpiryTask reads item 0 of
 * stored records as a save time.
 */
package com.normerio.hsjpki.process;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

public final class UtilPlainText 
{
	private SEQUENCE 	items = new SEQUENCE();
	private int 		count = 0;
	
	public UtilPlainText()
	{
	}

    public void add( ByteArray in ) 
    {
    	OctetString os = new OctetString( in.getBuffer() );
    	
    	items.addComponent(os);
    	++count;
    }
    
    
    public void add( String in ) 
    {
    	OctetString os = new OctetString( in.getBytes() );
    	
    	items.addComponent(os);
    	++count;
    }
    
    public void add( char[] in )
    {
    	byte[] buf = new byte[in.length];
    	// Each char keeps only its low 8 bits, so 0xE9 stays 0xE9 and U+AC00 becomes 0x00.
    	for( int i=0;i<in.length;++i ) buf[i] = (byte)in[i];
    	OctetString os = new OctetString( buf );
    	
    	items.addComponent(os);
    	++count;
    }
    
    public void add( byte[] in )
    {
    	OctetString os = new OctetString( in );
    	
    	items.addComponent(os);
    	++count;
    }
    
    public void add( char in )
    {
    	byte[] buf = new byte[1];
    	buf[0] = (byte)in;
    	OctetString os = new OctetString( buf );
    	
    	items.addComponent(os);
    	++count;
    }

    public void add( long in )
    {
    	String val = Long.toString(in);
    	ByteArray btemp = new ByteArray(val);
    	OctetString os = new OctetString( btemp.getBuffer() );
    	
    	items.addComponent(os);
    	++count;
    }
    
    public void add( int in )
    {
    	String val = Integer.toString(in);
    	ByteArray bTemp = new ByteArray( val );    	
    	OctetString os = new OctetString( bTemp.getBuffer() );
    	
    	items.addComponent(os);
    	++count;  
    }
    
    // 0부터 시작
    public ByteArray get(int index) 
    {
    	ByteArray result = new ByteArray();
    	// Indexes outside 0..count-1 give an empty ByteArray instead of throwing.
    	if( index<0 ) return result;
    	if( index >= count ) return result;    	
    	result.setBuffer( ((OctetString)items.getComponentAt(index)).getValue() );
    	return result;    	
    }
    
    public int count() { return count; }
    
    public void clear() 	
	{
		count = 0;
    	items = null;
    	items = new SEQUENCE();
	}
    
    public ByteArray toASN1Object() 
    {
    	byte[] temp = DERCoder.encode( items );
    	ByteArray result = new ByteArray( temp );
    	return result;
    }
    
    public int getInt( int index ) 
    { 
    	ByteArray bTemp = new ByteArray();
    	bTemp = get(index);
    	// An absent or empty item reads as 0; any other text must be a decimal integer, or
    	// parseInt throws.
    	if( bTemp.getLength()==0 ) return 0;
    	
    	return Integer.parseInt( bTemp.toString() );  	
    }
    
    public char getChar( int index ) 
    { 
    	ByteArray bTemp = new ByteArray();
    	bTemp = get(index);
    	if( bTemp.getLength()==0 ) return (char)0;
    	
    	return (char)bTemp.getBuffer()[0];    	
    }
    
    public byte[] getBytes( int index ) 
    { 
    	ByteArray bTemp = new ByteArray();
    	bTemp = get(index);
    	// Both an absent item and an empty item give null.
    	if( bTemp.getLength()==0 ) return null;
    	
    	return bTemp.getBuffer();    	
    }
    
    public int fromASN1Object( ByteArray in )
    {
    	// Returns 1 for empty input and 2 when DER decoding fails, leaving the list unchanged. On
    	// success it returns 0, with count reset to the decoded component count.
    	if( in.getLength()<1 ) return 1;
    	try
    	{
    		items = (SEQUENCE)DERCoder.decode( in.getBuffer() );
    		count = items.countComponents();
    	}
    	catch( ASN1Exception e ) 
    	{
    		e.printStackTrace();
    		return 2;
    	}
    	return 0;
    }
}
