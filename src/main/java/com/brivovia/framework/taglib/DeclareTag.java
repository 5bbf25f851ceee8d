/*
 * Creates the per-request RequestModel that other tags read from the "VALUEOBJECT" request
 * attribute, and can also compute a rights object stored under "RIGHTOBJECT". doStartTag looks up
 * the view for the configured system and module, builds a RequestModel with an empty data map and
 * stores it. Only when both action and page are given does it resolve the page and controller
 * within that view and ask ActionHandler for the rights. The tag writes no output and never
 * evaluates its body.
 */
package com.brivovia.framework.taglib;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.biz.ActionHandler;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.view.ControllerModel;
import com.brivovia.framework.model.view.PageModel;
import com.brivovia.framework.model.view.RightModel;
import com.brivovia.framework.model.view.ViewModel;
import com.brivovia.framework.util.LoginUtil;
import com.brivovia.framework.util.Utilities;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class DeclareTag extends TagSupport {
	private String system;
	private String module;
	private String action;
	private String page;

	public DeclareTag() {
		super();
	}

    public void setSystem(String system) {
    	this.system = system;
    }
    public String getSystem() {
    	return this.system;
    } 
    
    public void setModule(String module) {
    	this.module = module;
    }
    public String getModule() {
    	return this.module;
    } 
    
    public void setAction(String action) {
    	this.action = action;
    }
    public String getAction() {
    	return this.action;
    } 
    
    public void setPage(String page) {
    	this.page = page;
    }
    public String getPage() {
    	return this.page;
    }

    public int doStartTag() throws JspException {
    	HttpServletRequest httpRequest = (HttpServletRequest)pageContext.getRequest();
    	LoginModel loginObject = LoginUtil.getLoginObject(httpRequest);
    	RequestModel request = (RequestModel)httpRequest.getAttribute("VALUEOBJECT");
    	// A RequestModel that is already present is left untouched, and RIGHTOBJECT is not
    	// computed on this path either.
    	if (request != null) return SKIP_BODY;
    	ViewModel view = AppData.getInstance().getView(system, module);
    	if (view == null){
    		DebugService.getInstance().info("标签declare没有设置正确的系统和模块号!");
    		return SKIP_BODY;
    	}
    	
    	// The model is stored before the action and page check, so later tags find VALUEOBJECT
    	// even when no rights are computed.
    	request = new RequestModel();
    	request.setSystem(system);
    	request.setModule(module);
    	request.setAction(action);
    	request.setData(new HashMap<>());
    	httpRequest.setAttribute("VALUEOBJECT",request);
    	
    	if (action == null || action.equals("") || page == null || page.equals("")) return SKIP_BODY;
		PageModel pageObject = Utilities.getPage(view,page);
		if (pageObject == null){
    		DebugService.getInstance().info("标签declare中的表单页不存在!");
    		return SKIP_BODY;
		}
		
		ControllerModel controller = Utilities.getController(view,action);
		if (controller == null){
    		DebugService.getInstance().info("标签declare中的操作控制不存在!");
    		return SKIP_BODY;
		}
		
		// Rights depend on the login, the system and module, and the resolved page and controller;
		// each earlier return leaves RIGHTOBJECT unset.
		RightModel rightObject = ActionHandler.getRights(loginObject,system,module,pageObject,controller);
		httpRequest.setAttribute("RIGHTOBJECT",rightObject);
    	
    	return SKIP_BODY;
    }
}
