/*
 * Handles one request's configured actions: it runs business items of type class, script or
 * dboperand before a page is shown (pull), after the business step (push) or on submit, then
 * renders the outcome as a JSP forward, a JSON object or a text/XML body. All methods share the
 * request model's data map, which pull and push handlers read and fill and which forwardHandler
 * and exportAjaxData then write out. Pull handlers must run before forwardHandler so their results
 * are in the data map. In textxml mode they gather results under the "OBJECT" key, which
 * forwardHandler serializes. The on-submit check sets the request result to "0" or "1", which the
 * ajax export reads.
 */
package com.brivovia.framework.biz;

import com.brivovia.commons.BSFEngine;
import com.brivovia.commons.DebugService;
import com.brivovia.commons.XmlSerializer;
import com.brivovia.framework.AppData;
import com.brivovia.framework.bo.DataSourceBo;
import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.biz.BusinessModel;
import com.brivovia.framework.model.db.ConditionModel;
import com.brivovia.framework.model.view.ControllerModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.model.view.FieldSetModel;
import com.brivovia.framework.model.view.HandlerModel;
import com.brivovia.framework.model.view.PageModel;
import com.brivovia.framework.model.view.RightModel;
import com.brivovia.framework.model.view.ViewModel;
import com.brivovia.framework.util.KeyGenerator;
import com.brivovia.framework.util.LoginUtil;
import com.brivovia.framework.util.PojoMap;
import com.brivovia.framework.util.Reflect;
import com.brivovia.framework.util.RightUtil;
import com.brivovia.framework.util.Utilities;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * Per-request helper: the four fields are set once in the constructor and passed on to scripts and
 * to BizClass, so every business item sees the same request, login and conditions.
 */
public class ActionHandler {
	private HttpServletResponse response;
	private RequestModel req;
	private LoginModel login;
	/**
	 * Used by the RETRIEVE submit check, by BizClass, by pull and push scripts and by push
	 * dboperands; pull dboperands get null instead.
	 */
	private ConditionModel[] conditions;
	
