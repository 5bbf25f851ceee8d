/*
 * Checked exception that can keep a command string in a private field; it passes no message to
 * Exception.
 */
package com.brivovia.framework.exception;

/**
 * 用户未登录
 * 
 */
public class NotSignInException extends Exception {

	private String cmd;

	public NotSignInException() {

	}

	public NotSignInException(String cmd) {

		this.cmd = cmd;
	}

}
