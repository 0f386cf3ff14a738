/*
 * Blocking TCP client that exchanges length-prefixed messages: each request goes out as a 4-byte
 * big-endian length and its bytes, and the reply is read the same way. connect opens the socket
 * and streams, reusing any already open; sendRequest writes and reads on them; close releases
 * them. host and port given to the constructor or setServer are only stored and printed, since
 * connect takes its own address. The class is not synchronized, so one exchange at a time.
 */
package com.normerio.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class SocketClient
{
  private Socket socket = null;
  private DataInputStream input  = null;
  private DataOutputStream output = null;

  private String   host = null;
  private int port = 0;

  /**
   * Read timeout in ms, applied at connect; setTimeout affects only sockets opened after it.
   */
  private int timeout = 30000;

  /**
   * Largest reply length accepted: 100 KiB, i.e. 102400 bytes.
   */
  private int maxMessageSize = 100*1024;

  public SocketClient()
  {

  }

  public SocketClient(String host, int port)
  {
    this.host = host;
    this.port = port;
    System.out.println("DEBUG : HOST="+this.host);
    System.out.println("DEBUG : PORT="+this.port);
  }

  public void setServer(String host, int port)
  {
    this.host = host;
    this.port = port;
    System.out.println("DEBUG : HOST="+this.host);
    System.out.println("DEBUG : PORT="+this.port);
  }

  public void setTimeout(int timeoutMs)
  {
    this.timeout = timeoutMs;
  }

  /**
   * Closes the connection if the object is collected while still open.
   */
  protected void finalize() throws Exception
  {
    close();
  }

  /**
   * Closes input, output, then socket, nulling each so connect can reopen; the first failure stops
   * the sequence and is rethrown with a message saying an error occurred while closing the socket.
   */
  public void close() throws Exception
  {
     try {
       if (input != null) { input.close(); input=null;}
     } catch(Exception e) {
       System.out.println("ERROR : ClientSocket.close Exception  :::"+e.toString());
       throw new Exception("소켓을 닫는 중 오류가 발생했습니다."+e.toString());
     }
     try {
       if (output != null) { output.close(); output=null;}
     } catch(Exception e) {
       System.out.println("ERROR : ClientSocket.close Exception  :::"+e.toString());
       throw new Exception("소켓을 닫는 중 오류가 발생했습니다."+e.toString());
     }
     try {
       if (socket != null) { socket.close(); socket=null;}
     } catch(Exception e) {
       System.out.println("ERROR : ClientSocket.close Exception  :::"+e.toString());
       throw new Exception("소켓을 닫는 중 오류가 발생했습니다."+e.toString());
     }
  }

  public void connect(String ip, int portNumber) throws Exception
  {
     try {
       // Each part is created only if null, so a repeat call keeps the open connection even when
       // ip or port differ.
       if (socket == null) {
         socket = new Socket(InetAddress.getByName(ip), portNumber);
         socket.setSoTimeout(timeout);
       }
       if (output == null)
         output = new DataOutputStream(socket.getOutputStream());

       if (input == null)
         input = new DataInputStream(socket.getInputStream());
     } catch(Exception e) {
       e.toString();
       System.out.println("ERROR : ClientSocket.connect Exception  :::IP:"+ip+":PORT :"+portNumber+":connect:"+ e.toString());
       throw new Exception("IP:"+ip+":PORT :"+portNumber+":connect:"+ e.toString());
     }
  }

  /**
   * The argument is the whole payload, sent as one framed message, and the call blocks for the
   * framed reply; connect must be called first so the streams exist.
   */
  public byte[] sendRequest(byte[] pLength) throws Exception
  {
    try
    {
      writeMessage(output, pLength);
      return readMessage(input);
    }
    catch(Exception e)
    {
      System.out.println("ERROR : ClientSocket.send Exception  :::통신 중 오류가 발생하였습니다."+e.toString());
      throw new Exception("통신 중 오류가 발생하였습니다."+e.toString());
    }
  }

  // Writes a 4-byte length prefix followed by the message bytes.
  private void writeMessage(DataOutputStream output, byte[] msg) throws Exception
  {
    try {
      // writeInt is big-endian, so a 300-byte message starts with 00 00 01 2C.
      output.writeInt(msg.length);
      output.write(msg);
      output.flush();
    }
    catch(java.io.IOException e) {
      System.out.println("ERROR : ClientSocket.write Exception  :::데이터 송신 중 오류가 발생하였습니다."+e.toString());
      throw new Exception("데이터 송신 중 오류가 발생하였습니다."+e.toString());
    }
  }

  // Reads a 4-byte length prefix and then that many message bytes.
  private byte[] readMessage(DataInputStream input) throws Exception
  {
    java.io.ByteArrayOutputStream dout = null;
    byte[] message = null;
    int byteCount = 0;
    try
    {
      int length = input.readInt();
      System.out.println("INFO : 결과 수신 시작");
      // Lengths below 1 or above maxMessageSize are rejected before allocation, so the buffer
      // never exceeds 102400 bytes.
      if(length<1 || length>maxMessageSize) {
        throw new Exception("수신 메시지 크기 오류(0 또는 너무 큼 : "+maxMessageSize+" 이상 : "+length);
      }

      dout = new java.io.ByteArrayOutputStream();
      byte[] byteArray = new byte[length];
      int read =0;
      // read may return fewer bytes than asked, so each pass asks only for what remains, e.g. 1000
      // bytes may arrive as 600 and then 400.
      do{
        read = input.read(byteArray, 0, length - byteCount);
        dout.write(byteArray, 0, read);
        byteCount = byteCount + read;
      }while(byteCount < length);

      message = dout.toByteArray();
      dout.close();
      dout = null;
      byteArray =null;
    }
    catch(java.io.EOFException e)
    {
      // readInt throws EOFException when the stream ends before 4 bytes arrive, and this is
      // reported as an empty message.
      System.out.println("ERROR : ClientSocket.read Exception  :::데이터 수신 중 오류가 발생하였습니다."+e.toString());
      throw new Exception("서버 데이터 수신 에러 : Empty message : "+e.toString());
    }
    catch (Exception ex)
    {
      System.out.println("ERROR : ClientSocket.read Exception  :::데이터 수신 중 오류가 발생하였습니다."+ex.toString());
      throw new Exception("데이터 수신 중 오류가 발생하였습니다."+ex.toString());
    }
    return message;
  }

}
