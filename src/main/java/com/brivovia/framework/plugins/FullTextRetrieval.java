/*
 * Declares a public class with no fields or methods of its own.
 */
package com.brivovia.framework.plugins;

public class FullTextRetrieval {

}
