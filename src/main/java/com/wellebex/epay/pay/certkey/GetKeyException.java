/*
 * Checked exception for key and certificate failures, keeping both message and cause.
 */
package com.wellebex.epay.pay.certkey;

public class GetKeyException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public GetKeyException(String message, Throwable cause) {
		super(message, cause);
	}
}
