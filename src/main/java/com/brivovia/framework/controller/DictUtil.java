/*
 * Serves a dictionary reload request. The constructor captures the login, system, dictionary id,
 * form field, row id, current value and request data. loadProps then asks Dictionary for the
 * matching items and writes them back as one JSON object, reading only those captured fields.
 */
package com.brivovia.framework.controller;

import com.brivovia.commons.DebugService;
import com.brivovia.commons.JsonUtil;
import com.brivovia.framework.biz.Dictionary;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.dict.ItemModel;
import com.brivovia.framework.util.LoginUtil;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DictUtil {

	private LoginModel login;
	private String system;
	private String dictid;
	/**
	 * Request data taken from RequestModel and passed to the dictionary as its parameters.
	 */
	private HashMap<String,String> mapParams;
	private String rowId;
	private String field;
	private String value;
	
	public DictUtil(HttpServletRequest request,RequestModel req){
		this.login = LoginUtil.getLoginObject(request);
		this.system = req.getSystem();
		this.dictid = request.getParameter("$dictid");
		this.mapParams = req.getData();
		this.rowId = request.getParameter("$rowid");
		this.field = request.getParameter("$field");
		this.value = request.getParameter("$value");
		DebugService.getInstance().info("重载字典:" + system + "->" + dictid + ",表单域:" + field + ",参数：" + mapParams);	
	}
			
	public void loadProps(HttpServletResponse response){
		Dictionary dict = new Dictionary(system,login);
		// The current field value goes to the dictionary together with the parameters.
		ItemModel[] items = dict.getDictItems(dictid,mapParams,value);
		response.setHeader("Content-Type", "text/html;charset=UTF-8");
		HashMap<String,Object> map = new HashMap<String,Object>();
		// $rowid is echoed only when the request carried it, while field and $dictid are always
		// put in, even when null.
		if(rowId != null)
			map.put("$rowid", rowId);		
		map.put("field", field);
		map.put("$dictid", dictid);
		map.put("data", items);
		try {
			PrintWriter out = response.getWriter();			
			out.println(JsonUtil.toJson(map));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
