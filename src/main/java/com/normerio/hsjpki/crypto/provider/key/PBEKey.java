/*
 * Holds a password as chars and reports it as a "PBE" key in "RAW" format; the char[] constructor
 * keeps the caller's array, and getPassword returns that same array.
 */
package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.spec.PBEKeySpec;
import com.normerio.hsjpki.crypto.SecretKey2;

public class PBEKey implements SecretKey2
{

    private char[]      password;

    public PBEKey(char[] pass)
    {
        password = pass;
    }
    
    
    public PBEKey(String pass)
    {
        password = pass.toCharArray();
    }
    
    
    public PBEKey(PBEKeySpec keySpec)
    {
        password = keySpec.getPassword();
    }
    
    
    public byte[] getEncoded()
    {
        byte[] b = new byte[password.length];
        
        // Each char keeps only its low 8 bits: 'A' becomes 0x41, and U+0141 becomes 0x41 as well.
        for (int i = 0; i < password.length; i++)
            b[i] = (byte) password[i];
        
        return b;
    }
    
    
    public char[] getPassword()
    {
        return password;
    }
    
    
    public String getAlgorithm()
    {
        return "PBE";
    }
    
    
    public String getFormat()
    {
        return "RAW";
    }

}
