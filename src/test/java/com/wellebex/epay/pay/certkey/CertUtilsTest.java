/*
 * Tests the certificate checks in CertUtils and its key pair generator. The path form of
 * verifyCertificate returns true for cert/merchant.cer and false for a missing file. The dated
 * form must throw GetKeyException carrying -100008 one second before notBefore and -100007 one
 * second after notAfter.
 */
package com.wellebex.epay.pay.certkey;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.Test;

public class CertUtilsTest {

	@Test
	public void verifyCertificateChecksValidityDates() throws Exception {
		assertTrue(CertUtils.verifyCertificate("cert/merchant.cer"));
		assertFalse(CertUtils.verifyCertificate("cert/missing.cer"));
		X509Certificate cert;
		try (FileInputStream in = new FileInputStream("cert/merchant.cer")) {
			cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		assertVerifyFails(new Date(cert.getNotBefore().getTime() - 1000), cert, "-100008");
		assertVerifyFails(new Date(cert.getNotAfter().getTime() + 1000), cert, "-100007");
	}

	/**
	 * Passes only when verifyCertificate throws GetKeyException whose message contains the given
	 * error number.
	 */
	private static void assertVerifyFails(Date date, X509Certificate cert, String errorNumber) {
		try {
			CertUtils.verifyCertificate(date, cert);
			fail();
		} catch (GetKeyException e) {
			assertTrue(e.getMessage().contains(errorNumber));
		}
	}

	@Test
	public void getKeyMakesDsaPairThatSigns() throws Exception {
		java.security.KeyPair keyPair = CertUtils.getKey();
		String sign = CertUtil.keyPairSign("merchant=a1", keyPair.getPrivate(), "SHA1withDSA");
		// The pair from getKey must sign and verify under SHA1withDSA, and a null charset is
		// passed to verification here.
		assertTrue(CertUtil.verifyKeyPairSign(null, "merchant=a1", sign, keyPair.getPublic(), "SHA1withDSA", 0));
	}
}
