/*
 * Sends requests over one TCP socket and reads the replies in two formats: a binary frame with a
 * 4-byte length prefix, or an HTTP response read in chunks and split by HttpResponseParser.
 * Callers open the socket with connect, then call sendRaw, sendRequest or sendRequestGetLength,
 * and finish with close. The socket and both stream wrappers are instance state, reused across
 * sends until close nulls them. sendRequest returns the parsed body and stores the header text and
 * status code in public fields; when passthroughOutput is set, it copies the raw reply there
 * instead and returns null.
 */
package com.normerio.network;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * HTTP protocol handling and communications controlling class
 */
public class SocketHttpClient {
    private Socket socket             = null;
    private DataInputStream inputStream  = null;
    private DataOutputStream outputStream = null;
    private String host                ;
    private int port                  ;
    /**
     * Timeout in milliseconds, used both as the connect timeout and as the socket read timeout
     * (SO_TIMEOUT).
     */
    private int timeout               = 8000;
    /**
     * Upper bound on a received message: 2048*1024 = 2,097,152 bytes, checked against the frame
     * length and against the accumulated HTTP bytes.
     */
    private int maxMessageSize        = 2048*1024;
    /**
     * Size of the chunk buffer for each read call in the HTTP readers.
     */
    private int bufferSize            = 32768;
    /**
     * When non-null, sendRequest streams the raw response here instead of parsing it.
     */
    public DataOutputStream passthroughOutput = null;

    /**
     * Header text and status code from the last response that readHttpResponse parsed; statusCode
     * stays -1 until then.
     */
    public String responseText = null;
    public int statusCode     = -1;

    private HttpResponseParser responseParser = new HttpResponseParser();

    public SocketHttpClient(){
	}
	public SocketHttpClient(String host, int port){
		this.host = host;
		this.port = port;
		System.out.println("DEBUG : HOST="+this.host) ;
		System.out.println("DEBUG : PORT="+this.port) ;
	}
	public void setEndpoint(String host, int port){
		this.host = host;
		this.port = port;
		System.out.println("DEBUG : HOST="+this.host) ;
		System.out.println("DEBUG : PORT="+this.port) ;
	}
	public void setTimeout(int timeout){
		this.timeout = timeout;
	}

	@Override
    protected void finalize() throws Exception  {
        close();
    }

	/**
	 * Closes the input stream, then the output stream, then the socket, nulling each one so a
	 * later connect rebuilds it. If one step fails, it throws before the later steps run.
	 */
	public void close() throws Exception{
		try{
			if (inputStream != null){
				inputStream.close();
				inputStream = null;
			}
		}catch(Exception e){
			System.out.println("ERROR : ClientSocket.close Exception  :::"+e.toString());
			throw new Exception("소켓을 닫는 중 오류가 발생했습니다." + e.toString());
		}
		try{
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		}catch(Exception e){
			System.out.println("ERROR : ClientSocket.close Exception  :::"+e.toString());
			throw new Exception("소켓을 닫는 중 오류가 발생했습니다." + e.toString());
		}
		try{
			if (socket != null) {
				socket.close();
				socket = null;
			}
		}catch(Exception e){
			System.out.println("ERROR : ClientSocket.close Exception  :::"+e.toString());
			throw new Exception("소켓을 닫는 중 오류가 발생했습니다." + e.toString());
		}
	}
	/**
	 * The ip and port arguments are used, not the stored host and port fields. Each piece is
	 * created only when it is null, so calling connect again on an open client reuses the existing
	 * socket.
	 */
	public void connect(String ip, int port) throws Exception{
		try{
			if (socket == null) {
				Socket s = new Socket();
				try {
	                // The read timeout is set before connecting, so every later read on this
	                // socket gives up after the same interval.
	                s.setSoTimeout(this.timeout);
					s.connect(new InetSocketAddress(ip, port), this.timeout);
				} catch (Exception ce) {
					// Closes the half-opened socket so that a failed connect leaves socket null
					// and a retry starts fresh.
					s.close();
					throw ce;
				}
				socket = s;
			}
			if (outputStream == null)
				outputStream = new DataOutputStream(socket.getOutputStream());
			if (inputStream == null)
				inputStream = new DataInputStream(socket.getInputStream());
		}catch(Exception e){
			e.toString();
			System.out.println("ERROR : ClientSocket.connect Exception  :::IP:"+ip+":PORT :"+port+":connect:"+e.toString());
			throw new Exception("IP:"+ip+":PORT :"+port+":connect:"+e.toString());
		}
	}
	// length-prefixed binary message send, read.
	public byte[] sendRaw(byte[] message) throws Exception {
		try{
			writeLengthPrefixed(outputStream, message);
			return readLengthPrefixed(inputStream);
		}catch(Exception e){
			System.out.println("ERROR : ClientSocket.send Exception  :::통신 중 오류가 발생하였습니다."+e.toString());
			throw new Exception("통신 중 오류가 발생하였습니다."+e.toString());
		}
	}
	/**
	 * Sends the request but parses only the first chunk of the reply for its Content-Length. The
	 * other bytes in that chunk are not kept, and whatever follows stays unread on the stream.
	 */
	public int sendRequestGetLength(String hdrStr,byte[] body) throws Exception {
		try{
			writeRequest(outputStream, hdrStr, body);
            return readContentLength(inputStream);
		}catch(Exception e){
			System.out.println("ERROR : ClientSocket.send Exception  :::통신 중 오류가 발생하였습니다."+e.toString());
			throw new Exception("통신 중 오류가 발생하였습니다."+e.toString());
		}
	}
	public byte[] sendRequest(String hdrStr,byte[] body) throws Exception {
		try{
			writeRequest(outputStream, hdrStr, body);
			if (this.passthroughOutput == null){
				return readHttpResponse(inputStream);
			}else{
				return relayStream(inputStream);
			}
		}catch(Exception e){
			System.out.println("ERROR : ClientSocket.send Exception  :::통신 중 오류가 발생하였습니다."+e.toString());
			throw new Exception("통신 중 오류가 발생하였습니다."+e.toString());
		}
	}

