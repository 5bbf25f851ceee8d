/*
 * ServletException subtype that passes its message straight to the servlet exception base.
 */
package com.brivovia.framework.exception;

import javax.servlet.ServletException;

public class ViewCtrlException extends ServletException {

    public ViewCtrlException(String msg) {
        super(msg);
    }
}