	public ActionHandler(RequestModel req,LoginModel login,ConditionModel[] cs,HttpServletResponse response){
		this.response = response;
		this.req = req;
		this.login = login;
		this.conditions = cs;

	}		
	/**
	 * 更新桌面配置
	 * @throws Exception
	 */
	public void savePortalConf() throws Exception{		
		// Upserts the caller's portal layout keyed by org code, user code and templet: it looks up
		// a PK, then updates content or inserts a new row.
		String templet= (String)req.getData().get("templet");
		String content = (String)req.getData().get("data");
		DatabaseBo dbo = new DatabaseBo();
		ArrayList<HashMap<String, String>> list = dbo.prepareQuery("select PK from eap_portaltemplet where orgcode=? and usercode=? and templet=?", 
				new String[]{login.getOrgCode(),login.getUserCode(),templet});
		// When several rows match, only the first row's content is updated.
		if(list.size()>0){
			dbo.prepareUpdate("update eap_portaltemplet set content=? where pk=?", 
					new String[]{content,list.get(0).get("PK")});	
			return;
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("orgcode", login.getOrgCode());
			map.put("usercode",login.getUserCode());
			map.put("templet", templet);
			map.put("content", content);		
			dbo.insert(map,"EAP_PORTALTEMPLET");
		}
		
	}
	/**
	 * 桌面配置恢复默认值
	 * @throws Exception
	 */
	public void resetPortalConf() throws Exception{
		String templet= (String)req.getData().get("templet");
		DatabaseBo dbo = new DatabaseBo();
		// Restoring the default removes every stored row for this user, org and templet rather
		// than writing default content.
		dbo.prepareUpdate("delete from eap_portaltemplet where orgcode=? and usercode=? and templet=?", 
				new String[]{login.getOrgCode(),login.getUserCode(),templet});
	}
	/**
	 * 页面/数据转发处理
	 * @param request
	 * @param response
	 * @param control
	 * @param view
	 * @param page
	 * @throws IOException
	 * @throws ServletException
	 */
	public void forwardHandler(HttpServletRequest request,HttpServletResponse response,ControllerModel control,ViewModel view,PageModel page)
	throws IOException,ServletException{
		// Modes are "submit" (JSP forward), "ajax" (JSON) and "textxml" (text body); any other
		// mode writes no response.
		if (control.getMode().equals("submit")){ //服务端
			showJspPage(request,response,view,control,page);	
		}else if (control.getMode().equals("ajax")){//客户端ajax方式
			String str = "";  //用于返回结果
			JSONObject jsonMap = JSONObject.fromObject(exportAjaxData(page,control));
			response.setHeader("Content-Type", "text/html;charset=UTF-8");
			PrintWriter out = response.getWriter();
			str = jsonMap.toString();
			DebugService.getInstance().info("ajax返回："+str);
			out.println(str);
			out.close();			
			return;					
		}else if (control.getMode().equals("textxml")){//服务端功能调用方式，返回xml字符串
			String str = "";  //用于返回结果
			// This is the list runPullHandler stores in textxml mode, one entry per handler that
			// ran. A single entry is unwrapped: ["<a/>"] is written as <a/> verbatim, while two
			// entries go to XmlSerializer together.
			ArrayList  list = (ArrayList)req.getData().get("OBJECT");
			if (list!=null && list.size()>0){
				Object obj ;
				if (list.size()==1)
					obj = list.get(0);
				else
					obj = list;
				try{
					if (obj instanceof String){
						str = (String)obj;
					}else{
						str = XmlSerializer.getInstance().toXML(obj);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			if (str==null)
				str = "";
			response.setHeader("Content-Type", "text/html;charset=UTF-8");
			PrintWriter out = response.getWriter();
			DebugService.getInstance().info("textxml返回："+str);
			out.println(str);
			out.close();			
			return;				
		}		
	}
	/**
	 * 提取页面返回值（ajax数据格式）
	 * @param page
	 * @param control
	 */
	private HashMap<String,String> exportAjaxData(PageModel page,ControllerModel control){	
		// The controller's message is used only as a default success text, when the request has no
		// message and the result is "0".
		if (control.getMessage()!=null && !control.getMessage().equals("")){
			if (req.getMessage()==null || req.getMessage().equals("")){
				if (req.getResult()!=null && req.getResult().equals("0"))
					req.setMessage(control.getMessage());
			}
		}			
		// Status keys start with "$" so they stay apart from field codes in the same flat map.
		HashMap<String,String> map = new HashMap<String,String>();		
		map.put("$ACTIONID",req.getActionId());
		map.put("$RESULT", req.getResult());
		map.put("$MESSAGE", req.getMessage());
		map.put("$ROWID", req.getRowId());
		if (req.getForward()!=null && !req.getForward().equals(""))
			map.put("$FORWARD", req.getForward());
		// Any result other than null, empty or "0" counts as failure: the map carries $ALERT=Y and
		// the status keys, and no field data.
		if (req.getResult()!=null && !req.getResult().equals("") && !req.getResult().equals("0")){
			map.put("$ALERT", "Y");
			return map;			
		}else{
			map.put("$RETS", req.getRets());
			map.put("$CALLBACK", req.getCallback());
			if (control.getJsOnload()!=null && !control.getJsOnload().equals("")){//取按扭上的JS脚本
				// Double quotes become single quotes and line breaks become two spaces, so the
				// script fits into one JSON string value.
				String str = control.getJsOnload();
				str = str.replaceAll("\"", "'");
				str = str.replaceAll("\r", "  ");
				str = str.replaceAll("\n", "  ");
				map.put("$JSONLOAD", str);
			}		
			if (control.getAlert()!=null && control.getAlert().equals("Y"))
				map.put("$ALERT", "Y");
		}
		// mapRets is a whitelist: with rets "NAME,AGE" only NAME and AGE are exported; with empty
		// rets every key passes.
		HashMap<String,String> mapRets = new HashMap<String,String>();
		String key = control.getRets();
		if (key!=null && !key.equals("")){
			String[] str = key.split(",");
			for (int i=0;i<str.length;i++){
				mapRets.put(str[i], "");
			}
		}
		// With no page definition, every String value in the request data is exported and
		// non-string values such as nested maps are skipped.
		if (page==null){
			Iterator<String> it = req.getData().keySet().iterator();
			while(it.hasNext()){
				key = it.next();
				if (mapRets.size()>0 && !mapRets.containsKey(key))
					continue;
				if ((req.getData().get(key) instanceof String)){
					map.put(key, (String)req.getData().get(key));
				}
			}
			return map;			
		}
		for (int i=0;i<page.getFields().length;i++){
			key = page.getFields()[i].getCode();
			if (mapRets.size()>0 && !mapRets.containsKey(key))
				continue;
			// A missing value is exported as null, not as an empty string.
			map.put(key, Objects.toString(req.getData().get(key),null));
		}
		if (page.getFieldSet()!=null){
			for (int i=0;i<page.getFieldSet().length;i++){
				if (page.getFieldSet()[i].getFields()==null)
					continue;
				for (int n=0;n<page.getFieldSet()[i].getFields().length;n++){
					// Field-set values use the flattened key "fieldset$field" that exportData
					// writes: field set ORDER with field QTY gives ORDER$QTY.
					key = page.getFieldSet()[i].getCode()+"$"+page.getFieldSet()[i].getFields()[n].getCode();
					if (mapRets.size()>0 && !mapRets.containsKey(key))
						continue;
					map.put(key, Objects.toString(req.getData().get(key),null));
				}
			}
		}else{
			return map;			
		}
		return map;
	}
	/**
	 * 程序处理异常
	 * @param request
	 * @param response
	 * @param control
	 * @param message
	 * @throws ServletException
	 * @throws IOException
	 */
	public void exceptionHandle(HttpServletRequest  request,HttpServletResponse response,ControllerModel control,String message)
	throws ServletException,IOException{
		// In submit mode the error is shown on the configured global result page
		// (SYSTEM/global-page/result) with the non-mobile navigation path.
		if (control.getMode().equals("submit")){ //服务端			
			String nav = AppData.getInstance().getNavigatePath(req.getSystem(), req.getModule(), req.getAction(),false);
			request.setAttribute("NAVIGATOR", nav);
			req.setMessage(message);
			request.setAttribute("VALUEOBJECT", req);			
			nav = AppData.getInstance().getConfigItem("SYSTEM", "global-page", "result");			
			request.getRequestDispatcher(nav).forward(request,response);
		}else{//客户端
			response.setHeader("Content-Type", "text/html;charset=UTF-8");
			PrintWriter out = response.getWriter();
			String str = message;
			if (str!=null){
				// Line breaks are removed and single quotes become double quotes because the
				// message sits inside a single-quoted literal: it's becomes it"s.
				str = str.replaceAll("\r", "");
				str = str.replaceAll("\n", "");
				str = str.replaceAll("'", "\"");
			}
			out.println("{'$MESSAGE':'"+str+"','$RESULT':'1'}");
			out.close();			
		}
	}
	/**
	 * 显示jsp页面
	 * @param request
	 * @param response
	 * @param view
	 * @param ctrl
	 * @param page
	 * @throws ServletException
	 * @throws IOException
	 */
	private void showJspPage(HttpServletRequest  request,HttpServletResponse response,ViewModel view,
			ControllerModel ctrl,PageModel page) throws IOException,ServletException{			
		// Each rendered page gets a fresh global key as its page id.
		req.setPid(KeyGenerator.getGlobalKey());
		if (page!=null && page.getFields()!=null){
			// The validator init script is added only when the page has fields and the view flow
			// is not "P".
			if (!"P".equals(view.getFlow()))
				req.appendOnLoadJS("objValidator.init();\n");
		}
		// Appended after the validator init, so the controller's onload script runs after it.
		req.appendOnLoadJS(ctrl.getJsOnload());
		request.setAttribute("VALUEOBJECT", req);
		request.setAttribute("PAGEOBJECT", page);		
		request.setAttribute("CONTROLLER", view.getControl());	
		DebugService.getInstance().info("返回:"+req.getData());
		
		String file;
		String jsp = ctrl.getExportPage();
		
		// On mobile, a templet flagged html5 "Y" adds a suffix: exportPage "edit" becomes
		// "edit-html5". A non-empty mobilePage overrides both.
		if (req.getMobile()){
			if (ctrl.getBackPoint()!=null && ctrl.getBackPoint().equals("Y"))									
				req.appendOnLoadJS("saveBackPoint();\n");
			//移动版支持混合模版,要取出实际的模版是否为HTML5
			if (ctrl.getExportPage()!=null && !ctrl.getExportPage().equals("")){
				if (view.getTemplets()!=null){
					for (int i=0;i<view.getTemplets().length;i++){
						if (view.getTemplets()[i].getTemplet().equals(ctrl.getExportPage())){
							if (view.getTemplets()[i].getHtml5()!=null && view.getTemplets()[i].getHtml5().equals("Y")){
								jsp = ctrl.getExportPage()+"-html5";
							}										
							break;
						}
					}
				}
			}		
			if (ctrl.getMobilePage()!=null && !ctrl.getMobilePage().equals("")) //直接使用mobilepage
				jsp = ctrl.getMobilePage();
		} 		
		// With no page name or no templets defined, the generic /result.jsp is shown with a
		// success message.
		if (jsp==null || jsp.equals("") || (view.getTemplets()==null)){
			req.setMessage("操作:"+ctrl.getName()+"已成功完成!");
			DebugService.getInstance().warn(req.getSystem()+">"+req.getModule()+">"+req.getAction()+"：没有定义跳转的页面！");
			file = "/result.jsp";   //没有定义模板的清下，就直接调用result.jsp
		}else{
			// Path is view code, optional version, page: view "order", version "v2", jsp "edit"
			// gives "order/v2/edit.jsp".
			if (req.getVersion()!=null && !req.getVersion().equals(""))
				file = view.getCode()+"/"+req.getVersion()+"/"+jsp+".jsp";
			else
				file = view.getCode()+"/"+jsp+".jsp";
		}
		// Flow "P" prefixes the system code, e.g. "sys/order/edit.jsp"; a forward below replaces
		// the whole path, prefix included.
		if (view.getFlow()!=null && view.getFlow().equals("P"))
			file = req.getSystem()+"/"+file;
		// A non-empty forward overrides the computed file. A bare name, with no "/" and no ".", is
		// resolved in the view folder through getForwardPage; anything else is used verbatim as
		// the path.
		if (req.getForward()!=null && !req.getForward().equals("")){
			DebugService.getInstance().info("页面重定向跳转:"+req.getForward());
			if (req.getForward().indexOf("/")==-1 && req.getForward().indexOf(".")==-1){
				if (req.getVersion()!=null && !req.getVersion().equals("")){
					file = view.getCode()+"/"+req.getVersion()+"/"+getForwardPage(view,req)+".jsp";
				}else{
					file = view.getCode()+"/"+getForwardPage(view,req)+".jsp";
				}
			}else{
				file = req.getForward();								
			}			
		}
		String nav = AppData.getInstance().getNavigatePath(req.getSystem(), req.getModule(), req.getAction(),req.getMobile());
		// Rights are computed and the display script runs before RIGHTOBJECT is set, so the script
		// can change the rights the page receives.
		RightModel rights = getRights(login, req.getSystem(),req.getModule(), page, ctrl);
		beforeDisplayControl(ctrl,rights);
		request.setAttribute("RIGHTOBJECT", rights);
		request.setAttribute("NAVIGATOR", nav);
		request.getRequestDispatcher(file).forward(request,response);
	}
	/**
	 * 取FORWARD的页面
	 * @param view
	 * @param req
	 */
	private String getForwardPage(ViewModel view,RequestModel req){
		// Outside mobile, or without templets, the forward is used unchanged; otherwise the first
		// templet with that name decides whether "-html5" is appended.
		if (view.getTemplets()==null)
			return req.getForward();
		if (!req.getMobile())
			return req.getForward();
		String page = req.getForward();		
		for (int i=0;i<view.getTemplets().length;i++){
			if (view.getTemplets()[i].getTemplet().equals(page)){
				if (view.getTemplets()[i].getHtml5()!=null && view.getTemplets()[i].getHtml5().equals("Y")){
					return page+"-html5";
				}else{
					return page;
				}								
			}				
		}
		return page;
		
	}
	/**
	 * 提取页面操作权限
	 * @param lg
	 * @param system
	 * @param module
	 * @param page
	 * @param ctrl
	 */
	public static RightModel getRights(LoginModel lg,String system,String module,PageModel page,ControllerModel ctrl){		
		// Starts from the initial page right and merges the configured right of each
		// comma-separated role the user holds. LOGIN applies to any login, ANONYMOUS to everyone,
		// and other roles go through LoginUtil.isRole. A role with no configured right merges an
		// empty RightModel.
		RightModel rights = RightUtil.createInitPageRight(system, module,page);

		String[] str = ctrl.getRoles().split(",");
		for (int i=0;i<str.length;i++){
			RightModel right = null;
			if (ctrl.getRight()!=null)
				right = ctrl.getRight().get(str[i]);
			// With roles "ANONYMOUS,LOGIN" and no login, only the ANONYMOUS right is merged.
			if (str[i].equals("LOGIN") && lg==null)
				continue;
			if (!str[i].equals("LOGIN") && !str[i].equals("ANONYMOUS")){
				if (!LoginUtil.isRole(lg, str[i]))
					continue;					
			}
			if (right==null)
				right = new RightModel();
			RightUtil.getPageRight(rights, right);
		}

		return rights;
	}
	/**
	 * 页面显示前的控制处理	
	 * @param ctrl
	 * @param rights
	 */
	private void beforeDisplayControl(ControllerModel ctrl,RightModel rights){
		// The display script sees req, login and right; its errors are logged and swallowed, so
		// the page still renders.
		if (ctrl.getDisplay()==null || ctrl.getDisplay().equals(""))
			return;
		BSFEngine bsf = new BSFEngine();
		bsf.registerObject("req", req);
		bsf.registerObject("login", login);
		bsf.registerObject("right", rights);
		try {
			bsf.exec(ctrl.getDisplay());
		} catch(Exception e){
			DebugService.getInstance().error("运行脚本错误："+ctrl.getDisplay());
			e.printStackTrace();
		}
		
	}
	/**
	 * 页面提交处理,一般用在后台对页面参数进行审核并决定是否继续	 
	 * @param handler
	 * @throws RuntimeException
	 */	
	public void runOnSubmitHandler(HandlerModel handler) throws RuntimeException{
		// The business is looked up by system, module and name. A class item gets the whole
		// request data, a script item gets data, login and req, and a dboperand item turns its
		// check into result "0" or "1". Only the dboperand branch sets the result here.
		if (handler==null || handler.getBusiness()==null || handler.getBusiness().equals(""))
			return;		
		BusinessModel biz = AppData.getInstance().getBusiness(req.getSystem(), req.getModule(), handler.getBusiness());
		if (biz==null){ 
			DebugService.getInstance().warn("业务项:"+req.getSystem()+">"+req.getModule()+">"+handler.getBusiness()+"没有定义!");
			return;
		}
		if (biz.getType().equals("class")){
			runClass(req.getData(),biz,handler.getParams());
		}			
		else if (biz.getType().equals("script"))
			runSubmitScript(biz.getScript());	
		else if (biz.getType().equals("dboperand")){
			String[] str = null;
			HashMap<String,String> map = new HashMap<String,String>();
			// Params are comma-separated "source:key" pairs. The source is a request data key, or,
			// when it starts with "{", a value from Utilities.getPropValue on the login. Without a
			// colon the source is also the key; "CODE:C" stores data CODE under C.
			if (handler.getParams()!=null && !handler.getParams().equals("")){
				str = handler.getParams().split(",");
				for (int i=0;i<str.length;i++){
					if (str[i]==null || str[i].equals(""))
						continue;
					// Splits at the first colon only, so a key may itself contain colons.
					int nPos = str[i].indexOf(":");
					String key;
					if (nPos!=-1){
						key = str[i].substring(nPos+1);
						str[i] = str[i].substring(0,nPos);
					}else{
						key = str[i];
					}
					if (str[i].indexOf("{")==0){
						map.put(key,Utilities.getPropValue(login,str[i]));
						continue;
					}
					map.put(key,(String)req.getData().get(str[i]));
				}
			}
			boolean b = runSubmitDbOperand(biz,map);
			if (b){
				req.setResult("0");
			}else{
				req.setResult("1");
				req.setMessage(handler.getName()+"不通过!");
			}
		}
	}

	/**
	 * Submit script errors are logged and swallowed, unlike pull and push scripts, which rethrow.
	 */
	private void runSubmitScript(String script) throws RuntimeException{
		if (script==null || script.equals("")){
			DebugService.getInstance().warn("运行脚本为空！");
			return;
		}
		BSFEngine bsf = new BSFEngine();
		bsf.registerObject("data", req.getData());
		bsf.registerObject("login", login);
		bsf.registerObject("req", req);
		try{
			bsf.exec(script);
		}catch(Exception e){
			DebugService.getInstance().error("运行脚本错误："+script);
			e.printStackTrace();
		}
	}
	/**
	 * Acts as a uniqueness check: true only when the query finds no rows. A missing code, an
	 * unsupported operand or any exception returns false.
	 */
	private boolean runSubmitDbOperand(BusinessModel biz,HashMap<String,String> map) throws RuntimeException{
		if (biz.getCode()==null || biz.getCode().equals("")){
			DebugService.getInstance().warn(req.getSystem()+">"+req.getModule()+">"+
					req.getAction()+">"+biz.getCode()+"数据操作没有定义！");
			return false;
		}
		DataSourceBo dbo = new DataSourceBo();
		try{
			// RETRIEVE runs the business query with this handler's conditions.
			if (biz.getOperand().equals("RETRIEVE")){//当提交页面时验证数据唯一					
				ArrayList<HashMap<String, String>> list = dbo.query(biz, conditions, null);
				if (list!=null && list.size()>0)
					return false;
				return true;
			}else if (biz.getOperand().equals("QUERY")){//当提交页面时验证数据唯一
				String[] str = null;
				// QUERY params name keys of the map built in runOnSubmitHandler and are replaced
				// in place by their values as positional arguments: params "C" with map {C:"A01"}
				// queries with ["A01"]; an unknown key gives null.
				if (biz.getParams()!=null && !biz.getParams().equals("")){
					str = biz.getParams().split(",");
					for (int i=0;i<str.length;i++){
						if (str[i]==null || str[i].equals(""))
							continue;
						str[i] = map.get(str[i]);
					}
				}
				ArrayList<HashMap<String, String>> list = dbo.prepareQuery(biz,str);
				if (list!=null && list.size()>0)
					return false;
				return true;
			}
			else{
				DebugService.getInstance().warn("不支持的提交业务操作,可支持的数据库操作有:RETRIEVE/QUERY/FETCH");
				return false;
			}
		}catch(Exception e){
			DebugService.getInstance().error("运行数据处理项："+biz.getCode()+"错误："+e.getMessage());
			e.printStackTrace();	
			return false;				
		}		
	}
	/**
	 * 运行PUSH处理(业务处理完成后调用)
	 * @param page
	 * @param handler
	 * @throws RuntimeException
	 */
	
	public void runPushHandler(PageModel page,HandlerModel[] handler) throws RuntimeException{		
		// Runs after the business step. Each handler's data object is its field-set entry, or the
		// "SYSTEM" entry, filled with link-field values first. Handlers whose business is missing
		// or untyped are skipped.
		if (handler==null)
			return;
		for (int i=0;i<handler.length;i++){
			BusinessModel biz = Utilities.getBusinessProp(req, handler[i].getBusiness());		
			if (biz==null || biz.getType()==null || biz.getType().equals(""))
				continue;
			String fs = handler[i].getFieldSet();
			this.refreshLinkFieldValue(page, fs);	//更新隐藏的linkfield字段
			Object obj = null;
			if (fs!=null && !fs.equals("")){
				obj = req.getData().get(fs);    //取关联字段组数据对框
			}else{
				obj = req.getData().get("SYSTEM");
			}
			if (biz.getType().equals("class")){
				Object o = runClass(obj,biz,handler[i].getParams());
				// The class result is stored as a string, "" for null, both in the data object and
				// at top level under retField.
				if (handler[i].getRetField()!=null && !handler[i].getRetField().equals("")){
					PojoMap.setFieldValue(obj, handler[i].getRetField(), o==null?"":o.toString());
					req.getData().put(handler[i].getRetField(), o==null?"":o.toString());
				}				
			}
			else if (biz.getType().equals("script"))
				runPushScript(obj,biz.getScript());
			else if (biz.getType().equals("dboperand"))
				BizDbOperand.runBusiness(obj, biz, handler[i].getParams(),req,conditions,null);
		}
		
	}
	/**
	 * 运行PULL数据项(当页面显示之前调用)
	 * @param handler
	 * @param page
	 * @param mode
	 * @throws RuntimeException
	 */
	
	public void runPullHandler(HandlerModel[] handler,PageModel page,String mode) throws RuntimeException{
		// Runs before display. In textxml mode results are only collected into the OBJECT list;
		// otherwise each result is spread into page data.
		if (handler==null)
			return;
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i=0;i<handler.length;i++){
			BusinessModel biz = Utilities.getBusinessProp(req, handler[i].getBusiness());
			if (biz==null || biz.getType()==null || biz.getType().equals(""))
				continue;
			refreshLinkFieldValue(page,handler[i].getFieldSet());	//更新隐藏的linkfield字段
			// With no field-set entry, the whole request data map is passed to the business.
			Object obj = req.getData().get(handler[i].getFieldSet());    //取数据对象
			if (obj==null)  //当没有指定关联的数据框,就直接用global数据的传插
				obj = req.getData();
			if (biz.getType().equals("class")){
				Object data = obj;
				obj = runClass(obj,biz,handler[i].getParams());					
				if (handler[i].getRetField()!=null && !handler[i].getRetField().equals("")){	    //返回单个字段值						
					// Unlike push, the raw result object is stored, not its string form.
					PojoMap.setFieldValue(data, handler[i].getRetField(),obj==null?"":obj);
					req.getData().put(handler[i].getRetField(), obj==null?"":obj);
				}
			}
			if (biz.getType().equals("script"))
				obj = runPullScript(obj, biz.getScript());
			if (biz.getType().equals("dboperand")){					
				obj = BizDbOperand.runBusiness(obj, biz, handler[i].getParams(),req,null,null); 
			}
			if (mode.equals("textxml")){//textxml模式数据放在OBJECT返回					
				list.add(obj);
				continue;
			}
			//处理返回结果(插对像对应页面的字段组/字段/全局数据域)
			if (handler[i].getFieldSet()!=null && !handler[i].getFieldSet().equals("") && !handler[i].getFieldSet().equals("SYSTEM")){
				FieldSetModel fieldset = Utilities.getFieldSet(page, handler[i].getFieldSet());	//返回数据对象
				if (fieldset!=null)
					exportData(fieldset.getCode(),fieldset.getFields(), req.getData(), obj);					
			}else if ((!Reflect.isWrapClass(obj) && !(obj instanceof String))
					|| handler[i].getRetField()==null || handler[i].getRetField().equals("")){	//返回全局对象，就将其当字段处理				
				if (page!=null)
					exportData(null,page.getFields(), req.getData(), obj);
			}else{//返回单个字段值
				if (obj==null)
					req.getData().put(handler[i].getRetField(),"");
				else
					req.getData().put(handler[i].getRetField(),obj); //全局数据域								
			}
		}
		if (mode.equals("textxml")){//textxml模式数据放在OBJECT返回
			req.getData().put("OBJECT", list);
		}			
	}
	/**
	 * 刷新关联处理字段的内容
	 * @param page
	 * @param fieldset 
	 */
	private void refreshLinkFieldValue(PageModel page,String fieldset){		
		// For the named field set, not SYSTEM, this creates an empty map entry if none exists. It
		// then copies, for each field with a linkField, the SYSTEM object's property of that name
		// into the field: linkField CUSTCODE "C9" sets CUSTID "C9". Null or empty values leave the
		// field untouched.
		if (page==null || page.getFieldSet()==null)
			return;
		if (fieldset==null || fieldset.equals("") || fieldset.equals("SYSTEM"))
			return;
		Object obj = req.getData().get(fieldset);
		if (obj==null){
			obj = new HashMap<Object,Object>();
			req.getData().put(fieldset, obj);
		}
		Object objSys = req.getData().get("SYSTEM");
		for (int i=0;i<page.getFieldSet().length;i++){
			if (!page.getFieldSet()[i].getCode().equals(fieldset))
				continue;
			for (int n=0;n<page.getFieldSet()[i].getFields().length;n++){
				FieldModel field = page.getFieldSet()[i].getFields()[n];
				if (field.getLinkField()==null || field.getLinkField().equals(""))
					continue;					
				String v = PojoMap.getBeanProp(objSys, field.getLinkField());
				if (v!=null && !v.equals("")){
					try{
						PojoMap.setFieldValue(obj, field.getCode(), v);						
					}catch(Exception e){
						e.printStackTrace();
					}						
				}
			}
		}
		
	}
	/**
	 * 返回数据到对像	 
	 * @param fieldset
	 * @param fields
	 * @param mapData
	 * @param objRetValue
	 */
	private void exportData(String fieldset,FieldModel[] fields,HashMap mapData,Object objRetValue){		
		// For each field the value is read by code from the result, as a map key or a bean
		// property. Absent keys are skipped, and present-but-null values become "".
		if (fields==null)
			return;
		if (objRetValue==null)
			return;			
		// The target object is chosen once: the field set's entry, or "SYSTEM" when no field set
		// is given.
		Object data = mapData.get(fieldset==null || fieldset.equals("")?"SYSTEM":fieldset);
		for (int i=0;i<fields.length;i++){
			FieldModel field = fields[i];			
			Object obj;
			if (objRetValue instanceof HashMap)
				obj = PojoMap.getMapValueByKey((HashMap)objRetValue, field.getCode());
			else
				obj = PojoMap.getBeanProp(objRetValue, field.getCode());
			if (obj==null){
				if (!PojoMap.containsKey(objRetValue, field.getCode()))
					continue;	
				obj = "";
			}
			// The value goes both to the flat data map (code or fieldset$code) and to the target
			// object below.
			if (fieldset==null || fieldset.equals(""))
				mapData.put(field.getCode(),obj);
			else
				mapData.put(fieldset+"$"+field.getCode(),obj);
			try {
				PojoMap.setFieldValue(data, field.getCode(), obj);	
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}		
	}

	/**
	 * The script sees objData, login, conditions and req; getRetValue becomes the handler's
	 * result. Errors are rethrown, so a failing pull script stops the pull.
	 */
	private Object runPullScript(Object data,String script) throws RuntimeException{
		if (script==null || script.equals("")){
			DebugService.getInstance().warn("运行脚本为空！");
			return null;
		}
		BSFEngine bsf = new BSFEngine();
		bsf.registerObject("objData", data);
		bsf.registerObject("login", login);
		bsf.registerObject("conditions", conditions);
		bsf.registerObject("req", req);
		try{
			bsf.exec(script);
			return bsf.getRetValue();
		}catch(Exception e){
			DebugService.getInstance().error("运行脚本错误："+script);
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	/**
	 * Same bindings as the pull script, but the data is bound as "data" and no value is returned;
	 * errors are rethrown.
	 */
	private void runPushScript(Object data,String script) throws RuntimeException{
		if (script==null || script.equals("")){
			DebugService.getInstance().warn("运行脚本为空！");
			return;
		}
		BSFEngine bsf = new BSFEngine();
		bsf.registerObject("data", data);
		bsf.registerObject("login", login);
		bsf.registerObject("conditions", conditions);
		bsf.registerObject("req", req);
		try{
			bsf.exec(script);					
		}catch(Exception e){
			DebugService.getInstance().error("运行脚本错误："+script);
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	/**
	 * class业务处理
	 * @param data
	 * @param biz
	 * @param params
	 */
	private Object runClass(Object data,BusinessModel biz,String params) throws RuntimeException{
		// Returns null without running anything when the business lacks a catalog or item;
		// BizClass gets the same conditions, login, request and response as this handler.
		if (biz==null || biz.getCatalog()==null || biz.getCatalog().equals("")
				|| biz.getItem()==null || biz.getItem().equals(""))
			return null;
		BizClass bc = new BizClass();
		bc.setConditions(this.conditions);
		bc.setLogin(login);
		bc.setRequest(req);
		bc.setResponse(response);
		return bc.runBusiness(biz, data,params);
	}
	/**
	 * 取动态虚拟角色
	 * @param bizItem
	 * @param params
	 */
	
	public String[] getVirtulRoles(String bizItem,String params) throws RuntimeException{
		// Runs a business item and turns its result into role codes. Results that are neither
		// String nor String[], after the dboperand cases, yield null with a warning.
		BusinessModel biz = Utilities.getBusinessProp(req, bizItem);
		if (biz==null || biz.getType()==null || biz.getType().equals(""))
			return null;		 
		// Starts as the whole data map; a class result replaces it and a script receives it as
		// objData.
		Object obj = req.getData();
		if (biz.getType().equals("class")){
			obj =  runClass(req.getData(),biz,params);			
		}
		if (biz.getType().equals("script")){
			BSFEngine bsf = new BSFEngine();
			bsf.registerObject("objData", obj);
			bsf.registerObject("login", login);
			bsf.registerObject("req", req);
			try{
				bsf.exec(biz.getScript());
				obj = bsf.getRetValue();
			}catch(Exception e){
				DebugService.getInstance().error("运行脚本错误："+biz.getScript());
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}									
		}
		if (biz.getType().equals("dboperand")){					
			obj = BizDbOperand.runBusiness(obj, biz, params,req,null,null); 
			if (obj==null)
				return null;
			// A single map gives one role from its EAPKEY column; a missing or empty EAPKEY yields
			// null.
			if (obj instanceof HashMap){
				String s = (String)((HashMap)obj).get("EAPKEY");
				if (s==null || s.equals("")){
					DebugService.getInstance().warn("数据查询没有返回EAPKEY字段!");
					return null;
				}					
				return new String[]{s};
			}
			else if (obj instanceof ArrayList){
				// A list gives one role per row's EAPKEY; rows without it leave null entries in
				// the array and are only logged.
				ArrayList<HashMap<String,String>> list = (ArrayList<HashMap<String,String>>)obj;					
				String[] str = new String[list.size()];
				for (int i=0;i<list.size();i++){
					str[i] = list.get(i).get("EAPKEY");
					if (str[i]==null || str[i].equals("")){
						DebugService.getInstance().warn("数据查询没有返回EAPKEY字段!");
					}
				}
				return str;					
			}
		}
		// A String[] is returned as is and a single String becomes a one-element array.
		if (obj instanceof String[]){
			return (String[])obj;
		}
		else if (obj instanceof String){
			return new String[]{(String)obj};
		}
		DebugService.getInstance().warn("取动态虚拟角色业务处理:"+biz.getCode()+"."+biz.getName()+"返回类型不是String/String[],没有起作用.");
		return null;
	}

}
