/*
 * Parses an HTTP response held in a byte array into status code, header text, declared
 * Content-Length and body. parse finds the header terminator with a byte scan and copies the
 * header. It then runs parseHeader for the status line and length, and runs parseBody only when
 * the length is positive. A return of 0 means complete, STATE_INCOMPLETE asks the caller to retry
 * with more bytes, and STATE_TOO_LARGE or STATE_INVALID rejects the response.
 */
package com.normerio.network;

public class HttpResponseParser
{
  /**
   * Cap on the declared Content-Length: 4 MiB, i.e. 4194304 bytes.
   */
  private final int maxBodySize = 4*1024*1024;

  private byte[] body =null;
  private String header = "";
  private String lowerHeader ="";
  private int   statusCode = -1;
  private int   contentLength = 0;

  public static int STATE_INCOMPLETE = 1;
  public static int STATE_TOO_LARGE = 2;
  public static int STATE_INVALID = 3;

  public byte[] getBody()
  {
    return body;
  }

  public String getHeader()
  {
    return header;
  }

  public int getContentLength()
  {
    return contentLength;
  }

  public int getStatusCode()
  {
    return statusCode;
  }

  /**
   * Adds 0x20 only to bytes 0x41–0x5A, leaving every other byte unchanged.
   */
  public String toLowerAscii(String hName)
  {
    byte[] tmp = hName.getBytes();
    for(int k=0; k<tmp.length; k++)
    {
      if(tmp[k]<0x41 || tmp[k]>0x5a)
        continue;

      tmp[k] += 0x20;
    }

    String t = new String(tmp);

    tmp =null;

    return t;
  }

  /**
   * Returns the index of the first CR of CR LF CR LF, or -1 for null or no match; the k+4>n test
   * ends the scan in bounds, so with n=10 the last start tried is 6.
   */
  private int findHeaderEnd(byte[] data)
  {
    if(data==null)
      return -1;

    int n = data.length;
    for(int k=0; k<n; k++)
    {
      if((k+4)>n)
        return -1;

      if(data[k]=='\r' && data[k+1]=='\n' && data[k+2]=='\r' && data[k+3]=='\n')
        return k;
    }

    return -1;
  }

  public int parse(byte[] rawData) throws Exception
  {
    statusCode = -1;
    body = null;
    contentLength = 0;
    try
    {
      int headerEndPos = findHeaderEnd(rawData);

      // A terminator at index 0 is handled as incomplete.
      if(headerEndPos <1)
       return STATE_INCOMPLETE;

      byte[] tmp = new byte[headerEndPos];
      System.arraycopy(rawData, 0, tmp, 0, headerEndPos);

      header = null;
      header = new String(tmp);
      tmp =null;

      int retval = parseHeader();
      if(retval !=0)
        return retval;

      // Without a positive Content-Length the response ends at the header and body stays null.
      if(contentLength<=0)
        return 0;

      retval = parseBody(rawData, headerEndPos);
      if(retval ==0)
        return 0;
      else
        return retval;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new Exception("MyHttpResponseParser::parsingData::"+e.toString());
    }
  }

  private int parseHeader() throws Exception
  {
    try {
      lowerHeader = toLowerAscii(header);

      String sl = "http/";

      if(lowerHeader.indexOf(sl)!=0)
       return STATE_INVALID;

      // Characters 9–11 of a line like "HTTP/1.1 200 OK" give 200; non-digits there throw, and the
      // error is rethrown wrapped.
      statusCode = Integer.parseInt(lowerHeader.substring(9, 12));

      String httpKey = "content-length";

      int indexStartPos = lowerHeader.indexOf(httpKey);
      // A missing Content-Length is not an error; contentLength stays 0.
      if(indexStartPos <1)
       return 0;

      int end_idx = lowerHeader.indexOf("\r\n", indexStartPos);
      if(end_idx < 0)
        end_idx = lowerHeader.length();

      // skips "content-length: "
      int start_pos =  indexStartPos+15+1;
      // 15 is the length of "content-length:" and 1 skips a single space.
      contentLength = Integer.parseInt( lowerHeader.substring(start_pos, end_idx));
      httpKey = null;

      if(contentLength > maxBodySize)
       return STATE_TOO_LARGE;

      return 0;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        throw new Exception("MyHttpResponseParser::parseHeader::"+e.toString());
     }
  }

  private int parseBody(byte[] rawData, int headerEndPos) throws Exception
  {
    try
    {
       // Needs the 4 terminator bytes plus contentLength bytes after the header; any bytes after
       // the body are ignored.
       if((rawData.length - headerEndPos - 4) <  contentLength)
          return STATE_INCOMPLETE;

       body = null;
       body = new byte[contentLength];
       System.arraycopy(rawData, headerEndPos+4, body, 0, contentLength);

       return 0;
     }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new Exception("MyHttpResponseParser::parseQuery::"+e.toString());
    }
  }
}
