/*
 * Reads table and view structure from a live connection and writes it to XML model files under
 * WEB-INF/config. Existing definitions are merged in, so hand-set names, dictionaries, rules and
 * defaults survive. Column type, size, precision and nullability are always refreshed from the
 * database. The table list comes from a per-database-type SQL query in the configuration, and
 * views come from JDBC metadata. Both lists use the same map keys, so the two export methods treat
 * them alike. createRecordLock rebuilds the eap_lock rows, one per table.
 */
package com.brivovia.framework.db;

import com.brivovia.commons.DebugService;
import com.brivovia.commons.XmlSerializer;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.db.ColumnModel;
import com.brivovia.framework.model.db.TableModel;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库基类
 * @File Database.java
 */
public class Database
{
	/**
	 * Opened and closed by the caller; nothing here closes it.
	 */
	private DbConnection dbc;//系统标准的数据库连接类
	private DatabaseMetaData dbmd;//JDBC数据库模型
	
	//构造函数
	public Database(DbConnection dbc) throws Exception
	{
		this.dbc = dbc;
		// Metadata is taken once, so the DbConnection must already hold an open connection when
		// this object is built.
		this.dbmd = dbc.getConnection().getMetaData();
	}
	
	//返回数据库中的所有用户表
	public ArrayList<HashMap<String, String>> getTables() throws Exception
	{
		System.out.println("校对数据源中的数据......");
		// The configured query must return the columns EAP_TABLE_NAME, EAP_COMMENTS and
		// EAP_TABLE_TYPE. Its %USER% and %SCHEMA% placeholders are filled from the DSN.
		String SQL = AppData.getInstance().getConfigItem("SYSTEM", "db-table-list", dbc.getDSN().getType());
		SQL = SQL.replaceAll("%USER%", dbc.getDSN().getUser());
		SQL = SQL.replaceAll("%SCHEMA%", dbc.getDSN().getSchema());

		PreparedStatement ps = dbc.getConnection().prepareStatement(SQL);
		ResultSet rs = ps.executeQuery();

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		
		while(rs.next())
		{
			HashMap<String, String> map = new HashMap<String, String>();
			
			// Renamed to the standard DatabaseMetaData column names used by getViews, so callers
			// read both lists with the same keys.
			map.put("TABLE_NAME", rs.getString("EAP_TABLE_NAME"));
			map.put("REMARKS", rs.getString("EAP_COMMENTS"));
			map.put("TABLE_TYPE", rs.getString("EAP_TABLE_TYPE"));
			
			list.add(map);
		}
		
		rs.close();
		ps.close();
		
		return list;		
	}
	
	//返回数据库中的所有视图
	public ArrayList<HashMap<String, String>> getViews() throws Exception
	{
		// Oracle views are limited to the user's schema, upper-cased to match how Oracle stores
		// unquoted names; other databases to the DSN's schema.
		ResultSet rs;
		//获取数据库中的所有视图
		if(dbc.getDSN().getType().equalsIgnoreCase("oracle"))
			rs = dbmd.getTables(null, dbc.getDSN().getUser().toUpperCase(), null, new String[]{"VIEW"});
		else
			rs = dbmd.getTables(null, dbc.getDSN().getSchema(), null, new String[]{"VIEW"});
		
		//获取table数组
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		
		while(rs.next())
		{
			HashMap<String, String> map = new HashMap<String, String>();
			
			map.put("TABLE_NAME", rs.getString("TABLE_NAME"));
			map.put("REMARKS", rs.getString("REMARKS"));
			map.put("TABLE_TYPE", rs.getString("TABLE_TYPE"));
			
			list.add(map);
		}
		
		rs.close();
		
		return list;		
	}
	
	//读取配置文件中的视图定义
	private TableModel[] getViews(String dsn) throws Exception
	{
		//获取配置文件中的所有视图定义信息
		String file = AppData.getInstance().getSystemPath() + "WEB-INF/config/" + dsn + "-view.xml";
		return (TableModel[])XmlSerializer.getInstance().fromXMLFile(file);
	}
	
