/*
 * Wraps its buffered body in an HTML form element, which is written in doEndTag after the body has
 * been evaluated. Attributes left null or empty fall back to defaults: the action becomes the
 * module of the RequestModel in "VALUEOBJECT" followed by ".cmd", and the method becomes post.
 * Target and onsubmit are written only when set.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.model.RequestModel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class FormTag extends BodyTagSupport {
	private String name;
	private String action;
	private String method;
	private String target;
	private String onsubmit;

	public FormTag() {
		super();
	}

	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return this.name;
	}
	
	public void setAction(String action){
		this.action = action;
	}
	public String getAction(){
		return this.action;
	}
	
    public void setMethod(String method){
    	this.method = method;
    }
    public String getMethod(){
    	return this.method;
    }
    
    public void setTarget(String target){
    	this.target = target;
    }
    public String getTarget(){
    	return this.target;
    }
    
    public void setOnsubmit(String onsubmit){
    	this.onsubmit = onsubmit;
    }
    public String getOnsubmit(){
    	return this.onsubmit;
    }
	
    public int doStartTag() throws JspException {
    	// Buffering the body lets doEndTag place the evaluated body inside the form element it
    	// builds.
    	return EVAL_BODY_BUFFERED;
    }
    
    public int doEndTag() throws JspException {
    	HttpServletRequest httpRequest = (HttpServletRequest)pageContext.getRequest();
    	RequestModel request = (RequestModel)httpRequest.getAttribute("VALUEOBJECT");    	
    	StringBuffer sb = new StringBuffer();
    	String content = null;
    	
    	sb.append("<form id=\"" + name + "\" name=\"" + name + "\" style=\"margin:0px; padding:0px;\" ");
    	// The default action needs a RequestModel in VALUEOBJECT, such as the one DeclareTag
    	// stores; for module "user" the action is "user.cmd".
    	if (action == null || action.equals("")){
    		sb.append(" action=\"" + request.getModule() + ".cmd\"");
    	}else{
    		sb.append(" action=\"" + action + "\"");
    	}
    	if (method == null || method.equals("")){
    		sb.append(" method=\"post\"");	
    	}else{
    		sb.append(" method=\"" + method + "\"");
    	}
    	if (target != null && !target.equals("")) sb.append(" target=\"" + target + "\"");
    	if (onsubmit != null && !onsubmit.equals("")) sb.append(" onsubmit=\"" + onsubmit + "\"");
    	sb.append(">\n");
        // Without body content the form is written with nothing inside it.
        if (getBodyContent() != null){
        	content = getBodyContent().getString();
        	sb.append(content + "\n");
        }
        sb.append("</form>\n");
        
        try{
        	pageContext.getOut().print(sb.toString());
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        return SKIP_BODY;
    }
}
