/*
 * Turns a comma-separated parameter spec into an argument array and invokes the method named by
 * the business model's catalog and item through Reflect.executeMethod. The setters must run first,
 * because argument resolution reads the stored login, request, conditions, paging and response.
 * Each part is "key" or "key:type", and the key picks the source: a fixed name, a '#' option, a
 * bracketed literal, a braced application value, or else a field of data and then the request
 * data.
 */
package com.brivovia.framework.biz;

import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.PagingModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.biz.BusinessModel;
import com.brivovia.framework.model.db.ConditionModel;
import com.brivovia.framework.util.PojoMap;
import com.brivovia.framework.util.Reflect;

import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

public class BizClass {
	private HttpServletResponse response = null ;
	private LoginModel login = null ;
	private RequestModel req = null ;
	private ConditionModel[] conds = null ;
	private PagingModel pageCtl = null ;
	
	public void setPageCtl(PagingModel ctl)
	{
		pageCtl = ctl ;
	}
	
	public void setConditions(ConditionModel[] conditions)
	{
		conds = conditions ;
	}
	
	public void setRequest(RequestModel preq)
	{
		req = preq ;
	}
	
	public void setResponse(HttpServletResponse resp)
	{
		response = resp ;
	}
	
	public void setLogin(LoginModel lg)
	{
		login = lg ;
	}
	
	public Object runBusiness(BusinessModel biz, Object data, String params) throws RuntimeException
	{
		Object[] objParams = getParamsObject(data, params) ;
		return Reflect.executeMethod(biz.getCatalog(), biz.getItem(), objParams) ;
	}
	
	private Object[] getParamsObject(Object data, String params)
	{
		// Null or empty params yield a null argument array, not an empty one.
		if (params == null || params.equals("")) return null ;
		Object[] values = null ;

		// 支持多个参数调用
		String cleaned = params.replaceAll(" ", "") ;		
		// All spaces are removed first, even inside literals: "DATA, [a b]" becomes "DATA" and
		// "[ab]".
		String[] parts = cleaned.split(",") ;
		values = new Object[parts.length] ;
		for(int i = 0 ; i < parts.length ; i ++)
		{
			// Split at the first colon; the type part only matters for braced keys.
			int nPos = parts[i].indexOf(":") ;
			String key = "" ;
			String valueType = "" ;
			if (nPos != -1)
			{
				key = parts[i].substring(0, nPos) ;
				valueType = parts[i].substring(nPos + 1) ;
			}
			else
			{
				key = parts[i] ;
			}
			values[i] = getValueByType(data, key, valueType, pageCtl, conds, response) ;
		}
		return values ;
	}
	
	private Object getValueByType(Object data, String key, String type, PagingModel pageCtl, ConditionModel[] conds, HttpServletResponse response)
	{
		// An empty key, as from "a,,b", resolves to "".
		if (key == null || key.equals("")) return "" ;
		if (key.equals("DATA")) return data ;
		if (key.equals("LOGIN")) return login ;
		if (key.equals("USERCODE"))	return login.getUserCode() ;
		if (key.equals("PERSONCODE")) return login.getPersonCode() ;
		if (key.equals("DEPTCODE")) return login.getDeptCode() ;
		if (key.equals("ORGCODE")) return login.getOrgCode() ;
		if (key.equals("PAGE")) return pageCtl ;
		if (key.equals("CONDITION")) return conds ;
		if (key.equals("SELECTED")) return req.getSelected() ;
		if (key.equals("KEY")) return req.getKey() ;
		if (key.equals("REQ")) return req ;
		if (key.equals("RESPONSE")) return response ;
		// 前端配置枚举区分项
		if (key.charAt(0) == '#')
		{
			// $LIST-option-1 这样的参数将解析成这样的结果：枚举列表的id为LIST，区分码为1
			String fieldset = (String)req.getData().get("$FIELDSET") ;
			if (fieldset == null || fieldset.equals("")) return "" ;
			// With $FIELDSET "LIST", key "#1" becomes "$LIST-option-1", which is then read from
			// the request data.
			fieldset = "$" + fieldset + "-option-" + key.substring(1) ;
			return req.getData().get(fieldset) ;
		}
		// 直接输入参数值
		if (key.indexOf("[") == 0)
		{
			// Every bracket is stripped, so "[abc]" yields the literal string "abc".
			String text = key.replaceAll("\\[", "") ;
			text = text.replaceAll("\\]", "") ;
			return text ;
		}
		// 取应用参数值
		if (key.indexOf("{") == 0)
		{
			String text = key.replaceAll("\\{", "") ;
			text = text.replaceAll("\\}", "") ;
			HashMap<String, String> map = login.getAppData() ;
			String value = map.get(text) ;
			if (type != null && type.equals("int")) {
				// "{port}:int" parses the application value stored under "port"; a missing or
				// non-numeric value throws NumberFormatException.
				return Integer.parseInt(value) ;
			}
			return value ;
		}
		// 取data中对应的值
		String text = null ;
		// A HashMap is read through PojoMap and only a String result counts; any other object is
		// read as a bean property.
		if (data != null) {
			if (data instanceof HashMap) {
				Object value = PojoMap.getMapValueByKey((HashMap)data, key) ;
				if (value instanceof String) {
					text = (String)value ;
				}
			}
			else {
				text = PojoMap.getBeanProp(data, key) ;
			}
		}
		
		if (text != null) return text ;
		
		// Falls back to the request data when data gave no text, and to "" when the key is absent
		// there too.
		if (req.getData().containsKey(key)) {
			return req.getData().get(key) ;
		}
		
		return "" ;
	}

	
	
}
