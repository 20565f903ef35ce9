/*
 * Loads keys and certificates from files, wrapping failures in GetKeyException. X.509 certificates
 * give public keys, PKCS12 keystores give public or private keys, and certificate dates are
 * checked against a time. Two static concurrent maps cache by path: merchant certificate public
 * keys, and the raw bytes of keystores used for private keys. Repeated calls for those paths do
 * not reread the file. The other loaders read the file on every call. getKey creates a new DSA key
 * pair on each call.
 */
package com.wellebex.epay.pay.certkey;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class CertUtils {

	/**
	 * Keyed by the exact path string, and entries are never removed. A certificate replaced on
	 * disk is not reread while the JVM runs, and two spellings of the same path are cached
	 * separately.
	 */
	public static ConcurrentHashMap<String, PublicKey> publicKeyMap = new ConcurrentHashMap<String, PublicKey>();

	/**
	 * @Description 获取存放公钥的key的信息
	 * @param keypath
	 * @return
	 * @throws GetKeyException
	 */
	public static PublicKey getPublicKeyByCer4Merchant(String keypath) throws GetKeyException {
		PublicKey publicKey = null;
		PublicKey tempPublicKey = null;
		FileInputStream fis = null;
		try {
			publicKey = publicKeyMap.get(keypath);
			if (publicKey == null) {
				fis = new FileInputStream(keypath);
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				Certificate cert = certFactory.generateCertificate(fis);
				publicKey = cert.getPublicKey();
				// Two threads may both parse the file on a cache miss. putIfAbsent keeps the first
				// stored key, and the later thread returns that key instead of its own, so every
				// caller sees one instance per path.
				tempPublicKey = publicKeyMap.putIfAbsent(keypath, publicKey);
				if (tempPublicKey != null) {
					publicKey = tempPublicKey;
				}
			}
		} catch (FileNotFoundException e) {
			throw new GetKeyException("证书文件不存在", e);
		} catch (CertificateException e) {
			System.out.println(e.getMessage());
			throw new GetKeyException("证书错误", e);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				System.out.println(e.getMessage());
				throw new GetKeyException("读写证书文件错误", e);
			}
		}
		return publicKey;
	}

	/**
	 * @Description 获取公钥信息
	 * @param path
	 * @return
	 * @throws GetKeyException
	 */
	public static PublicKey getPublicKeyByCer4Jschina(String path) throws GetKeyException {
		// There is no caching here; the certificate file is opened and parsed on each call.
		PublicKey publicKey = null;
		FileInputStream fis = null;
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			fis = new FileInputStream(path);
			Certificate cert = certFactory.generateCertificate(fis);
			publicKey = cert.getPublicKey();
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
			throw new GetKeyException("证书文件不存在", e);
		} catch (CertificateException e) {
			System.out.println(e.getMessage());
			throw new GetKeyException("证书错误", e);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				System.out.println(e.getMessage());
				throw new GetKeyException("读写证书文件错误", e);
			}
		}
		return publicKey;
	}

	/**
	 * @Description 获取存放公钥的key的信息
	 * @param path
	 * @param pwd
	 * @return
	 * @throws GetKeyException
	 */
	public static PublicKey getPublicKeyByPfx(String path, String pwd) throws GetKeyException {
		PublicKey publicKey = null;
		FileInputStream fis = null;
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			fis = new FileInputStream(path);
			char[] nPassword = null;
			// A null, empty or whitespace-only password is passed to KeyStore.load as null rather
			// than as an empty char array.
			if ((pwd == null) || pwd.trim().equals("")) {
				nPassword = null;
			} else {
				nPassword = pwd.toCharArray();
			}
			ks.load(fis, nPassword);
			Enumeration en = ks.aliases();
			String keyAlias = null;
			// Only the first alias from the enumeration is used, so a keystore with several
			// entries yields whichever entry comes first.
			if (en.hasMoreElements()) {
				keyAlias = (String) en.nextElement();
			}
			Certificate cert = ks.getCertificate(keyAlias);
			publicKey = cert.getPublicKey();
		} catch (KeyStoreException e) {
			throw new GetKeyException("Error Number:-100000," + " Error Description:" + " ER_GET_KEY_ERROR(获取KeyStore失败)", e);
		} catch (FileNotFoundException e) {
			throw new GetKeyException("Error Number:-100001," + " Error Description:" + " ER_GET_KEY_ERROR(证书文件不存在)", e);
		} catch (CertificateException e) {
			throw new GetKeyException("Error Number:-100002," + " Error Description:" + " ER_GET_KEY_ERROR(证书错误)", e);
		} catch (NoSuchAlgorithmException e) {
			throw new GetKeyException("Error Number:-100003," + " Error Description:" + " ER_GET_KEY_ERROR(无效算法错误)", e);
		} catch (IOException e) {
			throw new GetKeyException("Error Number:-100004," + " Error Description:" + " ER_GET_KEY_ERROR(读写证书文件错误)", e);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				throw new GetKeyException("Error Number:-100006," + " Error Description:" + " ER_GET_KEY_ERROR(读写证书文件错误)", e);
			}
		}
		return publicKey;
	}

	/**
	 * Holds raw keystore file bytes by path for getPrivateKeyByPfx. Like publicKeyMap, it is never
	 * cleared.
	 */
	public static ConcurrentHashMap<String, byte[]> privatekeyPathByteMap = new ConcurrentHashMap<String, byte[]>();

	/**
	 * @Description 获取Key的path的内容
	 * @param path
	 * @return
	 * @throws GetKeyException
	 */
	public static byte[] getPrivateKeyPath(String path) throws GetKeyException {
		byte[] buffer = null;
		byte[] tempBuffer = null;
		FileInputStream fis = null;
		try {
			buffer = privatekeyPathByteMap.get(path);
			if (buffer == null) {
				fis = new FileInputStream(path);
				// The array is sized from available() and filled by a single read before it is
				// cached.
				buffer = new byte[fis.available()];
				fis.read(buffer);
				// The same putIfAbsent pattern as the certificate cache: the first buffer stored
				// is the one every caller gets.
				tempBuffer = privatekeyPathByteMap.putIfAbsent(path, buffer);
				if (tempBuffer != null) {
					buffer = tempBuffer;
				}
			}
		} catch (FileNotFoundException e) {
			throw new GetKeyException("Error Number:-100001," + " Error Description:" + " ER_GET_KEY_ERROR(证书文件不存在)", e);
		} catch (IOException e) {
			throw new GetKeyException("Error Number:-100001," + " Error Description:" + " ER_GET_KEY_ERROR(证书文件不存在)", e);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				throw new GetKeyException("Error Number:-100006," + " Error Description:" + " ER_GET_KEY_ERROR(读写证书文件错误)", e);
			}
		}
		return buffer;
	}

	/**
	 * @Description 获取私钥信息
	 * @param path
	 * @param pwd
	 * @return
	 * @throws GetKeyException
	 */
	public static PrivateKey getPrivateKeyByPfx(String path, String pwd) throws GetKeyException {
		PrivateKey privateKey = null;
		ByteArrayInputStream fis = null;
		try {
			// The bytes come from the path cache, so the file is read at most once. A new KeyStore
			// is still built and the key is recovered on every call.
			byte[] buffer = getPrivateKeyPath(path);
			fis = new ByteArrayInputStream(buffer);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			char[] nPassword = null;
			if ((pwd == null) || pwd.trim().equals("")) {
				nPassword = null;
			} else {
				nPassword = pwd.toCharArray();
			}
			ks.load(fis, nPassword);
			Enumeration en = ks.aliases();
			String keyAlias = null;
			if (en.hasMoreElements()) {
				keyAlias = (String) en.nextElement();
			}
			// The same char array unlocks both the keystore and the key entry, so the two must
			// share one password.
			privateKey = (PrivateKey) ks.getKey(keyAlias, nPassword);
		} catch (KeyStoreException e) {
			throw new GetKeyException("Error Number:-100000," + " Error Description:" + " ER_GET_KEY_ERROR(获取KeyStore失败)", e);
		} catch (FileNotFoundException e) {
			throw new GetKeyException("Error Number:-100001," + " Error Description:" + " ER_GET_KEY_ERROR(证书文件不存在)", e);
		} catch (CertificateException e) {
			throw new GetKeyException("Error Number:-100002," + " Error Description:" + " ER_GET_KEY_ERROR(证书错误)", e);
		} catch (NoSuchAlgorithmException e) {
			throw new GetKeyException("Error Number:-100003," + " Error Description:" + " ER_GET_KEY_ERROR(无效算法错误)", e);
		} catch (IOException e) {
			throw new GetKeyException("Error Number:-100004," + " Error Description:" + " ER_GET_KEY_ERROR(读写证书文件错误)", e);
		} catch (UnrecoverableKeyException e) {
			throw new GetKeyException("Error Number:-100005," + " Error Description:" + " ER_GET_KEY_ERROR(无权读取证书密钥错误)", e);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				throw new GetKeyException("Error Number:-100006," + " Error Description:" + " ER_GET_KEY_ERROR(读写证书文件错误)", e);
			}
		}
		return privateKey;
	}

	/**
	 * 校验证书
	 * @param certificatePath 证书路径
	 * @return
	 */
	public static boolean verifyCertificate(String certificatePath) {
		try {
			Certificate certificate = getCertificate(certificatePath);
			return verifyCertificate(certificate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean verifyCertificate(Date date, String certificatePath) {
		try {
			Certificate certificate = getCertificate(certificatePath);
			return verifyCertificate(date, certificate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Parses one X.509 certificate from the file. A missing file or bad content becomes
	 * GetKeyException, and the stream is closed in every case.
	 */
	private static Certificate getCertificate(String certificatePath) throws GetKeyException {
		FileInputStream in = null;
		Certificate certificate = null;
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			in = new FileInputStream(certificatePath);
			certificate = certificateFactory.generateCertificate(in);
		} catch (FileNotFoundException e) {
			throw new GetKeyException("证书文件不存在", e);
		} catch (CertificateException e) {
			throw new GetKeyException("证书错误", e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				System.out.println(e.getMessage());
				throw new GetKeyException("读写证书文件错误", e);
			}
		}
		return certificate;
	}

	/**
	 * @Description 校验证书是否在有效期内
	 * @param certificate
	 * @return
	 * @throws GetKeyException
	 */
	public static boolean verifyCertificate(Certificate certificate) throws GetKeyException {
		// Checks against the current system time.
		return verifyCertificate(new Date(), certificate);
	}

	/**
	 * 校验证书是否在有效期内
	 * @param date
	 * @param certificate
	 * @return
	 */
	public static boolean verifyCertificate(Date date, Certificate certificate) throws GetKeyException {
		// The certificate must be an X509Certificate, or the cast fails. The method returns true
		// only when checkValidity passes. Otherwise it throws, adding the relevant bound formatted
		// as yyyy-MM-dd HH:mm:ss: notAfter for an expired certificate, notBefore for one that is
		// not yet valid.
		boolean isValid = true;
		X509Certificate x509Certificate = (X509Certificate) certificate;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			x509Certificate.checkValidity(date);
		} catch (CertificateExpiredException e) {
			isValid = false;
			throw new GetKeyException("Error Number:-100007," + " Error Description:" + " ER_GET_KEY_ERROR(证书已过有效期)" + format.format(x509Certificate.getNotAfter()), e);
		} catch (CertificateNotYetValidException e) {
			isValid = false;
			throw new GetKeyException("Error Number:-100008," + " Error Description:" + " ER_GET_KEY_ERROR(证书未激活)" + format.format(x509Certificate.getNotBefore()), e);
		}
		return isValid;
	}

	/**
	 * @Description 动态获取密钥
	 * @return
	 * @throws GetKeyException
	 */
	public static java.security.KeyPair getKey() throws GetKeyException {
		java.security.KeyPair keyPair = null;
		try {
			// Creates a fresh 1024-bit DSA pair on each call; nothing is stored or cached.
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DSA");
			int keysize = 1024;
			keyGen.initialize(keysize);
			keyPair = keyGen.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new GetKeyException("Error Number:-100008," + " Error Description:" + " ER_GET_KEY_ERROR(动态生成DSA失败)", e);
		}
		return keyPair;
	}

	/**
	 * Prints a certificate's public key, a keystore's private key and its RSA modulus, then the
	 * validity check for the certificate, using fixed local paths.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("公钥信息：" + getPublicKeyByCer4Jschina("c:/key/merctest.cer"));
		System.out.println("密钥信息：" + getPrivateKeyByPfx("c:/key/merctest.pfx", "<pfx-password>"));
		RSAPrivateKey privateKey = (RSAPrivateKey) getPrivateKeyByPfx("c:/key/merctest.pfx", "<pfx-password>");
		System.out.println(privateKey.getModulus());
		System.out.println(verifyCertificate("c:/key/merctest.cer"));
	}
}