    /**
     * writeInt writes the length big-endian in 4 bytes, so a 300-byte payload goes out as 00 00 01
     * 2C followed by the 300 bytes.
     */
    private void writeLengthPrefixed(DataOutputStream os, byte[] data) throws Exception {
        try{
            os.writeInt(data.length);
            os.write(data);
            os.flush();
        }catch(IOException e){
            System.out.println("ERROR : ClientSocket.write Exception  :::데이터 송신 중 오류가 발생하였습니다."+e.toString());
            throw new Exception("데이터 송신 중 오류가 발생하였습니다."+e.toString());
        }
    }

    private void writeRequest(DataOutputStream os, String hdrStr, byte[] body) throws Exception {
        try{
            // getBytes uses the platform default charset, so the header bytes depend on the JVM's
            // settings.
            os.write(hdrStr.getBytes());
            if (body != null && body.length > 0)
                os.write(body);
            os.flush();
        }catch(IOException e){
            System.out.println("ERROR : ClientSocket.write Exception  :::데이터 송신 중 오류가 발생하였습니다."+e.toString());
            throw new Exception("데이터 송신 중 오류가 발생하였습니다."+e.toString());
        }
    }
    private byte[] readLengthPrefixed(DataInputStream is) throws Exception {
		byte[] data = null;
        int total = 0;
        ByteArrayOutputStream bos =null;
		try{
			int len = is.readInt();
			System.out.println("INFO : 결과 수신 시작");
			// Rejects zero, negative, or oversize lengths before allocating the buffer: 2,097,152
			// passes and 2,097,153 throws.
			if (len < 1 || len > maxMessageSize)
				throw new Exception("수신 메시지 크기 오류(0 또는 너무 큼 : "+maxMessageSize+" 이상 : " + len) ;
			bos = new ByteArrayOutputStream();
			data = new byte[len];
			int read;
			// Loops because one read may return fewer bytes than asked for. Each read fills the
			// next slice of data and is also copied into bos.
			do {
				read = is.read(data, total, len - total);
				bos.write(data, total, read);
				total += read;
			} while(total < len);
			byte[] msgData = bos.toByteArray();
			bos.close();
			bos = null;
			return msgData;
		}catch(EOFException e){
			System.out.println("ERROR : MyHttpClient Exception  :::데이터 수신 중 오류가 발생하였습니다."+e.toString());
			throw new Exception("서버 데이터 수신 에러 : Empty message : "+e.toString());
		}catch(Exception e){
			System.out.println("ERROR : MyHttpClient Exception  :::데이터 수신 중 오류가 발생하였습니다."+e.toString());
			throw new Exception("데이터 수신 중 오류가 발생하였습니다."+e.toString());
		}
	}

