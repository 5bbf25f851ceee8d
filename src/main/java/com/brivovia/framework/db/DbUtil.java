package com.brivovia.framework.db;

import com.brivovia.commons.XmlSerializer;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.PagingModel;
import com.brivovia.framework.model.db.TableModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DbUtil
{
	//根据字段编码，在列表中匹配取值
	public static String getFieldValue(HashMap<String, String> map, String fieldid)
	{
		//参数判断
		if(map == null || map.isEmpty())
			return "";
		
		if(fieldid == null || fieldid.equals(""))
			return "";
		
		Iterator<String> it = map.keySet().iterator();
		
		//遍历整个表格列表
		while(it.hasNext())
		{
			String key = it.next();
			if(fieldid.equalsIgnoreCase(key))//找到该键值
			{
				String value = map.get(key);
				if(value == null)
					value = "";
				
				return value;
			}
		}
		
		return "";
	}
	
	//判断map列表中是否存在某个字段
	public static boolean existField(HashMap<String, String> map, String fieldid)
	{
		//参数判断
		if(map == null || map.isEmpty())
			return false;
		
		if(fieldid == null || fieldid.equals(""))
			return false;
		
		Iterator<String> it = map.keySet().iterator();
		
		//遍历整个表格列表
		while(it.hasNext())
		{
			String key = it.next();
			if(fieldid.equalsIgnoreCase(key))//找到该键值
				return true;
		}
		
		return false;
	}
	
	//删除列表中与字段编码匹配（不区分大小写）的所有键值
	public static void clearKey(HashMap<String, String> map, String key)
	{
		//参数判断
		if(map.isEmpty())
			return;
		
		if(key == null || key.equals(""))
			return;

		//收集所有要删除的键值
		String deletes = "";
		
		Iterator<String> it = map.keySet().iterator();
		
		//遍历整个表格列表
		while(it.hasNext())
		{
			String mapKey = it.next();
			if(key.equalsIgnoreCase(mapKey))//找到该键值
			{
				if(!deletes.equals(""))
					deletes += (char)0x02;
				deletes += mapKey;
			}
		}
		
		//没有匹配到要删除的关键字
		if(deletes.equals(""))
			return;
		
		//拆分数组
		String[] keys = deletes.split("\u0002");
		
		//逐个删除
		for(int i=0;i<keys.length;i++)
			map.remove(keys[i]);
		
		return;
	}
	
	//计算页面范围,更新from、to属性
	public static void calcPage(PagingModel page)
	{
		if(page == null)
			return;
	
		//设置缺省页码
		if(page.getCurPage() <= 0)
			page.setCurPage(1);
		
		//设置缺省当前页面最大行数
		if(page.getPageRows() < 1)
			page.setPageRows(20);
		
		//计算from to页码范围
		page.setFrom((page.getCurPage() - 1) * page.getPageRows() + 1);
		page.setTo(page.getCurPage() * page.getPageRows());
	}
	
	//获取数据源中的表格
	public static TableModel[] getTablesByDsn(String dsn) throws Exception
	{
		String dir = AppData.getInstance().getSystemPath();
		
		if (dsn != null && !dsn.equals(""))
			dir += "/WEB-INF/config/" + dsn + "-dbmodel.xml";
		else
			dir += "/WEB-INF/config/system-dbmodel.xml";

		// 返回内容
		return (TableModel[]) XmlSerializer.getInstance().fromXMLFile(dir);
	}
	
	//获取数据源中的表格及视图集合
	public static TableModel[] getTableViewsByDsn(String dsn) throws Exception
	{
		//获取表定义信息
		TableModel[] tables = getTableViewByDsn(dsn,"table");
		ArrayList<TableModel> list = new ArrayList<TableModel>();
		if(tables != null)
		{
			for(int i=0;i<tables.length;i++)
				list.add(tables[i]);
		}
		
		//获取视图定义信息
		tables = getTableViewByDsn(dsn,"view");
		if(tables != null)
		{
			for(int i=0;i<tables.length;i++)
				list.add(tables[i]);
		}
		
		if(list.size() == 0)
			return null;
		
		//获取结果集合
		tables = new TableModel[list.size()];
		list.toArray(tables);
		
		return tables;
	}
	
	//获取数据源中的表或者视图
	public static TableModel[] getTableViewByDsn(String dsn, String type) throws Exception
	{
		String dir = AppData.getInstance().getSystemPath();
		
		if(dsn == null || dsn.equals(""))
		{
			if(type != null && type.equals("view"))
				dir += "/WEB-INF/config/system-view.xml";
			else
				dir += "/WEB-INF/config/system-dbmodel.xml";
		}
		else
		{
			if(type != null && type.equals("view"))
				dir += "/WEB-INF/config/" + dsn + "-view.xml";
			else
				dir += "/WEB-INF/config/" + dsn + "-dbmodel.xml";
		}

		// 返回内容
		return (TableModel[]) XmlSerializer.getInstance().fromXMLFile(dir);
	}
	
	//返回指定表的所有主键列名
	public static String[] getPrimaryKeys(TableModel table)
	{
		//参数判断
		if(table == null || table.getColumns() == null)
			return null;
		
		//循环检测
		ArrayList<String> list = new ArrayList<String>();
		
		for(int i=0;i<table.getColumns().length;i++)
		{
			if(table.getColumns()[i].getIsPkey() == null)
				continue;
			
			if(!table.getColumns()[i].getIsPkey().equals("Y"))
				continue;
			
			list.add(table.getColumns()[i].getCode());
		}
		
		if(list.size() == 0)
			return null;
		
		String[] pkCodes = new String[list.size()];
		list.toArray(pkCodes);
		
		return pkCodes;
	}
}
