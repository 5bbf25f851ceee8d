/*
 * ServletException subtype built with no message, so its type alone carries the meaning.
 */
package com.brivovia.framework.exception;

import javax.servlet.ServletException;

public class ReloadFieldException extends ServletException {

    public ReloadFieldException() {
    }
}
