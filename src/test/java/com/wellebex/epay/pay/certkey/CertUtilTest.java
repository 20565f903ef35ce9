/*
 * Exercises CertUtil and CertUtils against the key store cert/merchant.pfx and the certificate
 * cert/merchant.cer, both given as relative paths. Each signed text is expected to be the payload
 * with its pairs reordered, then &signType=RSA&sign=, then the signature. The verifiers must
 * accept that text and reject it once any value changes. Further tests cover the rejection of
 * texts with a missing or non-RSA sign type, the key store password check, and reading keys by
 * several routes. They also cover the key pair map and the little-endian int codec.
 */
package com.wellebex.epay.pay.certkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.junit.Test;

public class CertUtilTest {

	private static final String	MERCHANT_PFX	= "cert/merchant.pfx";

	private static final String	MERCHANT_PWD	= "merchant123";

	private static final String	MERCHANT_CER	= "cert/merchant.cer";

	/**
	 * This suffix sits between the payload and the signature, and the tests split on it to pull
	 * out the signature.
	 */
	private static final String	SIGN_PART		= "&signType=RSA&sign=";

	@Test
	public void merchantSignsAndPlatformVerifies() throws Exception {
		String signed = CertUtil.keyPairSign4Merchant("merchant=a1&account=b1");
		// The input order merchant, account must come back as account before merchant.
		assertTrue(signed.startsWith("account=b1&merchant=a1" + SIGN_PART));
		assertTrue(CertUtil.verifyKeyPairSign4Jschina(signed, MERCHANT_CER));
		// Changing a single value in the signed text must make verification against the merchant
		// certificate fail.
		assertFalse(CertUtil.verifyKeyPairSign4Jschina(signed.replace("b1", "b2"), MERCHANT_CER));
		// The text after the suffix must equal what getSign4Merchant returns for the same input,
		// so both calls give the same signature.
		assertEquals(signed.substring(signed.indexOf(SIGN_PART) + SIGN_PART.length()), CertUtil.getSign4Merchant("merchant=a1&account=b1"));
	}

	@Test
	public void platformSignsAndMerchantVerifies() throws Exception {
		String signed = CertUtil.keyPairSign4Jschina("merchant=a1&account=b1");
		assertEquals("account=b1&merchant=a1" + SIGN_PART + CertUtil.getSign4Jschina("merchant=a1&account=b1"), signed);
		assertTrue(CertUtil.verifyKeyPairSign4Merchant(signed));
		assertFalse(CertUtil.verifyKeyPairSign4Merchant(signed.replace("b1", "b2")));

		// With records joined by &-&, only the first record appears reordered and signed at the
		// front. The second record follows the signature unchanged, and the whole text still
		// verifies on the merchant side.
		String mulSigned = CertUtil.keyPairSign4Jschina("A=a&B=b&-&A=a1&B=b1");
		assertTrue(mulSigned.startsWith("A=a&B=b" + SIGN_PART));
		assertTrue(mulSigned.endsWith("=&-&A=a1&B=b1"));
		assertTrue(CertUtil.verifyKeyPairSign4Merchant(mulSigned));
	}

	@Test
	public void givenKeyStoreSignsAndChecksPassword() throws Exception {
		// Same flow, but the key store path and password are passed in rather than configured.
		String signed = CertUtil.keyPairSignWidthPriPwd4Merchant(MERCHANT_PFX, MERCHANT_PWD, "merchant=a1&account=b1");
		assertEquals("account=b1&merchant=a1" + SIGN_PART + CertUtil.getSignWidthPriPwd4Merchant(MERCHANT_PFX, MERCHANT_PWD, "merchant=a1&account=b1"), signed);
		assertTrue(CertUtil.verifyKeyPairSign4Jschina(signed, MERCHANT_CER));
		assertTrue(CertUtil.verifyPrivateKeyPassword(MERCHANT_PFX, MERCHANT_PWD));
		// A correct password returns true, while a wrong one must throw GetKeyException whose
		// message holds -100004.
		try {
			CertUtil.verifyPrivateKeyPassword(MERCHANT_PFX, "wrong-password");
			fail();
		} catch (GetKeyException e) {
			assertTrue(e.getMessage().contains("-100004"));
		}
	}

