/*
 * A checked exception with no message, which TelvinixWrapper.load and init declare they may throw.
 */
package com.telvinix;

public class TelvinixException extends Exception {

	private static final long serialVersionUID = 1L;

	public TelvinixException() {
		super();
	}
}
