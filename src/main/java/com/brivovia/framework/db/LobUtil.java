/*
 * Converts between String and Clob, giving null for null input or for any failure instead of an
 * exception; clobToString reads the clob's character stream in 60000-character chunks and closes
 * it.
 */
package com.brivovia.framework.db;

import java.io.Reader;
import java.sql.Clob;

import javax.sql.rowset.serial.SerialClob;

/**
 * lOB字段的转字符串
 * 
 */
public class LobUtil {

  public static Clob stringToClob(String str) {
    if (str == null)
      return null;
    try {
      return new SerialClob(str.toCharArray());
    } catch (Exception e) {
    }
    return null;
  }

  public static String clobToString(Clob clob) {
    if (clob == null)
      return null;
    StringBuffer sb = new StringBuffer(65535);
    Reader clobStream = null;
    try {
      clobStream = clob.getCharacterStream();
      char[] b = new char[60000];
      int i = 0;
      while ((i = clobStream.read(b)) != -1) {
        sb.append(b, 0, i);
      }

    } catch (Exception ex) {
      // A read failure discards any partial text, so the method returns null rather than a
      // truncated string.
      sb = null;
    } finally {
      try {
        if (clobStream != null)
          clobStream.close();

      } catch (Exception e) {
      }
    }
    if (sb == null)
      return null;
    return sb.toString();
  }
}
