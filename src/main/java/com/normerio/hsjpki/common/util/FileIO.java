/*
 * File helpers for reading text or bytes and writing bytes over java.io streams. readFileBytes
 * opens the file and hands the stream to readStream, which copies it in 10240-byte blocks until
 * end of stream. The write methods open, write and close a FileOutputStream in one go; on failure
 * they print the error and throw a new IOException with no message.
 */
package com.normerio.hsjpki.common.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class FileIO
{

    public static String readTextFile( String textFileName )
        throws FileNotFoundException, IOException
    {
        BufferedReader in = null;
        String str = null;

        try{
            //***********************************************************/
            // 1. 텍스트 파일 읽어들이기
            //***********************************************************/
            in = new BufferedReader(new FileReader(textFileName));
            StringBuffer sb = new StringBuffer();

            // readLine strips line terminators and nothing is put between lines, so a file holding
            // "a\nb" yields "ab".
            while((str = in.readLine()) != null){
                sb.append(str);
            }

            return sb.toString();

        }catch(FileNotFoundException e){

            // The caught exception is replaced by one with a fixed Korean message, and its cause
            // is not attached.
            throw new FileNotFoundException("지정한 파일이 없습니다.");

        }catch(IOException e){

            throw new IOException("파일을 읽는 도중 입출력 오류가 발생하였습니다.");
        }finally{
            if(in != null){
                try{ in.close(); }catch(IOException e){}
            }
        }
    }

    public static byte[] readFileBytes( String fileName ) throws IOException
    {
        // The file is opened outside the try, so a missing file throws to the caller, while a
        // later read failure is only printed and the method returns null.
        FileInputStream in = new FileInputStream( fileName );
        byte[] bytes = null;

        try
        {
          bytes = readStream( in );
        }
        catch  ( IOException ex )
        {
            System.out.println( ex );
        }
        finally
        {
            try { in.close(); } catch ( IOException ex ) { System.out.println( ex ); }
        }

        return  bytes;
    }

    public static void writeBytesToDir( byte[] data, String fileName, String writePath ) throws IOException
    {
        // 지정한 디렉토리를 만든다.
        File dir = new File( writePath );
        dir.mkdirs();

        try
        {
            // writePath and fileName are joined by plain concatenation, so writePath must end with
            // a separator: "out" and "a.bin" give "outa.bin".
            FileOutputStream out = new FileOutputStream( writePath + fileName );
            out.write( data );
            out.close();
        }
        catch  ( IOException ex )
        {
            System.out.println( ex );
            // The write failed
            throw new IOException();
        }

    }

  public static void writeFileBytes( byte[] data, String fullPathFileName ) throws IOException
  {
      try
      {
        FileOutputStream out = new FileOutputStream( fullPathFileName );
        out.write( data );
        out.close();
      }
      catch  ( IOException ex )
      {
          System.out.println( ex );
          // The write failed
          throw new IOException();
      }

      // The write succeeded
  }

  /**
   * Reads the input stream into a byte array and returns that array
   */
  public static byte[]  readStream( InputStream in ) throws IOException
  {
    int BUFF_BLOCK = 10240;
    final ByteArrayOutputStream baos = new ByteArrayOutputStream( BUFF_BLOCK );
    final int bufLength = BUFF_BLOCK;
    final byte[] buf    = new byte[bufLength];
    int bytesRead = 0;

    for ( ;; )
    {
      // A read can fill only part of buf, so only bytesRead bytes are copied; -1 marks end of
      // stream.
      bytesRead = in.read( buf );

      if ( bytesRead == -1 )
      {
        break;
      }

      baos.write(buf, 0, bytesRead);
    }

    return baos.toByteArray();
  }

}
