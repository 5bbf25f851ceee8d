/*
 * Looks up the container's UserTransaction through JNDI at java:comp/UserTransaction, creating a
 * new InitialContext on each call.
 */
package com.brivovia.framework.db;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

/**
 * 容器事务对外提供的统一接口类
 * 
 */
public class Transaction {
  public Transaction() {
  }
  public static UserTransaction getUserTransaction() throws Exception{
    InitialContext context = new javax.naming.InitialContext();
    return (UserTransaction) context.lookup("java:comp/UserTransaction");
  }
}
