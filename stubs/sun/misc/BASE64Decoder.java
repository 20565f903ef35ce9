/*
 * Stand-in for the JDK-internal sun.misc.BASE64Decoder, which JDK 17 no longer has.
 * Only what CertUtil calls; the work is handed on to java.util.Base64 (MIME, line breaks tolerated).
 * Patched into module jdk.unsupported by the build (--patch-module).
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String s) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
