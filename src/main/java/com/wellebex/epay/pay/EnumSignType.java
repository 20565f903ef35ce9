/*
 * Lists the two signing schemes, MD5 and RSA, each with a code and a message that start out equal.
 * It offers lookup by code and two insertion-ordered maps of the displayable constants, keyed by
 * code.
 */
package com.wellebex.epay.pay;

import java.util.LinkedHashMap;
import java.util.Map;

public enum EnumSignType {
	MD5("MD5", "MD5"),
	RSA("RSA", "RSA");

	private String	code;

	private String	msg;

	/**
	 * Every constructor call sets this to true, so both constants appear in the maps until
	 * setDisplay(false) is called. The setters change the shared enum constant for the whole JVM.
	 */
	private boolean	display;

	private EnumSignType(String code, String msg) {
		this.code = code;
		this.msg = msg;
		this.display = true;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return this.msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isDisplay() {
		return this.display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	/**
	 * The input is trimmed before an exact, case-sensitive comparison, so " RSA " finds RSA but
	 * "rsa" does not. Null or unknown codes give null.
	 */
	public static EnumSignType getEnumByCode(String code) {
		if (null == code) {
			return null;
		}
		else {
			for (EnumSignType type : EnumSignType.values()) {
				if (type.getCode().equals(code.trim())) {
					return type;
				}
			}
			return null;
		}
	}

	public static Map<String, String> toMap() {
		Map<String, String> enumDataMap = new LinkedHashMap<String, String>();
		for (EnumSignType type : EnumSignType.values()) {
			if (type.isDisplay()) {
				enumDataMap.put(type.getCode(), type.getMsg());
			}
		}
		return enumDataMap;
	}

	/**
	 * Values join code and message with a dash; for example, RSA maps to "RSA-RSA".
	 */
	public static Map<String, String> toMixMap() {
		Map<String, String> enumDataMap = new LinkedHashMap<String, String>();
		for (EnumSignType type : EnumSignType.values()) {
			if (type.isDisplay()) {
				enumDataMap.put(type.getCode(), type.getCode() + "-" + type.getMsg());
			}
		}
		return enumDataMap;
	}
}
