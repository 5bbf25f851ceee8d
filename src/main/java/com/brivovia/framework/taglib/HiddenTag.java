/*
 * Emits a hidden field for one named form field: it asks TagUtil for the field's right and for its
 * value, with defaultv as the fallback, and passes both to TagUtil.drawTag.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 隐藏域控件类
 */
public class HiddenTag extends TagSupport {
	private String name;// 域名
	private String defaultv;// 缺省值
	private String unbitted;// 无权限时是否仍输出隐藏字段

	public void setName(String value) {		this.name = value;		}
	public void setDefaultv(String value) {		this.defaultv = value;		}
	public void setUnbitted(String value) {		this.unbitted = value;		}

	/**
	 * 没有权限(N)时按drawTag处理，其他权限都输出隐藏域
	 */
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		String right = TagUtil.getTagRight(request, this.name, "FIELD");
		String v = TagUtil.getTagValue(request, this.name, null, defaultv, right);
		// Only N reaches drawTag unchanged; every other right code, W included, is passed on as H.
		return TagUtil.drawTag(pageContext, right.equals("N") ? "N" : "H", name, v, unbitted, null);
	}
}