	//读取配置文件中表的属性
	private TableModel getTableProp(TableModel[] views, String view)
	{
		//数据报空
		if(views == null)
			return null;
		
		//非法参数
		if(view == null || view.equals(""))
			return null;
		
		// Matching is case-sensitive and the first match wins.
		for(int i=0;i<views.length;i++)
			if(views[i].getCode().equals(view))
				return views[i];
		
		return null;
	}
	
	//根据数据库中的视图结构，更新属性文件
	public void exportViews(String dsn) throws Exception
	{
		//获取数据库中的所有用户视图
		ArrayList<HashMap<String, String>> list = getViews();
		
		Table table = new Table(dbc);
		ArrayList<TableModel> lsTab = new ArrayList<TableModel>();
		
		//获取配置文件中的所有表格定义信息
		TableModel[] views = this.getViews(dsn);
		
		//循环列举该数据源中的所有表格
		for(int i=0;i<list.size();i++)
		{
			HashMap<String, String> map = list.get(i);
			DebugService.getInstance().info("------------->" + map);
			
			//获取表名称
			String name = map.get("TABLE_NAME");
			
			//读取该表的列信息
			Field[] fields = table.getFieldsByView(name);
			if(fields == null)//没有找到合法的系统表
				continue;
		
			//存储表的基本信息
			TableModel tab = new TableModel();
			tab.setCode(name);
				
			//获取原有的配置文件中的表定义
			TableModel oldTab = getTableProp(views, name);
			// Name, serial-number column and number rule are kept from the old file; unlike
			// exportTables, roles are not carried over for views.
			if(oldTab != null)
			{
				tab.setName(oldTab.getName());
				tab.setSerialNo(oldTab.getSerialNo());
				tab.setSnRule(oldTab.getSnRule());
			}
			else//新增表格
			{
				//表名称，优先采用备注
				name = map.get("REMARKS");
				if(name == null || name.equals(""))
					name = map.get("TABLE_NAME");
				
				//过滤名称中的无用信息
				tab.setName(this.filterComment(name));	
			}
				
			//列数据
			ColumnModel[] cols = new ColumnModel[fields.length];
			tab.setColumns(cols);
				
			//获取该表中所有字段的信息
			for(int j=0;j<fields.length;j++)
			{	
				cols[j] = new ColumnModel();
					
				//如果在配置文件中存在，则直接采用原有配置
				ColumnModel col = this.getColumn(oldTab,fields[j].COLUMN_NAME);
				if(col != null)
				{
					cols[j].setName(col.getName());
						
					cols[j].setDictId(col.getDictId());
					cols[j].setEvent(col.getEvent());
					cols[j].setLink(col.getLink());
					cols[j].setParents(col.getParents());
					cols[j].setRule(col.getRule());
					cols[j].setDefaultValue(col.getDefaultValue());
				}
				else//新增字段，从数据库中读取信息
					cols[j].setName(this.filterComment(fields[j].REMARKS));
													
				// Set whether or not the column was kept, so type or size changes in the database
				// always reach the file.
				cols[j].setCode(fields[j].COLUMN_NAME);
				cols[j].setDataType(fields[j].DATA_TYPE);
				cols[j].setTypeName(fields[j].TYPE_NAME);
				cols[j].setLength(fields[j].COLUMN_SIZE);
				cols[j].setPrecision(fields[j].DECIMAL_DIGITS);
					
				cols[j].setMandatory(fields[j].IS_NULLABLE);
				cols[j].setPrecision(fields[j].DECIMAL_DIGITS);
			}
			
			lsTab.add(tab);			
		}
		
		//将数据库的模型刷新到配置文件中
		TableModel[] tables = new TableModel[lsTab.size()];
		lsTab.toArray(tables);
		
		// The whole file is rewritten, so views no longer in the database drop out of it.
		String file = AppData.getInstance().getSystemPath() + "/WEB-INF/config/" + dsn + "-view.xml";
		
		//输出到文件中
		XmlSerializer.getInstance().toXMLFile(tables, file);
	}
	
