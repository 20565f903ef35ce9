/*
 * Stand-in for the JDK-internal sun.misc.BASE64Encoder, which JDK 17 no longer has.
 * Only what CertUtil calls; the work is handed on to java.util.Base64 (MIME).
 * Patched into module jdk.unsupported by the build (--patch-module).
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

	/**
	 * Lines end in CRLF, whereas the JDK class used the system separator.
	 */
	public String encode(byte[] buf) {
		return Base64.getMimeEncoder().encodeToString(buf);
	}
}
