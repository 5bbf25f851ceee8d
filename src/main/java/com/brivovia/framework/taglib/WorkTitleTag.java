/*
 * Shows the title of the current process instance, read from eap_instance by the request's
 * instanceId. Right W gets an editable text input; other rights go through TagUtil.drawTag. Right
 * N or a missing instanceId prints nothing.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.util.TagUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 文件标题输入标签
 * 
 *
 */
public class WorkTitleTag extends TagSupport{
	private String name;
	private String length;
	private String width;
	private String maxlength;
	private String required;

	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getLength() {
		return length;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getWidth() {
		return width;
	}

	public void setMaxlength(String maxlength) {
		this.maxlength = maxlength;
	}

	public String getMaxlength() {
		return maxlength;
	}
	public void setRequired(String required) {
		this.required = required;
	}
	public String getRequired() {
		return required;
	}
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

		String right = TagUtil.getTagRight(request, this.name, "FIELD");
		if(right.equals("N")){
			return SKIP_BODY;
		}
		
		RequestModel req = (RequestModel) request.getAttribute("VALUEOBJECT");
		// Without an instance id there is no title row to read, so nothing is printed.
		if(req.getInstanceId() == null || req.getInstanceId().equals("")){
			return SKIP_BODY;
		}
		String title = getTitle(req.getInstanceId());
		if(!right.equals("W")){
			// Read-only rendering and the tag's return value both come from drawTag, with the
			// title as its value.
			return TagUtil.drawTag(pageContext, right, name, title, "false", null);
		}
		
		StringBuffer sb = new StringBuffer();
		// The title passes through TagUtil.convertValue before going into the value attribute, and
		// getTagProperty(this) appends the tag's extra attributes.
		sb.append("<input type=\"text\" id=\""+this.name+"\" name=\""+this.name+"\" value=\""+TagUtil.convertValue(title)+"\"");
		sb.append(TagUtil.getTagProperty(this));
		sb.append(">\n");
		try {
			pageContext.getOut().print(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}

	/**
	 * Returns the TITLE column of the row matching instanceId. A null column is passed through as
	 * null, and only an exception from the query yields an empty string.
	 */
	private String getTitle(String instanceId) {
		DatabaseBo dbo = new DatabaseBo();
		try {
			HashMap<String,String> map = dbo.getRowData("select TITLE from eap_instance where instanceid=?", new String[]{instanceId});
			return map.get("TITLE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
