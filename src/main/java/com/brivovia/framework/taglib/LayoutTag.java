/*
 * Prints one layout definition of a view as JSON. The view comes from the request's system and
 * module parameters, or else from the tag attributes. The layout is the one whose code matches the
 * request's name parameter, or else the name attribute. Each failed lookup prints a message to
 * standard output and writes nothing to the page.
 */
package com.brivovia.framework.taglib;

import com.brivovia.commons.JsonUtil;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.view.LayoutModel;
import com.brivovia.framework.model.view.ViewModel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class LayoutTag extends TagSupport {
	private String system;
	private String module;
	private String name;

	public LayoutTag() {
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
    
    public void setName(String name) {
    	this.name = name;
    }
    public String getName() {
    	return this.name;
    } 
    
    public int doStartTag() throws JspException {
    	HttpServletRequest httpRequest = (HttpServletRequest)pageContext.getRequest();
    	// Request parameters take priority over the attributes, so the request can choose a
    	// different view than the one the tag names.
    	ViewModel view = AppData.getInstance().getView(httpRequest.getParameter("system"), httpRequest.getParameter("module"));
    	if (view == null){
    		view = AppData.getInstance().getView(system, module);
    	}
    	if (view == null || view.getLayout() == null){
    		System.out.println("布局设置信息不能为空！");
    		return SKIP_BODY;    		
    	}
    	
		String layout = httpRequest.getParameter("name");
		// Only a missing parameter falls back to the attribute; an empty parameter is kept and
		// then has to match a layout code.
		if (layout == null) layout = name;
		if (layout == null){
			System.out.println("布局设置名不能为空！");
			return SKIP_BODY;
		}
		
		LayoutModel layoutObj = null;
		// The first layout whose code equals the requested name wins, and the comparison is exact.
		for (int i=0; i < view.getLayout().length; i++){
			if (view.getLayout()[i].getCode().equals(layout)){
				layoutObj = view.getLayout()[i];
				break;
			}
		}
		if (layoutObj == null){
			System.out.println("布局设置不存在！");
			return SKIP_BODY;
		}
		
		try{
			pageContext.getOut().print(JsonUtil.toJson(layoutObj));
		}catch(Exception ex){
			ex.printStackTrace();
		}		    	
    	return SKIP_BODY;
    }
}
