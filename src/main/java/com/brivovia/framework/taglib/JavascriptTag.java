/*
 * Writes one script element from the value attribute and never evaluates the tag body; a null or
 * empty value writes nothing.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.util.TagUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 脚本控件类：value以.js结尾时作为脚本文件引用，否则作为脚本内容输出
 */
public class JavascriptTag extends TagSupport {
	private String name;// 域名
	private String value;// 脚本文件或脚本内容

	public void setName(String value) {		this.name = value;		}
	public void setValue(String value) {		this.value = value;		}

	public int doStartTag() throws JspException {
		if(value == null || value.equals("")) {
			return SKIP_BODY;
		}
		// The suffix test is case-sensitive, so app.js becomes a src reference while app.JS is
		// written inline as script text.
		if(value.endsWith(".js")) {
			TagUtil.printOut(pageContext, "<script type=\"text/javascript\" src=\"" + TagUtil.convertValue(value) + "\"></script>\n");
		} else {
			// Inline text goes out as given; only the file path passes through
			// TagUtil.convertValue.
			TagUtil.printOut(pageContext, "<script type=\"text/javascript\">\n" + value + "\n</script>\n");
		}
		return SKIP_BODY;
	}
}
