/*
 * Keeps one BoneCP pool per data-source name, created the first time that name is asked for, and
 * hands out connections from it. getConnection maps a null or empty name to "system".
 * getConnectionPool builds a missing pool through init, which reads the DsnModel from AppData.
 * close shuts one pool and drops its entry, and shutdown does this for every entry. The map is
 * used only on the single instance, through synchronized methods.
 */
package com.brivovia.framework.db;

import com.jolbox.bonecp.BoneCP;
import com.jolbox.bonecp.BoneCPConfig;
import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.db.DsnModel;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 数据库连接池管理类，使用BoneCP类实现
 * @File ConnectionPool.java
 */

public class ConnectionPool 
{
	private static ConnectionPool instance;
	/**
	 * Static, but assigned only in the private constructor, so it exists only after getInstance
	 * has run once.
	 */
	private static HashMap<String, BoneCP> mapCP;//连接池映射表
		
	private ConnectionPool()
	{
		mapCP = new HashMap<String, BoneCP>();
	}
	
	public static synchronized ConnectionPool getInstance()
	{
		if(instance == null)
		{
			System.out.println("创建连接池实例.............");
			instance = new ConnectionPool();
		}
		
		return instance;
	}
	
	/**
	 * Reached only through getConnectionPool, which holds the instance lock. For an unconfigured
	 * name it logs and adds nothing, so the caller gets null. The driver class is loaded before
	 * BoneCP opens its first connections.
	 */
	private void init(String dsname) throws Exception
	{
		if(mapCP.containsKey(dsname))
			return;
		
		DsnModel dsn = AppData.getInstance().getDsn(dsname);
		if(dsn == null)
		{
			DebugService.getInstance().error("数据源:" + dsname + "在WEB-INF/dsn.xml中没有配置，无法初始化！");
			return;
		}
		
		Class.forName(dsn.getJdbcDriver());
		BoneCPConfig config = new BoneCPConfig();
		config.setJdbcUrl(dsn.getUrl());
		config.setUsername(dsn.getUser());
		config.setPassword(dsn.getPassword());
		
		config.setIdleConnectionTestPeriod(60L); //测试空闲连接时间60分钟
		config.setIdleMaxAge(240L);  //最大空闲时间240分钟
		config.setMaxConnectionsPerPartition(30);//分区最大连接数
		config.setMinConnectionsPerPartition(10);//分区最小连接数
		config.setAcquireIncrement(5);//增量
		config.setReleaseHelperThreads(3);//释放连接的线程个数
		// BoneCP sizes each partition on its own: 3 partitions × 10 gives 30 connections at start,
		// growing 5 at a time per partition up to 3 × 30 = 90.
		config.setPartitionCount(3);//分区个数
		
		BoneCP pool = new BoneCP(config);
		mapCP.put(dsn.getName(), pool);
	}
	
	//从连接池中取一个连接池对象实例
	private synchronized BoneCP getConnectionPool(String dsn) throws Exception
	{
		if(!mapCP.containsKey(dsn))
			init(dsn);
		
		// Checked again because init can return without adding a pool.
		if(!mapCP.containsKey(dsn))	
			return null;
			
		return mapCP.get(dsn);
	}
	
	/**
	 * 从BoneCP连接池中取一个连接
	 * @param dsn 连接用数据源
	 * @return 返回该数据源的一个连接
	 * @throws Exception 
	 */
	public Connection getConnection(String dsn) throws Exception
	{
		String name = dsn;
		if(dsn == null || dsn.equals(""))
			name = "system";
		
		BoneCP pool = getConnectionPool(name);
		if(pool == null)
			return null;
			
		return pool.getConnection();
	}
	
	/**
	 * 关闭连接池中单个dsn的连接池
	 * @param dsn  dsn为""代表系统默认连接池
	 * @throws Exception 
	 */
	public synchronized void close(String dsn) throws Exception
	{
		String name = dsn;
		if(dsn == null || dsn.equals(""))
			name = "system";
		
		// Returns early so that closing an unknown name never builds a pool just to close it.
		if(!mapCP.containsKey(name))
			return;
		
		BoneCP pool = getConnectionPool(name);
		if(pool == null)
			return;
		
		pool.close();
		mapCP.remove(name);
	}
	
	/**
	 * 关闭连接池中所有的连接池
	 * @throws Exception 
	 */
	public synchronized void shutdown() throws Exception
	{
		//遍历键值副本，close会从映射表中删除
		Iterator<String> it = new ArrayList<String>(mapCP.keySet()).iterator();
		while(it.hasNext())
		{
			String key = it.next();
			close(key);
		}
		
		mapCP.clear();
	}

}
