/*
 * Reads certificate and key settings once, in a static initializer, from a properties resource on
 * the classpath into public static strings. Each field keeps its empty-string default unless its
 * key is present, so callers can read the fields directly after the class loads. An IOException
 * during loading is only logged, and all fields stay empty.
 */
package com.wellebex.epay.pay;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PropertiesUtil {

	/**
	 * Only the value present when the class initializes is used; assigning a new path later does
	 * not reload anything.
	 */
	public static String		fileName					= "/conf/cert-key.properties";

	public static String		merchantPersonalKey			= "";

	public static String		merchantPrivateKeyFile		= "";

	public static String		merchantPrivateKeyPassword	= "";

	public static String		jschinaPrivateKeyFile		= "";

	public static String		jschinaPrivateKeyPassword	= "";

	public static String		jschinaPublicKeyFile		= "";


	static {
		Properties p = new Properties();
		try {
			// The leading slash makes the path resolve from the classpath root rather than from
			// this class's package.
			InputStream in = PropertiesUtil.class.getResourceAsStream(fileName);
			p.load(in);
			in.close();
			// Each key is checked with containsKey first, so a missing entry leaves the field at
			// "" instead of setting it to null.
			if (p.containsKey("merchant.personalKey")) {
				merchantPersonalKey = p.getProperty("merchant.personalKey");
			}
			if (p.containsKey("jschina.privateKeyFile")) {
				jschinaPrivateKeyFile = p.getProperty("jschina.privateKeyFile");
			}
			if (p.containsKey("jschina.privateKeyFile.privateKeyPassword")) {
				jschinaPrivateKeyPassword = p.getProperty("jschina.privateKeyFile.privateKeyPassword");
			}
			if (p.containsKey("merchant.privateKeyFile")) {
				merchantPrivateKeyFile = p.getProperty("merchant.privateKeyFile");
			}

			if (p.containsKey("merchant.privateKeyFile.privateKeyPassword")) {
				merchantPrivateKeyPassword = p.getProperty("merchant.privateKeyFile.privateKeyPassword");
			}

			if (p.containsKey("jschina.publicKeyFile")) {
				jschinaPublicKeyFile = p.getProperty("jschina.publicKeyFile");
			}
		} catch (IOException ex) {
			// Logged with a null message; the fields loaded before the failure keep their values
			// and the rest stay empty.
			Logger.getLogger(PropertiesUtil.class.getName()).log(Level.ERROR, null, ex);
		}
	}

}
