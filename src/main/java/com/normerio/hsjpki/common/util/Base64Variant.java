/*
 * Converts bytes to and from Base64 text, with the alphabet chosen by the shared static flag
 * lowercaseFirst. encode walks the input three bytes at a time through encodeGroup, which packs
 * them into a 24-bit integer and maps each 6-bit slice with encodeSextet. decode reverses this
 * four characters at a time through decodeChar. Both read the flag on every character, so text
 * only decodes back correctly while the flag holds the value it had at encoding.
 */
package com.normerio.hsjpki.common.util;

public class Base64Variant {
	/**
	 * When true, sextets 0 to 25 map to lowercase letters and 26 to 51 to uppercase, swapping the
	 * two letter ranges of the usual alphabet; digits, '+' and '/' keep their places.
	 */
	public static boolean lowercaseFirst = false;
	
    /**
     * Encode a byte array as Base64.
     */
    public static String encode(byte[] data)
    {
        StringBuffer b64 = new StringBuffer();
        for(int i = 0 ; i < data.length ; i += 3)
        {
            b64.append(encodeGroup(data,i));
        }

        return b64.toString();
    }

    /** 
     * Decode a Base64 string back into a byte array.
     */
    public static byte[] decode(String b64)
    {
        int pad = 0;
        // Counts trailing '=' so the output length can drop the bytes they stand for; the first
        // charAt needs a non-empty string.
        for(int i = b64.length() - 1 ; b64.charAt(i) == '=' ; i--)
        {
            pad++;
        }

        // Each character carries 6 bits, so "QQ==" gives 4*6/8 - 2 = 1 byte.
        byte[] data = new byte[b64.length() * 6 / 8 - pad];

        /* number of bytes in the data */
        int dataLength = data.length;
        /* position in the returned data */
        int dataPos = 0; 
      
        /* index of the base64 string being parsed */
        int i = 0;
        while(i < b64.length())
        {
            // Reads four characters per pass, so the input length must be a multiple of four.
            int sixTetsInt = (decodeChar(b64.charAt(i++)) << 18) +
                             (decodeChar(b64.charAt(i++)) << 12) +
                             (decodeChar(b64.charAt(i++)) << 6) + 
                             (decodeChar(b64.charAt(i++)));

            // The dataLength bound keeps the last group from writing bytes that exist only as
            // padding.
            for(int j = 0 ; j < 3 && dataPos + j < dataLength ; j++ )
            {
                int mask = 0xFF << (8 * (2 - j));
                data[dataPos + j] = (byte)((sixTetsInt & mask) >> (8 * (2 - j)));
            }

            dataPos += 3;
        }

        return data;
   }

   protected static char[] encodeGroup(byte[] data,int i)
   {
       /* 
        * the input byte array treated as a 4 byte integer, with the most 
        * significant byte set to zero
        */
       int fourBytesInt = 0;

       /* index of the last input byte in this group (0 to 2) */
       int nbrChar = (data.length - i - 1 >= 2) ? 2 : data.length - i - 1;

       // For i=3 in a 4-byte array nbrChar is 0, so only one byte is packed and chars 2 and 3
       // become '='.
       for(int j = 0 ; j <= nbrChar ; j++)
       {
           byte packet = data[i + j];
           int offset = 8 * (2 - j);
           // Adding 256 turns a negative Java byte into its unsigned 0..255 value before it is
           // shifted into place.
           fourBytesInt += ((int)((packet < 0) ? 256 + packet : packet)) << offset;
       }

       char[] chars = new char[4];

       /*
        * bitMask is used to extract the 6 bits last-most significant bits
        * of fourBytesInt
        */
       final int bitMask = 63;

       for(int j = 0 ; j < 4 ; j++)
       {
           int bitsToShift = 6 * (3 - j);
           // Shifts of 18, 12, 6 and 0 take the four sextets from the most significant end.
           chars[j] = encodeSextet((fourBytesInt >>> bitsToShift) & bitMask); 
       }

       /* pad with '=' for the right number of times */
       if(nbrChar < 1)
       {
           chars[2] = '=';
       }

       if(nbrChar < 2)
       {
           chars[3] = '=';
       }

       return chars;
   }

   protected static char encodeSextet(int sextet)
   {
	   if (lowercaseFirst)
	   {
	       if(sextet >= 0 && sextet <= 25)
	        {
	            return (char)('a' + sextet);
	        }
	        else if(sextet >= 26 && sextet <= 51)
	        {
	            return (char)('A' + (sextet - 26));
	        }
	        else if(sextet >= 52 && sextet <= 61)
	        {
	            return (char)('0' + (sextet - 52));
	        }
	        else if(sextet == 62)
	        {
	            return '+';
	        }
	        else if(sextet == 63)
	        {
	            return '/';
	        }
	   }
	   else
	   {
	       if(sextet >= 0 && sextet <= 25)
	        {
	            return (char)('A' + sextet);
	        }
	        else if(sextet >= 26 && sextet <= 51)
	        {
	            return (char)('a' + (sextet - 26));
	        }
	        else if(sextet >= 52 && sextet <= 61)
	        {
	            return (char)('0' + (sextet - 52));
	        }
	        else if(sextet == 62)
	        {
	            return '+';
	        }
	        else if(sextet == 63)
	        {
	            return '/';
	        }
	   }
       
       return '?';
   }

   protected static int decodeChar(char ichar)
   {
	   if (lowercaseFirst)
	   {
	   		   if(ichar >= 'a' && ichar <= 'z')
			   {
				   // Equals ichar - 'a', so 'a' gives 0, matching the lowercase-first mapping in
				   // encodeSextet.
				   return ichar - 'a' - 26 + 26;
			   }
			   else if(ichar >= 'A' && ichar <= 'Z')
			   {
				   return ichar +26 - 'A';
			   }
			   else if(ichar >= '0' && ichar <= '9')
			   {
				   return ichar + 52 - '0';
			   }
	   }
	   else
	   {
		   if(ichar >= 'A' && ichar <= 'Z')
		   {
			   return ichar - 'A';
		   }
		   else if(ichar >= 'a' && ichar <= 'z')
		   {
			   return ichar - 'a' + 26;
		   }
		   else if(ichar >= '0' && ichar <= '9')
		   {
			   return ichar + 52 - '0';
		   }
	   }
	   
       if(ichar == '+')
       {
           return 62;
       }
       else if(ichar == '/')
       {
           return 63;
       }
       else if(ichar == '=')
       {
           // '=' decodes to 0 so a padded group still assembles; decode drops those bytes through
           // its length bound.
           return 0;
       }
       
       return -1;
   }

   
   public static void main(String[] argv)
   {
	   // Set before both calls so encode and decode use the same alphabet.
	   Base64Variant.lowercaseFirst = true;
	   
	   String sample = "112345678abcdefgABCDEFG";
	   
	   String input = "201909301";

	   // Nine bytes form three full groups, giving twelve characters and no '='.
	   String b64 = Base64Variant.encode(input.getBytes());
	   byte[] org = Base64Variant.decode(b64);
	   
	   System.out.println("b64=" + b64);
	   System.out.println("org=" + new String(org));
   }
}
