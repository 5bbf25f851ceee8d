/*
 * Builds dictionary item lists (ItemModel arrays) for one system and login. getDictItems finds the
 * catalog in AppData. It either answers from the catalog's own key/value items or resolves the
 * catalog's business item and hands off by type to a script run, a reflective method call or a SQL
 * query. Catalog parameters copy option values to new names. A requested key travels to each
 * handler in the options map as EAPKEY, which the class and SQL handlers use to pick out one
 * matching item. insertClause splices a WHERE condition into the SQL text for the query path.
 */
package com.brivovia.framework.biz;

import com.brivovia.commons.BSFEngine;
import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.biz.BusinessModel;
import com.brivovia.framework.model.dict.CatalogModel;
import com.brivovia.framework.model.dict.ItemModel;
import com.brivovia.framework.util.PojoMap;
import com.brivovia.framework.util.Reflect;
import com.brivovia.framework.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Dictionary {
	/**
	 * System name used for every AppData lookup and in log messages.
	 */
	private String system;
	/**
	 * Supplies the LOGIN and code arguments for class handlers and is registered as login for
	 * scripts.
	 */
	private LoginModel login;
	
	public Dictionary(String system, LoginModel login){
		this.system=system;
		this.login=login;
	}
	/**
	 * Returns null when the catalog, its business item or a matching key is missing, or when the
	 * business type is none of script, class or dboperand. The caller's mapOpts is modified in
	 * place, since renamed copies and EAPKEY are added to it.
	 */
	public ItemModel[] getDictItems(String catalog, HashMap<String, String> mapOpts, String key){
		CatalogModel cm = AppData.getInstance().getDictCatalog(system, catalog);
		if( null == cm )
			return null;
		// KEYVALUE catalogs are answered from their configured items without any handler. A null
		// or empty key returns the whole array, possibly null; otherwise the first item whose key
		// equals it is returned in a one-element array.
		if( cm.getType().equals("KEYVALUE") ){
			if( null == key || key.equals("") )
				return cm.getItems();
			else{
				if( null==cm.getItems() )
					return null;
				for(int i=0; i<cm.getItems().length;i++ ){
					if( cm.getItems()[i].getKey().equals(key) )
						return new ItemModel[]{cm.getItems()[i]};
				}
				return null;
			}
		}

		BusinessModel biz = AppData.getInstance().getBusiness(system, cm.getModule(), cm.getBusiness());
		if( null==biz ){
			DebugService.getInstance().warn("字典:"+system+">"+cm.getId()+"的业务处理项:"+cm.getBusiness()+"不存在!");
			return null;
		}
		if(null==mapOpts)
			mapOpts=new HashMap<String, String>();
		// Each from:to entry copies the option named before the colon to the name after it, so
		// params dept:DEPTID with options {dept=10} adds DEPTID=10. Entries without a colon are
		// skipped, and a missing source puts null under the new name.
		if( null!= cm.getParams() && ! cm.getParams().equals("") ){
			String[] str = cm.getParams().split(",");
			for(int i=0;i<str.length;i++){
				int nPos=str[i].indexOf(":");
				if( nPos==-1 )
					continue;
				mapOpts.put(str[i].substring(nPos+1), mapOpts.get(str[i].substring(0,nPos)));
			}
		}

		// A null or empty key leaves any EAPKEY already in the options as it was.
		if( null != key ){
			if( ! key.equals("") )
				mapOpts.put("EAPKEY", key);
		}
		if( mapOpts.size() > 0  )
			DebugService.getInstance().info("字典"+system+">"+catalog+"传入参数："+ mapOpts);
		// The script type is compared case-sensitively, while class and dboperand ignore case.
		if( biz.getType().equals("script") ){
			return getScriptItems(cm, biz, mapOpts);
		}
		if( biz.getType().equalsIgnoreCase("class")){
			// Any exception from reflection or the invoked method is swallowed here and yields
			// null without a log entry.
			try { 
				return readClassItems(cm, biz, mapOpts);
			} catch (Exception e) {
				return null;
			}
		}
		if( biz.getType().equalsIgnoreCase("dboperand") ){
			return getSQLItems(cm, biz, mapOpts);
		}
		return null;	
	}
	
	/**
	 * The business item's catalog and item are passed to Reflect as the names the warnings call
	 * class and method. A result that is null or not an object array gives null. An object array
	 * becomes items, either all of them or only the one matching EAPKEY.
	 */
	private ItemModel[] readClassItems(CatalogModel cm, BusinessModel biz, HashMap<String, String> mapOpts) throws Exception{
		// Bails out only when both names are empty; a single empty name still goes on to the
		// reflection check.
		if( (null==biz.getCatalog() || biz.getCatalog().equals("")) &&
				(null==biz.getItem() || biz.getItem().equals(""))){
			DebugService.getInstance().warn("系统"+system+"的字典类别:"+cm.getId()+"的业务处理项"+biz.getCode()+"类方法设置不全!");
			return null;
		}
		Object data=null;
		// Each name in the business item's parameter list becomes one argument. LOGIN passes the
		// login object, the code names pass the login's fields, KEY passes EAPKEY and any other
		// name passes that option. All arguments except LOGIN are typed as String for the method
		// lookup.
		if( null!= biz.getParams() && ! biz.getParams().equals("") ){
			String[] str = biz.getParams().split(",");
			Class[] c = new Class[str.length];
			Object[] params=new Object[str.length];
			for(int i=0;i<str.length;i++){
				if( str[i].equals("LOGIN") ){
					c[i] = LoginModel.class;
					params[i]=login;
				}else if( str[i].equals("USERCODE") ){
					c[i] = String.class;
					params[i]=login.getUserCode();
				}else if( str[i].equals("PERSONCODE") ){
					c[i] = String.class;
					params[i]=login.getPersonCode();
				}else if( str[i].equals("DEPTCODE") ){
					c[i] = String.class;
					params[i]=login.getDeptCode();
				}else if( str[i].equals("ORGCODE") ){
					c[i] = String.class;
					params[i]=login.getOrgCode();
				}else if( str[i].equals("KEY") ){
					c[i] =  String.class;
					params[i]=mapOpts.get("EAPKEY");
				}else {
					c[i] = String.class;
					params[i]=mapOpts.get(str[i]);
				}
			}
			if( ! Reflect.existMethod(biz.getCatalog(), biz.getItem(), c) ){
				DebugService.getInstance().warn("系统"+system+"的字典类别:"+cm.getId()+"的类:"+biz.getCatalog()+",方法:"+biz.getItem()+"不存在!");
				return null;
			}
			data = Reflect.executeMethod(biz.getCatalog(),biz.getItem(),params);
		}else{
			// With no parameter list, a no-argument method is looked up and called.
			if( ! Reflect.existMethod(biz.getCatalog(), biz.getItem(), null) ){
				DebugService.getInstance().warn("系统"+system+"的字典类别:"+cm.getId()+"的类:"+biz.getCatalog()+",方法:"+biz.getItem()+"()不存在!");
				return null;
			}
			data = Reflect.executeMethod(biz.getCatalog(),biz.getItem(),null);
		}
		if( null == data ){
			DebugService.getInstance().warn("系统"+system+"的字典类别:"+cm.getId()+"的类:"+biz.getCatalog()+",方法:"+biz.getItem()+"调用返回为空!");
			return null;
		}
		// An ItemModel[] also passes this check, since Java object arrays are instances of
		// Object[].
		if( ! (data instanceof Object[]) ){
			DebugService.getInstance().info("字典返回值类型不是对象数组!");
			return null;
		}
		Object[] obj = (Object[])data;
		// When not null, the converter from the catalog's field alias gives the bean property to
		// read for each of EAPKEY, EAPVALUE, EAPACCESSKEY and EAPCOMMENT. Without it those names
		// are read as properties directly.
		HashMap<String, String> map = Utilities.getConverter(cm.getFieldAlias());
		String vKey = mapOpts.get("EAPKEY");
		// With a key set, the result is at most one item even when the method returned
		// ItemModel[], because this search runs before that shortcut. No match gives null.
		if( vKey!=null && !vKey.equals("") ){
			ItemModel item = new ItemModel();
			for(int i=0; i<obj.length; i++){
				// A plain String entry serves as both key and value.
				if( obj[i] instanceof String){
					if( obj[i].equals(vKey)){
						item.setKey((String)obj[i]);
						item.setValue((String)obj[i]);
						return new ItemModel[]{item};
					}
					continue;
				}
				if( vKey.equals(PojoMap.getBeanProp(obj[i], (null == map) ? "EAPKEY" : map.get("EAPKEY"))) ){
						item.setAccessKey( PojoMap.getBeanProp(obj[i], (null == map) ? "EAPACCESSKEY": map.get("EAPACCESSKEY")));
						item.setComment( PojoMap.getBeanProp(obj[i], (null == map) ? "EAPCOMMENT": map.get("EAPCOMMENT")));
						item.setKey( PojoMap.getBeanProp(obj[i], (null == map) ? "EAPKEY": map.get("EAPKEY")));
						item.setValue( PojoMap.getBeanProp(obj[i],(null == map) ?  "EAPVALUE": map.get("EAPVALUE")));
						return new ItemModel[]{item};
				}
			}
			return null;			
		}
		// Without a key an ItemModel array is returned as the same array, not rebuilt.
		if( data instanceof ItemModel[] )
			return (ItemModel[])data;
		ItemModel[] items = new ItemModel[obj.length];
		for(int i = 0; i < obj.length;i++){
			items[i] = new ItemModel();
			if( obj[i] instanceof String){
				items[i].setKey((String)obj[i]);
				items[i].setValue((String)obj[i]);
				continue;
			}
				items[i].setAccessKey( PojoMap.getBeanProp(obj[i], (null == map) ? "EAPACCESSKEY": map.get("EAPACCESSKEY")));
				items[i].setComment( PojoMap.getBeanProp(obj[i], (null == map) ? "EAPCOMMENT": map.get("EAPCOMMENT")));
				items[i].setKey( PojoMap.getBeanProp(obj[i], (null == map) ? "EAPKEY": map.get("EAPKEY")));
				items[i].setValue( PojoMap.getBeanProp(obj[i], (null == map) ?  "EAPVALUE": map.get("EAPVALUE")));
				// An item with an empty key is kept in the result; only a warning is logged.
				if( null == items[i].getKey() || items[i].getKey().equals("") ){
					DebugService.getInstance().warn("系统"+system+"的字典类别:"+cm.getId()+",产生的条目KEY为空,可能无效,请校对系统配置!");
				}
		}
		return items;
	}


	
	/**
	 * Runs the business item's script in a new BSFEngine on each call, with the login and option
	 * map exposed as login and mapOpts. The script must return an ItemModel[]; a null or other
	 * type, an empty script or a script error gives null.
	 */
	private ItemModel[] getScriptItems(CatalogModel cm, BusinessModel biz, HashMap<String, String> mapOpts){
		if( (null==biz.getScript() || biz.getScript().equals("")) ){
			return null;
		}
		BSFEngine bsf = new BSFEngine();
		bsf.registerObject("login", login);
		bsf.registerObject("mapOpts", mapOpts);
		try {
			bsf.exec(biz.getScript());
			Object obj = bsf.getRetValue();
			if( ! (obj instanceof ItemModel[]) ){
				DebugService.getInstance().warn("系统："+this.system+"的字典类别："+cm.getId()+"的返回值不是ItemModel[]类型.");
				return null;
			}
			return (ItemModel[])obj;
		} catch (Exception e) {
			DebugService.getInstance().warn("系统："+this.system+"的字典类别："+cm.getId()+"的脚本运行错误："+e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Queries the data source named by the business item's catalog, using its script as SQL, or
	 * else selecting every column from the table named by its item.
	 */
	private ItemModel[] getSQLItems(CatalogModel cm, BusinessModel biz, HashMap<String, String> mapOpts){
		String[] str=null;
		String SQL="", sWhere="";
		String[] params=null;
		if( null!= biz.getScript() && ! biz.getScript().equals("") ){
			SQL = biz.getScript();
		}else{
			SQL = "select * from "+biz.getItem();
		}
		ArrayList<String> ps=new ArrayList<String>();
		// Business parameters name the columns to filter on, and the catalog parameter count only
		// caps how many are considered. Business params DEPT,ORG with catalog params a:DEPT and
		// options {DEPT=10, ORG=20} give DEPT=? bound to 10. Columns whose option is null or empty
		// are left out.
		if( null!= biz.getParams() && ! biz.getParams().equals("") ){
			str = biz.getParams().split(",");
			if( null!=cm.getParams() )
				params = cm.getParams().split(",");
			if( null != params ){
				for(int i=0;i<str.length;i++){
					if( params.length <= i )
						break;
					String field = mapOpts.get(str[i]);
					if( null == field || field.equals("") ){
						continue;
					}
					if( ! sWhere.equals("") )
						sWhere += " and ";
					sWhere += str[i] + "=?";
					ps.add(field);
				}
			}
		}else if( null != cm.getParams() && ! cm.getParams().equals("") ){
			params = cm.getParams().split(",");
			for(int i=0;i<params.length;i++){
				String field = mapOpts.get(params[i]);
				ps.add(field);
			}
		}
		SQL = insertClause(SQL,sWhere);
		str=null;
		// An empty parameter list is passed as null rather than as a zero-length array.
		if( ps.size() > 0){
			str = new String[ps.size()];
			ps.toArray(str);
		}
		String key = null;
		if( mapOpts.containsKey("EAPKEY") )
			key = mapOpts.get("EAPKEY");

		DatabaseBo dbo = new DatabaseBo();
		dbo.setDsn(biz.getCatalog());
		
		HashMap<String, String> alias = getAliasItems(cm.getFieldAlias());
		ArrayList list = null;
		try {
			list = dbo.prepareQuery(SQL, str);
			// Each row map is replaced in place by its ItemModel, so the list holds only items
			// when it is copied into the ItemModel array. A row whose key equals EAPKEY ends the
			// loop with that item alone; when none matches, all rows are returned. The comment
			// field is not set on this path.
			for(int i=0;i<list.size();i++){
				HashMap<String, String> map = (HashMap<String, String>)list.get(i);
				ItemModel it = new ItemModel();
				it.setKey(getItemValue(map,alias,"EAPKEY"));
				it.setValue(getItemValue(map,alias,"EAPVALUE"));
				it.setAccessKey(getItemValue(map,alias,"EAPACCESSKEY"));
				if( null != key && key.equals(it.getKey()))
					return new ItemModel[]{it};
				list.set(i, it);
			}
			ItemModel[] items = new ItemModel[list.size()];
			list.toArray(items);
			return items;
		} catch (Exception e) {
			DebugService.getInstance().warn("系统："+this.system+"的字典类别："+cm.getId()+"运行SQL错误："+e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Reverses column:NAME entries into NAME to column, so user_code:EAPKEY,user_name:EAPVALUE
	 * gives {EAPKEY=user_code, EAPVALUE=user_name}. Entries without a colon are skipped, a
	 * repeated NAME keeps its last column, and null or empty input gives null.
	 */
	private HashMap<String, String> getAliasItems(String alias){
		if( null==alias || alias.equals("") )
			return null;
		String[] str = alias.split(",");
		HashMap<String, String> map = new HashMap<String, String>();
		for(int i=0;i<str.length;i++){
			int nIndex=str[i].indexOf(":");
			if( nIndex==-1)
				continue;
			map.put( str[i].substring(nIndex+1), str[i].substring(0,nIndex));
		}
		return map;
	}
	
	/**
	 * Finds the alias for key ignoring case, then returns the value of the first row column whose
	 * name equals either key or the aliased column, also ignoring case. When both columns exist,
	 * the one returned depends on the row map's iteration order. Returns null when neither exists.
	 */
	private String getItemValue(HashMap<String, String> map,HashMap<String, String> alias, String key ){
		String field = key;
		if( null!= alias ){
			Iterator<String> it = alias.keySet().iterator();
			while(it.hasNext()){
				String name=it.next();
				if( key.equalsIgnoreCase(name) ){
					field = alias.get(name);
					break;
				}
			}
		}

		Iterator<String> it = map.keySet().iterator();
		while(it.hasNext()){
			String name=it.next();
			if(name.equalsIgnoreCase(key))
				return map.get(name);
			if( name.equalsIgnoreCase(field)){
				return map.get(name);
			}
		}

		return null;
	}
	/**
	 * The WHERE position is found on a lower-cased copy but the cut is made in the original text.
	 * Line breaks are replaced by spaces first so that keywords at line ends still match " where ",
	 * " order " and " group ", which need spaces on both sides.
	 */
	public static String insertClause(String SQL, String where){
		SQL=SQL.replaceAll("\r", " ");
		SQL=SQL.replaceAll("\n", " ");
		// An empty condition still returns the text with its line breaks replaced.
		if( where==null || where.equals("") )
			return SQL;
		String sql = SQL.toLowerCase();
		int nWhere = sql.indexOf(" where ");
		int nOrderby = sql.indexOf(" order ");
		int nGroupby = sql.indexOf(" group ");
		// Only the first where is used, so select * from t where a=1 with b=? becomes select *
		// from t where b=? and a=1.
		if( nWhere != -1){
			sql=SQL.substring( 0, nWhere+7);
			sql += where;
			sql += " and ";
			// remainder starts right after " where "
			sql += SQL.substring(nWhere+7);
			return sql;
		}
		// With no WHERE, ORDER or GROUP, the condition is appended at the end.
		if( nOrderby==-1 && nGroupby==-1){
			sql = SQL+" where "+where;
			return sql;
		}
		// The condition goes before whichever of ORDER and GROUP comes first.
		if( nOrderby != -1 ){
			if( nGroupby != -1){
				if( nOrderby > nGroupby ){
					nOrderby = nGroupby;
				}
			}
		}else{
			nOrderby = nGroupby;
		}	
		return SQL.substring(0,nOrderby)+" where "+where+" "+SQL.substring( nOrderby );
	}
	/**
	 * Prints the ORDER BY case, which gives select * from eap_account  where code=?  order by pk,
	 * with double spaces left by the splice.
	 */
	public static void main(String[] args) throws Exception{
		String SQL;
		String where ;
		
		SQL = "select * from eap_account  order by pk";
		where = "code=?";
		System.out.println(insertClause(SQL,where));
	}
}
