/*
 * Checked exception with no message or cause, so its type alone carries the condition.
 */
package com.brivovia.framework.exception;

/**
 * 用户权限不够
 *
 */
public class NoWarrantException extends Exception {

    public NoWarrantException() {
    }
}
