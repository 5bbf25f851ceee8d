/*
 * Routes every HTTP request for the framework. The request is parsed into a RequestModel and
 * dispatched by module name to a special handler: console log, form verify, login, message tips,
 * tree, dictionary, grid, workflow form or portal. Any other request resolves a ViewModel from
 * AppData and passes through page check, controller selection, role check and alias copying before
 * the controller's push, table save and pull steps run, optionally inside one transaction.
 * Handlers either write JSON, XML or script output straight to the response or forward to pages
 * configured in AppData, which init must load before any request is served.
 */
package com.brivovia.framework;

import com.brivovia.commons.BSFEngine;
import com.brivovia.commons.CharacterUtil;
import com.brivovia.commons.DateTime;
import com.brivovia.commons.DebugService;
import com.brivovia.framework.biz.ActionHandler;
import com.brivovia.framework.biz.GridDataHandler;
import com.brivovia.framework.bo.SystemBo;
import com.brivovia.framework.controller.DictUtil;
import com.brivovia.framework.controller.GridController;
import com.brivovia.framework.controller.GridDispatcher;
import com.brivovia.framework.controller.TreeHandler;
import com.brivovia.framework.db.TransactionPool;
import com.brivovia.framework.exception.NoWarrantException;
import com.brivovia.framework.exception.NotSignInException;
import com.brivovia.framework.exception.ViewDefineException;
import com.brivovia.framework.model.DomainModel;
import com.brivovia.framework.model.LogModel;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.db.ConditionModel;
import com.brivovia.framework.model.tree.NodeModel;
import com.brivovia.framework.model.tree.TreeModel;
import com.brivovia.framework.model.view.ControllerModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.model.view.PageModel;
import com.brivovia.framework.model.view.ViewModel;
import com.brivovia.framework.util.ConditionUtil;
import com.brivovia.framework.util.DebugUtil;
import com.brivovia.framework.util.FlowViewUtil;
import com.brivovia.framework.util.LogUtil;
import com.brivovia.framework.util.LoginUtil;
import com.brivovia.framework.util.RequestParam;
import com.brivovia.framework.util.Utilities;
import com.brivovia.framework.xml.TreeXml;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.log4j.PropertyConfigurator;

/**
 * Declares no instance fields; per-request state travels in the RequestModel, the request
 * attributes and the login object read through LoginUtil.
 */
public class ActionServlet extends HttpServlet {

	@Override
	public void init(ServletConfig config) throws ServletException {
		System.out.println("系统初始化............");
		// Prints each init parameter name and value to standard output as a startup trace.
		Enumeration<String> e = config.getInitParameterNames();
		while(e.hasMoreElements()){
			String key=e.nextElement();
			System.out.println(key + ":" + config.getInitParameter(key));
		}
		System.out.println("应用上下文:" + config.getServletContext().getContextPath());
		AppData.getInstance().load(config.getServletContext().getContextPath());
		LogUtil.writeBootLog();
		PropertyConfigurator.configure(AppData.getInstance().getSystemPath() + "/WEB-INF/log4j.properties");
		// Called last, so getServletConfig() still returns null while the steps above run.
		super.init(config);
	}

	
	
