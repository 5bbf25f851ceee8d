/*
 * Gives the application one JDBC connection, taken from a DbConnection, for reading and writing
 * rows as maps of strings. Reads prepare a statement, bind every parameter as a string, and pass
 * the result set to getRecordSet or getResultSet, which keep a window of rows and build each one
 * through getRowContent and getFieldValue. Inserts and updates look up the TableModel for the
 * connection's data source, apply column rules in runRule and build SQL from the columns present
 * in the map. They then fill BLOB and CLOB columns in a second SELECT ... FOR UPDATE pass. Commit
 * and rollback are left to the caller, and serial numbers come from getNextKey.
 */
package com.brivovia.framework.db;

import com.brivovia.commons.DateTime;
import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.PagingModel;
import com.brivovia.framework.model.db.ColumnModel;
import com.brivovia.framework.model.db.ConditionModel;
import com.brivovia.framework.model.db.DsnModel;
import com.brivovia.framework.model.db.TableModel;
import com.brivovia.framework.util.PageControl;
import com.brivovia.framework.util.PojoMap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * 该类是数据库访问类，是应用系统操作数据库的入口。
 */
public class DatabaseAccess {
	/**
	 * Owner of the connection and its transaction; commit, rollback, close and the data source
	 * name used for table-model lookups all go through it.
	 */
	private DbConnection dbc=null;
	/**
	 * Taken once when the object is built; every statement in this class is prepared on it.
	 */
	private Connection con=null;
	/**
	 * Uses the data source registered under "system" in AppData and throws when none is
	 * registered.
	 */
	public DatabaseAccess() throws Exception{
		DsnModel dsn=AppData.getInstance().getDsn("system");
		if(dsn==null){
			throw new Exception("系统数据源没有设置。");
		}
		dbc=new DbConnection(dsn.getName());
		con=dbc.getConnection();
	}
	public DatabaseAccess(String dsname) throws Exception{
		dbc=new DbConnection(dsname);
		con=dbc.getConnection();
	}
	/**
	 * Shares a DbConnection the caller already holds, so several accessors can work in one
	 * transaction; close on any of them closes that shared connection.
	 */
	public DatabaseAccess(DbConnection dbc){
		this.dbc=dbc;
		con=dbc.getConnection();
	}
	public void commit() throws Exception{
		dbc.commit();
	}
	public void rollback() throws Exception{
		dbc.rollback();
	}
	/**
	 * dbc is set to null after closing, so any later call that reaches dbc, such as commit or
	 * insert, throws a NullPointerException.
	 */
	public void close() throws Exception{
		DebugService.getInstance().info("close connection:"+dbc.toString());
		dbc.close();
		dbc=null;
	}
	/**
	 * The literal -1 selects the int overload, which becomes a window from 0 to -1; getResultSet
	 * treats a negative upper bound as no limit, so every row is returned.
	 */
	public ArrayList<HashMap<String,String>> query(String SQL) throws Exception{
		return prepareQuery(SQL, null,-1);
	}
	
