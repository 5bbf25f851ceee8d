/*
 * Checked exception with no message or cause, so callers tell it apart by its type alone.
 */
package com.brivovia.framework.exception;

public class ClauseNullException extends Exception {

    public ClauseNullException() {
    }
}