    /**
     * Returns the index of the first '<' byte, or -1 if there is none. readHttpResponse uses it to
     * drop any bytes before the HTML.
     */
    int findHtmlStart(byte[] piece){
        for(int i=0;i<piece.length;i++){
            if(piece[i] == 0x3c){ // '<'
                return i;
            }
        }
        return -1;
    }
    private int readContentLength(DataInputStream is) throws Exception {
		int total = 0;
		ByteArrayOutputStream bufferstream = new ByteArrayOutputStream();
		ByteArrayOutputStream bos =new ByteArrayOutputStream();
		int buffer_size = this.bufferSize;
		byte[] message = new byte[buffer_size];
		int read;
		try{
			System.out.println("INFO : 결과 수신 시작");
			// Only one read is made, so the header line must be inside the first chunk of up to
			// bufferSize bytes.
			read = is.read(message, 0, buffer_size);
			if(read <1){
				System.out.println("NEOLOOK recv error??? -1"+"\r\n["+new String(bos.toByteArray())+"]");
				return -1;
            }
            byte[] piece = new byte[read];
            System.arraycopy(message, 0, piece, 0, read);
            String sb = responseParser.toLowerAscii(new String(piece));
            int statusCodeintpos = 0;
            // Searches the lowercased header text for the name. A match at index 0 also counts as
            // missing, since a status line comes first.
            if ((statusCodeintpos = sb.indexOf("content-length")) < 1){
                return -1;
            }
            int statusCeolpos = sb.indexOf("\r\n", statusCodeintpos);
            if (statusCeolpos < 0){
                statusCeolpos = sb.length();
            }
            int contentlengthoffset = 15;
            // Skips the 14-character name plus ": ". For example, "content-length: 42\r\n" found
            // at position p gives the substring from p+16 to the CRLF, "42". Any extra spaces make
            // parseInt throw, and that exception is wrapped.
            String contentlengthstr = sb.substring(statusCodeintpos+contentlengthoffset+1, statusCeolpos);
            return Integer.parseInt(contentlengthstr);
        }catch(EOFException e){
			System.out.println("ERROR : MyHttpClient Exception  :::데이터 수신 중 오류가 발생하였습니다."+e.toString());
			throw new Exception("서버 데이터 수신 에러 : Empty message : "+e.toString());
		}catch(Exception e){
			System.out.println("ERROR : MyHttpClient Exception  :::데이터 수신 중 오류가 발생하였습니다."+e.toString());
			throw new Exception("데이터 수신 중 오류가 발생하였습니다."+e.toString());
		}finally{
			bufferstream.close();
			bos.close();
			bufferstream = null;
		}
	}
	private byte[] readHttpResponse(DataInputStream is) throws Exception {
		byte[] data = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayOutputStream bufferstream = new ByteArrayOutputStream();
		int buffer_size = this.bufferSize;
		byte[] message = new byte[buffer_size];
		int read;
		int rv;
		boolean closeDone = false;
		try{
			System.out.println("INFO : 결과 수신 시작");
			// The loop has two phases. Before closeDone, chunks are added to bos and the whole
			// buffer is reparsed each time. After a 200 reply with no body, chunks go into both
			// bufferstream and bos until an "</html>" appears.
			while((read = is.read(message, 0, buffer_size)) > 0) {
				if(closeDone){//body 부분 여기서 받아버린다.
                    bufferstream.write(message, 0, read);
                    bos.write(message, 0, read);
                    if (bos.size() > maxMessageSize)
                        throw new Exception("수신 메시지 크기 오류(너무 큼 : "+maxMessageSize+" 이상 : " + bos.size()) ;
					// The closing tag must appear after index 0 of the current chunk buffer before
					// the full accumulation is parsed again.
					if(new String(message).indexOf("</html>")>0){
						rv = responseParser.parse(bos.toByteArray());
						if(rv == 0){
							this.responseText = responseParser.getHeader();
							this.statusCode = responseParser.getStatusCode();

                            // Strips the header text plus the 2 separator bytes. For example, with
                            // 500 bytes received and a 100-character header, originalbody has 398
                            // bytes; if '<' is at index 3, retbody has 395.
                            byte[] originalbody = new byte[bos.toByteArray().length-this.responseText.length()-2];
                            System.arraycopy(bos.toByteArray(),this.responseText.length()+2,originalbody,0,bos.toByteArray().length-this.responseText.length()-2);
                            int startHtmlPos = findHtmlStart(originalbody);
                            System.out.println("neolook findStartHtmlPos="+startHtmlPos);
                            if(startHtmlPos<0)
                                startHtmlPos = 0;
                            byte[] retbody = new byte[originalbody.length-startHtmlPos];
                            System.arraycopy(originalbody,startHtmlPos,retbody,0,originalbody.length-startHtmlPos);
							return retbody;
                            }
					}
					continue;
				}

				bos.write(message, 0, read);
				if (bos.size() > maxMessageSize)
					throw new Exception("수신 메시지 크기 오류(너무 큼 : "+maxMessageSize+" 이상 : " + bos.size()) ;
				// A parser result of 0 means a complete response, and STATE_INCOMPLETE means more
				// bytes are needed; any other code throws.
				rv = responseParser.parse(bos.toByteArray());
				if(rv == 0) {
					//response 메시지 다 받음.
					this.responseText = responseParser.getHeader();
					this.statusCode = responseParser.getStatusCode();
					data = responseParser.getBody();
					// 200 with no body yet: keep receiving the body separately
					if(statusCode==200 && data==null){
						closeDone = true;
						continue;
					}
					return data;
				} else if(rv == HttpResponseParser.STATE_INCOMPLETE) {
					continue;
				} else {
					System.out.println("ERROR : MyHttpClient Exception  :::데이터 수신 중 오류가 발생하였습니다. (RV=" + rv + ")");
					throw new Exception("데이터 수신 중 오류가 발생하였습니다. (RV=" + rv + ")");
				}
			}
			if(closeDone==false){
				System.out.println("NEOLOOK recv error??? -1"+"\r\n["+new String(bufferstream.toByteArray())+"]");
			}
			// Reached when the stream ends. bufferstream holds only the bytes received in the body
			// phase, so it is empty if that phase never started.
			return bufferstream.toByteArray();
		}catch(EOFException e){
			// In the body phase, end of stream is treated as normal completion and returns what
			// has arrived so far.
			if(closeDone){
				return bufferstream.toByteArray();
			}
			System.out.println("ERROR : MyHttpClient Exception  :::데이터 수신 중 오류가 발생하였습니다."+e.toString());
			throw new Exception("서버 데이터 수신 에러 : Empty message : "+e.toString());
		}catch(Exception e){
			System.out.println("ERROR : MyHttpClient Exception  :::데이터 수신 중 오류가 발생하였습니다."+e.toString());
			throw new Exception("데이터 수신 중 오류가 발생하였습니다."+e.toString());
		}finally{
			bos.close();
			bufferstream.close();
			bos = null;
		}
	}

	/**
	 * Copies each chunk to passthroughOutput and flushes it until read signals end of stream. It
	 * always returns null, so the caller gets no body from sendRequest in this mode.
	 */
	private byte[] relayStream(DataInputStream is) throws Exception {
		int buffer_size = this.bufferSize;
		byte[] message = new byte[buffer_size];
		int read;
		try{
			System.out.println("INFO : 결과 수신 시작(직접 전송)");
			while((read = is.read(message, 0, buffer_size)) > 0) {
				passthroughOutput.write(message, 0, read);
				passthroughOutput.flush();
			}
			passthroughOutput.flush();
		}catch(EOFException e){
			System.out.println("ERROR : MyHttpClient Exception  :::데이터 수신 중 오류가 발생하였습니다."+e.toString());
			throw new Exception("서버 데이터 수신 에러 : Empty message : "+e.toString());
		}catch(Exception e){
			System.out.println("ERROR : MyHttpClient Exception  :::데이터 수신 중 오류가 발생하였습니다."+e.toString());
			throw new Exception("데이터 수신 중 오류가 발생하였습니다."+e.toString());
		}
		return null;
	}
}