	@Test
	public void validateSignedContentRejectsMissingOrOtherSignType() {
		assertValidateFails("merchant=a1&account=b1", "签文中未包含sign或signType");
		assertValidateFails("merchant=a1&signType=MD5&sign=abc", "签文中signType目前仅支持RSA");
		// A sign value of RSA next to signType=MD5 must still be rejected, so the check must not
		// match RSA anywhere in the text.
		assertValidateFails("merchant=a1&signType=MD5&sign=RSA", "签文中signType目前仅支持RSA");
	}

	/**
	 * Passes only when validateSignedContent throws with exactly this message. fail() throws
	 * AssertionError, an Error rather than an Exception, so the catch does not swallow it.
	 */
	private static void assertValidateFails(String signedContent, String message) {
		try {
			CertUtil.validateSignedContent(signedContent);
			fail();
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void base64CodecsAgree() throws Exception {
		PrivateKey privateKey = CertUtils.getPrivateKeyByPfx(MERCHANT_PFX, MERCHANT_PWD);
		PublicKey publicKey = CertUtils.getPublicKeyByCer4Jschina(MERCHANT_CER);
		// The last argument selects the Base64 codec, and a signature encoded with codec 1 must
		// verify under both 1 and 0.
		String sign = CertUtil.keyPairSign("UTF-8", "merchant=a1", privateKey, "SHA1WithRSA", 1);
		assertTrue(CertUtil.verifyKeyPairSign("UTF-8", "merchant=a1", sign, publicKey, "SHA1WithRSA", 1));
		assertTrue(CertUtil.verifyKeyPairSign("UTF-8", "merchant=a1", sign, publicKey, "SHA1WithRSA", 0));
	}

	@Test
	public void readsKeysFromFiles() throws Exception {
		PrivateKey privateKey = CertUtils.getPrivateKeyByPfx(MERCHANT_PFX, MERCHANT_PWD);
		// Reading by the alias merchant and the X509 route must both give the same private key
		// that CertUtils returns.
		assertEquals(privateKey, CertUtil.readPrivateKey("PKCS12", MERCHANT_PFX, MERCHANT_PWD, "merchant"));
		assertEquals(privateKey, CertUtil.readPrivateKeyFromX509("PKCS12", MERCHANT_PFX, MERCHANT_PWD));
		PublicKey publicKey = CertUtils.getPublicKeyByCer4Jschina(MERCHANT_CER);
		assertEquals(publicKey, CertUtil.readPublicKeyFromX509(MERCHANT_CER, true));
		// The boolean flag must not change which public key is read.
		assertEquals(publicKey, CertUtil.readPublicKeyFromX509(MERCHANT_CER, false));
		// A missing certificate must give GetKeyException with exactly the message 证书文件不存在
		// (certificate file does not exist).
		try {
			CertUtils.getPublicKeyByCer4Jschina("cert/missing.cer");
			fail();
		} catch (GetKeyException e) {
			assertEquals("证书文件不存在", e.getMessage());
		}
	}

	@Test
	public void keyPairsAreFiledPerOrganisation() {
		CertUtil certUtil = new CertUtil();
		KeyPair keyPair = new KeyPair();
		keyPair.setOrgNo("org1");
		keyPair.setBizNo("biz1");
		// With a null key, the pair is filed under orgNo|bizNo. Storing null under another key
		// adds no entry, so the map keeps a single pair.
		certUtil.setKeyPair(null, keyPair);
		assertSame(keyPair, certUtil.getKeyPair("org1|biz1"));
		certUtil.setKeyPair("other", null);
		assertNull(certUtil.getKeyPair("other"));
		assertEquals(1, certUtil.getKeyPairs().size());
	}

	@Test
	public void intBytesAreLittleEndian() {
		// 0x01020304 becomes the bytes 4, 3, 2, 1, least significant first. The negative round
		// trip checks that the sign bits survive.
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, CertUtil.Int2ByteArray(0x01020304));
		assertEquals(-123456, CertUtil.ByteArray2Int(CertUtil.Int2ByteArray(-123456)));
	}
}
