/*
 * Checked exception with no message or cause; only its type tells callers what happened.
 */
package com.brivovia.framework.exception;

public class BindAnonymousException extends Exception {

    public BindAnonymousException() {
    }
}
