package com.brivovia.framework.db;

/**
 * 数据表字段描述，各属性与DatabaseMetaData.getColumns的列同名
 */
public class Field {
	public String COLUMN_NAME;// 字段名
	public int COLUMN_SIZE;// 字段长度
	public int DATA_TYPE;// java.sql.Types类型
	public int DECIMAL_DIGITS;// 小数位数
	public String IS_NULLABLE;// 是否可空:YES/NO
	public int ORDINAL_POSITION;// 字段序号,从1开始
	public String REMARKS;// 字段说明
	public String TABLE_CAT;// 表目录
	public String TABLE_NAME;// 表名
	public String TABLE_SCHEM;// 表模式
	public String TYPE_NAME;// 数据库类型名

	public Field() {
	}
}
