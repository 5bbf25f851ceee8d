/*
 * Reads column descriptions for a table, a view or an arbitrary query over the DbConnection given
 * to the constructor, returning a Field array, or null when no columns are found. The table and
 * view lookups use DatabaseMetaData.getColumns, and on Oracle they filter by the upper-cased user
 * as the schema. The table lookup also runs a configured comment query first and uses its text as
 * each field's REMARKS. The query lookup runs a rewritten statement that matches no rows and reads
 * its ResultSetMetaData.
 */
package com.brivovia.framework.db;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 表操作类
 */
public class Table {
	private DbConnection dbc = null;
	private DatabaseMetaData dbMeta = null;

	/**
	 * 
	 * @param dbc
	 *            DbConnection 数据库连接对象
	 * @throws Exception
	 */
	public Table(DbConnection dbc) throws Exception {
		this.dbc = dbc;
		// The metadata object is fetched once here and reused by every lookup, so the connection
		// has to stay open while this object is in use.
		dbMeta = dbc.getConnection().getMetaData();
	}

	/**
	 * 根据表的名称，返回表的字段数组
	 * 
	 * @param table
	 *            String 表名称
	 * @throws Exception
	 */
	public Field[] getFieldsByTable(String table) throws Exception {
		// Loads the comment query for this database type from the SYSTEM configuration, then
		// replaces the %USER% and %SCHEMA% placeholders with the data source's user and schema.
		String SQL = AppData.getInstance().getConfigItem("SYSTEM", "table-field-list",
				dbc.getDSN().getType());
		SQL = SQL.replaceAll("%USER%", dbc.getDSN().getUser());
		SQL = SQL.replaceAll("%SCHEMA%", dbc.getDSN().getSchema());
		PreparedStatement ps = dbc.getConnection().prepareStatement(SQL);
		ResultSet rs = ps.executeQuery();
		HashMap<String, String> map = new HashMap<String, String>();
		while (rs.next()) {
			// Comments are keyed as table$column, for example ORDERS$ID, so the metadata loop
			// below can find them by building the same key.
			map.put(rs.getString("EAP_TABLE_NAME") + "$" + rs.getString("COLUMN_NAME"),
					rs.getString("COMMENTS"));
		}
		rs.close();
		ps.close();
		if (dbc.getDSN().getType().equalsIgnoreCase("oracle")) {
			rs = dbMeta.getColumns(null, dbc.getDSN().getUser().toUpperCase(), table, "%");

		} else {
			rs = dbMeta.getColumns(null, null, table, "%");
		}
		ArrayList list = new ArrayList();
		while (rs.next()) {
			Field field = new Field();
			field.COLUMN_NAME = rs.getString("COLUMN_NAME");
			field.COLUMN_SIZE = rs.getInt("COLUMN_SIZE");
			field.DATA_TYPE = rs.getInt("DATA_TYPE");
			field.DECIMAL_DIGITS = rs.getInt("DECIMAL_DIGITS");
			field.IS_NULLABLE = rs.getString("IS_NULLABLE");
			field.ORDINAL_POSITION = rs.getInt("ORDINAL_POSITION");
			field.REMARKS = rs.getString("REMARKS");
			field.TABLE_CAT = rs.getString("TABLE_CAT");
			field.TABLE_NAME = rs.getString("TABLE_NAME");
			field.TABLE_SCHEM = rs.getString("TABLE_SCHEM");
			field.TYPE_NAME = rs.getString("TYPE_NAME");
			// 字段说明优先取配置SQL查出的注释，没有时用字段名
			String str = field.TABLE_NAME + "$" + field.COLUMN_NAME;
			if (map.containsKey(str)) {
				str = map.get(str);
				if (str == null || str.equals("")) {
					str = field.COLUMN_NAME;
				}
			} else {
				str = field.COLUMN_NAME;
			}
			field.REMARKS = str;
			list.add(field);
		}
		rs.close();
		if (list.size() == 0) {
			DebugService.getInstance().info("无法获得表：" + table + "的字段信息。");
			return null;
		}
		Field[] fields = new Field[list.size()];
		list.toArray(fields);
		return fields;
	}

