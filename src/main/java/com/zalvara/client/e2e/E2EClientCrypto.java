/*
 * Provides end-to-end string encryption and decryption for client code by forwarding each call to
 * a toolkit processor held in a field. Callers first configure it through one of the two init
 * overloads. The eight-argument form sets only connection details, while the ten-argument form
 * also takes an encryption key and IV. Callers may then check isInit and encrypt or decrypt
 * strings, with or without a charset. simpleEncrypt and simpleDecrypt instead take license and
 * host data on every call. main shows the intended order: init with sample settings, then encrypt
 * one string and print it.
 */
package com.zalvara.client.e2e;

/**
 * Thin wrapper: every method forwards to the one toolkit E2EClientCrypto taken from getInstance(), so state
 * set through one wrapper is seen through any other that shares that instance.
 */
public class E2EClientCrypto {
	/**
	 * Assigned once when the wrapper is constructed and never reassigned here, so every method
	 * below acts on this same processor.
	 */
	com.normerio.hsjpki.process.E2EClientCrypto processor = com.normerio.hsjpki.process.E2EClientCrypto.getInstance();
	
	/**
     * 기타 정보 입력
     * @param _other - 추가할 정보
     */
    public void addOtherInfo(String _other) {
       processor.addExtraParam(_other);
    }
	
	/**
	 * The wrapper adds no readiness check of its own, so callers can use this before stringEncData
	 * to see whether the processor reports itself configured.
	 */
	public boolean isInit()
	{
		return processor.isConfigured();
	}
	
	/**
	 * Forwards straight to the processor; any rule about calling this before or after init is
	 * enforced there, not in this class.
	 */
	public void setAlgoAES256()
	{
		processor.switchToAltMode();
	}
	
	/*
	 * 사용법 - 개별적으로 값을 셋팅할 경우
	 * 
	 * 인스턴스 생성 후
	 * init() 메소드를 호출하여 생성된 인스턴스를 초기화.
	 * 
	 * simpleEncrypt 로 암호화 및 simpleDecrypt 로 복호화 가능.
	 * */	
	public void init(String licenseData, boolean useProxy, String _certServerStr, int cacheTime, String _e2eServerStr, String hostname, int timeoutSec, boolean isDebug) throws Exception{
		processor.setupConnection(licenseData, useProxy, _certServerStr, cacheTime, _e2eServerStr, hostname, timeoutSec, isDebug);
	}
	
	/*
	 * 사용법 - 값을 통합적으로 셋팅할 경우
	 * 
	 * 인스턴스 생성 후
	 * init() 메소드를 호출하여 생성된 인스턴스를 초기화.
	 * 
	 * 인스턴스의 .stringEncData 로 암호화 및 .stringDecData 로 복호화 가능.
	 * */
	public void init(String licenseData, boolean useProxy, String _certServerStr, int cacheTime, String _e2eServerStr, String hostname, int timeoutSec, boolean isDebug, String encKey, String iv) throws Exception{
		processor.init(licenseData, useProxy, _certServerStr, cacheTime, _e2eServerStr, hostname, timeoutSec, isDebug, encKey, iv);
	}
	
	/*
	 * 디버깅 메시지 출력 처리
	 * */
	public void setDebugginMode(boolean isDebug){
		// Only toggles the processor's debug flag; the isDebug value passed to init goes through a
		// separate path.
		processor.setDebug(isDebug);
	}
	
	/**
	 * Returns the processor's int result unchanged and lets its exceptions propagate; interpreting
	 * the code is left to the caller.
	 */
	public int checkE2EKey() throws Exception{
		return processor.ensureKeyRegistered();
	}
	
	/**
	 * The one-argument form calls encryptString, while the charset overload calls
	 * encryptStringWithRetry, so the two can differ in more than charset handling.
	 */
	public String stringEncData(String strOrigin) throws Exception{
		return processor.encryptString(strOrigin);
	}
	
	public String stringEncData(String strOrigin, String charset) throws Exception{
		return processor.encryptStringWithRetry(strOrigin, charset);
	}

	/**
	 * The charset overload forwards to decryptStringWithCharset; pick the one matching how the
	 * text was encrypted.
	 */
	public String stringDecData(String strEncrypt) throws Exception {
		return processor.decryptString(strEncrypt);
	}
	
	public String stringDecData(String strEncrypt, String charset) throws Exception {
		return processor.decryptStringWithCharset(strEncrypt, charset);
	}
	
    /**
     * License and host data come with each call rather than from init, matching the per-value
     * usage described above.
     */
    public String simpleEncrypt(String _data, String licenseData, String IP, String hostname)  throws Exception
    {
        return processor.simpleEncrypt(_data, licenseData, IP, hostname);
	}
	
	public String simpleDecrypt(String _data, String licenseData, String IP, String hostname)  throws Exception
    {
        return processor.simpleDecrypt(_data, licenseData, IP, hostname);
	}
	
