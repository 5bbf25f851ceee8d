/*
 * Writes a field value as escaped text in a span, optionally preceded by a hidden input that
 * carries the same value under the field name, depending on the field right for name.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 只能输出文字的SPAN标签
 */
public class SpanTag extends TagSupport {
	private String name;//栏位名
	private String defaultv;//缺省值
	private String unbitted;//是否输出隐藏字段
	
	public void setName(String value) {		this.name = value;			}
	public String getName() {		return name;		}
	public void setDefaultv(String value) {		this.defaultv = value;			}
	public String getDefaultv() {		return defaultv;		}
	public void setUnbitted(String value) {		this.unbitted = value;			}
	public String getUnbitted() {		return unbitted;		}

	public int doStartTag() throws JspException{
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		String right = TagUtil.getTagRight(request, this.name, "FIELD");
		// The value comes from TagUtil with no explicit value, only the default; any right other
		// than "N" renders the span.
		String v = TagUtil.getTagValue(request, this.name, null, this.defaultv, right);
		// With right "N" the span is dropped, and only unbitted "true" still posts the value,
		// through a hidden input.
		if(right.equals("N") == true){
			//没有权限，直接退出
			if(this.unbitted != null && this.unbitted.equals("true") == true){
				try { 
					pageContext.getOut().print("<input type=\"hidden\" id=\"" + this.name + "\" name=\"" + this.name + "\" value=\"" + TagUtil.convertValue(v) + "\">");
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			return SKIP_BODY;
		}
		StringBuffer sb = new StringBuffer();
		//输出隐藏项
		if(this.unbitted != null && this.unbitted.equals("true") == true){
			//隐藏项ID与名称相同
			sb.append("<input type=\"hidden\" id=\"" + this.name + "\" name=\"" + this.name + "\" value=\"" + TagUtil.convertValue(v) + "\">");
		}
		sb.append("<span>");
		sb.append(TagUtil.convertValue(v));
		sb.append("</span>\r\n");
		try { 
			pageContext.getOut().print(sb.toString());
		}catch(Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}
}
