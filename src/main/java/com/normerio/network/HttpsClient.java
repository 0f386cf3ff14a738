/*
 * Static helpers that send a GET or POST over HTTP or HTTPS and return the whole response body as
 * bytes. Once addTrustedCert has registered a certificate, each HTTPS request installs a JVM-wide
 * default SSL socket factory. Its trust manager accepts a server chain only when a certificate in
 * it has a registered signature, is itself registered, and is reached from the leaf by valid
 * signatures within validity dates. With nothing registered, default TLS handling is used. The
 * registry, trustedCerts plus the trustedSignatures string, is static and shared by all callers.
 */
package com.normerio.network;

import com.normerio.hsjpki.toolkit.HSJUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

public class HttpsClient
{
    static final HostnameVerifier allowAllHostnames = new HostnameVerifier(){
      public boolean verify(String hostname, SSLSession sslSession) {
          return true;
      }
    };

    /**
     * Comma-separated HSJUtil.bin2str signature strings, one per registered certificate; a
     * non-empty value switches HTTPS calls to the custom trust manager.
     */
    private static String trustedSignatures = "";

    /**
     * Registered certificates, matched with contains() in chainsToTrustedCert; the list is wrapped
     * as synchronized.
     */
    private static final java.util.List<java.security.cert.X509Certificate> trustedCerts =
        java.util.Collections.synchronizedList(new java.util.ArrayList<java.security.cert.X509Certificate>());

    /**
     * Manual check: fetches one local page with a 2-second timeout and prints the body.
     */
    public static void main(String[] args)
    {
      byte[] rc =HttpsClient.httpGet("https://localhost:8443/JavaScriptE2E2.0/index.jsp", 2);
      System.out.println("GET:["+new String(rc)+"]");

      return;
    }