	public static void main(String[] args) {
		E2EClientCrypto keypad = new E2EClientCrypto();
		try{
			String pLicense = "308205a930820491a00302010202033dcc71300d06092a864886f70d01010b05003057310b3009060355040613026b723110300e060355040a0c077965737369676e3115301306035d74c0a6913d1739995bb58c902d30c18726f17b8a28b2bb423687097480e423e1005340c5e5e876dc0db32f674357578b1509fe05eb4650055c88df676927449965a0545182eb959fae6b259c9fb8fa4c76c5c6824dd325c678611513ba122f31616675fb0af71490c922ae9d736f8ea3aad306c59391d7d05257c3575327f8eaff615b9f18bb536bc4cd814581f4530e00237edbe429cbd0227b6f86e67daa4fe86e71200275fdd3e9b50e27ceec07f93d92647035669cdd7e158562f83364db2e8423719c9f212b0de5d949e05d720bd6a729101238c10437c7fcd44be6a94570f18b6949904deef760c484a458e971174aa593a07e0b833db8f69b8ea42d603655820a3707fecc6eacdacac3325f8816821fbc02f53b9a089c81241c550143da5701779309842a188e885f1a02f733c23fc6a8dd4505c616ddbf56ae9eb0782b8e56f281769f19d9c5d18b0a5df708aff3215afe9cb4c8dec7209855875437ab4cdffe82755ea7cf1d9fd007c20b0930101217d15b3506f241590dfb5f80cacdc8e4ec5d692a2b402a9d78f138dc6422c401620cb9d639e5971cd75b5c12e852ecc9702ad073e4098f71df10c9e10e7171f66178fd07411056707886a45f22097d2fd67c9a27b6274812694bfa329c1593467fd1f8935c22cb548a2ea76108fd2372b3c383d7dd98a66e291c8f147992de0e51d113ba908eb53808d15c53c6923e8566e63c1899c05a779db021d173b6e0d3bdffc6b82e3c10886f1dd42fb3718ef0220b3fe88c6eb7e5fdb66428a9dd7ef4ae263cd61ec9d3aa56bb6a3937d06608175beca8090e137d6971e750cb2acb8f7655650f5b063c037a486ccf6795e4802d893f75c82657fca99d74a97f21b82a10fe7a193492fd39d881635799cbbf5ae7283c930b8b80e9679af2e4b0b2e2a3d95b5caf366f4ee22563884474f70453711c0a54b4d13854cb4e7b12b4da9b471b45c3270b2d9c579d33e5cd54c32162cb71fc1afcd194389e92b735c5be44762fbd37d6952d1ed4bdae18f4a1af27a73a9a483772ff17291913f047736a5349c2511d18b5151f878e4d47057b3232e7bc7525d4de05418255d86a455d55f9c571552839da23b3b9d5c1bc13eaa1fc594846f2b5cdcecda6799abbbfb2739c9d63547f06282fc0796e137ace17b1ba408c7c7267df0505b25f3d5478f1bb78c5e2f99db91fa3e82853628f09ac3dc4d765c36a9ed2d7ce06fa74363afec41941aa2baa376174ac4bd6c5730c89bcfe962847990a9db3d92b72a9cf74126b812ab9e9ead77de3fe23ef96c1487db963345c6072cfbeadd0cac27892d07bee20a105012fe850dc62860505c7a9da936582fb3d1211d96c7e94598aba78ac3fd30ed94d978a33acd582526107b80d768194589c35c68f5e30822a6a4cdde5fc1fc2a509a58e4bbd4453a356689f011293db8d843d85bfcf04893489404c8343cbcd29afb76ac2bfe60b434a02db33b8b1cd029d03bc7ccc8477721d0e5cbbb103402930cad659b94a4efd0414a921031e6b57e4af58c1afb176673693bd8ec3b8e02d6c4bee96a3e63431381d208fc3b04b54ce65921e6ccb91d9fae4c198a19c6204b5c1b2e443828eb89abe2e19de970fce0e693d91ef0ed8c0dbbb713e0fed2668276239aae4d6c62d2fbb44c8401b9ea241b0b6af00c40559aa8403dca36cdd9024faed8dca00ee487b17444d0eff428c81d10a2490c7ee54ad195a0d86dc9b42bd101684b202de92f7f31844cb3da162c5998efb9ab440ae2bf4c2bf3a972c76d81a62bc6f07d66d2d828ecf7e1a6582451b9e95bc94c6bc92fc700d51898c22317318040a526e83978eb6d55fcec170aa09366431e1a8c5c0627c16ed3e8316e16178375d3deaac657903170b17f57208c4c8346ba0724f8bd044c847dfc08d4bd55dc56ce1bdc3f1b9bb487fef5922";
			// The empty catch swallows any init failure, so the encryption attempt below still
			// runs and prints its own stack trace if the processor is not ready.
			keypad.init(pLicense, true, "http://10.10.10.1/aa", 1000, "http://10.10.10.1/aa", "hostname", 10, false, "12345678901234567890123456789012", "12345678901234567890123456789012");
		}catch (Exception e) {
		}
		try{
			// Encrypts the literal text "(NULL)", not a Java null, and prints it with an ENC:
			// prefix.
			String e2e = keypad.stringEncData("(NULL)");
			System.out.println("ENC:" + e2e);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
}
