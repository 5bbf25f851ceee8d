/*
 * Tracks which session holds each opened or edited attachment and when that session last sent a
 * heartbeat, so that only one session can claim a file at a time. AddFile first purges entries
 * idle for over three minutes, then grants, refreshes or refuses a claim. clearFile releases a
 * claim. The one shared instance guards its map through synchronized methods.
 */
package com.brivovia.framework;

import com.brivovia.commons.DebugService;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 附件数据,缓存记录了已打开或者编辑Office状态的文件及最后一次心跳时间
 */
public class AttachData {

	/**
	 * Each value is the session id, the \002 separator and epoch milliseconds. AddFile and
	 * clearTimeout both split on that separator.
	 */
	private HashMap<String, String> mapAttach = new HashMap<String, String>();
	private static AttachData instance;

	private AttachData() {
	}

	/**
	 * 实例化,静态方法
	 */
	public static synchronized AttachData getInstance() {
		if (instance == null) {
			DebugService.getInstance().info("初始化附件缓冲!");
			instance = new AttachData();
		}
		return instance;
	}

	/**
	 * 添加文件到缓存中，
	 * 参数:
	 * 
	 * @param pkValue 文件主键
	 * @param sessionId 会话对象标识
	 * @return：boolean
	 */
	public synchronized boolean AddFile(String pkValue, String sessionId) {

		// Purging first means that a holder silent for over three minutes has already lost the
		// file before the 65-second takeover test runs.
		this.clearTimeout();// 清理无效数据
		String s = mapAttach.get(pkValue);
		if (s == null || s.equals("")) {
			mapAttach.put(pkValue, sessionId + "\002" + new Date().getTime());
			return true;
		} else {
			String[] ss = s.split("\002");// 将会话标识和最后的时间分开获取
			if (ss[0].equals(sessionId)) {// 如果会话标识码是一致的，无需增加缓存，只需要更新最后一次的请求时间
				mapAttach.put(pkValue, sessionId + "\002"
						+ new Date().getTime());
				return true;
			} else {
				// 判断时间差是否超过65秒，超过则由新会话接管该文件
				long lastTime = Long.parseLong(ss[1]);
				long curtime = new Date().getTime();
				// Example: the last beat was at 100000 ms and another session asks at 165001 ms.
				// The gap of 65001 exceeds 65000, so that session takes over. At 165000 ms it
				// would be refused.
				if (curtime - lastTime > 65000) {
					mapAttach.put(pkValue, sessionId + "\002" + curtime);
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * @Description: 清理无效数据
	 */
	private void clearTimeout() {
		// Expired keys are gathered into a side map and removed after the loop, because removing
		// through mapAttach while iterating its key set would throw
		// ConcurrentModificationException. The caller already holds the lock.
		Iterator<String> it = this.mapAttach.keySet().iterator();
		HashMap<String, String> map = new HashMap<String, String>();
		long curtime = new Date().getTime();
		while (it.hasNext()) {
			String key = it.next();
			String value = this.mapAttach.get(key);
			String[] ss = value.split("\002");
			long dTime = Long.parseLong(ss[1]);
			if (curtime - dTime > 180000) {// 3分钟没有心跳信号，认为会话已经不存在
				map.put(key, value);
			}
		}
		if (map.size() == 0)
			return;
		it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			this.mapAttach.remove(key);
		}
		map.clear();
	}

	/**
	 * 从缓冲中移除文件标识的数据
	 * 参数:@param pkValue
	 */
	public synchronized void clearFile(String pkValue) {
		// Removes the entry whatever session holds it.
		this.mapAttach.remove(pkValue);
	}

}
