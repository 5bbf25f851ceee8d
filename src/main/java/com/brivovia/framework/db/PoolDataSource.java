/*
 * Keeps one lazily created BoneCP connection pool per data source name in a map held by a
 * singleton. getConnection maps a null or empty name to "system". On first use it builds that
 * name's pool from the DsnModel that AppData holds, then borrows a connection from it. close and
 * shutdown close pools and drop them from the map, so a later request builds them again.
 */
package com.brivovia.framework.db;

import com.jolbox.bonecp.BoneCPDataSource;
import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.db.DsnModel;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 数据源及连接池类。此类为单例类。
 * 使用数据源配置类里面的数据源的关联名称来获取对应的数据库连接，否则，
 * 一律使用“system"来获取缺省的系统数据连接。
 * 
 */
public class PoolDataSource {
  /**
   * 当前的对象实例，实现单例类
   */
  private static PoolDataSource instance;
  /**
   * 存放当前的连接池对象，key为数据源名称，value 为DataSource
   */
  private HashMap mapCP = new HashMap();

  /**
   * 获取单例类的实例对象
   * @return PoolDataSource
   */
  public static synchronized PoolDataSource getInstance() {
    if (instance == null) {
      System.out.println("创建连接池数据源实例.............");
      instance = new PoolDataSource();
    }
    return instance;
  }

  /**
   * 构造函数
   */
  private PoolDataSource() {

  }

  /**
   * 初始化数据库连接池数据源实例
   * @param dsname String 数据源名称
   */
  private void init(String dsname) throws Exception {
    // Names that are already pooled are left alone, so a repeated call does not build a second
    // pool.
    if (mapCP.containsKey(dsname)) {
      return;
    }
    DsnModel dsn = AppData.getInstance().getDsn(dsname);
    // A name missing from the configuration only logs an error and adds no entry, so
    // getPoolDataSource returns null and getConnection returns null.
    if (dsn == null) {
      DebugService.getInstance().error("数据源:" + dsname + "在WEB-INF/dsn.xml中没有配置，" +
                                       "无法初始化！");
      return;
    }
    // The configured JDBC driver class is loaded before the pool is built; a missing driver throws
    // ClassNotFoundException to the caller.
    Class.forName(dsn.getJdbcDriver());
    BoneCPDataSource ds = new BoneCPDataSource();
    ds.setUsername(dsn.getUser());
    ds.setPassword(dsn.getPassword());
    ds.setJdbcUrl(dsn.getUrl());
    ds.setMaxConnectionsPerPartition(10);
    ds.setMinConnectionsPerPartition(5);
    ds.setIdleConnectionTestPeriod(60L);
    ds.setIdleMaxAge(240L);
    ds.setAcquireIncrement(5);
    ds.setReleaseHelperThreads(3);

    mapCP.put(dsn.getName(), ds);
  }

  /**
   * 根据dsn数据源配置文件名称来获取对应的数据源。
   * @param dsn String
   * @return BoneCPDataSource
   * @throws Exception
   */
  private synchronized BoneCPDataSource getPoolDataSource(String dsn) throws Exception {
    if (!mapCP.containsKey(dsn)) {
      init(dsn);
    }
    // The second check covers the case where init found no configuration and added nothing.
    if (!mapCP.containsKey(dsn)) {
      return null;
    }

    return (BoneCPDataSource) mapCP.get(dsn);
  }

  /**
   * 根据数据源的名称来获取连接对象！
   * @param dsn String
   * @return Connection
   * @throws Exception
   */
  public Connection getConnection(String dsn) throws Exception{
    String name = dsn;
    if(dsn == null || dsn.equals("")){
      name = "system";
    }
    BoneCPDataSource ds = this.getPoolDataSource(name);
    if(ds == null){
      return null;
    }
    return ds.getConnection();
  }

  /**
   * 关闭对应的数据源
   * @param dsn String 数据源名称
   * @throws Exception
   */
  public synchronized void close(String dsn) throws Exception{
    String name = dsn;
    if(dsn == null || dsn.equals("")){
      name = "system";
    }
    if(!mapCP.containsKey(name)){
      return;
    }
    BoneCPDataSource pool = this.getPoolDataSource(name);
    if(pool == null){
      return;
    }
    pool.close();
    mapCP.remove(name);
  }

  /**
   * 关闭所有的数据源
   * @throws Exception
   */
  public synchronized void shutdown() throws Exception{
    // The loop runs over a copy of the keys because close removes entries from mapCP while it
    // iterates.
    Iterator it = new ArrayList(mapCP.keySet()).iterator();
    while(it.hasNext()){
      String key = (String) it.next();
      this.close(key);
    }
    mapCP.clear();
  }
}
