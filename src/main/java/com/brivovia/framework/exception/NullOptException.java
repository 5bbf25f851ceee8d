/*
 * ServletException subtype whose only state is the message it passes to the superclass.
 */
package com.brivovia.framework.exception;

import javax.servlet.ServletException;

public class NullOptException extends ServletException {

	public NullOptException(String msg) {
		super(msg);
	}
}
