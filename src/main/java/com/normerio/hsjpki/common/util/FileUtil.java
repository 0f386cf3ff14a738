package com.normerio.hsjpki.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtil
{
	
  //---------------------------------------------------------------------------
  public FileUtil() {}

  //---------------------------------------------------------------------------
  /**
   * Given a file's system-specific full pathname, return if the file(directory) exists or not.  
   * An exception raised for a bad file name is treated as not existing.
   *
   * @param fileName               A system-specific file name, full pathname
   * @return  boolean              file exist
   */
  public static boolean fileExists( String fileName )
  {
      boolean isExists = false;
      try
      {
         isExists = (new File( fileName )).exists();
      } catch  (Exception ex ) { isExists = false;  }

      return isExists;
  }
  
  //---------------------------------------------------------------------------
  /**
   * Given a file's system-specific full pathname and some data, put the data in
   * the file, overwriting it if it already exists.
   *
   * @param fileName  The system-specific full pathname of the file you want to
   *                  write.
   * @param data  the data to be saved to the file
   * @return true if the data was succesfully saved to file, otherwise false
   */
  public static boolean writeBytes( String fileName, byte[] data )
  {
      try {

          //If the filename has a directory in the path...

          int separatorIdx = fileName.lastIndexOf("\\");
          // Backslash is checked first; when it is absent or sits at index 0, the last forward
          // slash is used instead, so both Windows and Unix style paths get their parent directory
          // created.
          if ( separatorIdx < 1 )
              separatorIdx = fileName.lastIndexOf("/");

          // The mkdirs result is not checked, so a directory that cannot be created shows up only
          // as the open failing below, which returns false.
          if (separatorIdx > -1)
      {
             //...then make sure the directory exists.
                 String directoryString = fileName.substring( 0, separatorIdx );
                 File dir = new File( directoryString );
             dir.mkdirs();
      }

      // Open a write to the file and write the bytes.
      FileOutputStream out = new FileOutputStream(fileName);
      out.write( data );
      out.close();
    } catch  (Exception ex ) { return false; }
    // The write succeeded
    return true;
  }

  //---------------------------------------------------------------------------
  /**
   * Given a file's system-specific full pathname, return it's contents.
   *
   * @param fileName Name of the file to be loaded as a byte array.
   * @return The contents of the file, or null on failure.
   */
  public  static  byte[] readBytes( String fileName )
  {

    try {
      File f = new File( fileName );
      FileInputStream in = new FileInputStream(f);
      // The buffer is sized from the file length at this moment and a single read is made; the
      // bytes returned can be fewer than the buffer holds, and the trailing bytes then stay zero.
      byte[] data = new byte[(int)f.length()];
      in.read(data);
      in.close();
      return  data;
    } catch  (Exception ex ) { return  null;  }
  }

  //---------------------------------------------------------------------------
  /**
   * Given a file's system-specific full pathname and some data,
   * append the data to the file, without overwriting it if it already exists.
   *
   * @param fileName  The system-specific full pathname of the file you want to
   *                  append.
   * @param data  the data to be appended to the file
   * @return true if the data was succesfully appended to file, otherwise false
   */
  public static boolean appendBytes( String fileName, byte[] data )
  {
      // Delegates with append set to true, so a missing file is created and an existing one is
      // extended.
      return writeBytesAppend( fileName, data, true );
  }

  //---------------------------------------------------------------------------
  /**
   * Given a file's system-specific full pathname and some data, put the data in
   * the file, overwriting or not overwriting it if it already exists.
   *
   * @param fileName  The system-specific full pathname of the file you want to
   *                  write.
   * @param data  the data to be saved to the file
   * @return true if the data was succesfully saved to file, otherwise false
   */
  public static boolean writeBytesAppend( String fileName, byte[] data, boolean isAppend  )
  {
      try {

      // Open a write to the file and write the bytes.
      FileOutputStream out = new FileOutputStream(fileName, isAppend );
      out.write( data );
      out.close();
    } catch  (Exception ex ) { return false; }
    // The write succeeded
    return true;
  }

  /**
   * Copy file.
   * @param source path of the source file
   * @param targetDirectory path of the target file or directory
   * @return true if file was successfully copied, otherwise false
   */
  public static boolean copyFile(String source, String targetDirectory) {
	  final int BUFFER = 1024;
      File sourceFile = new File(source);
      File targetFile = new File(targetDirectory);

      if (!sourceFile.exists()) {
          return false;
      }
      if (!sourceFile.isFile()) {
          return false;
      }
      if (!sourceFile.canRead()) {
          return false;
      }
      // When the target names an existing directory, the copy goes into it under the source file's
      // own name, for example source a/x.bin to directory b gives b/x.bin.
      if (targetFile.isDirectory()) {
          targetFile = new File(targetFile, sourceFile.getName());
      }
      // Never overwrites: an existing target makes the copy fail before anything is opened.
      if (targetFile.exists()) {
          return false;
      }

      boolean result = true;
      FileInputStream fis = null;
      FileOutputStream fos = null;

      try {
          fis = new FileInputStream(sourceFile);
          fos = new FileOutputStream(targetFile);
          int read = 0;
          byte[] buff = new byte[BUFFER];
          // Copies in 1024 byte blocks and writes only the count actually read, so the last
          // partial block is not padded.
          while ((read=fis.read(buff)) != -1) {
              fos.write(buff, 0, read);
          }
      }
      catch (FileNotFoundException e) {
          result = false;
      }
      catch (IOException e) {
          result = false;
      }
      finally {
          if (fis != null)
              try {
                  fis.close();
              }
              catch (IOException e) {
              }
          if (fos != null)
              try {
                  fos.close();
              }
              catch (IOException e) {
              }
      }
      return result;
  }
}
