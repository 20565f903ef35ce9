/*
 * Checks that EnumSignType.getEnumByCode ignores surrounding spaces and returns null both for an
 * unknown code and for null.
 */
package com.wellebex.epay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EnumSignTypeTest {

	@Test
	public void getEnumByCodeTrimsAndGivesNullForUnknown() {
		assertEquals(EnumSignType.RSA, EnumSignType.getEnumByCode(" RSA "));
		assertNull(EnumSignType.getEnumByCode("SHA"));
		assertNull(EnumSignType.getEnumByCode(null));
	}
}
