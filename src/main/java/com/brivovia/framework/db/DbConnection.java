/*
 * Wraps one pooled JDBC connection bound to a named data source. The constructor maps a null or
 * empty name to "system", looks up the DsnModel from AppData, borrows a connection from
 * ConnectionPool and turns auto-commit on. Callers run statements on getConnection. For
 * multi-statement work they call setAutoCommit(false) and then commit or rollback. close hands the
 * connection back and nulls it, after which the other methods have no connection to use.
 */
package com.brivovia.framework.db;

import com.brivovia.framework.AppData;
import com.brivovia.framework.model.db.DsnModel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import oracle.jdbc.pool.OracleConnectionCacheManager;

/**
 * 数据库连接类
 * @File DbConnection.java
 */

public class DbConnection
{
	private DsnModel dsn = null;
	/**
	 * Null after close; setAutoCommit, commit and rollback then throw NullPointerException.
	 */
	private Connection con = null;
	
	/**
	 * 构造函数，使用默认dsn数据源初始化
	 * @throws Exception 
	 */
	public DbConnection() throws Exception
	{
		init("system");
	}
	
	/**
	 * 构造函数，初始化数据连接
	 * @param dsname  任意数据源实例
	 * @throws Exception 
	 */
	public DbConnection(String dsname) throws Exception
	{
		init(dsname);
	}
	
	/**
	 * 初始化数据连接
	 * @param dsname  dsn数据源实例
	 * @throws Exception 
	 */
	private void init(String dsname) throws Exception
	{
		String name = dsname;
		if(name == null || name.equals(""))
			name = "system";
		
		dsn = AppData.getInstance().getDsn(name);
		
		//从BoneCP连接池中取一个连接
		con = ConnectionPool.getInstance().getConnection(dsn.getName());
		// Every DbConnection starts in auto-commit mode; transactional callers switch it off
		// themselves.
		setAutoCommit(true);
	}
	
	/**
	 * 返回DSN对象
	 * @return DSN对象
	 */
	public DsnModel getDSN()
	{
		return dsn;
	}
	
	public Connection getConnection()
	{
		return con;
	}
	
	/**
	 * 生成非Oracle对象连接
	 * @throws Exception 
	 */
	private void createJDBCConnection() throws Exception
	{
		// Opens a connection straight from DriverManager, bypassing ConnectionPool; closing it
		// ends the connection.
		Class.forName(dsn.getJdbcDriver());
		con = DriverManager.getConnection(dsn.getUrl(), dsn.getUser(), dsn.getPassword());
	}
	
	/**
	 * 生成oracle数据库专用连接
	 * @throws Exception 
	 */
	private void createOracleConnection() throws Exception
	{
		System.out.println("createOracleConnection");
		oracle.jdbc.pool.OracleDataSource ds = new oracle.jdbc.pool.OracleDataSource();
		ds.setURL(dsn.getUrl());
		ds.setUser(dsn.getUser());
		ds.setPassword(dsn.getPassword());
		
		//启用连接缓存
		OracleConnectionCacheManager cacheManager = OracleConnectionCacheManager.getConnectionCacheManagerInstance();
		// A cache already named "oracle" is removed with a zero timeout; only when none exists is
		// caching switched on.
		if(cacheManager.existsCache("oracle"))
			cacheManager.removeCache("oracle",0L);
		else
			ds.setConnectionCachingEnabled(true);
	
		cacheManager = null;
		ds.setConnectionCacheName("oracle");
		
		//设置连接池属性
		Properties cacheProperties = new Properties();
		cacheProperties.setProperty("MinLimit", "1");
		cacheProperties.setProperty("MaxLimit", "100");
		cacheProperties.setProperty("InitialLimit", "1");
		cacheProperties.setProperty("ConnectionWaitTimeout", "30");
		cacheProperties.setProperty("ValidateConnection", "true");
		cacheProperties.setProperty("AbandonedConnectionTimeout", "30");
		// The cache keeps 1 to 100 connections and starts with 1; the wait and abandoned timeouts
		// are both 30.
		ds.setConnectionCacheProperties(cacheProperties);
		cacheProperties = null;
		
		con = ds.getConnection();
	}
	
	/**
	 * 释放数据库连接，放回初始连接池
	 * @throws Exception 
	 */
	public void close() throws Exception
	{
		//放回连接池
		if(con != null)
			con.close();

		//设置连接为空
		con = null;
	}
	
	/**
	 * 设置连接自动提交
	 * @param bAutoCommit  true为自动提交，false为手动提交
	 * @throws Exception 
	 */
	public void setAutoCommit(boolean bAutoCommit) throws Exception
	{
		con.setAutoCommit(bAutoCommit);
	}
	
	/**
	 * 提交事务，多SQL事务的提交
	 * @throws Exception 
	 */
	public void commit() throws Exception
	{
		// Only needed after setAutoCommit(false); in auto-commit mode each statement is already
		// committed.
		con.commit();
	}
	
	/**
	 * 回滚事务，撤销SQL的执行，多SQL事务的回滚
	 * @throws Exception 
	 */
	public void rollback() throws Exception
	{
		con.rollback();
	}
	
}
