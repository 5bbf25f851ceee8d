/*
 * Shows the comments of the current work item, read from eap_vw_work by the request's wid. Right N
 * or a missing wid prints nothing. Rights other than W hand the text to TagUtil.drawTag, while W
 * writes a textarea filled with the stored comment. getComment runs once per render with a new
 * DatabaseBo.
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
 * 获取流程的批注信息
 * 
 *
 */
public class WorkCommentTag extends TagSupport{
	private String name;
	private String length;
	private String width;
	private String height;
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

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeight() {
		return height;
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
		// Without a work id there is no row to read, so nothing is printed.
		if(req.getWid() == null || req.getWid().equals("")){
			return SKIP_BODY;
		}
		String comment = getComment(req.getWid());
		if(!right.equals("W")){
			// The read-only rendering and the tag's return value both come from drawTag, with the
			// comment as its value.
			return TagUtil.drawTag(pageContext, right, name, comment, "false", null);
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("<textarea id=\""+this.name+"\" name=\""+this.name+"\"");
		sb.append(TagUtil.getTagProperty(this));
		// The comment passes through TagUtil.convertValue before going between the textarea tags.
		sb.append(">"+TagUtil.convertValue(comment)+"</textarea>\n");
		try {
			pageContext.getOut().print(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}

	/**
	 * Returns the COMMENTS column of the row matching wid, with a null column mapped to an empty
	 * string. Any exception from the query is printed to standard error and also yields an empty
	 * string.
	 */
	private String getComment(String wid) {
		DatabaseBo dbo = new DatabaseBo();
		try {
			HashMap<String,String> map = dbo.getRowData("select COMMENTS from eap_vw_work where wid=?", new String[]{wid});
			String comment = map.get("COMMENTS");
			if(comment == null){  //内容为空
				comment = "";
			}
			return comment;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
}
