/*
 * Renders a read-only text input that shows the dictionary translation of another field's value.
 * The field definition from TagUtil supplies the dictionary and, in its params, the name of the
 * paired field. That field's value is read with this field's right code and, when parents is set,
 * translated through the dictionary at the parents level. Nothing is written when the field has no
 * dictionary or params, or when the right code is "N".
 */
package com.brivovia.framework.taglib;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class DictValueTag extends TagSupport {
	private String name;
	private String dictid;
	private String title;
	private String width;
	private String parents;
	private String unbitted;
	
	public DictValueTag() {
		super();
	}
	
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return this.name;
	}
	
	public void setDictid(String dictid){
		this.dictid = dictid;
	}
	public String getDictid(){
		return this.dictid;
	}
	
    public void setTitle(String title){
    	this.title = title;
    }
    public String getTitle(){
    	return this.title;
    }
    
    public void setWidth(String width){
    	this.width = width;
    }
    public String getWidth(){
    	return this.width;
    }
    
	public void setParents(String parents){
		this.parents = parents;
	}
	public String getParents(){
		return this.parents;
	}
	
	public void setUnbitted(String unbitted){
		this.unbitted = unbitted;
	}	
	public String getUnbitted(){
		return this.unbitted;
	}

	public int doStartTag() throws JspException {
    	HttpServletRequest httpRequest = (HttpServletRequest)pageContext.getRequest();
    	
    	FieldModel fieldObject = TagUtil.getFieldProp(httpRequest, name);
        if (fieldObject != null){
        	// The field's dictionary always replaces the dictid attribute; when it is null or
        	// empty, the check below ends rendering.
        	dictid = fieldObject.getDict();	
        }
        if (fieldObject == null || fieldObject.getDict() == null || fieldObject.getDict().equals("")){
        	DebugService.getInstance().info(name + "字典为空！");
        	return SKIP_BODY;        	
        }
        if (fieldObject.getParams() == null || fieldObject.getParams().equals("")){
        	DebugService.getInstance().info(name + "没有设置父级配对域！");
        	return SKIP_BODY;        	
        }
        String rightCode = TagUtil.getTagRight(httpRequest, name, "FIELD");
        if (rightCode.equals("N")) return SKIP_BODY;

        // The value is read from the field named in params, not from this tag's own name, and
        // value and default are passed as null.
        String tagValue = TagUtil.getTagValue(httpRequest, fieldObject.getParams(), null, null, rightCode);
        if (parents != null && !parents.equals("")){
        	// A comma-separated value is translated item by item and joined again with commas, so
        	// "a,b" becomes the text for "a", a comma, then the text for "b". A value without a
        	// comma is translated as one key. Without parents, the raw value is shown.
        	if (tagValue.indexOf(",") != -1){
        		String[] list = tagValue.split(",");
        		tagValue = "";
        		for (int i=0; i < list.length; i++){
                	if (!tagValue.equals("")) tagValue += ",";
                	tagValue += TagUtil.getDictItemValue(httpRequest, dictid, parents + ":EAPKEY", list[i]);        			
        		}
        	} else {
            	tagValue = TagUtil.getDictItemValue(httpRequest, dictid, parents + ":EAPKEY", tagValue);        			        		
        	}
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<input type=\"text\" readonly=\"true\" id=\"" + name + "\" name=\"" + name + "\" value=\"" + TagUtil.convertValue(tagValue) + "\"");
        sb.append(TagUtil.getTagProperty(this));
        sb.append(">\n");
        
        // A failure while writing is printed and ignored, so the rest of the page still renders.
        try{
        	pageContext.getOut().print(sb.toString());
        }catch(Exception ex){
        	ex.printStackTrace();
        }
    	return SKIP_BODY;
	}
}
