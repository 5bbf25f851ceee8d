/*
 * Handles a grid control button: runController resolves the grid, the named control in it and the
 * business item that control names, then runs that item as a class, a script or a database
 * operand. A missing login, grid, control or business item aborts with an exception before
 * anything runs. The result becomes JSON with lower-case keys, wrapped in a hand-built object that
 * echoes the handler, row id, return fields, result code, message and callback.
 */
package com.brivovia.framework.controller;

import com.brivovia.commons.BSFEngine;
import com.brivovia.commons.DebugService;
import com.brivovia.commons.JsonUtil;
import com.brivovia.framework.AppData;
import com.brivovia.framework.biz.BizClass;
import com.brivovia.framework.biz.BizDbOperand;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.biz.BusinessModel;
import com.brivovia.framework.model.grid.GridControlModel;
import com.brivovia.framework.model.grid.GridModel;
import com.brivovia.framework.util.LoginUtil;
import com.brivovia.framework.util.Utilities;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GridController {

	/**
	 * 表格控制按钮处理
	 */
	public static void runController(HttpServletRequest request,HttpServletResponse response,RequestModel req) throws Exception{
		String system = request.getParameter("$SYSTEM");
		String module = request.getParameter("$MODULE");
		String gridid = request.getParameter("$GRIDID");
		String code = request.getParameter("$CONTROL");
		LoginModel login = LoginUtil.getLoginObject(request);
		if(login == null){
			throw new Exception("没有登陆到系统,无法运行子表控制操作!");
		}
		
		GridModel grid = Utilities.getGrid(req, gridid);
		if(grid == null){
			throw new Exception(system + ">" + module + ">" + gridid + "子表不存在!");
		}
		GridControlModel control = getControl(grid,code);
		if(control == null){
			throw new Exception(system + ">" + module + ">" + gridid + ">" + code + "控制不存在");
		}
		
		if((control.getBusiness() == null) || (control.getBusiness().equals(""))){
			throw new Exception(system + ">" + module + ">" + gridid + ">" + code + "控制业务处理项不存在");
		}
		
		BusinessModel biz = AppData.getInstance().getBusiness(system, module, control.getBusiness());
		if(biz == null){
			throw new Exception(system + ">" + module + ">" + gridid + ">" + code + "控制业务处理项" +  control.getBusiness() +"不存在");
		}
		
		DebugService.getInstance().info(system + ">" + module + ">" + gridid + ">" + code + "控制处理!");	
		Object obj = null;
		// These are three independent checks, and an unknown type leaves obj null, so no DATA
		// field is written.
		if(biz.getType().equals("class")){
			obj = runClass(biz, response, req, login, control.getParams());
		}
		if(biz.getType().equals("script")){
			obj = runScript(biz,response,req,login);
		}
		if(biz.getType().equals("dboperand")){
			obj = BizDbOperand.runBusiness(req.getData(), biz, control.getParams(), req, null, null);
		}
		String json = null;
		if(obj != null){
			json = JsonUtil.toJsonLowerCaseKey(obj);
		}
		// The reply is assembled by hand. Request-supplied row id, return fields and message pass
		// through toJsonString, while handler and result are inserted as they are.
		StringBuffer sb = new StringBuffer();
		String text = request.getParameter("$ROWID");		
		sb.append("{\"$HANDLER\":\"" + control.getHandler() + "\"");
		if(text != null && !text.equals("")){
			sb.append(",\"$ROWID\":\"" + toJsonString(text) + "\"");
		}
		text = request.getParameter("$RETS");
		if(text != null && !text.equals("")){
			sb.append(",\"$RETS\":\"" + toJsonString(text) + "\"");
		}
		
		sb.append(",\"$RESULT\":\"" + req.getResult() + "\"");
		if(req.getMessage() != null && !req.getMessage().equals("")){
			// Double quotes in the message become &quot; before the remaining characters are
			// escaped.
			sb.append(",\"$MESSAGE\":\"" + toJsonString(req.getMessage().replaceAll("\"", "&quot;")) + "\"");
		}
		if(req.getCallback() != null && !req.getCallback().equals("")){
			sb.append(",\"$CALLBACK\":\"" + req.getCallback().replace("\"", "\\\"") + "\"");
		}
		if(json != null && !json.equals("")){
			sb.append(",\"DATA\":" + json + "");
		}
		sb.append("}");
		response.setHeader("Content-Type", "text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println(sb.toString());
		DebugService.getInstance().info(sb.toString());
		out.close();
	}
	
	/**
	 * Quote and backslash get backslash escapes. Control characters, angle brackets, ampersand,
	 * apostrophe and U+2028/U+2029 become a backslash-u escape with four lower-case hex digits, so
	 * "<" turns into one ending in 003c.
	 */
	private static String toJsonString(String s){
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			if(c == '"'){
				sb.append("\\\"");
			}else if(c == '\\'){
				sb.append("\\\\");
			}else if(c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\'' || c == 0x2028 || c == 0x2029){
				sb.append(String.format("\\u%04x", (int)c));
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns null without running anything when catalog or item is blank. Otherwise a BizClass
	 * receives the login, request and response and runs the item with the request data and the
	 * control's params.
	 */
	private static Object runClass(BusinessModel biz,HttpServletResponse response,RequestModel req,LoginModel login,String params) throws Exception {
		if((biz.getCatalog() == null) || (biz.getCatalog().equals("")) || (biz.getItem() == null) || (biz.getItem().equals(""))){
			return null;
		}
		
		BizClass bc = new BizClass();
		bc.setLogin(login);
		bc.setRequest(req);
		bc.setResponse(response);
		return bc.runBusiness(biz, req.getData(), params);
	}
	
	/**
	 * Binds objData, req, login and response as script names, runs the script and returns the
	 * engine's return value. A blank script returns null.
	 */
	private static Object runScript(BusinessModel biz,HttpServletResponse response,RequestModel req,LoginModel login) throws Exception {
		if((biz.getScript() == null) || (biz.getScript().equals("")))
			return null;
		BSFEngine bsf = new BSFEngine();
		bsf.registerObject("objData", req.getData());
		bsf.registerObject("req", req);
		bsf.registerObject("login", login);
		bsf.registerObject("response", response);
		bsf.exec(biz.getScript());	
		return bsf.getRetValue();
	}
	
	/**
	 * Finds the control by exact code and returns the first match, or null when the grid, its
	 * controls or a match is absent.
	 */
	public static GridControlModel getControl(GridModel grid,String ctl){
		if(grid != null && grid.getControls() != null){
			for(int i=0;i<grid.getControls().length;i++){
				if(grid.getControls()[i].getCode().equals(ctl)){
					return grid.getControls()[i];
				}
			}
			return null;
		}
		return null;		
	}
	
}
