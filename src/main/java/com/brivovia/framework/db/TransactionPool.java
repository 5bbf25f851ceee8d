/*
 * Ties DbConnection objects to the calling thread, keyed by its thread id in a concurrent map held
 * by a singleton. Callers run beginTransaction and then getConnection, which hands the thread one
 * shared non-auto-commit connection per data source name. They then run commitTransaction or
 * rollbackTransaction, and finally endTransaction, which closes those connections and removes the
 * thread's entry. With no open transaction, getConnection, commit, rollback and close act directly
 * on a single connection.
 */
package com.brivovia.framework.db;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.model.db.TransactionModel;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 事务管理类。在一个线程中调用beginTransaction() 后，该线程获得的数据库连接
 * 的autoCommit属性被设为false，并在事务中共用；在endTransaction() 时，
 * 将关闭事务中所获得的所有数据库连接。<br>
 * 在没有调用beginTransaction() 时，连接的AutoCommit 属性取调用时传入的值。<br>
 * 此类主要用来处理事务相关的主要逻辑功能。
 * 
 */
public class TransactionPool {
  /**
   * 事务的对象
   */
  private static TransactionPool instance;
  /**
   * 存放事务的集合数组，key=线程对象的标识ID，value=事务模型对象。
   */
  private ConcurrentHashMap<String, TransactionModel> pool = new ConcurrentHashMap<String, TransactionModel>();
  /**
   * 事务对象的构造函数
   */
  private TransactionPool() {
  }
  /**
   * 此为系统对外提供的事务对象工厂方法。当需要事务支持时，请使用此实例。
   * @return TransactionPool
   */
  public static synchronized TransactionPool getInstance() {
    if (instance == null) {
      DebugService.getInstance().info("创建事务池对象实例.............");
      instance = new TransactionPool();
    }
    return instance;
  }
  /**
   * 根据数据源配置名称，获取一个对应的数据库连接对象。在启动事务后，同一数据源的连接在
   * 事务中共用，且其AutoCommit属性为false。
   * @param dsn String
   * @param bAutoCommit boolean
   * @return DbConnection
   * @throws Exception
   */
  public DbConnection getConnection(String dsn, boolean bAutoCommit) throws Exception {
    TransactionModel transact = this.getTransaction();
    if (transact == null) {
      // With no transaction on this thread, each call opens a new connection with the caller's
      // auto-commit setting, and the caller is responsible for closing it.
      DbConnection dbc = new DbConnection(dsn);
      dbc.setAutoCommit(bAutoCommit);
      return dbc;
    }
    // Inside a transaction the bAutoCommit argument is ignored: the first request for a data
    // source name creates the connection, and later requests by the same thread reuse it.
    if (!transact.getConnections().containsKey(dsn)) {
      DbConnection dbc = new DbConnection(dsn);
      dbc.setAutoCommit(false);
      transact.getConnections().put(dsn, dbc);
    }
    return transact.getConnections().get(dsn);
  }
  /**
   * 提交指定数据库连接的事务！如果当前事务对象没有执行，则系统直接提交相应的连接。
   * @param dbc DbConnection
   * @throws Exception
   */
  public void commit(DbConnection dbc) throws Exception{
    TransactionModel transact = this.getTransaction();
    // Inside a transaction this method does nothing, because commitTransaction commits the shared
    // connections.
    if (transact == null) {
      dbc.commit();
      return;
    }
  }
  /**
   *回滚指定数据库连接的事务！
   * @param dbc DbConnection
   * @throws Exception
   */
  public void rollback(DbConnection dbc) throws Exception{
    TransactionModel transact = this.getTransaction();
    // Inside a transaction this method does nothing, because rollbackTransaction rolls back the
    // shared connections.
    if (transact == null) {
      dbc.rollback();
      return; 
    }
  }
  /**
   * 关闭相应的连接对象。
   * @param dbc DbConnection
   * @throws Exception
   */
  public void close(DbConnection dbc) throws Exception{
    TransactionModel transact = this.getTransaction();
    // Inside a transaction this method does nothing, so shared connections stay open until
    // endTransaction closes them.
    if(transact == null){   
      dbc.close();
      return;
    }
  }
  /**
   * 启动当前线程的事务处理。
   */
  public void beginTransaction() {
    long lId = Thread.currentThread().getId();
    String id = Long.toString(lId);
    // A second begin on the same thread only logs a warning and keeps the existing transaction and
    // its connections.
    if (pool.containsKey(id)) {
      DebugService.getInstance().warn("事务号:" + id + "的事务没有释放!");
      return;
    }
    TransactionModel transact = new TransactionModel();
    transact.setBegin(new java.util.Date().getTime());
    pool.put(id, transact);
    DebugService.getInstance().info("开始事务号:" + id + "的容器事务!");
  }
  /**
   * 提交当前线程的事务处理。
   * @throws Exception
   */
  public void commitTransaction() throws Exception{
    TransactionModel transact = this.getTransaction();
    if (transact == null) {
      return;
    }
    if (transact.getConnections().size() == 0) {
      return;
    }
    Iterator<String> it = transact.getConnections().keySet().iterator();
    while (it.hasNext()) {
      String key = it.next();
      DbConnection dbc = transact.getConnections().get(key);
      // An exception from one commit leaves the loop and propagates, so connections after it are
      // not committed in this call.
      dbc.commit();
    }
  }
  /**
   * 启动当前线程的回滚处理。
   */
  public void rollbackTransaction() {
    TransactionModel transact = this.getTransaction();
    if (transact == null) {
      return;
    }
    if (transact.getConnections().size() == 0) {
      return;
    }
    Iterator<String>it = transact.getConnections().keySet().iterator();
    while (it.hasNext()) {
      String key = it.next();
      DbConnection dbc = transact.getConnections().get(key);
      try {
        // A failed rollback is printed and skipped, so the remaining connections are still rolled
        // back.
        dbc.rollback();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  /**
   * 结束当前线程的事务功能，同时将所在事务中所使用的所有数据库连接都释放出来！
   */
  public void endTransaction() {
    TransactionModel transact = this.getTransaction();
    if (transact == null) {
      return;
    }
    // With no connections there is nothing to close, but the entry is still removed so the thread
    // can begin a new transaction.
    if (transact.getConnections().size() == 0) {
      this.removePool();
      return;
    }
    Iterator<String>it = transact.getConnections().keySet().iterator();
    while (it.hasNext()) {
      String key = it.next();
      DbConnection dbc = transact.getConnections().get(key);
      try {
        // Errors on close are printed and skipped, so removePool still runs and clears the
        // thread's entry.
        dbc.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    this.removePool();
  }
  /**
   * 根据当前线程获取所属事务的对象实例TransactionModel，主要的功能是为了当前事务连接资源。
   * @return TransactionModel
   */
  private TransactionModel getTransaction() {
    long lId = Thread.currentThread().getId();
    String id = Long.toString(lId);
    if (!pool.containsKey(id)) { // 当前线程没有事务
      return null;
    }
    return pool.get(id);
  }
  /**
   * 当事务结束后，将当前线程所属的事务从事务池中移除。
   */
  private void removePool() {
    long lId = Thread.currentThread().getId();
    String id = Long.toString(lId);
    pool.remove(id);
    DebugService.getInstance().info("事务号:" + id + "的事务已经释放!");
  }
  
  
}