	/**
	 * Returns null instead of throwing when tablename is empty; tablename may also be a whole
	 * select containing " from ", and getClause then adds the conditions to it.
	 */
	public ArrayList<HashMap<String,String>> query(String tablename,ConditionModel[] cond,PagingModel page,String fields) throws Exception{
		if(tablename==null||tablename.equals("")){
			DebugService.getInstance().error("query参数错误，tablename无允许为空。");
			return null;
		}
		
		ArrayList<String> lstValue=new ArrayList<String>();
		// getClause adds to lstValue in the same order it writes ? placeholders, which is what
		// lets the loop below bind by position i+1.
		String SQL=getClause(tablename,cond,lstValue);
		PreparedStatement ps=null;
		ResultSet rs=null;
		DebugService.getInstance().info("SQL:"+SQL);
		// A scroll-insensitive cursor is needed because getRecordSet calls rs.last() and
		// rs.getRow() to find the total row count.
		ps=con.prepareStatement(SQL,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
		if(lstValue.size()>0){
			for(int i=0;i<lstValue.size();i++){
				ps.setString(i+1, lstValue.get(i));
			}
		}
		rs=ps.executeQuery();
		ArrayList<HashMap<String,String>> list= getRecordSet(rs,page,fields);
		rs.close();
		ps.close();
		return list;		
	}
	/**
	 * page may be null, in which case every row is kept; no field aliasing is applied on this
	 * path.
	 */
	public ArrayList<HashMap<String,String>> prepareQuery(String SQL,String[] params,PagingModel page) throws Exception{
		PreparedStatement ps=null;
		ResultSet rs=null;
		DebugService.getInstance().info("SQL:"+SQL);
		ps=con.prepareStatement(SQL,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
		if(params!=null){
			for(int i=0;i<params.length;i++){
				ps.setString(i+1, params[i]);
			}
		}
		rs=ps.executeQuery();
		ArrayList<HashMap<String,String>> list=getRecordSet(rs,page,null);
		rs.close();
		ps.close();
		return list;
	}
	/**
	 * Row numbers count from 1 and use the page's from and to as they stand after DbUtil.calcPage.
	 * Example: from 11, to 20 skips rows 1 to 10, keeps 11 to 20, and stops on row 21.
	 */
	private ArrayList<HashMap<String,String>> getRecordSet(ResultSet rs,PagingModel page,String fields) throws Exception{
		DbUtil.calcPage(page);
		ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
		ResultSetMetaData rsmd=rs.getMetaData();
		HashMap<String,String> mapConvert=getConvert(fields,rsmd);
		int nIndex=0;
		while (rs.next()) {
			nIndex++;
			if(page!=null&&nIndex<page.getFrom()){
				continue;
			}
			if(page!=null&&nIndex>page.getTo()){//为加快查询速度，当到达末尾时便返回
				// Jumping to the final row makes rs.getRow() below report the total number of rows
				// without reading them one by one.
				rs.last();
				break;
			}
			HashMap<String,String> map=getRowContent(rs,rsmd,mapConvert);
			list.add(map);
		}
		if(page!=null){
			// After a break, getRow() is the total, for example 57 rows with to=20 gives 57. After
			// a full loop the cursor is past the end and getRow() returns 0, so nIndex, for
			// example 15, is used as the total.
			if(nIndex<rs.getRow()){
				PageControl.reCalcPage(page, rs.getRow(), list.size());
			}else{
				PageControl.reCalcPage(page, nIndex, list.size());
			}
			
		}
		return list;
	}
	/**
	 * fields is a comma list of "COLUMN" or "COLUMN:alias", matched to result column names
	 * ignoring case; parts are not trimmed. Example "NAME:userName,AGE" gives NAME to userName and
	 * AGE to AGE, and "NAME:" falls back to NAME. Returns null for null or empty input, meaning no
	 * renaming.
	 */
	private HashMap<String,String> getConvert(String fields,ResultSetMetaData rsmd) throws Exception{
		if(fields==null||fields.equals("")){
			return null;
		}
		String[] parts=fields.split(",");
		HashMap<String,String> map=new HashMap<String,String>();
		for(int i=1;i<=rsmd.getColumnCount();i++){
			String sKey=rsmd.getColumnName(i);
			for(int j=0;j<parts.length;j++){
				// The prefix test needs the colon right after the name, so part "ID:x" matches
				// column ID but "IDX:y" does not.
				if(parts[j].toUpperCase().indexOf(sKey.toUpperCase()+":")==0||parts[j].equalsIgnoreCase(sKey)){
					if(sKey.equalsIgnoreCase(parts[j])){
						map.put(sKey, sKey);
					}else{
						String alias=parts[j].substring(parts[j].indexOf(":")+1);
						if(alias==null||alias.equals("")){
							alias=sKey;
						}
						map.put(sKey, alias);
					}					
				}
			}
		}
		return map;			
	}
	/**
	 * Each condition takes one of three forms: a raw isql fragment, a sort (DESC or ASC) that goes
	 * to order by, or "field option ?". Upper-case "LIKE" binds %value% and lower-case "like"
	 * binds value%. Example: NAME LIKE "ab" adds "NAME LIKE ?" and binds "%ab%".
	 */
	private String getClause(String tablename,ConditionModel[] cond,ArrayList<String> lstValue){
		String SQL;
		// The search for " from " ignores case; text without it is treated as a plain table name.
		if(tablename.toLowerCase().indexOf(" from ")==-1){
			SQL="select * from "+tablename;
		}else{
			SQL=tablename;
		}
		if(cond==null){
			return SQL;
		}
		String orderBy="";
		String sWhere="";

		for(int i=0;i<cond.length;i++){
			DebugService.getInstance().info(cond[i].getField()+"->"+cond[i].getValue());
			if(cond[i].getIsql()!=null&&!cond[i].getIsql().equals("")){
				if(!sWhere.equals("")){
					sWhere+=" and ";
				}
				sWhere+=cond[i].getIsql();
				// The isql fragment carries its own placeholder, so a value is bound for it unless
				// its option is a sort or a null test.
				if(!cond[i].getOption().equals("DESC")&&!cond[i].getOption().equals("ASC")&&!cond[i].getOption().equals("IS NULL")&&!cond[i].getOption().equals("IS NOT NULL")){
					if(cond[i].getOption().equals("LIKE")){
						lstValue.add("%"+cond[i].getValue()+"%");

					}else if(cond[i].getOption().equals("like")){
						lstValue.add(cond[i].getValue()+"%");
					}else{
						lstValue.add(cond[i].getValue());
					}
				}
			}else if(cond[i].getOption().equals("DESC")||cond[i].getOption().equals("ASC")){
				if(!orderBy.equals("")){
					orderBy+=",";
				}
				if(cond[i].getAlias()!=null&&!cond[i].getAlias().equals("")){
					orderBy+=cond[i].getAlias()+" "+cond[i].getOption();
				}else{
					orderBy+=cond[i].getField()+" "+cond[i].getOption();
				}
			}else{
				//需要参数值的条件，空值按空字符串处理
				if(!cond[i].getOption().equals("IS NULL")&&!cond[i].getOption().equals("IS NOT NULL")&&cond[i].getValue()==null){
					// This changes the caller's ConditionModel, so it holds "" after the call.
					cond[i].setValue("");
				}
				if(!sWhere.equals("")){
					sWhere+=" and ";
				}
				if(cond[i].getAlias()!=null&&!cond[i].getAlias().equals("")){
					sWhere+=cond[i].getAlias();
				}else{
					sWhere+=cond[i].getField();
				}
				// IS NULL and IS NOT NULL add no parameter. Example: STATUS with "=" and a null
				// value becomes STATUS is null, with nothing bound.
				if(!cond[i].getOption().equals("IS NULL")&&!cond[i].getOption().equals("IS NOT NULL")){
					//如果cond的值为空，Oracle中"="应该转换为"is null"
					if(cond[i].getValue().equals("")&&cond[i].getOption().equals("=")){
						sWhere+=" is null ";	
					}else{
						sWhere+=" "+cond[i].getOption()+" ?";
						if(cond[i].getOption().equals("LIKE")){
							lstValue.add("%"+cond[i].getValue()+"%");
						}else if(cond[i].getOption().equals("like")){
							lstValue.add(cond[i].getValue()+"%");
						}else{
							lstValue.add(cond[i].getValue());
						}						
					}
				}else{
					sWhere+=" "+cond[i].getOption();
				}

			}

		}


		// If the base SQL already has " where ", in any case, the conditions are joined with " and
		// ". Example: "select * from T where A=1" becomes "... where A=1 and B = ?".
		if(!sWhere.equals("")){
			if(SQL.toLowerCase().indexOf(" where ")!=-1){
				SQL+=" and "+sWhere;
			}else{
				SQL+=" where "+sWhere;
			}

		}

		if(!orderBy.equals("")){
			SQL+=" order by "+orderBy;
		}			
		return SQL;
	}

	/**
	 * fromRow and toRow are 1-based and inclusive, and a negative value turns either bound off.
	 * The statement is forward-only, so rows before fromRow are read and dropped.
	 */
	public ArrayList<HashMap<String,String>> prepareQuery(String SQL,String[] params,int fromRow,int toRow) throws Exception{
		PreparedStatement ps=null;
		ResultSet rs=null;
		ps=con.prepareStatement(SQL);
		DebugService.getInstance().info("SQL:"+SQL);
		if(params!=null){
			for(int i=0;i<params.length;i++){
				ps.setString(i+1, params[i]);
			}
		}		
		rs=ps.executeQuery();
		ArrayList<HashMap<String,String>> list=getResultSet(rs,fromRow,toRow);
		rs.close();	
		ps.close();
		return list;		
	}
	public ArrayList<HashMap<String,String>> prepareQuery(String SQL,String[] params) throws Exception{
		// -1 means no row limit.
		return this.prepareQuery(SQL, params, -1);
	}	

	/**
	 * Returns at most the first nRecordNum rows; a negative count returns all of them.
	 */
	public ArrayList<HashMap<String,String>> prepareQuery(String SQL,String[] params,int nRecordNum) throws Exception{
		return prepareQuery(SQL,params,0,nRecordNum);
	}	
	/**
	 * Stops at the first row past toRow without counting the rest, and keeps no paging totals or
	 * aliases.
	 */
	private ArrayList<HashMap<String,String>> getResultSet(ResultSet rs,int fromRow,int toRow) throws Exception{
		ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
		ResultSetMetaData rsmd=rs.getMetaData();
		int nIndex=0;
		while (rs.next()) {
			nIndex++;
			if(fromRow>=0&&nIndex<fromRow){
				continue;
			}
			if(toRow>=0&&nIndex>toRow){
				break;
			}
			HashMap<String,String> map=getRowContent(rs,rsmd,null);
			list.add(map);
		}
		return list;
	}
	/**
	 * Keys are the column names as the metadata reports them, replaced by the alias from
	 * mapConvert when one is given.
	 */
	private HashMap<String,String> getRowContent(ResultSet rs,ResultSetMetaData rsmd,HashMap<String,String> mapConvert) throws Exception{
		HashMap<String,String> map=new HashMap<String,String>();
		for(int i=1;i<=rsmd.getColumnCount();i++){
			String sKey=rsmd.getColumnName(i);
			String value=getFieldValue(rs,rsmd,i);
			if(mapConvert!=null){
				sKey=mapConvert.get(sKey);
			}
			map.put(sKey,value);
		}
		return map;
	}
	/**
	 * Picks the read method from the database's column type name and reads the value by column
	 * name.
	 */
	private String getFieldValue(ResultSet rs,ResultSetMetaData rsmd,int nCol) throws Exception{
		String name="";
		String type="";
		byte[] buffer=null;
		type=rsmd.getColumnTypeName(nCol);
		name=rsmd.getColumnName(nCol);
		// A CLOB is read 1024 characters at a time; a null CLOB yields "".
		if(type.equalsIgnoreCase("CLOB")){
			StringBuffer sLOB = new StringBuffer();
			Clob clob=rs.getClob(name);
			if(clob!=null){
				Reader clobStream=clob.getCharacterStream();
				BufferedReader br=new BufferedReader(clobStream);
				char[] line=new char[1024];
				int n;
				while ((n=br.read(line)) != -1) {					
					sLOB = sLOB.append(line, 0, n);
				}	
				br.close();
			}			
			return sLOB.toString();
		}else if(type.equalsIgnoreCase("BLOB")){
			StringBuffer sLOB = new StringBuffer();
			Blob blob=rs.getBlob(name);
			// A null or zero-length BLOB yields "".
			if(blob==null||blob.length()==0){
				//要区分二进制字段和文本字段
			}else{
				InputStream blobStream=blob.getBinaryStream();
				// The whole BLOB is read into a single array sized by its length, and new String
				// decodes it with the platform default charset.
				buffer = new byte[(int)blob.length()];
				new DataInputStream(blobStream).readFully(buffer);
				sLOB.append(new String(buffer));				
				blobStream.close();
			}	
			return sLOB.toString();
		}else if(type.equalsIgnoreCase("TEXT")){
			StringBuffer sLOB = new StringBuffer();
			Reader reader=rs.getCharacterStream(name);
			if(reader==null){
				return "";
			}
			char[] charbuf=new char[1024];
			int i=reader.read(charbuf);
			while (i > 0) {
				sLOB.append(charbuf, 0, i);
				i = reader.read(charbuf);
			}		
			reader.close();
			return sLOB.toString();
		}else if(type.equalsIgnoreCase("NUMBER")){
			/**
			 * 解决Oracle中number类型原型设置的过大，因为该类型转成字符处理时不作处理，会出现很多0.
			 */
			String number=rs.getString(name);
			// A value such as ".5" becomes "0.5".
			if(number!=null&&number.charAt(0)=='.'){
				number="0"+number;
			}			
			//把后面无意义的0去掉
			if(number!=null&&!number.equals("")){
				// Cuts at the first "000" after the dot only when every character from there is a
				// zero. Example: "12.50000" becomes "12.5" and "3.000" becomes "3.". "1.50" and
				// "1.0001" stay as they are.
				int dot=number.indexOf(".");
				if(dot!=-1){
					int zeros=number.indexOf("000", dot+1);
					if(zeros!=-1&&number.substring(zeros).matches("0+")){
						number=number.substring(0, zeros);
					}
				}
				
			}
			return number;			
		}else {
			
			// May return null for an SQL NULL.
			return rs.getString(name);
		}	
	}
	/**
	 * The update takes a row lock on the eap_lock row for this table, and it lasts until the
	 * caller commits or rolls back, so concurrent inserts into the same table wait here. If there
	 * is no row, nothing changes and no lock is taken.
	 */
	private void lockTable(String tablename) throws Exception{
		String SQL="update eap_lock set maxnum=maxnum+1 where tableid=?";
		PreparedStatement ps= con.prepareStatement(SQL);
		ps.setString(1, tablename);
		ps.executeUpdate();	
		ps.close();
	}
	/**
	 * Applies each column rule whose event equals phase or "ALL" to data. LINK and EQUAL copy the
	 * linked column's value, MORE and LESS compare numbers and throw on failure, and TIMESTAMP and
	 * DATESTAMP write the current time or date.
	 */
	private void runRule(TableModel table,Object data,String phase) throws Exception{
		for(int i=0;i<table.getColumns().length;i++){
			ColumnModel col=table.getColumns()[i];
			if(col.getRule()==null||col.getRule().equals("")){//说明没有设置约束
				continue;
			}
			if(col.getEvent()==null||(!col.getEvent().equals(phase)&&!col.getEvent().equals("ALL"))){
				continue;
			}

            // link is null when the column has no link, and it is read only to build the error
            // messages.
            ColumnModel link=getColumn(table,col.getLink());         
			String linkValue=PojoMap.getBeanProp(data, col.getLink());
			String value=PojoMap.getBeanProp(data, col.getCode());

			if(col.getRule().equals("LINK")){
				if(col.getLink()!=null&&!col.getLink().equals("")){
					PojoMap.setFieldValue(data, col.getCode(), linkValue);
				}		
			}else{
				// Example: an INT column with value "5" and a link value of "8" fails, because
				// 5<8. NUMBER, INT, SHORT and LONG go through Integer.parseInt, so their values
				// must be whole numbers within int range.
				if(col.getRule().equals("MORE")){
					if(linkValue==null||linkValue.equals("")||linkValue.equals("0")){//如果被校验项为空则不进行校验。
						continue;
					}
					if(value==null||value.equals("")){
						value="0";
					}
					if(col.getTypeName().equals("NUMBER")||col.getTypeName().equals("INT")||col.getTypeName().equals("SHORT")||col.getTypeName().equals("LONG")){
						if(Integer.parseInt(value)<Integer.parseInt(linkValue)){
							throw new Exception(col.getName()+"必须大于："+link.getName());
						}
					}else if(col.getTypeName().equals("DOUBLE")||col.getTypeName().equals("FLOAT")||col.getTypeName().equals("NUMERIC")){
						if(Double.parseDouble(value)<Double.parseDouble(linkValue)){
							throw new Exception(col.getName()+"必须大于："+link.getName());
						}
					}
				}
				// Mirror of MORE: the check fails when the value is greater than the linked value.
				if(col.getRule().equals("LESS")){
					if(linkValue==null||linkValue.equals("")||linkValue.equals("0")){//如果被校验项为空则不进行校验。
						continue;
					}
					if(value==null||value.equals("")){
						value="0";
					}
					if(col.getTypeName().equals("NUMBER")||col.getTypeName().equals("INT")||col.getTypeName().equals("SHORT")||col.getTypeName().equals("LONG")){
						if(Integer.parseInt(value)>Integer.parseInt(linkValue)){
							throw new Exception(col.getName()+"必须小于："+link.getName());
						}
					}else if(col.getTypeName().equals("DOUBLE")||col.getTypeName().equals("FLOAT")||col.getTypeName().equals("NUMERIC")){
						if(Double.parseDouble(value)>Double.parseDouble(linkValue)){
							throw new Exception(col.getName()+"必须小于："+link.getName());
						}
					}
				}
				// Unlike LINK, this copies without checking that a link is set.
				if(col.getRule().equals("EQUAL")){		
					
					PojoMap.setFieldValue(data, col.getCode(), linkValue);
				}
				
				if(col.getRule().equals("TIMESTAMP")){		
					PojoMap.setFieldValue(data, col.getCode(), DateTime.getNow());
				}	
				
				if(col.getRule().equals("DATESTAMP")){		
					PojoMap.setFieldValue(data, col.getCode(), DateTime.getToday());
				}	
			}
		}
	}
	/**
	 * Matches the column code exactly, with case, and returns null when col is empty or not found.
	 */
	private ColumnModel getColumn(TableModel table,String col){
		if(col==null||col.equals("")){
			return null;
		}
		for(int i=0;i<table.getColumns().length;i++){
			if(table.getColumns()[i].getCode().equals(col)){
				return table.getColumns()[i];
			}
		}
		return null;
	}
	/**
	 * Runs in a fixed order: lock the table, load its model, check for a duplicate key, choose the
	 * serial field, assign the serial, run the CREATE rules, insert the non-LOB columns, and
	 * finally write the LOBs. Returns the new serial, or null when the rule is NONE.
	 */
	public String insert(Object obj,String tablename) throws Exception{
		HashMap<String,String> map=PojoMap.getMapByPOJO(obj);
		lockTable(tablename);//对这个表生成流水号的记录进行锁定。
		String serialNo=null;
		TableModel table=AppData.getInstance().getTableProp(dbc.getDSN().getName(), tablename);
		if(table==null){
			DebugService.getInstance().error("表:"+tablename+"在数据模型中不存在！无法新增记录！");
			throw new Exception("表:"+tablename+"不存在！无法新增记录！");
		}
		if(table.getColumns()==null){
			DebugService.getInstance().info("数据写入表："+tablename+"失败，由于表不存在！");
			throw new Exception("数据写入表："+tablename+"失败，由于表不存在！");			
		}		
		// The key name is placed in the SQL before the same array slot is overwritten with its
		// value. Example: keys {ID,CODE} give "... where ID=? and CODE=? " and the array is then
		// bound as values.
		String[] keys=DbUtil.getPrimaryKeys(table);			
		if(keys!=null){
			//判断在写入前，记录是否已经存在。
			String SQL="select "+keys[0]+" from "+tablename+" where ";
			for(int i=0;i<keys.length;i++){
				if(i>0){
					SQL+="and ";
				}
				SQL+=keys[i]+"=? ";
				keys[i]=DbUtil.getFieldValue(map,keys[i]);
			}
			ArrayList<HashMap<String,String>> list=prepareQuery(SQL, keys);
			if(list.size()>0){
				throw new Exception("主键冲突，记录已经存在，请检查后继续！");
			}
		}
		// Without a valid serial field, the first column is used and written into the table model.
		if(!this.existSNOField(table)){
			DebugService.getInstance().info("表"+tablename+"没有设置记录流水号，使用默认字段："+table.getColumns()[0].getCode());
			table.setSerialNo(table.getColumns()[0].getCode());
		}
		if(table.getSnRule()==null||table.getSnRule().equals("")){
			table.setSnRule("AUTO");
		}
		// For every rule except NONE, the caller's serial value is cleared and replaced; it is
		// stored under the lower-case field name.
		if(!table.getSnRule().equals("NONE")){
			DbUtil.clearKey(map, table.getSerialNo());
			serialNo=getNextKey(table);
			map.put(table.getSerialNo().toLowerCase(), serialNo);
		}
		runRule(table,map,"CREATE");
		String SQL=getInsertSQL(table,map);	
		DebugService.getInstance().info("SQL:"+SQL);
		PreparedStatement ps= con.prepareStatement(SQL);
		int paramIndex=1;	
		// Must skip and order columns exactly as getInsertSQL does, because LOB columns got
		// empty_blob() or empty_clob() there and have no ? to bind.
		for(int i=0;i<table.getColumns().length;i++){
			if(!existColumn(table.getColumns()[i].getCode(),map)){
				continue;
			}

			switch(table.getColumns()[i].getDataType()){
			case Types.BLOB:
			case Types.CLOB:
				//lob字段由updateLobValue写入
				break;
			default:
				ps.setString(paramIndex, DbUtil.getFieldValue(map, table.getColumns()[i].getCode()));
				paramIndex++;
			}

		}
		ps.executeUpdate();	
		ps.close();
		// Runs after the insert because the row has to exist before its LOB locators can be
		// selected for update.
		updateLobValue(map, table);
		// The rule was defaulted above, so only AUTO reaches here; the map, holding the new serial
		// and the rule outputs, is copied back into a POJO, and a HashMap argument is skipped.
		if((table.getSnRule()==null||table.getSnRule().equals("")||table.getSnRule().equals("AUTO"))){
			if(!(obj instanceof HashMap)){
				PojoMap.putObjectValue(obj, map);
			}
		}
		return serialNo;
	}
	/**
	 * True only when the serial field names one of the table's columns, ignoring case.
	 */
	private boolean existSNOField(TableModel table){
		if(table.getSerialNo()==null||table.getSerialNo().equals("")){
			return false;
		}
		for(int i=0;i<table.getColumns().length;i++){
			if(table.getSerialNo().equalsIgnoreCase(table.getColumns()[i].getCode())){
				return true;
			}
		}
		return false;
	}
	//对于Clob这类内容字段，必须先insert数据后写入文本
	//在Oracle中对于lob这类字段需要更新
	private void updateLobValue(HashMap<String,String> map,TableModel table) throws Exception{
		PreparedStatement ps;
		ResultSet rs;
		boolean bExistLob=false;
		for(int i=0;i<table.getColumns().length;i++){	
			if(!existColumn(table.getColumns()[i].getCode(),map)){
				continue;
			}			
			if(table.getColumns()[i].getDataType()==Types.BLOB||table.getColumns()[i].getDataType()==Types.CLOB){
				bExistLob=true;
				break;
			}
		}
		if(!bExistLob){
			return;
		}
		int lobCount=0;
		String SQL="select ";
		for(int i=0;i<table.getColumns().length;i++){	
			if(!existColumn(table.getColumns()[i].getCode(),map)){
				continue;
			}			
			if(table.getColumns()[i].getDataType()==Types.BLOB||table.getColumns()[i].getDataType()==Types.CLOB){
				if(lobCount>0){
					SQL+=",";
				}
				SQL+=table.getColumns()[i].getCode();
				lobCount++;
			}
		}
		// FOR UPDATE locks the row so the returned LOB locators can be written.
		SQL+=" from "+table.getCode()+" where "+table.getSerialNo()+"=? for update";
		DebugService.getInstance().info("SQL:"+SQL);
		ps=con.prepareStatement(SQL);
		ps.setString(1, DbUtil.getFieldValue(map, table.getSerialNo()));
		rs=ps.executeQuery();
		if(rs.next()){
			for(int i=0;i<table.getColumns().length;i++){	
				if(!existColumn(table.getColumns()[i].getCode(),map)){
					continue;
				}				
				if(table.getColumns()[i].getDataType()==Types.BLOB){
					String text=DbUtil.getFieldValue(map,table.getColumns()[i].getCode());
					if(text==null){//当不存在BLOB字段值时，不更新此字段
						continue;
					}
					// The cast requires the driver to return oracle.sql.BLOB.
					BLOB blob=(BLOB)rs.getBlob(table.getColumns()[i].getCode());
					if(blob==null){
						continue;
					}
					// Truncating first keeps shorter new content from leaving the tail of an
					// older, longer value on update.
					blob.truncate(0);
			        OutputStream out=blob.getBinaryOutputStream();
					out.write(text.getBytes());
					out.close();
				}	
				if(table.getColumns()[i].getDataType()==Types.CLOB){
					String text=DbUtil.getFieldValue(map,table.getColumns()[i].getCode());
					if(text==null){//当不存在CLOB字段值时，不更新此字段
						continue;
					}				
					CLOB clob=(CLOB)rs.getClob(table.getColumns()[i].getCode());
					if(clob!=null){
						clob.truncate(0);
						BufferedWriter w=new BufferedWriter(clob.getCharacterOutputStream());	
						w.write(text);
						w.close();
					}
				}	
			}
		}
		rs.close();
		ps.close();
	}
	/**
	 * Lists the columns and their values in the same column order. LOBs get empty_blob() or
	 * empty_clob() so a locator exists for updateLobValue. Example: ID, NAME and NOTE(CLOB) give
	 * "insert into T (ID,NAME,NOTE) values (?,?,empty_clob())".
	 */
	private String getInsertSQL(TableModel table,HashMap map){
		String SQL="insert into "+table.getCode()+" (";
		String param="";
		for(int i=0;i<table.getColumns().length;i++){
			if(existColumn(table.getColumns()[i].getCode(),map)){
				if(!param.equals("")){
					param+=",";
				}
				param+=table.getColumns()[i].getCode();
			}	
		}
		SQL+=param+") values (";
		param="";
		for(int i=0;i<table.getColumns().length;i++){
			if(existColumn(table.getColumns()[i].getCode(),map)){
				if(!param.equals("")){
					param+=",";
				}
				switch(table.getColumns()[i].getDataType()){
				case Types.BLOB:
					param+="empty_blob()";
					break;
				case Types.CLOB:
					param+="empty_clob()";
					break;
				default:
					param+="?";
				}				
			}
		}
		SQL+=param+")";	
		return SQL;
	}
	/**
	 * Leaves out the serial column and LOBs and returns null when nothing is left to set. Example:
	 * "update T set NAME=?,AGE=? where ID=?".
	 */
	private String getUpdateSQL(TableModel table,HashMap<String,String> map){
		String SQL="update "+table.getCode()+" set ";
		int n=0;
		for(int i=0;i<table.getColumns().length;i++){
			if(!existColumn(table.getColumns()[i].getCode(),map)){
				continue;
			}	
			if(table.getColumns()[i].getCode().equalsIgnoreCase(table.getSerialNo())||table.getColumns()[i].getDataType()==Types.CLOB||table.getColumns()[i].getDataType()==Types.BLOB){
				continue;
			}
			if(!DbUtil.existField(map, table.getColumns()[i].getCode())){
				continue;
			}
			if(n>0){
				SQL+=",";
			}
			SQL+=table.getColumns()[i].getCode()+"=?";
			n++;
		}		
		if(n==0){
			return null;
		}
		SQL+=" where "+table.getSerialNo()+"=?";	
		return SQL;
	}

	/**
	 * A linear scan that ignores case; a null map returns false.
	 */
	private boolean existColumn(String code,HashMap<String,String> map){
		if(map==null){
			return false;
		}
		Iterator<String> it= map.keySet().iterator();
		while(it.hasNext()){
			String key=it.next();
			if(key.equalsIgnoreCase(code)){
				return true;
			}
		}
		return false;
	}
	public String getNextKey(TableModel table) throws Exception{
		return getNextKey(table.getSnRule(),table.getCode(),table.getSerialNo());
	}
	/**
	 * AUTO, or no rule, returns max(field)+1, with an empty or "0" max giving "1", and a max of 41
	 * giving "42". SEQ keeps a counter row in eap_sequence per data source, table and field. Any
	 * other rule is logged and returns "0".
	 */
	public String getNextKey(String type,String table,String field) throws Exception{
		if(type==null||type.equals("")||type.equals("AUTO")){
			ArrayList<HashMap<String,String>> list=query("select max("+field+") as NEXTKEY from "+table);
			if(list.size()==0){
				return "1";
			}else{
				HashMap<String,String> map=list.get(0);
				String nextKey=map.get("NEXTKEY");
				if(nextKey==null||nextKey.equals("")||nextKey.equals("0")){
					nextKey="1";
				}else{
					nextKey=Integer.toString(Integer.parseInt(nextKey)+1);
				}
				return nextKey;
			}
		}else{
			if(type.equals("SEQ")){
				ArrayList<HashMap<String,String>> list=prepareQuery("select * from eap_sequence where dsnname=? and tabname=? and fieldname=?",new String[]{dbc.getDSN().getName(),table,field});
				// The first use creates the counter row through insert, which takes its own key
				// from EAP_SEQUENCE's max PK.
				if(list.size()==0){//第一次使用该功能
					HashMap<String,String> map=new HashMap<String,String>();
					map.put("pk",getNextKey("AUTO","EAP_SEQUENCE","PK"));
					map.put("dsnname",dbc.getDSN().getName());
					map.put("tabname", table);
					map.put("fieldname",field);
					map.put("ptrvalue", "1");
					insert(map,"EAP_SEQUENCE");
					return "1";
				}else{
					HashMap<String,String> map=list.get(0);
					String ptrValue=map.get("PTRVALUE");
					// Read, increment, write, for example "7" becomes "8"; the new value is
					// returned and is made final by the caller's commit.
					ptrValue=Integer.toString(Integer.parseInt(ptrValue)+1);
					prepareUpdate("update eap_sequence set ptrvalue=? where dsnname=? and tabname=? and fieldname=?",new String[]{ptrValue,dbc.getDSN().getName(),table,field});
					return ptrValue;
				}
			}
			DebugService.getInstance().error("表:"+table+",字段:"+field+"的流水号规则:"+type+"系统不支持!");
			return "0";
		}
	}

	/**
	 * SQL must have exactly one placeholder, and it is executed once for each value in selected.
	 */
	public void prepareDelete(String SQL,String[] selected) throws Exception{
		PreparedStatement ps= con.prepareStatement(SQL);
		DebugService.getInstance().info("SQL:"+SQL);

		for(int i=0;i<selected.length;i++){
			ps.clearParameters();	
			ps.setString(1, selected[i]);
			ps.executeUpdate();
		}
		ps.close();
	}	

	/**
	 * A HashMap argument is used directly, so the UPDATE rule outputs end up in the caller's map.
	 * The serial column's value picks the row.
	 */
	public void update(Object obj,String tablename) throws Exception{
		HashMap<String,String> map=null;
		if(obj instanceof HashMap){
			map=(HashMap<String,String>)obj;
		}else{
			map=PojoMap.getMapByPOJO(obj);
		}

		TableModel table=AppData.getInstance().getTableProp(dbc.getDSN().getName(), tablename);
		if(table==null){
			DebugService.getInstance().error("表:"+tablename+"不存在！无法修改记录！");
			throw new Exception("表:"+tablename+"不存在！无法修改记录！");
		}		
		if(table.getColumns()==null){
			DebugService.getInstance().info("修改表："+tablename+"数据失败，由于表不存在！");
			throw new Exception("修改表："+tablename+"数据失败，由于表不存在！");			
		}		
		if(!this.existSNOField(table)){
			DebugService.getInstance().info("表"+tablename+"没有设置记录流水号，使用默认字段："+table.getColumns()[0].getCode());
			table.setSerialNo(table.getColumns()[0].getCode());
		}		
		runRule(table,map,"UPDATE");
		String SQL=getUpdateSQL(table,map);
		if(SQL!=null){
			DebugService.getInstance().info("SQL:"+SQL);
			PreparedStatement ps= con.prepareStatement(SQL);			
			int paramIndex=1;
			// Must skip the serial and LOB columns just as getUpdateSQL does, so that the serial
			// value binds last, to the where placeholder.
			for(int i=0;i<table.getColumns().length;i++){
				if(table.getColumns()[i].getCode().equalsIgnoreCase(table.getSerialNo())||table.getColumns()[i].getDataType()==Types.CLOB||table.getColumns()[i].getDataType()==Types.BLOB){
					continue;
				}			
				if(!DbUtil.existField(map, table.getColumns()[i].getCode())){
					continue;
				}								
				ps.setString(paramIndex, DbUtil.getFieldValue(map, table.getColumns()[i].getCode()));
				paramIndex++;
			}
			ps.setString(paramIndex,DbUtil.getFieldValue(map, table.getSerialNo()));
			ps.executeUpdate();	
			ps.close();	
		}	
		// Runs even when there was nothing to update, so a map that holds only LOB values still
		// gets written.
		updateLobValue(map,table);	
	}

	/**
	 * Uses the model's serial field as it is, without the first-column fallback that insert and
	 * update apply.
	 */
	public void deleteRow(String pk,String tablename) throws Exception{
		TableModel table=AppData.getInstance().getTableProp(dbc.getDSN().getName(), tablename);
		if(table==null){
			DebugService.getInstance().error("表:"+tablename+"不存在！无法删除记录！");
			throw new Exception("表:"+tablename+"不存在！无法删除记录！");
		}
		String SQL="delete from "+tablename+" where "+table.getSerialNo()+"=?";
		DebugService.getInstance().info("SQL:"+SQL);
		PreparedStatement ps= con.prepareStatement(SQL);
		ps.setString(1, pk);
		ps.executeUpdate();	
		ps.close();	
	}
	/**
	 * One prepared statement is reused, executed once per key.
	 */
	public void deleteRows(String[] pk,String tablename) throws Exception{
		TableModel table=AppData.getInstance().getTableProp(dbc.getDSN().getName(), tablename);
		if(table==null){
			DebugService.getInstance().error("表:"+tablename+"不存在！无法删除记录！");
			throw new Exception("表:"+tablename+"不存在！无法删除记录！");
		}
		String SQL="delete from "+tablename+" where "+table.getSerialNo()+"=?";
		DebugService.getInstance().info("SQL:"+SQL);
		PreparedStatement ps= con.prepareStatement(SQL);		
		for(int i=0;i<pk.length;i++){
			ps.setString(1, pk[i]);
			ps.executeUpdate();	
			ps.clearParameters();
		}
		ps.close();	
	}	
	public  void prepareUpdate(String SQL,String[] params) throws Exception{		
		DebugService.getInstance().info("SQL:"+SQL);
		PreparedStatement ps= con.prepareStatement(SQL);
		if(params!=null){
			for(int i=0;i<params.length;i++){
				ps.setString(i+1, params[i]);
			}
		}
		ps.executeUpdate();	
		ps.close();
	}
	/**
	 * Binds only string inputs and reads no output parameters.
	 */
	public  void prepareCall(String SQL,String[] params) throws Exception{		
		DebugService.getInstance().info("SQL:"+SQL);
		CallableStatement cs= con.prepareCall(SQL);
		if(params!=null){
			for(int i=0;i<params.length;i++){
				cs.setString(i+1, params[i]);
			}
		}
		cs.execute();
		cs.close();
	}
	/**
	 * Returns null when no row matches; fields renames keys as in query.
	 */
	public HashMap<String,String> getRowByPK(String pk,String tablename,String fields) throws Exception{
		TableModel table=AppData.getInstance().getTableProp(dbc.getDSN().getName(), tablename);
		String SQL="select * from "+table.getCode()+" where "+table.getSerialNo()+"=?";
		DebugService.getInstance().info("SQL:"+SQL);
		PreparedStatement ps= con.prepareStatement(SQL);
		ps.setString(1, pk);
		ResultSet rs=ps.executeQuery();
		if(!rs.next()){
			rs.close();
			ps.close();
			return null;
		}else{
			ResultSetMetaData rsmd=rs.getMetaData();
			HashMap<String,String> mapConvert=getConvert(fields,rsmd);
			HashMap<String,String> map=getRowContent(rs,rsmd,mapConvert);
			rs.close();
			ps.close();
			return map;			
		}
	}


	/**
	 * 更新表中二进制字段
	 * @param tableName
	 * @param pkField
	 * @param pkValue
	 * @param binField
	 * @param ins
	 * @throws Exception
	 */
	public void updateBinary(String tableName,String pkField,String pkValue,String binField,InputStream ins) throws Exception{
		TableModel table=AppData.getInstance().getTableProp(dbc.getDSN().getName(), tableName);	
		ColumnModel col=this.getColumn(table, binField);
		String SQL;
		PreparedStatement ps;
		ResultSet rs;
		/**
		 * //注意，因为Oracle中的blob字段是作为lob字段处理的，所以这样处理了。
		 */
		if(col.getTypeName().equals("BLOB")&&dbc.getDSN().getType().equalsIgnoreCase("ORACLE")){
			SQL="update "+tableName+" set "+binField+"=empty_blob() where "+pkField+"=?";
			DebugService.getInstance().info("SQL:"+SQL);
			ps= con.prepareStatement(SQL);
			ps.setString(1, pkValue);
			ps.executeUpdate();	
			ps.close();

			SQL="select "+binField+" from "+tableName+" where "+pkField+"=? for update";
			DebugService.getInstance().info("SQL:"+SQL);
			ps= con.prepareStatement(SQL);
			ps.setString(1, pkValue);
			rs=ps.executeQuery();
			if(rs.next()){
				BLOB blob=(BLOB)rs.getBlob(1);
				OutputStream out=blob.getBinaryOutputStream();
				byte[] chunk = new byte[4096];
				int len;
				while ((len = ins.read(chunk)) != -1) {
					out.write(chunk, 0, len);
				}
				out.flush();
				out.close();
			}
			rs.close();
			ps.close();	
		}else{
			// Any other type is logged and nothing is written.
			if(col.getTypeName().toLowerCase().indexOf("binary")==-1){
				DebugService.getInstance().error("表"+tableName+"的字段"+binField+"不是binary类型字段!");
				return;
			}
			SQL="update "+tableName+" set "+binField+"=? where "+pkField+"=?";
			DebugService.getInstance().info("SQL:"+SQL);
			ps= con.prepareStatement(SQL);
			ps.setBinaryStream(1, ins);
			ps.setString(2, pkValue);
			ps.executeUpdate();	
			ps.close();
		}
	}

	/**
	 * Copies the column into out in 4096-byte chunks and leaves out open; when no row matches,
	 * nothing is written.
	 */
	public void readBinary(String table,String pkField,String pkValue,String binField,OutputStream out) throws Exception{
		PreparedStatement ps=null;
		ResultSet rs=null;

		String SQL="select "+binField+" from "+table+" where "+pkField+"=?";
		DebugService.getInstance().info("SQL:"+SQL);
		ps=con.prepareStatement(SQL);
		ps.setString(1, pkValue);
		rs=ps.executeQuery();
		ResultSetMetaData rsmd=rs.getMetaData();
		if(!rs.next()){
			rs.close();
			ps.close();	
			return;
		}
		//注意，因为Oracle中的blob字段是作为lob字段处理的，所以这样处理了。
		String type=rsmd.getColumnTypeName(1);
		if(type.equalsIgnoreCase("BLOB")){
			Blob blob=rs.getBlob(1);
			if(blob==null||blob.length()==0){
				//要区分二进制字段和文本字段。
			}else{
				InputStream ins=blob.getBinaryStream();
				byte[] chunk = new byte[4096];
				int len;
				while ((len = ins.read(chunk)) != -1) {
					out.write(chunk, 0, len);
				}
				ins.close();
			}
			rs.close();
			ps.close();	
			return;
		}else{
			InputStream ins=rs.getBinaryStream(1);
			byte[] chunk = new byte[4096];
			int len;
			while (ins!=null&&(len = ins.read(chunk)) != -1) {
				out.write(chunk, 0, len);
			}
			if(ins!=null)ins.close();
			rs.close();
			ps.close();	
			return;
		}
	}

	/**
	 * 复制二进制数据：先读取源字段，再写入目标字段
	 * @param srcTable
	 * @param srcPK
	 * @param srcPKValue
	 * @param srcBin
	 * @param destTable
	 * @param destPK
	 * @param destPKValue
	 * @param destBin
	 * @throws Exception
	 */
	public void copyBinaryData(String srcTable,String srcPK,String srcPKValue,String srcBin,String destTable,String destPK,String destPKValue,String destBin) throws Exception{
		PreparedStatement ps=null;
		ResultSet rs=null;
		PreparedStatement destPs=null;
		ResultSet destRs=null;
		String SQL="select "+srcBin+" from "+srcTable+" where "+srcPK+"=?";
		DebugService.getInstance().info("SQL:"+SQL);
		ps=con.prepareStatement(SQL);
		ps.setString(1, srcPKValue);
		rs=ps.executeQuery();
		if(!rs.next()){
			rs.close();
			ps.close();	
			return;
		}
		//注意，因为Oracle中的blob字段是作为lob字段处理的，所以这样处理了。
		if(dbc.getDSN().getType().equalsIgnoreCase("ORACLE")){
			Blob blob=rs.getBlob(1);
			if(blob==null||blob.length()==0){
				//要区分二进制字段和文本字段。
			}else{
				InputStream ins=blob.getBinaryStream();				
				// Resetting to empty_blob() gives a fresh locator, so the copy starts from
				// nothing.
				SQL="update "+destTable+" set "+destBin+"=empty_blob() where "+destPK+"=?";
				DebugService.getInstance().info("SQL:"+SQL);
				destPs= con.prepareStatement(SQL);
				destPs.setString(1, destPKValue);
				destPs.executeUpdate();	
				destPs.close();
				
				SQL="select "+destBin+" from "+destTable+" where "+destPK+"=? for update";
				DebugService.getInstance().info("SQL:"+SQL);
                destPs= con.prepareStatement(SQL);
				destPs.setString(1, destPKValue);
				destRs=destPs.executeQuery();	
				if(destRs.next()){
					BLOB destBlob=(BLOB)destRs.getBlob(1);
					OutputStream out=destBlob.getBinaryOutputStream();
					byte[] chunk = new byte[4096];
					int len;
					while ((len = ins.read(chunk)) != -1) {
						out.write(chunk, 0, len);
					}
					out.flush();
					out.close();
				}
				ins.close();
				destRs.close();
				destPs.close();	
			}
			rs.close();
			ps.close();	
			return;
		}else{
			InputStream ins=rs.getBinaryStream(1);			
			SQL="update "+destTable+" set "+destBin+"=? where "+destPK+"=?";
			DebugService.getInstance().info("SQL:"+SQL);
			destPs= con.prepareStatement(SQL);
			destPs.setBinaryStream(1, ins);
			destPs.setString(2, destPKValue);
			destPs.executeUpdate();	
			destPs.close();	
			if(ins!=null)ins.close();
			rs.close();
			ps.close();	
			return;
		}				
	}
}
