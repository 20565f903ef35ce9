/*
 * Holds the separators and key names used to build and read signed key=value texts, where several
 * records are joined by &-&.
 */
package com.wellebex.epay.pay;

public class CodeUtil {

	// 键值对连接符
	public static final String	CONNECTOR		= "&";

	// 键值赋值符
	public static final String	ASSIGNMENT		= "=";

	public static final String	SIGNTYPE		= "signType";

	public static final String	SIGN			= "sign";

	// 多条记录连接符
	public static final String	MULCONNECTOR	= "&-&";
}