	/**
	 * Overrides service itself, so doGet and doPost are bypassed and every HTTP method takes the
	 * same path.
	 */
	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// The DEBUG cookie names the worker thread for its own request only.
		String ownName = Thread.currentThread().getName();
		try {
			serviceRequest(request, response);
		} finally {
			// Restored in finally so that even when serviceRequest throws, a pooled container
			// thread does not keep the debug name for the next request it serves.
			Thread.currentThread().setName(ownName);
		}
	}

	/**
	 * Checks run in a fixed order and the first match returns. Only requests that reach the view
	 * path are role-checked by actionRightCheck; the special modules above it do their own login
	 * lookups or none.
	 */
	private void serviceRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		// When demoRun fails, the request goes to a fixed /result.jsp rather than the configured
		// result page, with the message in the $MESSAGE attribute.
		if(!AppData.getInstance().demoRun()){
			request.setAttribute("$MESSAGE", "license信息错误,无法运行请求!");
			request.getRequestDispatcher("/result.jsp").forward(request, response);
			return;
		}
		
		// Must come before any parameter is read, which RequestParam.getRequestInfo does below;
		// the servlet API ignores the encoding once parameters have been parsed.
		request.setCharacterEncoding("UTF-8");
		String threadName=null;
		//后台调试信息输出开关
		Cookie[] cookies=request.getCookies();
		if(cookies!=null){
			for(Cookie cookie:cookies){
				// The loop does not break, so when several DEBUG cookies carry values the last one
				// names the thread.
				if(cookie.getName().equals("DEBUG") && cookie.getValue()!=null && !cookie.getValue().equals("")){
					threadName=cookie.getValue();
					Thread.currentThread().setName(threadName);
				}
			}
		}
		
		DebugService.getInstance().info(" \n");
		DebugService.getInstance().info("------------------------------------" + request.getRequestURI() + "------------------------------------");
		RequestModel req=RequestParam.getRequestInfo(request);
		// A null model ends the request here without this method writing any response.
		if(req==null){
			return;
		}
		
		//console后台日志调用
		if(req.getModule().equalsIgnoreCase("logAction")){
			DebugUtil.readConsoleLog(request, response);
			return;
		}
		
		//表单校验请求
		if(req.getModule().equalsIgnoreCase("verify")){
			verifyHandler(request,response,req);
			return;
		}
		
		//登陆处理
		if(req.getModule().equalsIgnoreCase("login")){
			loginHandler(request,response,req);
			return;
		}
		
		//白板数据请求
		if(req.getModule().equalsIgnoreCase("message") && (req.getSystem()==null || req.getSystem().equals(""))){
			if(req.getAction().equals("welcome")){
				loadWelcomeTips(request, response);
			}
			else{
				loadPollTips(request,response);
			}
			return;
		}
		
		//树请求
		if(req.getModule().equalsIgnoreCase("TreeAction")){
			treeHandler(request,response,req);
			return;
		}
		
		//字典请求
		if(req.getModule().equalsIgnoreCase("DictAction")){
			DictUtil ut=new DictUtil(request,req);
			ut.loadProps(response);
			return;
		}
		
		//TABLE夹带函数调用
		if(req.getModule().equalsIgnoreCase("GridAction")){
			gridHandler(request,response,req);
			return;
		}
		
		//流程表单字段调用
		if(req.getModule().equalsIgnoreCase("WorkflowAction")){
			// A workflow call that carries a system is rejected with an IOException that
			// propagates out of service to the container.
			if(req.getSystem()!=null && !req.getSystem().equals("")){
				throw new IOException("调用请求路径错误!");
			}
			flowViewHandler(request,response,req);
			return;
		}
		
		ViewModel view=null;
		
		// loadPortletProp returns null only for a layout save or reset without $SYSTEM, which
		// portalHandler then serves; otherwise it returns a view and has rewritten req, or throws.
		if(req.getModule().equalsIgnoreCase("PortletAction")){
			view=loadPortletProp(req);
			if(view==null){
				portalHandler(request,response,req);
				return;
			}
		}
		else{
			view=AppData.getInstance().getView(req.getSystem(), req.getModule());
		}
		
		//以参数形式传入系统和模块
		if(view==null){
			// Fallback when the names taken from the request path find no view: $SYSTEM and
			// $MODULE from the request data overwrite them and the lookup repeats, e.g. a generic
			// path posting $SYSTEM=crm and $MODULE=order resolves crm>order.
			req.setSystem((String)req.getData().get("$SYSTEM"));
			req.setModule((String)req.getData().get("$MODULE"));
			view=AppData.getInstance().getView(req.getSystem(),req.getModule());
		}
		
		// Views with flow Y are replaced by the form view for the requested version. If
		// getFormViewProp throws, view keeps the original; if isFlowPage throws, view is already
		// the form view and processing continues.
		if(view!=null && "Y".equals(view.getFlow())){
			//表单视图
			try{
				view=FlowViewUtil.getFormViewProp(req.getSystem(),req.getModule(),req.getVersion());
				if(FlowViewUtil.isFlowPage(view,req.getAction())){
					dispatchResult(request, response, "请求:" + request.getRequestURI() + "是流程内容控制,无法进行功能操作。", null);
					return;
				}
			}
			catch(Exception e){
				DebugService.getInstance().error(e);
				e.printStackTrace();
			}
		}
		
		//模块不存在
		if(view==null){
			dispatchResult(request, response, "请求:" + request.getRequestURI() + "处理模块不存在或者没有配置。",null);
			return;
		}
		
		
		//Action为空的处理
		if((req.getAction()==null || req.getAction().equals("")) && "P".equals(view.getFlow())){
			if(view.getControl()==null || view.getControl().length==0){
				dispatchResult(request, response, "请求：" + request.getRequestURL() + "没有设置控制层处理配置。", null);
				return;
			}
			else{
				//第一个控制
				req.setAction(view.getControl()[0].getAction());
			}
		}
		
		//检查视图模块是否完整定义
		checkViewDefine(req,view);
		
		//获取控制模块处理器
		ControllerModel ctl=getController(view,req.getAction());
		// For P views the getController result is discarded and getPortletControl chooses, which
		// may fall back to a different authorised control.
		if("P".equals(view.getFlow())){
			ctl=getPortletControl(view,req.getAction(),request);
		}
		if(ctl==null){
			dispatchResult(request, response, "请求：" + request.getRequestURL() + "没有设置控制层处理配置。", null);
			return;
		}
		
		// With encode Y the request key is re-decoded by CharacterUtil.ISO2UTF8; a null key is
		// left null.
		if(ctl.getEncode()!=null && ctl.getEncode().equals("Y")){
			String str=req.getKey();
			if(str!=null){
				str=CharacterUtil.ISO2UTF8(str);
				req.setKey(str);
			}
		}
		
		LogModel log=null;
		// The log model is built before the rights check so a denial can be written as
		// UNAUTHORIZED; impData records the data before alias copying.
		if(ctl.getEnableLog()!=null && ctl.getEnableLog().equals("Y")){
			log=new LogModel();
			log.setType("APP");
			log.setSystemId(req.getSystem());
			log.setModuleId(req.getModule());
			log.setActionId(req.getAction());
			log.setReqTime(DateTime.getNow());
			log.setIpAddr(request.getRemoteAddr());
			
			LoginModel login=LoginUtil.getLoginObject(request);
			if(login!=null){
				log.setOrgCode(login.getOrgCode());
				log.setUserId(login.getUserCode());
			}
			log.setImpData(req.getData().toString());
		}
		
		//检查是否有授权操作
		try{
			// actionRightCheck either returns true or throws, so its return value is not needed;
			// not signed in goes to the login page, and not permitted goes to the result page.
			actionRightCheck(request,req,ctl);
		}
		catch(NotSignInException e){
			if(log!=null){
				log.setResults("UNAUTHORIZED");
				LogUtil.writeLog(log);
			}
			dispatchLogin(request,response);
			return;
		}
		catch(NoWarrantException e){
			if(log!=null){
				log.setResults("UNAUTHORIZED");
				LogUtil.writeLog(log);
			}
			DebugService.getInstance().info("无权访问请求模块:" + req.getSystem() + ">" + req.getModule() + ">" + ctl.getAction());
			dispatchResult(request, response, "您无权访问请求模块:" + req.getSystem() + ">" + req.getModule() + ">" + ctl.getAction(), null);
			return;
		}
		
		//别名参数转换
		transformAlias(req.getData(),ctl);
		
		//执行处理
		actionHandler(request,response,view,ctl,req,log);
		
	}

	
	//获取portlet控制对象
	private ControllerModel getPortletControl(ViewModel view, String action,HttpServletRequest request) {
		LoginModel login=LoginUtil.getLoginObject(request);
		if(action!=null && !action.equals("")){
			for(int i=0;i<view.getControl().length;i++){
				if(action.equals(view.getControl()[i].getAction())){
					if(Utilities.isAuthorized(login, view.getControl()[i])){
						return view.getControl()[i];
					}
					else 
						break;
				}
			}
		}
		
		for(int i=0;i<view.getControl().length;i++){
			if(Utilities.isAuthorized(login, view.getControl()[i])){
				return view.getControl()[i];
			}
		}
		
		return null;
	}


	//门户页面数据请求
	private void portalHandler(HttpServletRequest request,HttpServletResponse response, RequestModel req) throws IOException {
		String action=(String)req.getData().get("$ACTION");
		if(action==null || action.equals("")) return;
		
		response.setHeader("Content-Type", "text/html;charset=UTF-8");
		PrintWriter out=response.getWriter();	//失败时也要输出JSON
		LoginModel login=LoginUtil.getLoginObject(request);
		ActionHandler handler=new ActionHandler(req,login,null,response);
		HashMap<String,String> map=new HashMap<String,String>();
		
		if(action.equals("save")){
			try{
				handler.savePortalConf();
				
				map.put("$RESULT", "0");
				map.put("$MESSAGE", "模板内容保存成功!");
			}
			catch(Exception e){
				e.printStackTrace();
				map.put("$RESULT", "1");
				map.put("$MESSAGE", "模板内容保存失败!" + e.getMessage());
			}
			JSONObject jsonMap = JSONObject.fromObject(map);
			out.println(jsonMap.toString());
			out.close();
			return;
		}
		
		if(action.equals("reset")){
			try{
				handler.resetPortalConf();
				
				map.put("$RESULT", "0");
				map.put("$MESSAGE", "模板内容已经恢复为默认内容!");
			}
			catch(Exception e){
				e.printStackTrace();
				map.put("$RESULT", "1");
				map.put("$MESSAGE", "模板内容无法恢复为默认内容!" + e.getMessage());
			}
			JSONObject jsonMap = JSONObject.fromObject(map);
			out.println(jsonMap.toString());
			out.close();
			return;
		}
	}


	//获取Portlet内容
	private ViewModel loadPortletProp(RequestModel req) throws IOException {
		if(req.getSystem()!=null && !req.getSystem().equals("")){
			throw new IOException("portlet的调用方法错误!");
		}
		
		String system=(String)req.getData().get("$SYSTEM");
		String module=(String)req.getData().get("$MODULE");
		String action=(String)req.getData().get("$ACTION");
		String portlet=(String)req.getData().get("$PORTLETID");
		
		// The one null return: a layout save or reset has no target module.
		if((system==null || system.equals("")) && ("save".equals(action) || "reset".equals(action))) return null;	//门户布局保存/恢复,交portalHandler处理
		if(system==null || system.equals("") || module==null || module.equals("")){
			throw new IOException("portlet的调用方法错误!必须包含$SYSTEM/$MODULE参数.");
		}
		
		ViewModel view=AppData.getInstance().getView(system,module);
		if(view==null) throw new IOException("portlet:" + system + ">" + module + "不存在!");
		if(view.getControl()==null) throw new IOException("portlet:" + system + ">" + module + "没有设置控制层," + "至少需要设置一个控制!");
		
		if(action==null || action.equals("")){
			// No action given selects the first control's action.
			action=view.getControl()[0].getAction();
		}
		else{
			boolean found=false;
			for(int i=0;i<view.getControl().length;i++){
				if(view.getControl()[i].getAction().equals(action)){
					found=true;
					break;
				}
			}
			// An unknown action is an error here, not a fallback to another control.
			if(!found) throw new IOException("portlet:" + system + ">" + module + ">" + action + "不存在!");
		}
		
		req.setSystem(system);
		req.setModule(module);
		req.setAction(action);
		req.setPortletId(portlet);
		return view;
	}


	//检查视图模块是否完整定义
	private void checkViewDefine(RequestModel req, ViewModel view) throws ViewDefineException {
		// An empty page array passes; only a null one fails.
		if(view.getPages()==null){
			String str=req.getSystem() + ">" + req.getModule() + ">" + req.getAction() + ":表现层没有定义页面!";
			DebugService.getInstance().warn(str);
			throw new ViewDefineException(str);
		}
	}


	//别名参数转换
	private void transformAlias(Map map, ControllerModel control) {
		// params is a comma list of source:alias pairs. Each present source key has its value
		// copied under the alias key and the source stays, e.g. deptId:orgId with data {deptId=7}
		// gives {deptId=7, orgId=7}. Entries without a colon or with an empty side are skipped,
		// and in a:b:c only a and b are used.
		if(control.getParams()==null || control.getParams().equals("")) return;
		String[] str=control.getParams().split(",");
		for(int i=0;i<str.length;i++){
			if(str[i]==null || str[i].equals("")) continue;
			if(str[i].indexOf(":")==-1) continue;
			String[] s=str[i].split(":");
			if(s[0]==null || s[0].equals("")) continue;
			if(s[1]==null || s[1].equals("")) continue;
			
			if(map.containsKey(s[0])){
				map.put(s[1], map.get(s[0]));
			}
			
		}
		
	}


	//结果跳转
	private void dispatchResult(HttpServletRequest request,HttpServletResponse response, String message,String retUrl) throws IOException, ServletException {
		// Forwards to the configured result page with the message in $MESSAGE; a non-empty retUrl
		// is appended as the forward query parameter as given. As with any forward, this fails if
		// the response is already committed.
		String str=AppData.getInstance().getConfigItem("SYSTEM", "global-page", "result");
		if(retUrl !=null && !retUrl.equals("")){
			str=str+"?forward=" + retUrl;
		}
		request.setAttribute("$MESSAGE", message);
		request.getRequestDispatcher(str).forward(request,response);
	}


	//转发到登陆页面
	private void dispatchLogin(HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException {
		// The requested URI is stored as the cmd attribute so the login page can read which URI
		// was asked for.
		String str=AppData.getInstance().getConfigItem("SYSTEM", "global-page", "login");	//转发路径相对于上下文
		
		request.setAttribute("cmd", request.getRequestURI());
		System.out.println(str);

		request.getRequestDispatcher(str).forward(request,response);
	}


	//检查action是否属于他的视图
	private ControllerModel getController(ViewModel view, String action) {
		// Exact, case-sensitive match on action; null when the view has no controls or none
		// matches.
		if(view.getControl()==null) return null;
		
		for(int i=0;i<view.getControl().length;i++){
			if(view.getControl()[i].getAction()!=null && view.getControl()[i].getAction().equals(action)){
				return view.getControl()[i];
			}
		}
		return null;
	}


	//获取页面配置
	private PageModel getPage(ViewModel view,String templet){
		// Two-step lookup: the templet code maps to a page code through the view's templets (first
		// match wins), then that code maps to a PageModel. E.g. templet list mapped to page P01
		// returns the page with code P01; any miss gives null.
		if(view.getPages()==null) return null;
		if(view.getTemplets()==null) return null;
		
		String page=null;
		for(int i=0;i<view.getTemplets().length;i++){
			if(view.getTemplets()[i].getTemplet().equals(templet)){
				page=view.getTemplets()[i].getPage();
				break;
			}
		}
		if(page==null) return null;
		
		for(int i=0;i<view.getPages().length;i++){
			if(view.getPages()[i].getCode().equals(page)){
				return view.getPages()[i];
			}
		}
		
		return null;
	}

	
	//表单校验处理
	private void verifyHandler(HttpServletRequest request,HttpServletResponse response, RequestModel req) throws IOException, ServletException {
		// Target system, module and action come from raw parameters, not from the parsed request
		// path. Without a matching controller or onSubmit handler nothing is written.
		String system=request.getParameter("$SYSTEM");
		String module=request.getParameter("$MODULE");
		String action=request.getParameter("$ACTION");
		
		ControllerModel ctrl=AppData.getInstance().getController(system, module, action);
		if(ctrl==null) return;
		if(ctrl.getOnSubmit()==null || ctrl.getOnSubmit().equals("")){
			return;
		}
		
		LoginModel login=LoginUtil.getLoginObject(request);
		ActionHandler ac=new ActionHandler(req,login,null,response);
		try{
			// Set before the handler runs so it sees the controller's own identity rather than the
			// verify module.
			req.setSystem(system);req.setModule(module);req.setAction(action);
			DebugService.getInstance().info("运行" + system+">"+module+">"+action+"的校验处理器!");
			ac.runOnSubmitHandler(ctrl.getOnSubmit());
		}
		catch(Exception e){
			// A handler exception is only printed; the JSON below then reports whatever result and
			// message req holds.
			e.printStackTrace();
		}
		// A non-zero result with no message gets a default naming the handler's field set.
		if((req.getMessage()==null || req.getMessage().equals("")) && !req.getResult().equals("0")){
			req.setMessage(ctrl.getOnSubmit().getFieldSet() + "未通过校验!");
		}

		HashMap<String,String> map=new HashMap<String,String>();
		map.put("$RESULT", req.getResult());
		map.put("$MESSAGE", req.getMessage());
		JSONObject jsonMap = JSONObject.fromObject(map);

		response.setHeader("Content-Type", "text/html;charset=UTF-8");
		PrintWriter out=response.getWriter();
		DebugService.getInstance().info("校验返回：" + jsonMap.toString());
		out.println(jsonMap.toString());
		out.close();
	}

	//登陆处理
	private void loginHandler(HttpServletRequest request,HttpServletResponse response, RequestModel req) throws IOException, ServletException {
		String cmdType=request.getParameter("cmdtype");
		// cmdtype selects the operation; missing or empty means login, and an unrecognised value
		// writes nothing.
		if(cmdType==null || cmdType.equals("") || cmdType.equals("login")){
			try{
				// loginCheck signals failure by throwing. Success is logged and forwarded to the
				// configured homepage; failure logs FAIL with the raw usercode parameter and shows
				// the result page with a return link to login.jsp.
				LoginModel login=LoginUtil.loginCheck(request,response,req);
				
				LogUtil.writeLoginLog(request, login.getOrgCode(), login.getUserCode(), "login", "SUCCESS");
				
				String str=AppData.getInstance().getConfigItem("SYSTEM", "global-page", "homepage");
				request.getRequestDispatcher(str).forward(request, response);
			}
			catch(Exception e){
				LogUtil.writeLoginLog(request, null, request.getParameter("usercode"), "login", "FAIL");
				dispatchResult(request, response, "登陆错误：" + e.getMessage(), request.getContextPath() + "/login.jsp");
				e.printStackTrace();
			}
			return;
		}
		if(cmdType.equals("switch")){
			try{
				LoginModel login=LoginUtil.switchAccount(request);
				
				LogUtil.writeLoginLog(request, login.getOrgCode(), login.getUserCode(), "switch", "SUCCESS");
				
				dispatchResult(request, response, "账号切换成功!", null);
			}
			catch(Exception e){
				// A failed switch is only printed, so no response is written by this method.
				e.printStackTrace();
			}
			return;
		}
		if(cmdType.equals("updatepwd")){
			try{
				LoginUtil.updatePwd(request,req);
				LogUtil.writeUpdatePwd(request);
				// Relative path, resolved by the container against the current request's path.
				request.getRequestDispatcher("index.jsp").forward(request, response);
			}
			catch(Exception e){
				dispatchResult(request, response, e.getMessage(), "updatepwd.jsp");
			}
			return;
		}
		if(cmdType.equals("logout")){
			LoginModel login=LoginUtil.getLoginObject(request);
			if(login!=null){
				LogUtil.writeLoginLog(request, login.getOrgCode(), login.getUserCode(), "logout", "SUCCESS");
			}
			
			// getSession(false) avoids creating a session only to invalidate it.
			HttpSession session=request.getSession(false);
			if(session!=null){
				session.removeAttribute("LOGINMODEL");
				session.invalidate();
			}
			request.getRequestDispatcher("login.jsp").forward(request, response);
			return;
		}
		
		// Signed-in users are issued a token for the mapped account and redirected to the domain
		// callback; others are forwarded to login.jsp.
		if(cmdType.equals("sso")){
			//来自于业务系统的SSO请求
			LoginModel login=LoginUtil.getLoginObject(request);
			if(login!=null){
				//已经登陆系统,直接跳转到相关系统即可
				try{
					//URL映射
					String forward=request.getParameter("forward");
					DomainModel domain=LoginService.getInstance().getDomain(forward);
					if(domain==null) throw new Exception("没有设置匹配的应用域处理跳转:" + forward);
					
					//账号映射
					String account=LoginService.getInstance().getMapAccounts(login,domain);
					//创建token
					String str=LoginService.getInstance().createToken(account,domain.getOrgCode());
					
					//重新封装url参数
					forward=CharacterUtil.toUtf8String(forward);
					
					// The callback decides the joiner: address A and callback cb.do give
					// A/cb.do?token=T&forward=F, while cb.do?x=1 gives
					// A/cb.do?x=1&token=T&forward=F.
					if(domain.getCallback().indexOf("?")==-1){
						str=domain.getAddr() + "/" + domain.getCallback() + "?token=" + str + "&forward=" + forward;
					}
					else{
						str=domain.getAddr() + "/" + domain.getCallback() + "&token=" + str + "&forward=" + forward;
					}
					response.sendRedirect(str);
				}
				catch(Exception e){
					dispatchResult(request, response, "登陆错误：" + e.getMessage(), request.getContextPath() + "/login.jsp");
					e.printStackTrace();
				}
				return;
			}
			
			//没有登陆,需要输入密码登陆
			request.getRequestDispatcher("login.jsp").forward(request, response);
			return;
		}
		
		if(cmdType.equals("ssologin")){
			try{
				//URL映射
				String forward=request.getParameter("forward");
				DomainModel domain=LoginService.getInstance().getDomain(forward);
				if(domain==null) throw new Exception("没有设置匹配的应用域处理跳转:" + forward);
				
				// Puts the domain's org code under orgcode in the request data before loginCheck
				// reads req.
				req.getData().put("orgcode", domain.getOrgCode());
				
				LoginModel login=LoginUtil.loginCheck(request,response,req);
				
				LogUtil.writeLoginLog(request, login.getOrgCode(), login.getUserCode(), "ssologin", "SUCCESS");
				
				//账号映射
				String account=LoginService.getInstance().getMapAccounts(login,domain);
				//创建token
				String str=LoginService.getInstance().createToken(account,domain.getOrgCode());
				
				//重新封装url参数
				forward=CharacterUtil.toUtf8String(forward);
				
				if(domain.getCallback().indexOf("?")==-1){
					str=domain.getAddr() + "/" + domain.getCallback() + "?token=" + str + "&forward=" + forward;
				}
				else{
					str=domain.getAddr() + "/" + domain.getCallback() + "&token=" + str + "&forward=" + forward;
				}
				response.sendRedirect(str);
			}
			catch(Exception e){
				LogUtil.writeLoginLog(request, null, request.getParameter("usercode"), "ssologin", "FAIL");
				
				dispatchResult(request, response, "登陆错误：" + e.getMessage(), request.getContextPath() + "/login.jsp");
				e.printStackTrace();
			}
			
			return;
		}
		
		if(cmdType.equals("ssoswitch")){
			//切换到指定账号
			LoginModel login=LoginUtil.getLoginObject(request);
			if(login!=null){
				//已经登陆系统,直接跳转到相关系统即可
				try{
					//URL映射
					String forward=request.getParameter("forward");
					DomainModel domain=LoginService.getInstance().getDomain(forward);
					if(domain==null) throw new Exception("没有设置匹配的应用域处理跳转:" + forward);
					
					//账号映射
					String account=request.getParameter("uid");
					// Unlike sso, the target account is the uid parameter, accepted only after
					// existAccount confirms it for this login and domain.
					if(!LoginService.getInstance().existAccount(login, domain, account)) throw new Exception("要切换的帐号:" + account + "不存在!");
					
					//创建token
					String str=LoginService.getInstance().createToken(account,domain.getOrgCode());
					
					//重新封装url参数
					forward=CharacterUtil.toUtf8String(forward);
					
					if(domain.getCallback().indexOf("?")==-1){
						str=domain.getAddr() + "/" + domain.getCallback() + "?token=" + str + "&forward=" + forward;
					}
					else{
						str=domain.getAddr() + "/" + domain.getCallback() + "&token=" + str + "&forward=" + forward;
					}
					response.sendRedirect(str);
				}
				catch(Exception e){
					dispatchResult(request, response, "帐号切换错误：" + e.getMessage(),null);
					e.printStackTrace();
				}
				return;
			}
			
			request.getRequestDispatcher("login.jsp").forward(request, response);
			return;
		}

	}



	/**
	 * 命令处理
	 */
	private void actionHandler(HttpServletRequest request, HttpServletResponse response, ViewModel view,
			ControllerModel control,RequestModel req,LogModel log) throws ServletException, IOException {
		// The import page loads view data into req and drives query conditions, push and table
		// saving; the export page chosen later drives pull and forwardHandler.
		LoginModel login=LoginUtil.getLoginObject(request);
		PageModel page=getPage(view,control.getImportPage());
		if(page!=null){
			RequestParam.loadViewData(req,page);
		}
		ConditionModel[] cs=getConditions(login,page,req);
		ActionHandler handler=new ActionHandler(req,login,cs,response);

		boolean runTransact=false;
		boolean isException=false;
		// Only the exact value Y opens a transaction.
		if(control.getEnableTransact()!=null && control.getEnableTransact().equals("Y")){
			runTransact=true;
		}
		
		try{
			if(runTransact){
				TransactionPool.getInstance().beginTransaction();
			}
			
			if(control.getPush()!=null){
				handler.runPushHandler(page,control.getPush());
			}
			
			//保存本地数据
			GridDataHandler.getInstance().saveTableData(req,page);
						
			// page is reassigned here, so the pull step and forwardHandler receive the export
			// page.
			page=getPage(view,control.getExportPage());
			if(control.getPull()!=null){
				handler.runPullHandler(control.getPull(),page,control.getMode());
			}

			if(runTransact){
				TransactionPool.getInstance().commitTransaction();
			}
		}
		catch(Exception e){
			if(runTransact){
				TransactionPool.getInstance().rollbackTransaction();
				TransactionPool.getInstance().endTransaction();
			}
			if(log!=null){
				log.setResults("FAIL");
				log.setExpData(e.getMessage());
				LogUtil.writeLog(log);
			}
			
			DebugService.getInstance().error(e);
			e.printStackTrace();
			isException=true;
			// Result 1 is set, but a message already placed by a handler is kept over the
			// exception text.
			req.setResult("1");
			if(req.getMessage()==null || req.getMessage().equals("")){
				req.setMessage(e.getMessage());
			}
			handler.exceptionHandle(request,response,control,e.getMessage());
		}
		finally{
			if(runTransact){
				TransactionPool.getInstance().endTransaction();
			}
			// After a failure this return skips forwardHandler and the success log, because
			// exceptionHandle was handed the response for the failure case.
			if(isException) return;
		}
		
		//执行回传传输
		handler.forwardHandler(request,response,control,view,page);
		
		if(log!=null){
			log.setResults("SUCCESS");
			// The success log records the request data as it stands after the handlers ran.
			log.setExpData(req.getData().toString());
			LogUtil.writeLog(log);
		}

	}
	
	/**
	 * 树结构数据处理
	 */
	private void treeHandler(HttpServletRequest request, HttpServletResponse response, RequestModel req)
			throws ServletException, IOException {
		String xml="";
		//获取系统命令
		String system=request.getParameter("$SYSTEM");
		LoginModel login=LoginUtil.getLoginObject(request);
		
		//获取导航菜单，不附带树参数
		if((system == null || system.equals("")) && (req.getSystem()==null || req.getSystem().equals("")) && req.getAction().equals("system")){
			NodeModel node=SystemBo.getNavigator(login);
			node.setId("systree");
			try{
				xml=TreeXml.toXML(node);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			response.setHeader("Content-Type", "text/xml;charset=UTF-8");
			PrintWriter out=response.getWriter();
			out.println(xml);
			out.close();
			return;
		}
		
		
		//获取参数
		String treeid=(String)req.getData().get("$TREEID");
		String module=request.getParameter("$MODULE");
		String id=request.getParameter("$id");
		
		// System and module from raw parameters replace the path-derived values before the tree is
		// looked up.
		req.setSystem(system);
		req.setModule(module);
		
		TreeModel tree=Utilities.getTree(req,treeid);
		if(tree==null){
			DebugService.getInstance().error("系统：" + req.getSystem() + "的树：" + treeid + "不存在！");
			dispatchResult(request, response, "系统：" + req.getSystem() + "的树：" + treeid + "不存在！",null);
			return;
		}
		
		//加载树数据
		if(req.getAction().equals("load")){
			try{
				NodeModel node=TreeHandler.loadTree(tree,req,login);
				// The node id comes from the $id parameter and an empty title falls back to the
				// tree's name.
				node.setId(id);
				if(node.getTitle()==null || node.getTitle().equals("")){
					node.setTitle(tree.getName());
				}
				xml=TreeXml.toXML(node);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		//获取子节点
		if(req.getAction().equals("subnode")){
			try{
				NodeModel[] nodes=TreeHandler.getSubTreeNode(tree,req,login);
				xml=TreeXml.toXML(nodes);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// Serialisation errors above are only printed, leaving an empty XML body; actions other
		// than load and subnode also get an empty body.
		response.setHeader("Content-Type", "text/xml;charset=UTF-8");
		PrintWriter out=response.getWriter();
		out.println(xml);
		out.close();
	}
	
	private void gridHandler(HttpServletRequest request, HttpServletResponse response, RequestModel req)
			throws ServletException, IOException {
		// Grid calls take system, module and version from raw parameters. Actions other than the
		// four below return without writing anything.
		req.setSystem(request.getParameter("$SYSTEM"));
		req.setModule(request.getParameter("$MODULE"));
		req.setVersion(request.getParameter("$VERSION"));
		
		if(req.getAction().equals("query")){
			GridDispatcher.query(request,response,req);
			return;
		}
		
		//数据缓存
		if(req.getAction().equals("cache")){
			dataCache(request,req);
			return;
		}
		
		//控制器调用
		if(req.getAction().equals("control")){
			try{
				GridController.runController(request,response,req);
			}
			catch(Exception e){
				// Controller failures are wrapped in ServletException and reach the container.
				throw new ServletException(e);
			}
			return;
		}
		
		//数据表格文件导出
		if(req.getAction().equals("export")){
			GridDispatcher.export(request,response,req);
			return;
		}
	}

	/**
	 * 表体数据缓存
	 */
	private void dataCache(HttpServletRequest request, RequestModel req) {
		// Stores the row data under form id $id and grid id $gridid and writes no response body.
		String id=request.getParameter("$id");
		String gridid=request.getParameter("$gridid");
		
		//数据保存到缓存
		GridDataHandler.getInstance().saveRowData(id,gridid,req.getData());

		DebugService.getInstance().info("缓冲表单：" + id + "的子表：" + gridid + "内容:" + req.getData());
	}



	//获取查询条件列表
	private ConditionModel[] getConditions(LoginModel login,PageModel page,RequestModel req){
		// Returns null when there is no page, no main field list or no OPTION field. A page whose
		// main fields are null returns null even if it has field sets.
		if(page==null || page.getFields()==null) return null;

		ArrayList<ConditionModel> list=new ArrayList<ConditionModel>();
		ConditionUtil ut=new ConditionUtil(login);

		//封装主表查询条件
		for(int i=0;i<page.getFields().length;i++){
			if(page.getFields()[i].getCtrlType().equals("OPTION")){
				String value=(String)req.getData().get(page.getFields()[i].getCode());
				ConditionModel c=ut.getCondition(page.getFields()[i],value);
				list.add(c);
			}
		}
		
		//封装子表查询条件
		if(page.getFieldSet()!=null){
			for(int i=0;i<page.getFieldSet().length;i++){
				if(page.getFieldSet()[i].getFields()!=null){
					FieldModel[] fields=page.getFieldSet()[i].getFields();
					for(int n=0;n<fields.length;n++){
						if(fields[n].getCtrlType().equals("OPTION")){
							// Sub-table values are read under fieldSetCode$fieldCode, e.g. set
							// items with field status reads the key items$status; a missing value
							// becomes an empty string, unlike main fields, where null is passed
							// on.
							String value=page.getFieldSet()[i].getCode() + "$" + fields[n].getCode();
							value=(String)req.getData().get(value);
							if(value==null || value.equals("")) value="";
							ConditionModel c=ut.getCondition(fields[n],value);
							list.add(c);
						}
					}
				}
			}
		}
		
		if(list.size()==0) return null;
		ConditionModel cs[]=new ConditionModel[list.size()];
		list.toArray(cs);
		return cs;
	}

	//表单内容显示
	private void flowViewHandler(HttpServletRequest request, HttpServletResponse response, RequestModel req)
			throws ServletException, IOException {
		LoginModel login=LoginUtil.getLoginObject(request);
		// Workflow forms need a signed-in user; others are sent to the login page.
		if(login==null){
			dispatchLogin(request,response);
			return;
		}
		
		try{
			
			// Content is saved for SAVE, and also when a non-empty page id differs from the
			// action, e.g. pageId p1 with action p2 saves p1 before showing the view.
			if(req.getAction().equals("SAVE") || (req.getPageId()!=null && !req.getPageId().equals("") && !req.getAction().equals(req.getPageId()))){
				FlowViewUtil.saveContent(req,login);
			}
			
			if(req.getAction().equals("SAVE")){
				req.setResult("0");req.setMessage("表单内容保存成功!");
				writeResult(response,req);
				return;
			}
			
			FlowViewUtil.showPageView(request,response,req);
		}
		catch(Exception e){
			dispatchResult(request, response, e.getMessage(), null);
			e.printStackTrace();
		}
	}


	/**
	 * Writes the same JSON shape as verifyHandler: $RESULT and $MESSAGE from req.
	 */
	private void writeResult(HttpServletResponse response, RequestModel req) throws Exception{
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("$RESULT", req.getResult());
		map.put("$MESSAGE", req.getMessage());
		JSONObject jsonMap = JSONObject.fromObject(map);

		response.setHeader("Content-Type", "text/html;charset=UTF-8");
		PrintWriter out=response.getWriter();
		DebugService.getInstance().info("ajax返回：" + jsonMap.toString());
		out.println(jsonMap.toString());
		out.close();
	}
	

	//验证登陆信息及权限
	private boolean actionRightCheck(HttpServletRequest request,RequestModel req, ControllerModel ctl) throws NotSignInException, NoWarrantException {
		// Checks in order: empty roles deny, ANONYMOUS allows without login, no login requires
		// sign-in, LOGIN allows any signed-in user, then real roles, then virtual roles; anything
		// else denies.
		if(ctl.getRoles()==null || ctl.getRoles().equals("")){
			throw new NoWarrantException();
		}
		
		//匿名访问
		if((","+ctl.getRoles()+",").indexOf(",ANONYMOUS,")!=-1){
			return true;
		}
		
		//判断是否登陆
		LoginModel login=LoginUtil.getLoginObject(request);
		if(login==null){
			throw new NotSignInException();
		}
		
		// Cleared first so virtual roles left on the login object by an earlier check cannot grant
		// this control; they are recomputed below only when vRoleBiz is configured.
		login.setVRoles(null);	//移除虚拟角色
		if((","+ctl.getRoles()+",").indexOf(",LOGIN,")!=-1){
			return true;
		}
		
		// Entries are matched exactly and case-sensitively with no trimming, e.g. roles A,B and a
		// user with role B pass, but a user with role b does not.
		String[] str=ctl.getRoles().split(",");
		if(login.getRoles()!=null){
			for(int i=0;i<login.getRoles().length;i++){
				for(int j=0;j<str.length;j++){
					if(str[j]==null) continue;
					if(login.getRoles()[i].equals(str[j])){
						return true;
					}
				}
			}
		}

		if(ctl.getVRoleBiz()!=null && !ctl.getVRoleBiz().equals("")){
			// Built with null conditions and response because it is used only to compute virtual
			// roles.
			ActionHandler handler = new ActionHandler(req,login,null,null);
			//虚拟角色岗位
			login.setVRoles(handler.getVirtulRoles(ctl.getVRoleBiz(),ctl.getVRoleParam()));
		}
		
		if(login.getVRoles()!=null){
			for(int i=0;i<login.getVRoles().length;i++){
				for(int j=0;j<str.length;j++){
					if(str[j]==null) continue;
					if(login.getVRoles()[i].equals(str[j])){
						return true;
					}
				}
			}
		}
		
		throw new NoWarrantException();
	}

	

	//加载欢迎页面未读标示
	private void loadWelcomeTips(HttpServletRequest request,HttpServletResponse response){
		// Runs the websum interface script with the login registered as login and writes its
		// return value's string as the body. Nothing is written when there is no script, no login,
		// a null result or an exception.
		String script=AppData.getInstance().getInterfaces().get("websum");
		if(script==null || script.equals("")) return;
		
		LoginModel login = LoginUtil.getLoginObject(request);
		if (login == null)
			return;

		BSFEngine bsf = new BSFEngine();
		bsf.registerObject("login",login);
		
		response.setHeader("Content-Type", "text/html;charset=UTF-8");
		try {
			bsf.exec(script);
			if (bsf.getRetValue() == null) {
				return;
			}
			script=bsf.getRetValue().toString();

			PrintWriter out=response.getWriter();
			out.print(script);
			out.close();
		}
		catch(Exception e){
			// script still holds the source here unless the failure came after the return value
			// replaced it.
			DebugService.getInstance().error("运行脚本错误：" + script);
			e.printStackTrace();
		}
	}


	//加载轮询提示内容
	private void loadPollTips(HttpServletRequest request,HttpServletResponse response){
		// Same flow as loadWelcomeTips with the webpoll script, except that the content type is
		// set only once a non-null result exists.
		String script=AppData.getInstance().getInterfaces().get("webpoll");
		if(script==null || script.equals("")) return;
		
		LoginModel login = LoginUtil.getLoginObject(request);
		if (login == null)
			return;

		BSFEngine bsf = new BSFEngine();
		bsf.registerObject("login",login);

		try {
			bsf.exec(script);
			if (bsf.getRetValue() == null) {
				return;
			}
			script=bsf.getRetValue().toString();

			response.setHeader("Content-Type", "text/html;charset=UTF-8");
			PrintWriter out=response.getWriter();
			out.print(script);
			out.close();
		}
		catch(Exception e){
			DebugService.getInstance().error("运行脚本错误：" + script);
			e.printStackTrace();
		}
	}
	
	
}
