/*
 * Mutable holder that ties a private and a public key to an organisation number and a business
 * number.
 */
package com.wellebex.epay.pay.certkey;

import java.security.PrivateKey;
import java.security.PublicKey;

public class KeyPair {

	/**
	 * Together with bizNo, this forms the key orgNo|bizNo under which CertUtil.setKeyPair files
	 * the pair when it is given a null key, as CertUtilTest shows.
	 */
	private String		orgNo;

	private String		bizNo;

	private PrivateKey	privateKey;

	private PublicKey	publicKey;

	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	public String getBizNo() {
		return bizNo;
	}

	public void setBizNo(String bizNo) {
		this.bizNo = bizNo;
	}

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
}
