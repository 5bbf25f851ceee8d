/*
 * Prints the stylesheet and script includes for a page. Two tests choose among four fixed header
 * strings: whether the RequestModel in "VALUEOBJECT" reports a mobile client, and whether the type
 * attribute is "flow". Flow headers use paths relative to the current directory, while the others
 * step up one level with "../".
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.model.RequestModel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class HeaderTag extends TagSupport {
	private String type;
	
	/**
	 * The desktop variants include xtree.css, main.css and grid.js; the mobile variants include
	 * mobile.css and listview.js.
	 */
	private static String flowHeader = "<LINK href=\"css/xtree.css\" type=\"text/css\" rel=\"stylesheet\">\r\n"
			  							+ "<LINK href=\"css/main.css\" type=\"text/css\" rel=\"stylesheet\">\r\n"
										+ "<SCRIPT src=\"js/grid.js\" type=\"text/javascript\"></SCRIPT>\r\n";
	private static String flowMobileHeader = "<LINK href=\"css/mobile.css\" type=\"text/css\" rel=\"stylesheet\">\r\n"
   											+ "<SCRIPT src=\"js/listview.js\" type=\"text/javascript\"></SCRIPT>\r\n";	
	private static String formHeader = "<LINK href=\"../css/xtree.css\" type=\"text/css\" rel=\"stylesheet\">\r\n"
			  							+ "<LINK href=\"../css/main.css\" type=\"text/css\" rel=\"stylesheet\">\r\n"
										+ "<SCRIPT src=\"../js/grid.js\" type=\"text/javascript\"></SCRIPT>\r\n"; 
	private static String mobileHeader = "<LINK href=\"../css/mobile.css\" type=\"text/css\" rel=\"stylesheet\">\r\n"
											+ "<SCRIPT src=\"../js/listview.js\" type=\"text/javascript\"></SCRIPT>\r\n";
	
	public HeaderTag(){
		super();
	}
	
    public void setType(String type){
    	this.type = type;
    }
    public String getType(){
    	return this.type;
    }
	
    public int doStartTag() throws JspException{
    	HttpServletRequest httpRequest = (HttpServletRequest)pageContext.getRequest();
    	RequestModel request = (RequestModel)httpRequest.getAttribute("VALUEOBJECT");
    	try{
	    	// Any type other than "flow" selects the form header. An exception in this block,
	    	// including one caused by a missing model, is printed, and the page continues.
	    	if (request.getMobile()){
	    		if (type.equals("flow")){
	    			pageContext.getOut().print(flowMobileHeader);
	    		}else{
	    			pageContext.getOut().print(mobileHeader);
	    		}
	    	}else{
		    	if (type.equals("flow")){
		    		pageContext.getOut().print(flowHeader);
		    	}else{
		    		pageContext.getOut().print(formHeader);
		    	}
	    	}
        }catch(Exception ex){
        	ex.printStackTrace();
        }
    	return SKIP_BODY;
    }
}
