/*
 * Declares a class whose only member is an empty constructor.
 */
package com.brivovia.framework.db;

public class PrimaryKey {

  public PrimaryKey() {
  }
}
