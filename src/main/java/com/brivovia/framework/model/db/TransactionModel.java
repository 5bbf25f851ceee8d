/*
 * Tracks one transaction through two values. The first is its start time, a long that stays 0
 * until set. The second is a map from string keys to DbConnection objects, and it is created
 * empty.
 */
package com.brivovia.framework.model.db;

import com.brivovia.framework.db.DbConnection;

import java.util.HashMap;

/**
 * 事务模型
 */
public class TransactionModel
{
	private long      begin         = 0;                //事务开始时间
	private HashMap<String, DbConnection> connections   = new HashMap<String, DbConnection>();  //事务连接映射(含主事务与子事务)

	public void setBegin(long begin)
	{
		this.begin = begin;
	}

	public long getBegin()
	{
		return this.begin;
	}

	public void setConnections(HashMap<String, DbConnection> connections)
	{
		this.connections = connections;
	}

	public HashMap<String, DbConnection> getConnections()
	{
		return this.connections;
	}
}
