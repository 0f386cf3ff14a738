/*
 * Parses an HTTP request held in one byte array into method, path, header text and body, and
 * reports progress through int status codes. parse clears the per-request fields and finds the
 * blank line that ends the header. It copies the header into a String, then runs parseHeader to
 * set method and contentLength, and parseBody to copy the body and fill path. A return of 0 means
 * the request is complete, and STATUS_INCOMPLETE asks the caller to call parse again once the
 * buffer holds more bytes. Results stay in fields until the next call, so one instance holds one
 * request at a time.
 */
package com.normerio.network;

public class HttpRequestParser
{
  /**
   * Cap on a POST's declared Content-Length: 2 MiB, i.e. 2097152 bytes.
   */
  private final int maxBodySize = 2*1024*1024;
  private final int METHOD_NONE = -1;
  private final int METHOD_GET = 1;
  private final int METHOD_POST = 2;
  private String path = "";
  private byte[] body = null;
  private String header = "";
  /**
   * Lower-cased copy of header, used for keyword searches that ignore case; indices found in it
   * are reused on header, since lowering changes only A–Z bytes.
   */
  private String lowerHeader ="";
  private int method = METHOD_NONE;
  private int contentLength = 0;

  /**
   * Non-zero results of parse; 0, which has no constant, means success.
   */
  public static int STATUS_INCOMPLETE = 1;
  public static int STATUS_NO_LENGTH = 2;
  public static int STATUS_TOO_LARGE = 3;
  public static int STATUS_UNSUPPORTED_METHOD = 4;

  public HttpRequestParser()
  {

  }

  public String getPath()
  {
    return path;
  }

  public byte[] getBody()
  {
    return body;
  }

  public String getHeader()
  {
    return header;
  }

  public int getMethod()
  {
    return method;
  }

  /**
   * Adds 0x20 only to bytes 0x41–0x5A (A–Z), so "Content-Length" becomes "content-length" and
   * every other byte is left as is; both conversions use the platform default charset.
   */
  private String toLowerAscii(String hName)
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
   * Returns 0 for a full request, STATUS_INCOMPLETE if the terminator or the whole body is not
   * there yet, or a header status; a runtime error is rethrown wrapped.
   */
  public int parse(byte[] rawData) throws Exception
  {
    method = METHOD_NONE;
    path = "";
    body = null;
    contentLength = 0;
    try
    {
      // The whole buffer is decoded only to find CRLF CRLF, and that char index is then used as a
      // byte offset into rawData.
      String sl = new String(rawData);
      int headerEndPos = sl.indexOf("\r\n\r\n");
      sl = null;

      // A terminator at index 0, which means an empty header, is handled the same as no
      // terminator.
      if(headerEndPos <1)
      {
        return STATUS_INCOMPLETE;
      }

      byte[] tmp = new byte[headerEndPos];
      System.arraycopy(rawData, 0, tmp, 0, headerEndPos);

      header = null;
      header = new String(tmp);
      tmp =null;

      // Example: for "GET /a?x=1 HTTP/1.1\r\nHost: h\r\n\r\n" headerEndPos is 28, so header is the
      // two lines without the final CRLF CRLF.
      int retval = parseHeader();
      if(retval !=0)
        return retval;

      retval = parseBody(rawData, headerEndPos);
      if(retval ==0)
        return 0;
      else
        return retval;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new Exception("MyHttpParser::parsingData::"+e.toString());
    }
  }

  private int parseHeader() throws Exception
  {
    try {
      lowerHeader = toLowerAscii(header);

      String sl = "post";

      // The method is taken from the first word of the request line, ignoring case; any other word
      // leaves METHOD_NONE, which yields STATUS_UNSUPPORTED_METHOD.
      if(lowerHeader.indexOf(sl)==0)
        method = METHOD_POST;

      sl = "get";
      if(lowerHeader.indexOf(sl)==0)
        method = METHOD_GET;

      if(method==METHOD_GET)
        return 0;

      if(method==METHOD_POST)
      {
        String httpKey = "content-length";

        // The key is searched anywhere in the header; index 0 is counted as missing because the
        // request line starts with the method.
        int indexStartPos = lowerHeader.indexOf(httpKey);
        if(indexStartPos <1)
         return STATUS_NO_LENGTH;

        // The value runs to the end of its line, or to the end of the header if it is on the last
        // line.
        int end_idx = lowerHeader.indexOf("\r\n", indexStartPos);
        if(end_idx < 0)
          end_idx = lowerHeader.length();

        // skips "content-length: "
        int start_pos =  indexStartPos+15+1;
        // 15 is the length of "content-length:" and 1 skips one space, so "content-length: 42"
        // yields 42; other spacing makes parseInt throw.
        contentLength = Integer.parseInt( lowerHeader.substring(start_pos, end_idx));
        httpKey = null;

        // Rejects an oversized declared length before any body array is allocated.
        if(contentLength > maxBodySize)
         return STATUS_TOO_LARGE;
        else
          return 0;
      }
      else
      {
        return STATUS_UNSUPPORTED_METHOD;
      }

      }
      catch (Exception e)
      {
        e.printStackTrace();
        throw new Exception("MyHttpParser::parseHeader::"+e.toString());
     }
  }

  /**
   * For POST, waits until the 4 terminator bytes and contentLength body bytes are present, and
   * ignores any bytes after them; for GET, the query string becomes the body.
   */
  private int parseBody(byte[] rawData, int headerEndPos) throws Exception
  {
     int tmpDataIdx = 0;

    try
    {
      if(method==METHOD_POST)
      {
         // Example: with headerEndPos 100 and contentLength 10, rawData must be at least 114 bytes
         // long.
         if((rawData.length - headerEndPos - 4) <  contentLength)
           return STATUS_INCOMPLETE;

         body = null;
         body = new byte[contentLength];
         System.arraycopy(rawData, headerEndPos+4, body, 0, contentLength);

         parsePostPath();

         return 0;
       }
       else if(method==METHOD_GET)
       {
         parseGetPath();
         return 0;
       }
       else
       {
         return STATUS_UNSUPPORTED_METHOD;
       }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new Exception("MyHttpParser::parseQuery::"+e.toString());
    }
  }

  // Splits the GET request target into path and query string.
  private void parseGetPath()
  {

    // The request target lies between "GET " (4 chars) and the next space.
    int indexEndPos = lowerHeader.indexOf(" ", 4);

    String s = header.substring(4, indexEndPos);
    int tmpIdx = s.indexOf("?");
    // "/a?x=1" yields path "/a" and body "x=1"; with no "?" the whole target is the path; a target
    // starting with "?" yields an empty path and no body.
    if(tmpIdx > 0)
    {
      path = s.substring(0, tmpIdx);
      body = s.substring(tmpIdx+1, s.length()).getBytes();
    }
    else if(tmpIdx <0)
    {
      path = s;
    }
    else
    {
      path = s.substring(0, tmpIdx);
    }
    s=null;
  }

  private void parsePostPath()
  {
    // "POST " is 5 chars; the target up to the next space is kept whole, with no query split.
    int indexEndPos = lowerHeader.indexOf(" ", 5);
    String s = header.substring(5, indexEndPos);
    path =null;
    path = s;
  }
}
