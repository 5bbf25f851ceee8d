/*
 * ServletException subtype that hands its message string straight to the superclass.
 */
package com.brivovia.framework.exception;

import javax.servlet.ServletException;

public class GridException extends ServletException {

    public GridException(String msg) {
        super(msg);
    }
}
