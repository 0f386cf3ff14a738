/*
 * Stand-in for a certification authority's OCSP responder (RFC 6960, over HTTP POST), for runs and
 * tests on loopback. It answers from the CA's own record of revoked certificates, its CRL file,
 * read anew for each request: a serial listed there is revoked, any other serial of this CA is
 * good, a certificate of another issuer is unknown. It signs its answers with the CA's key. A signed request whose signature does
 * not verify is refused as unauthorized. BouncyCastle's bcpkix does the OCSP encoding, the JDK's
 * HTTP server the transport.
 */
package stubs.ocsp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

import org.bouncycastle.cert.X509CRLEntryHolder;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.sun.net.httpserver.HttpExchange;

import stubs.LoopbackHttpServer;

/**
 * OCSP responder of one CA on 127.0.0.1, answering POSTs to any path.
 */
public class OcspResponder extends LoopbackHttpServer {
	private final X509CertificateHolder caCert;
	private final PrivateKey caKey;
	private final Path crlFile;

	private OcspResponder(byte[] caCertDer, PrivateKey caKey, Path crlFile) throws IOException {
		this.caCert = new X509CertificateHolder(caCertDer);
		this.caKey = caKey;
		this.crlFile = crlFile;
	}

	/**
	 * Starts a responder on the loopback port (0 = a free port) for the CA certificate (DER), its
	 * private key and the file of its CRL (DER).
	 */
	public static OcspResponder start(int port, byte[] caCertDer, PrivateKey caKey, Path crlFile) throws IOException {
		return listen(new OcspResponder(caCertDer, caKey, crlFile), port);
	}

	/** The URL to name in a certificate's authority information access. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	protected void handle(HttpExchange exchange) throws IOException {
		byte[] answer;
		try (InputStream in = exchange.getRequestBody()) {
			answer = answer(in.readAllBytes());
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		send(exchange, 200, "application/ocsp-response", answer);
	}

	/** The DER OCSPResponse for the DER OCSPRequest. */
	private byte[] answer(byte[] body) throws Exception {
		OCSPReq request;
		try {
			request = new OCSPReq(body);
		} catch (IOException e) {
			return new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null).getEncoded();
		}
		if (request.isSigned() && (request.getCerts().length == 0
				|| !request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getCerts()[0]))))
			return new OCSPRespBuilder().build(OCSPRespBuilder.UNAUTHORIZED, null).getEncoded();

		X509CRLHolder crl = new X509CRLHolder(Files.readAllBytes(crlFile));
		BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(caCert.getSubject()));
		for (Req req : request.getRequestList()) {
			CertificateID id = req.getCertID();
			CertificateStatus status = new UnknownStatus();
			if (id.matchesIssuer(caCert, new JcaDigestCalculatorProviderBuilder().build())) {
				X509CRLEntryHolder entry = crl.getRevokedCertificate(id.getSerialNumber());
				status = entry == null ? CertificateStatus.GOOD : new RevokedStatus(entry.getRevocationDate());
			}
			builder.addResponse(id, status);
		}
		BasicOCSPResp basic = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey),
				new X509CertificateHolder[] { caCert }, new Date());
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic).getEncoded();
	}

	/** Arguments: port (0 = free), CA certificate (DER file), CA private key (PKCS#8 DER file), CRL (DER file). */
	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: OcspResponder port ca.der ca-key.p8 crl.der");
			System.exit(2);
		}
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(args[2]))));
		OcspResponder responder = start(Integer.parseInt(args[0]), Files.readAllBytes(Paths.get(args[1])), key,
				Paths.get(args[3]));
		System.out.println("OCSP responder at " + responder.getUrl());
	}
}
