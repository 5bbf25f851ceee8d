/*
 * Emits an iframe for a field and queues a client-side refreshField call for it in the
 * RequestModel's onload script. The field's right code from TagUtil decides whether anything is
 * drawn at all. Width, height and parents are written as attributes, and the defaultv value is
 * carried in a dictid attribute.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class IFrameTag extends TagSupport {
	private String name;
	private String defaultv;
	private String parents;
	private String width;
	private String height;
	private String unbitted;

	public IFrameTag() {
		super();
	}

	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return this.name;
	}
	
    public void setDefaultv(String defaultv){
    	this.defaultv = defaultv;
    }
    public String getDefaultv(){
    	return this.defaultv;
    }
    
    public void setParents(String parents){
    	this.parents = parents;
    }
    public String getParents(){
    	return this.parents;
    }
    
    public void setWidth(String width){
    	this.width = width;
    }
    public String getWidth(){
    	return this.width;
    }
    public void setHeight(String height){
    	this.height = height;
    }
    public String getHeight(){
    	return this.height;
    }
	
    public void setUnbitted(String unbitted){
    	this.unbitted = unbitted;
    }
    public String getUnbitted(){
    	return this.unbitted;
    }
    
    public int doStartTag() throws JspException {
    	HttpServletRequest httpRequest = (HttpServletRequest)pageContext.getRequest();
    	RequestModel request = (RequestModel)httpRequest.getAttribute("VALUEOBJECT");
    	String rightCode = TagUtil.getTagRight(httpRequest, name, "FIELD");
    	// A right code of "N" hides the frame unless unbitted is exactly "true".
    	if (rightCode.equals("N") && (unbitted == null || !unbitted.equals("true"))) return SKIP_BODY;
    	
    	StringBuffer sb = new StringBuffer();
    	// The src starts empty, so this tag does not set the frame's content.
    	sb.append("<iframe id=\"" + name + "\" name=\"" + name + "\" src=\"\" dictid=\"" + defaultv + "\" frameborder=\"no\" border=\"0\" ");
    	// Width and height are bare pixel numbers; for example width "300" gives width="300px".
    	// When one is missing, 100% is used instead.
    	if (width != null && !width.equals("")){
    		sb.append(" width=\"" + width + "px\"");
    	} else {
    		sb.append(" width=\"100%\"");
    	}
    	if (height != null && !height.equals("")){
    		sb.append(" height=\"" + height + "px\"");
    	} else {
    		sb.append(" height=\"100%\"");
    	}
    	if (parents != null && !parents.equals("")) sb.append(" parents=\"" + parents + "\"");
    	sb.append("></iframe>");
            
        try{
        	pageContext.getOut().print(sb.toString());
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        // The call is queued after output even if printing failed, and it needs a RequestModel in
        // VALUEOBJECT.
        request.appendOnLoadJS("refreshField('" + name + "');\r\n");
    	return SKIP_BODY;
    }
}