	/**
	 * 根据视图名称，返回视图中的字段信息。
	 * 
	 * @param view
	 *            String 视图名称
	 * @return Field[]
	 * @throws Exception
	 */
	public Field[] getFieldsByView(String view) throws Exception {
		ResultSet rs = null;
		if (dbc.getDSN().getType().equalsIgnoreCase("oracle")) {
			rs = dbMeta.getColumns(null, dbc.getDSN().getUser().toUpperCase(), view, "%");

		} else {
			rs = dbMeta.getColumns(null, null, view, "%");
		}
		ArrayList list = new ArrayList();
		while (rs.next()) {
			Field field = new Field();
			field.COLUMN_NAME = rs.getString("COLUMN_NAME");
			field.COLUMN_SIZE = rs.getInt("COLUMN_SIZE");
			field.DATA_TYPE = rs.getInt("DATA_TYPE");
			field.DECIMAL_DIGITS = rs.getInt("DECIMAL_DIGITS");
			field.IS_NULLABLE = rs.getString("IS_NULLABLE");
			field.ORDINAL_POSITION = rs.getInt("ORDINAL_POSITION");
			field.REMARKS = rs.getString("REMARKS");
			field.TABLE_CAT = rs.getString("TABLE_CAT");
			field.TABLE_NAME = rs.getString("TABLE_NAME");
			field.TABLE_SCHEM = rs.getString("TABLE_SCHEM");
			field.TYPE_NAME = rs.getString("TYPE_NAME");
			// Unlike the table lookup, views keep the driver's own REMARKS and fall back to the
			// column name only when those are empty.
			if (field.REMARKS == null || field.REMARKS.equals("")) {
				field.REMARKS = field.COLUMN_NAME;
			}
			list.add(field);
		}
		rs.close();
		if (list.size() == 0) {
			DebugService.getInstance().info("无法获得视图：" + view + "的字段信息。");
			return null;
		}
		Field[] fields = new Field[list.size()];
		list.toArray(fields);
		return fields;
	}

	/**
	 * 根据传入的自定义SQL语句来获取相应的字段数组信息
	 * 
	 * @param SQL
	 *            String
	 * @return Field[]
	 * @throws Exception
	 */
	public Field[] getFieldsBySQL(String SQL) throws Exception {
		String sql = SQL;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// 加入恒假条件，只取结果集的元数据而不取数据
		int nIndex = SQL.toLowerCase().indexOf(" where ");
		if (nIndex == -1) {
			nIndex = SQL.toLowerCase().indexOf(" order ");
			if (nIndex == -1) {
				// With neither clause present, the condition is appended: "select a from t"
				// becomes "select a from t where 1=2".
				sql = SQL + " where 1=2";
			} else {
				// Everything from " order " onward is dropped, so "select a from t order by a"
				// becomes "select a from t where 1=2".
				sql = SQL.substring(0, nIndex) + " where 1=2";
			}
		} else {
			// The offset 7 is the length of " where ", so "select a from t where x=1" becomes
			// "select a from t where 1=2 and x=1".
			sql = SQL.substring(0, nIndex + 7) + "1=2 and " + SQL.substring(nIndex + 7);
		}
		ps = dbc.getConnection().prepareStatement(sql);
		rs = ps.executeQuery();
		ResultSetMetaData rsmd = rs.getMetaData();
		ArrayList list = new ArrayList();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			Field field = new Field();
			field.COLUMN_NAME = rsmd.getColumnName(i);
			field.COLUMN_SIZE = rsmd.getColumnDisplaySize(i);
			field.DATA_TYPE = rsmd.getColumnType(i);
			field.DECIMAL_DIGITS = rsmd.getScale(i);
			// isNullable returns 0 (columnNoNulls) only for columns known to be non-null, so both
			// nullable and unknown columns map to YES.
			field.IS_NULLABLE = rsmd.isNullable(i) == 0 ? "NO" : "YES";
			field.ORDINAL_POSITION = i;
			// REMARKS takes the column label, which carries the select-list alias when one is
			// given.
			field.REMARKS = rsmd.getColumnLabel(i);
			field.TABLE_CAT = rsmd.getCatalogName(i);
			field.TABLE_NAME = rsmd.getTableName(i);
			field.TABLE_SCHEM = rsmd.getSchemaName(i);
			field.TYPE_NAME = rsmd.getColumnTypeName(i);
			list.add(field);
		}
		rs.close();
		ps.close();

		if (list.size() == 0) {
			DebugService.getInstance().info("无法获得表：" + sql + "的字段信息。");
			return null;
		}
		Field[] fields = new Field[list.size()];
		list.toArray(fields);
		return fields;
	}
}
