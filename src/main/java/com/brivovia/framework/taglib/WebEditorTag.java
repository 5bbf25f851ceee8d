/*
 * Renders a rich-text editor field: a hidden input carrying the HTML value and an iframe loading
 * the ewebeditor page. It also registers a submit script that copies the editor's getHTML() result
 * back into the input. The field right from TagUtil decides the output: N prints nothing and any
 * right other than W prints the value directly. Only W builds the editor.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 *  网页编辑器标签
 *
 */
public class WebEditorTag extends TagSupport{
	private String name; //域名
	private String height; //高度
	private String dictid;  //字典号
	private String value;  //对应的数据对象的key
	private String defaultv;  //默认值的key
	
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	
	public void setHeight(String height) {
		this.height = height;
	}
	public String getHeight() {
		return height;
	}
	
	public void setDictid(String dictid) {
		this.dictid = dictid;
	}
	public String getDictid() {
		return dictid;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	
	public void setDefaultv(String defaultv) {
		this.defaultv = defaultv;
	}
	public String getDefaultv() {
		return defaultv;
	}
	
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		String right =TagUtil.getTagRight(request, this.name, "FIELD");
		if(right.equals("N")){
			return SKIP_BODY;
		}
		// The value is resolved before branching, so read-only rights print the same string the
		// editor would be seeded with.
		String html = TagUtil.getTagValue(request, this.name, this.value, this.defaultv,right);
		if(!right.equals("W")){  //不是WRITE状态，直接输出值
			TagUtil.printOut(pageContext, html);
			return SKIP_BODY;
		}
		RequestModel req = (RequestModel) request.getAttribute("VALUEOBJECT");
		StringBuffer sb = new StringBuffer();
		// Registered as submit script on the RequestModel. It refers to document.forms[0], so the
		// field must sit in the page's first form, and it finds the editor iframe by name plus
		// _iframe.
		sb.append("document.forms[0]."+this.name+ ".value = document.getElementById('"+this.name+"_iframe').contentWindow.getHTML();\r\n");
		req.appendOnSubmitJS(sb.toString());
		
		// The buffer is reused once the submit script has been handed off.
		sb.setLength(0);
		sb.append("<script src=\""+request.getContextPath()+"/plugins/ewebeditor/ewebeditor.js"+"\"></script>\r\n");
		sb.append("<input type=\"hidden\" id=\""+this.name+"\" name=\""+this.name+"\" value=\""+TagUtil.convertValue(html)+"\"");
		sb.append(TagUtil.getTagProperty(this));
		sb.append(">\r\n");
		
		sb.append("<iframe id=\""+this.name+"_iframe\" src=\""+request.getContextPath()+"/plugins/ewebeditor/ewebeditor.htm?id="+this.name+"&style=eap\" width=\"100%\"");
		// A trailing px is stripped before parsing, and anything under 300 is raised to 300px. For
		// example, 250px parses to 250 and gives 300px, while 400px is kept as 400px.
		if(this.height == null || this.height.equals("") || Integer.parseInt(this.height.replaceAll("px$", "")) < 300){
			sb.append(" height=\"300px\"");
		}else{
			sb.append(" height=\""+this.height+"\"");
		}
		sb.append(" border=\"0\" frameBorder=\"no\"></iframe>\r\n");
		System.out.println(sb.toString());
		TagUtil.printOut(pageContext, sb.toString());
		return SKIP_BODY;
	}
	
}
