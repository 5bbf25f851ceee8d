/*
 * Declares an empty class with no fields or methods.
 */
package com.brivovia.framework.db;

public class OracleDataSource {

}
