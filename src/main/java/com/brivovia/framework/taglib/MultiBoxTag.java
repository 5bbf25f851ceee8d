/*
 * Renders a multi-select field as a hidden input holding the comma-separated selected keys,
 * followed by a scrollable box that lists the selected dictionary entries as checkboxes. TagUtil
 * supplies the field definition, the right code and the current value, which it resolves from
 * value, defaultv and the request. Only right code "W" is drawn here; every other code is handed
 * to TagUtil.drawDictTag, and its return value becomes the tag's result.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.model.dict.ItemModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class MultiBoxTag extends TagSupport {
	private String name;
	private String required;
	private String height;
	private String dictid;
	private String onchange;
	private String title;
	private String value;
	private String parents;
	private String defaultv;
	private String unbitted;

	public MultiBoxTag() {
		super();
	}
	
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return this.name;
	}
	
	public void setRequired(String required){
		this.required = required;
	}
	public String getRequired(){
		return this.required;
	}
	
	public void setHeight(String height){
		this.height = height;
	}
	public String getHeight(){
		return this.height;
	}
	
	public void setDictid(String dictid) {
		this.dictid = dictid;
	}
	public String getDictid() {
		return this.dictid;
	}
	
    public void setOnchange(String onchange){
    	this.onchange = onchange;
    }
    public String getOnchange(){
    	return this.onchange;
    }
    
    public void setTitle(String title){
    	this.title = title;
    }
    public String getTitle(){
    	return this.title;
    }
    
	public void setValue(String value){
		this.value = value;
	}
	public String getValue(){
		return this.value;
	}
	
	public void setParents(String parents){
		this.parents = parents;
	}
	public String getParents(){
		return this.parents;
	}
	
	public void setDefaultv(String defaultv){
		this.defaultv = defaultv;
	}
	public String getDefaultv(){
		return this.defaultv;
	}
	
	public void setUnbitted(String unbitted){
		this.unbitted = unbitted;
	}	
	public String getUnbitted(){
		return this.unbitted;
	}
		
    public int doStartTag() throws JspException {
    	HttpServletRequest httpRequest = (HttpServletRequest)pageContext.getRequest();   	
    	StringBuffer sb = new StringBuffer();
    	
        FieldModel fieldObject = TagUtil.getFieldProp(httpRequest, name);
        // When the field definition has a dictionary, it replaces the dictid attribute.
        if (fieldObject != null && fieldObject.getDict() != null && !fieldObject.getDict().equals("")){
        	dictid = fieldObject.getDict();	
        }
        // The right code is read before the value because getTagValue takes it as an argument.
        String rightCode = TagUtil.getTagRight(httpRequest, name, "FIELD");
        String tagValue = TagUtil.getTagValue(httpRequest, name, value, defaultv, rightCode);
		// Every code except "W" returns through drawDictTag, so the hidden input and the box below
		// are built only for "W".
		if (!rightCode.equals("W")){
			return TagUtil.drawDictTag(pageContext, rightCode, name, dictid, parents, tagValue, unbitted);
		}else{
			sb.append("<input type=\"hidden\" id=\"" + name + "\" name=\"" + name + "\" value=\"" + TagUtil.convertValue(tagValue) + "\"");
	    	sb.append(TagUtil.getTagProperty(this));
	    	sb.append(">\n");
		}
				
		// The box id is the field name plus two underscores, so a field named "roles" gives
		// "roles__", kept apart from the hidden input's id.
		sb.append("<div id=\"" + name + "__\" style=\"border:solid 1px #dddddd;overflow:auto;");
		// When given, height must be an integer string, and it is used only when it is 200 or
		// more; "150" and an empty value both give 200px.
		if (height != null && !height.equals("") && Integer.parseInt(height) >= 200){
			sb.append("height:" + height + "px;\"");
		}else{
			sb.append("height:200px;\"");
		}
		sb.append(">\r\n");
		
		// With no value or no dictionary, the box is closed and written empty.
		if (tagValue == null || tagValue.equals("") || dictid == null || dictid.equals("")) {
		    try{  		    	
		    	sb.append("</div>\r\n");
		    	pageContext.getOut().print(sb.toString());
		    }catch(Exception ex){
		    	ex.printStackTrace();
		    }
			return SKIP_BODY;
			
		}

		// The value is split on commas, and each dictionary key, after convertValue, is compared
		// with every part. For example, "a,b" selects the entries whose keys are "a" or "b".
		// Entries keep dictionary order, and unselected entries are left out.
		String[] vlist = tagValue.split(",");
    	ItemModel[] dict = TagUtil.getDictItems(httpRequest, dictid, parents);
    	// When no dictionary items are returned, the box stays empty.
    	if (dict != null){
		    for(int i = 0; i < dict.length; i++){
		    	boolean isSelected = false;
		    	String key = TagUtil.convertValue(dict[i].getKey());
		    	for (int n = 0; n < vlist.length; n++){
		    		if (key.equals(vlist[n])){
		    			isSelected = true;
		    			break;
		    		}
		    	}
		    	if (isSelected){
		    		sb.append("<div>");
		    		sb.append("<input type=\"checkbox\" value=\"" + TagUtil.convertValue(key) + "\" name=\"__selected\">");
		    	    sb.append(TagUtil.convertValue(dict[i].getValue()));
		    	    sb.append("</div>\r\n");
		    	}
		    }
    	}
		
        // The closing tag is appended just before printing; a print failure is reported, and the
        // tag still returns SKIP_BODY.
        try{  		    	
	    	sb.append("</div>\r\n");
	    	pageContext.getOut().print(sb.toString());
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    }
    	return SKIP_BODY;
    }
}
