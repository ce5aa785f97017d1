/*
 * Checked exception carrying a message and, optionally, the Exception that caused it.
 */
package com.onesignal.g3;

public class b extends Exception {

	public b(String message) {
		super(message);
	}

	public b(String message, Exception cause) {
		super(message, cause);
	}

}
