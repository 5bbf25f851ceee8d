/*
 * ServletException subtype that hands its message string unchanged to ServletException.
 */
package com.brivovia.framework.exception;

import javax.servlet.ServletException;

public class ViewDefineException extends ServletException {

    public ViewDefineException(String msg) {
        super(msg);
    }
}