	//根据数据库中的表结构，更新属性文件
	public void exportTables(String dsn) throws Exception
	{
		//获取数据库中的所有用户表格
		ArrayList<HashMap<String, String>> list = this.getTables();
		
		Table table = new Table(dbc);
		ArrayList<TableModel> lsTab = new ArrayList<TableModel>();
		
		//循环列举该数据源中的所有表格
		for(int i=0;i<list.size();i++)
		{
			HashMap<String, String> map = list.get(i);
			DebugService.getInstance().info("------------->" + map);
			
			//获取表名称
			String name = map.get("TABLE_NAME");
			
			//读取该表的列信息
			Field[] fields = table.getFieldsByTable(name);
			if(fields == null)//没有找到合法的系统表
				continue;
		
			//存储表的基本信息
			TableModel tab = new TableModel();
			tab.setCode(name);
				
			//获取原有的配置文件中的表定义
			TableModel oldTab = AppData.getInstance().getTableProp(dsn, name);
			// A kept or new definition then gets its number rule normalized: empty becomes AUTO,
			// and EAP_DRAFT, EAP_TODO and EAP_DONE are forced to NONE whatever was stored.
			if (oldTab != null)
			{
				tab.setName(oldTab.getName());
				tab.setSerialNo(oldTab.getSerialNo());
				tab.setSnRule(oldTab.getSnRule());
				tab.setRoles(oldTab.getRoles());
			}
			else
			{
				//表名称，优先采用备注
				name = map.get("REMARKS");
				if(name == null || name.equals(""))
					name = map.get("TABLE_NAME");
				
				//过滤名称中的无用信息
				tab.setName(this.filterComment(name));				
			}
			
			//指定序列号规则
			if(tab.getSnRule() == null || tab.getSnRule().equals(""))
				tab.setSnRule("AUTO");
			
			//如果是临时草稿，待办，已办表，不采取序列号
			if(tab.getCode().equalsIgnoreCase("EAP_DRAFT") || 
			   tab.getCode().equalsIgnoreCase("EAP_TODO") || 
			   tab.getCode().equalsIgnoreCase("EAP_DONE"))
				tab.setSnRule("NONE");
				
			//列数据
			ColumnModel[] cols = new ColumnModel[fields.length];
			tab.setColumns(cols);
				
			//获取该表中所有字段的信息
			for(int j=0;j<fields.length;j++)
			{	
				cols[j] = new ColumnModel();
					
				//如果在配置文件中存在，则直接采用原有配置
				ColumnModel col = getColumn(oldTab,fields[j].COLUMN_NAME);
				if(col != null)
				{
					cols[j].setName(col.getName());
					// The primary-key flag comes only from the old file; a newly added column gets
					// none here.
					cols[j].setIsPkey(col.getIsPkey());
						
					cols[j].setDictId(col.getDictId());
					cols[j].setEvent(col.getEvent());
					cols[j].setLink(col.getLink());
					cols[j].setParents(col.getParents());
					cols[j].setRule(col.getRule());
					cols[j].setDefaultValue(col.getDefaultValue());
				}
				else//新增字段，从数据库中读取信息
					cols[j].setName(this.filterComment(fields[j].REMARKS));
													
				cols[j].setCode(fields[j].COLUMN_NAME);
				cols[j].setDataType(fields[j].DATA_TYPE);
				cols[j].setTypeName(fields[j].TYPE_NAME);
				cols[j].setLength(fields[j].COLUMN_SIZE);
				cols[j].setPrecision(fields[j].DECIMAL_DIGITS);
					
				cols[j].setMandatory(fields[j].IS_NULLABLE);
				cols[j].setPrecision(fields[j].DECIMAL_DIGITS);
			}
			
			// An empty serial column defaults to the first column, e.g. ID when the columns are
			// ID, NAME. This needs at least one field; an empty array would throw
			// ArrayIndexOutOfBoundsException.
			if(tab.getSerialNo() == null || tab.getSerialNo().equals(""))
				tab.setSerialNo(cols[0].getCode());
			
			lsTab.add(tab);			
		}
		
		//将数据库的模型刷新到配置文件中
		TableModel[] tables = new TableModel[lsTab.size()];
		lsTab.toArray(tables);
		
		// Tables go to dsn-dbmodel.xml, views to dsn-view.xml; DbUtil reads both names back.
		String file = AppData.getInstance().getSystemPath() + "/WEB-INF/config/" + dsn + "-dbmodel.xml";
		
		//输出到文件中
		XmlSerializer.getInstance().toXMLFile(tables, file);
	}
	
