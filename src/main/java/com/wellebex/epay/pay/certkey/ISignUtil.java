/*
 * Shared constants for signing code: a key separator, a charset name, algorithm and certificate
 * type names, a buffer length and cipher transformations. Implementing classes such as
 * AbstractSignUtil inherit them directly.
 */
package com.wellebex.epay.pay.certkey;

public interface ISignUtil {

	/**
	 * AbstractSignUtil.setKeyPair uses this to build default map keys such as "A|B".
	 */
	static final String DEFAULT_SEPARATOR				= "|";

	static final String DEFAULT_CHARSET					= "UTF-8";

	static final String MD5_ALGORITHM_NAME				= "MD5";

	static final String RSA_ALGORITHM_NAME				= "RSA";

	static final String DSA_ALGORITHM_NAME				= "DSA";

	static final String SHA_RSA_SIGN_ALGORITHMS			= "SHA1WithRSA";

	static final String X509_CERT_NAME					= "X.509";

	// 摘要算法 - 一般是SHA-1
	static final String DigestAlgorithm					= "SHA-1";

	// 缺省的缓冲区长度
	static final int	DefaultBufferLength				= 1024;

	// 加密算法 - DESede
	static final String DefaultCipherAlgorithm			= "DESede";

	// 加密算法 - DES/CBC/NoPadding
	static final String DESCipherAlgorighm				= "DES/CBC/NoPadding";

}
