/*
 * Signs and verifies key=value message strings with RSA keys, and loads those keys from keystores
 * or X.509 certificate files. To sign, a message either goes to keyPairSign unchanged (when it
 * contains CodeUtil.MULCONNECTOR) or is first normalised by sortLinkedStringRemoveSign, which
 * drops the sign and signType fields and sorts the rest by key. The default signature is
 * SHA1WithRSA, Base64-encoded. To verify, validateSignedContent checks the message first; the
 * signed string and the sign value are then cut back out and passed to verifyKeyPairSign with a
 * public key. Keys are loaded through CertUtils on every call, using paths from PropertiesUtil or
 * from the caller, and the static logger is the only shared state.
 */
package com.wellebex.epay.pay.certkey;

import com.wellebex.epay.pay.CodeUtil;
import com.wellebex.epay.pay.EnumSignType;
import com.wellebex.epay.pay.PropertiesUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * Every member shown here is static, so callers use the class directly without creating an
 * instance.
 */
public class CertUtil extends AbstractSignUtil{
	private static final Log log = LogFactory.getLog(CertUtil.class);

	public static String getStackTrace() { 
		// 获取堆栈信息 
		StringBuilder stackBuilder = new StringBuilder(); 
		// Creating a Throwable captures the current call stack without throwing it, and the first
		// frame is this method itself.
		StackTraceElement[] stack = (new Throwable()).getStackTrace(); 
		for (int i = 0; i < stack.length; i++) { 
			StackTraceElement ste = stack[i]; 
			// className.methodName(fileName:lineNumber) 
			String stInfo = String.format("at %s.<%s>(%s:%d)", ste.getClassName(), 
			ste.getMethodName(), ste.getFileName(), ste.getLineNumber()); 
			stackBuilder.append(stInfo); 
			stackBuilder.append("\r\n"); 
			} 
		return stackBuilder.toString(); 
	}
	/** 
	 * 方法说明：读取密钥信息 
	 *  type 密钥文件类型 
	 *  keystoreFile 密钥文件名(fullpath) 
	 *  keystorePassword 私钥密码 
	 * @throws Exception 
	 */ 
	public static KeyStore loadKeyStore(String type, String keystoreFile,  
	String keystorePassword) throws Exception { 
		// The stream is declared outside the try so that the finally block can close it whether
		// load succeeds or throws.
		FileInputStream is = null; 
		try { 
			log.debug("私钥文件路径："+ keystoreFile + "\n私钥文件类型："+ type);
			File file = new File(keystoreFile);
			 is = new FileInputStream(file); 
			// The type must name a KeyStore format that the installed providers support, or
			// getInstance throws.
			KeyStore keystore = KeyStore.getInstance(type); 
			// A null password fails here with a NullPointerException, and that exception is
			// handled like any other load failure below.
			keystore.load(is, keystorePassword.toCharArray());
			return keystore; 
		} catch (Exception e) {
			log.error("读取私钥文件出错！");
			e.printStackTrace(); 
			// The original exception is rethrown unchanged, so callers see the real cause rather
			// than a wrapper.
			throw e;
		} finally {
			// A failure to close is only printed, so it never replaces the key store being
			// returned or the exception being thrown.
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 
	 * 方法说明：读取私钥密钥信息 
	 *  type 密钥文件类型 
	 *  keystoreFile 密钥文件名(fullpath)
	 *  keystorePassword 私钥密码 
	 *  keyAlias 密钥别名
	 * @throws Exception 
	 */ 
	public static PrivateKey readPrivateKey(String type, String keystoreFile,  
	String keystorePassword, String keyAlias) throws Exception { 
		KeyStore keystore = loadKeyStore(type, keystoreFile, keystorePassword);  
		// The store password is also used as the key password. An alias that is absent from the
		// store makes getKey return null, so this method returns null too.
		return (PrivateKey) keystore.getKey(keyAlias, keystorePassword.toCharArray());
	}

	/** 
	 * 方法说明：读取私钥信息 
	 *  type 密钥文件类型 
	 *  keystoreFile 密钥文件名(fullpath) 
	 *  keystorePassword 私钥密码 
	 * @throws Exception 
	 */ 
	public static PrivateKey readPrivateKeyFromX509(String type, String keystoreFile,  
	String keystorePassword) throws Exception { 
		KeyStore keystore = loadKeyStore(type, keystoreFile, keystorePassword);  
		PrivateKey priKey = null;
		try {
			// The loop picks the first alias whose certificate chain holds an X509Certificate and
			// returns that alias's key. The chain entries are only logged.
			Enumeration enumeration = keystore.aliases(); 
			String alias = null ; 
			while (enumeration.hasMoreElements()) { 
				alias = enumeration.nextElement().toString();
			
				Certificate[] certs = keystore.getCertificateChain(alias);  
				if (certs != null) { 
					log.debug("Certificate chain '" + alias + "':");
					for (int c = 0; c < certs.length; c++) { 
						if (certs[c] instanceof X509Certificate) {
							X509Certificate cert = (X509Certificate)certs[c];  
							log.debug("=================================");
							log.debug("    Certificate[" + (c + 1) + "]:");
							log.debug("Subject DN: " + cert.getSubjectX500Principal());
							log.debug("Signature Algorithm: " + cert.getSigAlgName());
							log.debug("Valid from: " + cert.getNotBefore());
							log.debug("Valid until: " + cert.getNotAfter());
							log.debug("Issuer: " + cert.getIssuerDN());
							// The method returns at the first X.509 entry it finds, so later chain
							// entries and later aliases are never examined.
							priKey = (PrivateKey) keystore.getKey(alias, keystorePassword.toCharArray());
							return priKey;
						}
					} 
				}
				// This line is reached only for an alias that has no chain, or whose chain holds
				// no X509Certificate, and the loop then moves on to the next alias.
				log.info("此文件中含有多个私钥证书！");
			}
			log.debug("alias-->" + alias);
			// When no alias qualified, alias holds the last one enumerated, or null if the store
			// has none, and that alias's key is returned.
			priKey = (PrivateKey) keystore.getKey(alias, keystorePassword.toCharArray());
		} catch (Exception e) {
			log.error("读取私钥证书文件出错，获取密钥失败！", e);
			e.printStackTrace(); 
	        throw e; 
		}
	    return priKey; 
	}
	
	public static PublicKey readPublicKeyFromFileWithX509(String certFile) throws Exception {
		PublicKey publicKey = null;
		InputStream is = null;
		try {
			is = new FileInputStream(certFile);
			CertificateFactory cf = CertificateFactory
				.getInstance("X.509");
			// A file-backed stream is parsed directly, and the X.509 factory accepts both binary
			// DER and Base64 PEM encodings.
			Certificate cert = cf.generateCertificate(is);
			publicKey = cert.getPublicKey();
		} catch (Exception e) {
			// Every failure is rethrown as an unchecked RuntimeException that keeps the cause's
			// message, unlike the sibling readers, which throw a checked Exception.
			throw new RuntimeException(e.getMessage(),e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				is = null;
			}
		}
		return publicKey;
	}
	
    public static PublicKey readPublicKeyFromX509(byte[] buffer,boolean base64) throws Exception {
        PublicKey localPublicKey = null;
        ByteArrayInputStream bais = null;
        try {
        	if(base64) {
                // With base64 true, the buffer holds Base64 text (the certificate body without its
                // PEM marker lines) and is decoded to DER before parsing.
                bais = new ByteArrayInputStream(Base64.decodeBase64(buffer)); 
        	} else {
        	    bais = new ByteArrayInputStream(buffer); 
        	}

        	CertificateFactory factory = CertificateFactory.getInstance("X.509");  

        	Certificate cert = factory.generateCertificate(bais);  

        	localPublicKey = cert.getPublicKey();

        } catch (Exception e) {
        	e.printStackTrace();
        	// Decoding and parsing failures reach the caller wrapped in one checked Exception.
        	throw new Exception("读取公钥证书内容失败",e);
        } finally {
        	// Closing a ByteArrayInputStream releases nothing, but it is done the same way as in
        	// the file readers.
        	if (bais != null) {
        		try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
        		bais = null;
        	}

		}
        return localPublicKey;
    }
	
    /**

	 * 获取公匙
	 * @see CertUtil#readPublicKeyFromX509File
	 * @param certFile CER公匙文件
	 * @return java.security.PublicKey   
	 * @throws Exception
	 */ 
	public static PublicKey readPublicKeyFromX509File(String certFile)
	throws Exception {
		log.debug("读取公钥文件证书：" + certFile);
		PublicKey localPublicKey = null;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(certFile);
			CertificateFactory factory = CertificateFactory
				.getInstance("X.509");
			Certificate cert = factory.generateCertificate(inputStream);
			localPublicKey = cert.getPublicKey();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("读取公钥证书内容失败",e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				inputStream = null;
			}
		}
		return localPublicKey;
	}
	
	public static PublicKey readPublicKeyFromX509(String certFile)
			throws Exception {
		log.debug("读取公钥文件证书：" + certFile);
		PublicKey publicKey = null;
		try {
			// The raw-bytes route is tried first. On any failure the method retries with
			// readPublicKeyFromFileWithX509, which throws an unchecked exception, so the checked
			// error from the first attempt never reaches the caller.
			publicKey = CertUtil.readPublicKeyFromX509(certFile,false);
		} catch (Exception e) {
			log.error("读取公钥文件失败",e);
			publicKey = CertUtil.readPublicKeyFromFileWithX509(certFile);
		}
		return publicKey;
	}
	
    public static PublicKey readPublicKeyFromX509(String certFile,boolean base64) throws Exception {
		File file = new File(certFile);
		// The existence check sits outside the try, so a missing file gets its own message instead
		// of the generic read-failure wrapper.
		if (!file.exists()) {
			throw new Exception(String.format("指定的公钥文件【%s】不存在", certFile));
		}
		FileInputStream fis = null;
		FileReader fileReader = null;
		BufferedReader buffReader = null;
		try {
			byte[] buffer = null;
			if(base64) {
		        // In Base64 mode the file is read as text lines, and the kept lines are joined
		        // with no separator to rebuild one continuous Base64 string. For example, a
		        // three-line PEM file keeps only its middle line, and a file of fewer than three
		        // lines yields an empty buffer, which then fails to parse.
		        fileReader = new FileReader(file);
		        buffReader = new BufferedReader(fileReader);
		        StringBuffer strBuff = new StringBuffer();
		        List<String> lines = new ArrayList<String>();
		        String curLine = null;
		        while ((curLine = buffReader.readLine()) != null) {
		        	lines.add(curLine);
		        }
		        // 跳过首行和末行（证书头尾标记）
		        for(int len = 1, lenSize = lines.size() - 1 ; len < lenSize ; len++) {
		        	strBuff.append(lines.get(len));
		        }

		        // getBytes uses the platform default charset, which matches ASCII Base64 text as
		        // long as that charset is ASCII-compatible.
		        buffer = strBuff.toString().getBytes();
		        
			} else {
		        fis = new FileInputStream(file);
				// The buffer is sized from available(), and the loop repeats read because a single
				// call may deliver fewer bytes than requested.
				int length = fis.available();
			    buffer = new byte[length];
			    int bytesRead = 0;
			    while (bytesRead < length) {
			      int amountRead = fis.read(buffer, bytesRead, length - bytesRead);
			      bytesRead += amountRead;
			    }
			}

			// Both branches hand the bytes to the byte-array parser, and the same flag tells it
			// whether to Base64-decode them first.
			return CertUtil.readPublicKeyFromX509(buffer,base64);
		} catch (Exception e) {
			e.printStackTrace();
			// Errors from the byte parser arrive here already wrapped, so they reach the caller
			// wrapped twice, with the file path in the outer message.
			throw new Exception(String.format("读取证书文件【%s】失败", certFile),e);
		} finally {
			// Closing the BufferedReader also closes the FileReader it wraps, and the null checks
			// cover whichever branch did not open a reader.
			if (buffReader != null) {
				try {
					buffReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buffReader = null;
			}
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fileReader = null;
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fis = null;
			}
		}
	}
    
    /**
	 * 将Integer转换为byte[4]
	 * 
	 * @param iSource
	 * @return
	 */
	public static byte[] Int2ByteArray(int iSource) {
		// The result is little-endian: byte i holds bits 8i through 8i+7, so 0x01020304 becomes
		// {0x04, 0x03, 0x02, 0x01}.
		byte[] bLocalArr = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Multiplication and shifting bind tighter than &, so this evaluates as (iSource >>
			// (8*i)) & 0xFF.
			bLocalArr[i] = (byte) (iSource >> 8 * i & 0xFF);
		}
		return bLocalArr;
	}

	/**
	 * 将byte[4]转换为Integer
	 * 
	 * @param bRefArr
	 * @return
	 */
	public static int ByteArray2Int(byte[] bRefArr) {
		// This is the inverse of Int2ByteArray. It reads only the first four bytes and fails with
		// ArrayIndexOutOfBoundsException on a shorter array, so {0x04, 0x03, 0x02, 0x01} gives
		// 0x01020304.
		int iOutcome = 0;
		byte bLoop;
		for (int i = 0; i < 4; i++) {
			bLoop = bRefArr[i];
			// Masking with 0xFF stops sign extension, so byte 0x80 adds 128 instead of -128. The
			// four shifted values occupy separate bit ranges, so += acts like OR, and {0xFF, 0xFF,
			// 0xFF, 0xFF} gives -1.
			iOutcome += (bLoop & 0xFF) << (8 * i);
		}
		return iOutcome;
	}

	public static String keyPairSign(String charset,String content,PrivateKey priKey,String algorithms,int code) throws Exception {
		if (charset == null || "".equals(charset)) {
			charset = "UTF-8";
		}
		try {
			// The charset serves twice: it encodes the content before signing and turns the Base64
			// output bytes back into a String.
			Signature signature = Signature.getInstance(algorithms);
			signature.initSign(priKey);
			signature.update(content.getBytes(charset));
			switch (code) {
				case 0:
				   // The false argument asks commons-codec for unchunked output, so the signature
				   // comes back as one line with no line breaks.
				   return new String(Base64.encodeBase64(signature.sign(),false),charset);
			   	case 1:
			   	   BASE64Encoder encoder = new BASE64Encoder();
			   	   // The sun.misc encoder breaks long output into lines, so a signature made with
			   	   // code 1 can differ in whitespace from one made with code 0.
			   	   return encoder.encode(signature.sign());
			   	default:   
			   	   return new String(Base64.encodeBase64(signature.sign(),false),charset);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("签名出错!", e);
		}
	}

	public static String keyPairSign(String content,PrivateKey priKey,String algorithms) throws Exception {
		// The charset is fixed to UTF-8 and code 0, the same defaults that
		// verifyKeyPairSign(String, String, PublicKey) uses to check, so signing and verifying
		// round-trip.
		return keyPairSign("UTF-8",content, priKey, algorithms,0);
	}
	
	public static String keyPairSign(String content,PrivateKey priKey) throws Exception {
		// The unsigned content and the resulting signature are both written at info level.
		log.info(String.format("【开始签名】签名前字符串：%s", content));
		String result = keyPairSign(content, priKey, "SHA1WithRSA");
		log.info(String.format("【签名结束】签名后字符串：%s", result));
		return result;
	}
	
	
	public static String getSignMulRecordDeal(String unSigncontent ,PrivateKey privateKey) throws Exception {
		String sign = "";
		// A multi-record message is signed verbatim. Any other message is signed in its normalised
		// form, so a message with the keys merchant and account is signed with account first.
		if(unSigncontent.contains(CodeUtil.MULCONNECTOR)) {
			sign = keyPairSign(unSigncontent,privateKey);
		}else {
			Map<String, String> map = sortLinkedStringRemoveSign(unSigncontent);
			String s1 = map.get("sortLinkedStr");
			sign = keyPairSign(s1,privateKey);
		}
		
		return sign;
	}

	public static String keyPairSignMulRecordDeal(String unSigncontent ,PrivateKey privateKey) throws Exception {
		String returnStr = "";
		if(unSigncontent.contains(CodeUtil.MULCONNECTOR)) {
			String sign = keyPairSign(unSigncontent,privateKey);
			// The signType field comes before sign. The verifier locates the sign value as the
			// text that runs from the sign field up to the next multi-record separator.
			String signStr = CodeUtil.CONNECTOR + CodeUtil.SIGNTYPE + CodeUtil.ASSIGNMENT + EnumSignType.RSA.getCode() + CodeUtil.CONNECTOR + CodeUtil.SIGN +CodeUtil.ASSIGNMENT + sign;
			int index = unSigncontent.indexOf(CodeUtil.MULCONNECTOR);
			// The signature fields are spliced in just before the first separator, so they end the
			// first record, and the bytes around them stay exactly as signed.
			returnStr = unSigncontent.substring(0, index) + signStr + unSigncontent.substring(index);
		}else {
			Map<String, String> map = sortLinkedStringRemoveSign(unSigncontent);
			String s1 = map.get("sortLinkedStr");
			
			String sign = keyPairSign(s1,privateKey);
			String signStr = CodeUtil.CONNECTOR + CodeUtil.SIGNTYPE + CodeUtil.ASSIGNMENT + EnumSignType.RSA.getCode() + CodeUtil.CONNECTOR + CodeUtil.SIGN +CodeUtil.ASSIGNMENT + sign;
			// The sorted string, not the caller's original, is returned with the signature fields
			// appended, so field order in the output can differ from the input.
			returnStr = s1 + signStr;
		}
		
		return returnStr;
	}
	
	
	
	public static String keyPairSign4Merchant(String unSigncontent) throws Exception {
		// The merchant private key is loaded from its configured file on every call, because
		// nothing here caches it.
		PrivateKey privateKey = CertUtils.getPrivateKeyByPfx(PropertiesUtil.merchantPrivateKeyFile,PropertiesUtil.merchantPrivateKeyPassword);
		return keyPairSignMulRecordDeal(unSigncontent,privateKey);
	}
	
	/**
	 * 通过商户证书路径和证书密码进行签名
	 * @param privateKeyPath 证书路径
	 * @param privatePwd 证书密码
	 * @param unSigncontent 需要签名的字符串
	 * @return 例如：merchant=a1&account=b1&signType=RSA&sign=AI60jR7NHJ4IVhuBNkmmnzL01DBxqmx33JjmOXO32Vt7jhRKz1nh8vgaiyMWIU0+08isI0AM1klF4/Dk6z/bqZdy/GwSBsPfLyt51MLKv5SeeDBACXTLRM8dmEnHfG6eks7P7doSLrpGiYa+KZYI85oDUSDkdXrFLsXr
	 * @throws Exception
	 */
	public static String keyPairSignWidthPriPwd4Merchant(String privateKeyPath, String privatePwd, String unSigncontent) throws Exception {
		PrivateKey privateKey = CertUtils.getPrivateKeyByPfx(privateKeyPath,privatePwd);
		return keyPairSignMulRecordDeal(unSigncontent,privateKey);
	}
	
	/**
	 * 获取待签名字符拼接后生成的rsa签名数据 sign
	 * @param unSigncontent 例如：merchant=a1&account=b1
	 * @return 例如：AI60jR7NHJ4IVhuBNkmmnzL01DBxqmx33JjmOXO32Vt7jhRKz1nh8vgaiyMWIU0+08isI0AM1klF4/Dk6z/bqZdy/GwSBsPfLyt51MLKv5SeeDBACXTLRM8dmEnHfG6eks7P7doSLrpGiYa+KZYI85oDUSDkdXrFLsXr
	 * @throws Exception
	 */
	public static String getSign4Jschina(String unSigncontent) throws Exception {
		// The jschina private key and password come from the configured properties, and the result
		// is only the Base64 sign value, not the full message.
		PrivateKey privateKey = CertUtils.getPrivateKeyByPfx(PropertiesUtil.jschinaPrivateKeyFile,PropertiesUtil.jschinaPrivateKeyPassword);
		return getSignMulRecordDeal(unSigncontent,privateKey);
	}
	
	/**
	 * 获取待签名字符拼接后生成的rsa签名数据 sign
	 * @param unSigncontent 例如：merchant=a1&account=b1
	 * @return 例如：AI60jR7NHJ4IVhuBNkmmnzL01DBxqmx33JjmOXO32Vt7jhRKz1nh8vgaiyMWIU0+08isI0AM1klF4/Dk6z/bqZdy/GwSBsPfLyt51MLKv5SeeDBACXTLRM8dmEnHfG6eks7P7doSLrpGiYa+KZYI85oDUSDkdXrFLsXr
	 * @throws Exception
	 */
	public static String getSign4Merchant(String unSigncontent) throws Exception {
		PrivateKey privateKey = CertUtils.getPrivateKeyByPfx(PropertiesUtil.merchantPrivateKeyFile,PropertiesUtil.merchantPrivateKeyPassword);
		return getSignMulRecordDeal(unSigncontent,privateKey);
	}
	
	/**
	 * 通过商户证书路径和证书密码进行签名
	 * @param privateKeyPath 证书路径
	 * @param privatePwd 证书密码
	 * @param unSigncontent 需要签名的字符串
	 * @return 例如：AI60jR7NHJ4IVhuBNkmmnzL01DBxqmx33JjmOXO32Vt7jhRKz1nh8vgaiyMWIU0+08isI0AM1klF4/Dk6z/bqZdy/GwSBsPfLyt51MLKv5SeeDBACXTLRM8dmEnHfG6eks7P7doSLrpGiYa+KZYI85oDUSDkdXrFLsXr
	 * @throws Exception
	 */
	public static String getSignWidthPriPwd4Merchant(String privateKeyPath, String privatePwd, String unSigncontent) throws Exception {
		PrivateKey privateKey = CertUtils.getPrivateKeyByPfx(privateKeyPath,privatePwd);
		return getSignMulRecordDeal(unSigncontent,privateKey);
	}
	
	public static String keyPairSign4Jschina(String unSigncontent) throws Exception {
		// This mirrors keyPairSign4Merchant but uses the jschina key pair from the properties.
		PrivateKey privateKey = CertUtils.getPrivateKeyByPfx(PropertiesUtil.jschinaPrivateKeyFile,PropertiesUtil.jschinaPrivateKeyPassword);
		return keyPairSignMulRecordDeal(unSigncontent,privateKey);
	}
	
	/**
	 * 通过密钥路径和密钥密码 获取key
	 * @param privateKeyPath 密钥路径
	 * @param privatePwd 密钥密码
	 * @return 能否取得私钥
	 * @throws Exception
	 */
	public static boolean verifyPrivateKeyPassword(String privateKeyPath, String privatePwd) throws Exception {
		boolean isSuccess = false;
		// The method returns false only when the loader hands back null. Any exception thrown by
		// the loader propagates to the caller instead.
		PrivateKey privateKey = CertUtils.getPrivateKeyByPfx(privateKeyPath,privatePwd);
		if(privateKey != null) {
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * 验签
	 * @param charset 字符集
	 * @param unsignedContent 待验签字符串
	 * @param signedContent 签名字符串
	 * @param pubKey 公钥
	 * @param algorithms 签名算法
	 * @param code Base64解码方式：0 commons-codec，1 sun.misc，其他不验签
	 * @return 验签是否通过
	 * @throws Exception
	 */
	public static boolean verifyKeyPairSign(String charset, String unsignedContent ,String signedContent, PublicKey pubKey,String algorithms,int code) throws Exception {
		boolean result = false;
		if (charset == null || "".equals(charset)) {
			charset = "UTF-8";
		}
		try {
			Signature signature = Signature.getInstance(algorithms);
			signature.initVerify(pubKey);
			// The content is encoded with the same charset default that keyPairSign uses, which it
			// must match for a valid signature to verify.
			signature.update(unsignedContent.getBytes(charset));
			switch (code) {
				case 0:
					// The decoded signature bytes are logged as text at debug level only, and the
					// value is decoded again for the actual check.
					log.debug("【Base64后的签名串：】"+new String(Base64.decodeBase64(signedContent),charset));
					result = signature.verify(Base64.decodeBase64(signedContent));
					break;
				case 1:
					BASE64Decoder decoder = new BASE64Decoder();
					log.debug("【Base64后的签名串：】"+new String(decoder.decodeBuffer(signedContent),charset));
					result = signature.verify(decoder.decodeBuffer(signedContent));
					break;
            }
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("签名出错!", e);
		}
		return result;
	}
	
	public static boolean verifyKeyPairSign(String unsignedContent ,String signedContent, PublicKey pubKey) throws Exception {
		return verifyKeyPairSign(null,unsignedContent, signedContent, pubKey, "SHA1WithRSA", 0);
	}

	public static boolean verifyKeyPairSign4Merchant(String unsignedContent ,String signedContent) throws Exception {
		// The public key here is read from the file configured as jschinaPublicKeyFile.
		PublicKey pubKey = CertUtils.getPublicKeyByCer4Merchant(PropertiesUtil.jschinaPublicKeyFile);
		return verifyKeyPairSign(unsignedContent, signedContent, pubKey);
	}
	
	public static boolean validateSignedContent(String signedContent) throws Exception {
		Boolean isValid = false;
		String exceptionMsg = "";
		//1.无sign、signType
		try {
			//signType值只能是RSA
			if (!signedContent.contains(CodeUtil.SIGN + CodeUtil.ASSIGNMENT) || !signedContent.contains(CodeUtil.SIGNTYPE + CodeUtil.ASSIGNMENT)) {
				exceptionMsg = "签文中未包含sign或signType";
				throw new Exception("签文中未包含sign或signType");
			}
			int signTypeIndex = signedContent.indexOf(CodeUtil.SIGNTYPE + CodeUtil.ASSIGNMENT);
			// Everything after the first signType assignment is taken, and a connector is appended
			// so that the prefix test below also passes when signType is the last field. A value
			// of exactly the RSA code followed by a connector passes, while a longer value that
			// only starts with that code fails.
			String signType = signedContent.substring(signTypeIndex + (CodeUtil.SIGNTYPE + CodeUtil.ASSIGNMENT).length()) + CodeUtil.CONNECTOR;
			if (!signType.startsWith(EnumSignType.RSA.getCode() + CodeUtil.CONNECTOR)) {
				exceptionMsg = "签文中signType目前仅支持RSA";
				throw new Exception("签文中signType目前仅支持RSA");
			}
			isValid = true;
		} catch (Exception e) {
			if (exceptionMsg == null || "".equals(exceptionMsg)) {
				exceptionMsg = "签文错误";
			}
			throw new Exception(exceptionMsg);
		}
		return isValid;
	}
	
	/**
	 * 商户验签
	 * @param signedContent 带签名的报文
	 * @return 验签是否通过
	 * @throws Exception
	 */
	public static boolean verifyKeyPairSign4Merchant(String signedContent) throws Exception {
		Boolean flag = false;
		log.debug("【待验签字符串：】"+signedContent);
		//1.验证签文  
		validateSignedContent(signedContent);
		 
		if(signedContent.contains(CodeUtil.MULCONNECTOR)) {
			// The span from the signType field up to the first multi-record separator is cut out,
			// which rebuilds the exact string keyPairSignMulRecordDeal signed, provided those two
			// fields end the first record.
			int begin_index = signedContent.indexOf(CodeUtil.CONNECTOR+CodeUtil.SIGNTYPE+CodeUtil.ASSIGNMENT);
			int end_index = signedContent.indexOf(CodeUtil.MULCONNECTOR);
			String s1 = signedContent.substring(0,begin_index) + signedContent.substring(end_index);
			String signstr = CodeUtil.CONNECTOR + CodeUtil.SIGN +CodeUtil.ASSIGNMENT;
			int sign_index = signedContent.indexOf(signstr);
			// The sign value is the text between the sign assignment and the first multi-record
			// separator.
			String s2 = signedContent.substring(sign_index+signstr.length(),end_index);
			flag = verifyKeyPairSign4Merchant(s1, s2);
		}else {
			// For a single record, the signed string is rebuilt by sorting and stripping the
			// fields, and the sign value is taken from the same parse.
			Map<String, String> map = sortLinkedStringRemoveSign(signedContent);
			String s1 = map.get("sortLinkedStr");
			log.debug("【排序并去掉sign部分，字符串：】"+s1);
			String s2 = map.get(CodeUtil.SIGN);
			flag = verifyKeyPairSign4Merchant(s1, s2);
		}
		return flag;
	}
	
	
	public static boolean verifyKeyPairSign4Jschina(String unsignedContent ,String signedContent, String merchantPublicKeyFilePath) throws Exception {
		// The public key file path comes from the caller, not from the properties.
		PublicKey pubKey = CertUtils.getPublicKeyByCer4Jschina(merchantPublicKeyFilePath);
		return verifyKeyPairSign(unsignedContent, signedContent, pubKey);
	}
	
	/**
	 * 银行验签
	 * @param signedContent 带签名的报文
	 * @param merchantPublicKeyFilePath 公钥文件路径
	 * @return 验签是否通过
	 * @throws Exception
	 */
	public static boolean verifyKeyPairSign4Jschina(String signedContent, String merchantPublicKeyFilePath) throws Exception {
		//1.验证签文  
		validateSignedContent(signedContent);
		log.debug("【待验签字符串：】"+signedContent);
		//2.获取待签名字符串、签名
		Map<String, String> map = sortLinkedStringRemoveSign(signedContent);
		// This variant has no multi-record branch, so a message is always parsed as one record
		// before it is checked.
		String s1 = map.get("sortLinkedStr");
		log.debug("【排序并去掉sign部分，字符串：】"+s1);
		String s2 = map.get(CodeUtil.SIGN);
		return verifyKeyPairSign4Jschina(s1, s2,merchantPublicKeyFilePath);
	}
	
	/**
	 * 去掉指定key&value对后，按key顺序拼接明文
	 * @param linkedString 签名后所有明文
	 * @return 排序连接后字符串、签名
	 * @throws Exception
	 */
	public static Map<String, String> sortLinkedStringRemoveSign(String linkedString) throws Exception{
        // The returned map always holds sortLinkedStr, and it holds the SIGN key only when the
        // message has a sign field.
        Map<String, String> resultMap = new HashMap<String,String>();  
        String result = "";
		String[] arrayParam = linkedString.split(CodeUtil.CONNECTOR);
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < arrayParam.length; i++) {
			String param = arrayParam[i];
			if (!"".equals(param)) {
				// Only the first assignment symbol splits a pair, so a value may itself contain
				// that symbol, and a segment without one becomes a key with an empty value.
				int index = param.indexOf(CodeUtil.ASSIGNMENT, 0); //找符号
				String key = "";
				String value = "";
				if (index == -1) {
					key = param.substring(0);
				} else {
					key = param.substring(0, index);
					value = param.substring(index + 1);
				}
				if(CodeUtil.SIGN.equals(key)) {
					// When sign appears more than once, the last value wins.
					resultMap.put(CodeUtil.SIGN,value);
				}
				if (!CodeUtil.SIGNTYPE.equals(key) && !CodeUtil.SIGN.equals(key)) {
					// A repeated key keeps only its last value, because HashMap.put overwrites the
					// earlier one.
					map.put(key, value);
				}
			}
		}

        
        String[] args = new String[map.size()];
        Set<String> keys = map.keySet();
        Iterator<String> iterator = keys.iterator();
        int i = 0;
        while(iterator.hasNext()){
            args[i] = iterator.next();
            i++;
        }
        // Keys are sorted in natural String order, which is case-sensitive, so uppercase letters
        // sort before lowercase ones.
        Arrays.sort(args);
        for(int j=0;j<args.length;j++){
        	String key = args[j];
        	String value = map.get(key);
        	// A connector is put in front of every pair, including the first. For example, with
        	// the separators used in main, the keys merchant=a1 and account=b1 produce
        	// account=b1&merchant=a1 once the leading character is removed.
        	result = result + CodeUtil.CONNECTOR + key + CodeUtil.ASSIGNMENT + value;
        }
        if(result.length()>0) {
        	// substring(1) drops the single leading character added before the first pair, and
        	// empty input leaves the result empty.
        	result=result.substring(1);
        }
        
        resultMap.put("sortLinkedStr", result);
        return resultMap;  
    }

	/**
	 * A demonstration run that verifies a sample signed message both ways, signs a sample with
	 * both configured keys, checks a key password and signs with explicit key paths. The two try
	 * blocks are separate, so a failure in the first one still lets the multi-record checks run.
	 */
	public static void main(String[] args) {
		try {
			String signContent = "merchant=a1&account=b1&signType=RSA&sign=S2EKI2GJtveOdgRVwdtIOLwoYmvigGWMJw4jvPTn3f8BuBA6Zmu8JezfT5Ujin3Og/S7MzumaW8Vu9UqCslIcOOE2xyPHogprnFgcyry4jWl8HL9B+FagPf0V6XfqmDlhS9bQrAukg3TS4/THM0HfMcJ7IJj+nWiHpbrWrUzE0Y=";
			boolean isMerchantVerify = verifyKeyPairSign4Merchant(signContent);
			System.out.println("商户验签是否成功：" + isMerchantVerify);
			boolean isJschinaVerify = verifyKeyPairSign4Jschina(signContent,"D:\\user01\\cert\\merchant.cer");
			System.out.println("平台验签是否成功：" + isJschinaVerify);
			String unSignContent = "merchant=a1&account=b1";
			String retContent4Jschina = keyPairSign4Jschina(unSignContent);
			String jsyhSign = getSign4Jschina(unSignContent);
			String retContent4Merchant = keyPairSign4Merchant(unSignContent);
			String merchantSign = getSign4Merchant(unSignContent);
			System.out.println("示例机构sign值："+ jsyhSign);
			System.out.println("商户sign值："+ merchantSign);
			System.out.println("示例机构加签后报文：" + retContent4Jschina);
			System.out.println("商户加签后报文：" + retContent4Merchant);
			Boolean veri = verifyPrivateKeyPassword("D:\\user01\\cert\\platform.pfx", "<keystore-password>");
			System.out.println("验证私钥与密码是否匹配:"+veri);
			String retContentPwd4Merchant = keyPairSignWidthPriPwd4Merchant("D:\\user01\\cert\\merchant.pfx", "<keystore-password>", unSignContent);
			String signPwd4Merchant = getSignWidthPriPwd4Merchant("D:\\user01\\cert\\merchant.pfx", "<keystore-password>", unSignContent);
			System.out.println("多公私钥商户加签后报文："+retContentPwd4Merchant);
			System.out.println("多公私钥商户sign值："+ signPwd4Merchant);
			
		}catch (GetKeyException ge) {
			ge.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String unSignContent = "A=a&B=b&-&A=a1&B=b1&-&A=a2&B=b2";
			String retContent4Jschina = keyPairSign4Jschina(unSignContent);
			System.out.println(retContent4Jschina);
			// The sample keeps signType and sign at the end of the first record, which is the
			// layout that keyPairSignMulRecordDeal produces and that the multi-record branch of
			// the verifier expects.
			String signContent = "A=a&B=b&signType=RSA&sign=JxhfmmQZiu3l5RcLrInwHV57ufM33+k8EAU0QArWYcEPPpqZb3NgxUdOZBI4oBJDpmnpfro6rIRvFwW5cvgbWtegm+3VROtFwthqJrUYNx9hLSjta55q5ZuGnsHfjmlgltqitWPnOJJOoYCAdEhijdQUonxI/WXxy77dcn3K6fw=&-&A=a1&B=b1&-&A=a2&B=b2";
			boolean isMerchantVerify = verifyKeyPairSign4Merchant(signContent);
			System.out.println("商户验签是否成功：" + isMerchantVerify);
		}catch (GetKeyException ge) {
			ge.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