    /**
     * Returns the body for a 200 response, an empty array for other statuses, and null on any
     * exception (bad URL, connect or read failure, timeout).
     */
    public static byte[] httpGet(String url, int timeout_second)
    {
        HttpURLConnection httpConn = null;

        // Values outside 1–30 seconds become 8; the result sets both the connect and read
        // timeouts, e.g. 2 becomes 2000 ms.
        if(timeout_second <1 || timeout_second >30)
          timeout_second = 8;

        int timeout_mille = timeout_second *1000;

        java.io.ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            URL netUrl = new URL(url);

            if(netUrl.getProtocol().toLowerCase().equals("https"))
            {
              System.out.println("OtherTrustedCertSig="+trustedSignatures);
			       	  // This must come before openConnection, since an HttpsURLConnection takes
			       	  // the default socket factory when it is created.
			       	  if(trustedSignatures.length()>0)
            	    installTrustManager();
            	  else
            	    System.out.println("TrustManager : USE DEFAULT TLS");

                HttpsURLConnection httpsConn = (HttpsURLConnection) netUrl.openConnection();
                // hostnames are checked by the default verifier also when the server is checked against pinned signatures
                if(trustedSignatures.length()>0)
                  httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                httpConn = httpsConn;
            }
            else
            {
                httpConn = (HttpURLConnection) netUrl.openConnection();
            }
            if(httpConn != null)
            {
              httpConn.setConnectTimeout(timeout_mille);
              httpConn.setReadTimeout(timeout_mille);
              httpConn.setUseCaches(false);
              // getResponseCode sends the request and waits for the status, so the timeouts must
              // be set before it.
              int m = httpConn.getResponseCode();
              if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
              {
                int readSize;

                java.io.InputStream in = httpConn.getInputStream();
                // Copies the stream in chunks of 7500 bytes until read returns -1.
                byte b[] = new byte[7500];
                while((readSize = in.read(b,0,7500))  >0 )
                {
                    baos.write(b,0,readSize);
                }
              }
            }
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            // Runs on both success and failure; on failure, null has already been chosen as the
            // result.
            if(	httpConn != null) {
               	httpConn.disconnect();
            }
        }
        return baos.toByteArray();
    }

    /**
     * Sends postData as the body; returns the response for 200, an empty array for other statuses,
     * and null on any exception, including a null postData; a null contentType means form-encoded.
     */
    public static byte[] httpPost(String url, byte[] postData, String contentType, int timeout_second)
    {
        HttpURLConnection httpConn =null;

        if(timeout_second <1 || timeout_second >30)
          timeout_second = 8;

        int timeout_mille = timeout_second *1000;
        java.io.ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            URL netUrl = new URL(url);

            if(netUrl.getProtocol().toLowerCase().equals("https"))
            {
              System.out.println("OtherTrustedCertSig="+trustedSignatures);
			       	  if(trustedSignatures.length()>0)
            	    installTrustManager();
            	  else
            	    System.out.println("TrustManager : USE DEFAULT TLS");

                HttpsURLConnection httpsConn = (HttpsURLConnection) netUrl.openConnection();
                // hostnames are checked by the default verifier also when the server is checked against pinned signatures
                if(trustedSignatures.length()>0)
                  httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                httpConn = httpsConn;
            }
            else
            {
                httpConn = (HttpURLConnection) netUrl.openConnection();
            }
            if(httpConn != null)
            {
              httpConn.setConnectTimeout(timeout_mille);
              httpConn.setReadTimeout(timeout_mille);
              httpConn.setUseCaches(false);
              // setDoOutput must be set before getOutputStream is called.
              httpConn.setDoOutput(true);
              httpConn.setDoInput(true);
              httpConn.setRequestMethod("POST");
              if(contentType==null)
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
              else
                httpConn.setRequestProperty("Content-Type", contentType);

              httpConn.setRequestProperty("Connection", "Keep-Alive");
              httpConn.setAllowUserInteraction(false);
              try {

                // The body must be fully written before getResponseCode completes the exchange.
                DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
                dos.write(postData);
                dos.flush();
                dos.close();

                String responseCookie ="";
                if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                  try
                  {

                  int readSize;

                  java.io.InputStream in = httpConn.getInputStream();

                  byte b[] = new byte[7500];
                  while((readSize = in.read(b,0,7500))  >0 )
                  {
                      baos.write(b,0,readSize);
                  }
                }
                catch(Exception e)
                {
                  // A read failure here prints one line instead of a stack trace and also returns
                  // null.
                  System.out.println("Net..."+e);
                  return null;
                }
                }
              }
              catch (Exception e) { e.printStackTrace(); return null; }
            }
        }catch (Exception e) {
        		e.printStackTrace();
            return null;
        }finally {
            if(	httpConn != null) {
               	httpConn.disconnect();
            }
        }
        return baos.toByteArray();
    }

		// Installs a default TLS socket factory that accepts the server only if
		// its chain is signed up to a certificate registered by addTrustedCert.
		private static void installTrustManager()
		{
        // checkClientTrusted accepts anything and getAcceptedIssuers is empty, so this manager
        // constrains only server certificates.
        TrustManager[] trustAllCerts = new TrustManager[]{
				  new javax.net.ssl.X509TrustManager() {
				    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				      return new java.security.cert.X509Certificate[0];
				    }

				    public void checkClientTrusted(
				        java.security.cert.X509Certificate[] certs, String authType)
				            throws java.security.cert.CertificateException {
				    }

				    // Walks the chain from the leaf; the first certificate that passes both checks
				    // accepts the whole chain, and otherwise every miss is listed in the
				    // CertificateException.
				    public void checkServerTrusted(
				        java.security.cert.X509Certificate[] certs, String authType)
				            throws java.security.cert.CertificateException
				    {
				    	StringBuffer emsg = new StringBuffer();
				    	boolean r = false;

			    		for(int k=0; k<certs.length; k++)
			        {
			        	try {
			        		String mySigStr = HSJUtil.bin2str(certs[k].getSignature());

			        		javax.security.auth.x500.X500Principal princ = certs[k].getSubjectX500Principal();
			        		String dn = princ.getName();

					        System.out.println("checkServerTrusted() DN="+dn+" SIG="+HSJUtil.bin2str(certs[k].getSignature()));
			        		// indexOf does a substring search in the comma-joined list;
			        		// chainsToTrustedCert then needs that exact certificate to be
			        		// registered.
			        		if(trustedSignatures.indexOf(mySigStr)>-1 && chainsToTrustedCert(certs, k))
									{
										System.out.println("checkServerTrusted() OK");
										r = true;
										emsg = null;
										break;
						      	}
									else
									{
										r = false;
										emsg.append("NOT FOUNDED DN="+dn+" SIG="+HSJUtil.bin2str(certs[k].getSignature()));
										emsg.append("\n");
							    	}

			        	}
			        	catch(Exception e)
			        	{
			        		// A certificate that throws here is skipped and not added to emsg.
			        		e.printStackTrace();
			        	}
				    }

			    		if(r)
			    			return;
			    		else
			    		{
			    			String t ="checkServerTrusted()\n"+emsg.toString();
			    			emsg = null;
			    			System.out.println(t);

			    			throw new CertificateException(t);
			    		}
				    }
				  }

				};

				try {
				    // A new TLS context with null key managers replaces the JVM-wide default
				    // factory; if setup fails the error is only printed and the earlier default
				    // stays.
				    SSLContext sc = SSLContext.getInstance("TLS");
				    sc.init(null, trustAllCerts, new java.security.SecureRandom());
				    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
				} catch (Exception e) {
					e.printStackTrace();
				}

		}


		// True if certs[k] is a registered certificate and each certificate
		// before it in the chain is signed by the one that follows it.
		private static boolean chainsToTrustedCert(java.security.cert.X509Certificate[] certs, int k)
		{
			// Example: for [leaf, intermediate, root] with k=1, the leaf must verify under the
			// intermediate's key and both must be within their dates; the root is not checked, and
			// any failure gives false.
			if(!trustedCerts.contains(certs[k]))
				return false;
			try
			{
				for(int i=0; i<k; i++)
					certs[i].verify(certs[i+1].getPublicKey());
				for(int i=0; i<=k; i++)
					certs[i].checkValidity();
				return true;
			}
			catch(Exception e)
			{
				return false;
			}
		}

		public static void addTrustedCert(String cert)
		{
			// The string's bytes go to an X.509 CertificateFactory, for example as PEM text; on a
			// parse error the stack trace is printed and nothing is registered.
			java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(cert.getBytes());
			try
			{
				java.security.cert.CertificateFactory cerFactory = java.security.cert.CertificateFactory.getInstance("X.509");
				java.security.cert.X509Certificate ca=(java.security.cert.X509Certificate)cerFactory.generateCertificate(bais);
				javax.security.auth.x500.X500Principal princ = ca.getSubjectX500Principal();
		  	String alias = princ.getName();
		  	String sig = HSJUtil.bin2str(ca.getSignature());

		  	System.out.println("SIG="+sig);

		  	System.out.println("AddTrustCert alias="+alias);
		    trustedCerts.add(ca);
		    // Each signature is followed by a comma, so the list is non-empty after any successful
		    // add.
		    trustedSignatures +=sig;
			  trustedSignatures +=",";

			  System.out.println("OtherTrustedCertSig="+trustedSignatures);
			  System.out.println("");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
}