	//从table数据定义中读取指定字段定义	
	private ColumnModel getColumn(TableModel table, String col)
	{
		if(table == null || table.getColumns() == null)
			return null;
		
		for(int i=0;i<table.getColumns().length;i++)
		{
			if(table.getColumns()[i].getCode().equals(col))
				return table.getColumns()[i];
		}
		
		return null;		
	}
	
	//过滤掉表或字段的说明中的无用信息
	private String filterComment(String comment)
	{
		// Each delimiter cuts the text at its first occurrence, in this order: space, ASCII and
		// full-width brackets and colons, slash, commas, period. For example, "订单编号(主键)" gives
		// "订单编号", and "客户 名称,备注" is cut at the space to "客户". A delimiter at position 0 is ignored
		// because only nPos > 0 cuts.
		if(comment == null || comment.equals(""))
			return "";
		
		String text = comment;
		
		int nPos = text.indexOf(" ");
		if(nPos > 0)
			text = text.substring(0, nPos);
				
		nPos = text.indexOf("(");
		if(nPos > 0)
			text = text.substring(0, nPos);
				
		nPos = text.indexOf("（");
		if(nPos > 0)
			text = text.substring(0, nPos);
					
		nPos = text.indexOf("[");
		if(nPos > 0)
			text = text.substring(0, nPos);
				
		nPos = text.indexOf(":");
		if(nPos > 0)
			text = text.substring(0, nPos);
				
		nPos = text.indexOf("/");
		if(nPos > 0)
			text = text.substring(0, nPos);
					
		nPos = text.indexOf("：");
		if(nPos > 0)
			text = text.substring(0, nPos);
					
		nPos = text.indexOf(",");
		if(nPos > 0)
			text = text.substring(0, nPos);
					
		nPos = text.indexOf(".");
		if(nPos > 0)
			text = text.substring(0, nPos);
					
		nPos = text.indexOf("，");
		if(nPos > 0)
			text = text.substring(0, nPos);
				
		nPos = text.indexOf("。");
		if(nPos > 0)
			text = text.substring(0, nPos);
		
		return text;
	}
	
	//生成eap_lock数据表的内容
	public void createRecordLock() throws Exception
	{
		//如果没有建立eap_lock表，系统退出
		if(!this.existTable("EAP_LOCK"))
			return;
		
		//清空原有数据
		String SQL = "delete from eap_lock";
		// Old rows are deleted first; if the table query returns nothing, eap_lock is left empty.
		PreparedStatement ps = dbc.getConnection().prepareStatement(SQL);
		ps.executeUpdate();
		ps.close();
		
		ArrayList<HashMap<String, String>> list = this.getTables();
		if(list.size() == 0)
			return;
		
		// One row per table with maxnum 0; the statement is reused, and its parameters are cleared
		// after each insert.
		SQL = "insert into eap_lock (tableid,maxnum) values(?,?)";
		ps = dbc.getConnection().prepareStatement(SQL);
		
		for(int i=0;i<list.size();i++)
		{
			HashMap<String, String> map = list.get(i);
			
			String tableName = map.get("TABLE_NAME");
			ps.setString(1, tableName);
			ps.setInt(2, 0);
			ps.executeUpdate();
			ps.clearParameters();
		}
		
		ps.close();
	}
	
	//检查数据源中是否存在某个表格
	public boolean existTable(String table) throws Exception
	{
		// Catalog and schema are null, so every schema is searched. The name is a metadata
		// pattern, where '_' and '%' act as wildcards, and its case must match how the database
		// stores names.
		ResultSet rs = dbmd.getTables(null,null,table,null);
		if(rs.next())
		{
			rs.close();
			return true;
		}
		
		rs.close();
		return false;
	}


}
