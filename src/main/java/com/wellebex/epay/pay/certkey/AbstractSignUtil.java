/*
 * Holds one private key, one public key and a map of KeyPair objects under string keys. Pairs are
 * stored with setKeyPair and read back with getKeyPair. It gets DEFAULT_SEPARATOR from ISignUtil.
 */
package com.wellebex.epay.pay.certkey;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

public class AbstractSignUtil implements ISignUtil {


	private PrivateKey              privateKey		= null;

	private PublicKey               publicKey		= null;

	private Map<String, KeyPair>    keyPairs		= new HashMap<String, KeyPair>();

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public Map<String, KeyPair> getKeyPairs() {
		return keyPairs;
	}

	public void setKeyPairs(Map<String, KeyPair> keyPairs) {
		this.keyPairs = keyPairs;
	}

	public KeyPair getKeyPair(String key) {
		return keyPairs.get(key);
	}

	/**
	 * A null pair is ignored. A null or empty key is replaced by orgNo, "|", bizNo; for example,
	 * orgNo "A" and bizNo "B" give "A|B". An existing entry under the same key is overwritten.
	 */
	public void setKeyPair(String key, KeyPair keyPair) {
		if (keyPair == null) {
			return;
		}
		if (key == null || key.length() == 0) {
			key = keyPair.getOrgNo() + DEFAULT_SEPARATOR + keyPair.getBizNo();
		}
		keyPairs.put(key, keyPair);
	}
}
