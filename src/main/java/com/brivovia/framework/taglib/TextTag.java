/*
 * Renders a single-line text input for a named field when TagUtil reports the right W; for any
 * other right it hands the field to TagUtil.drawTag instead. The value comes from
 * TagUtil.getTagValue with defaultv as the fallback. The remaining attributes are built by
 * TagUtil.getTagProperty from this tag object, so every attribute setter has to run before
 * doStartTag, as the JSP container does.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 文本输入控件类
 */
public class TextTag extends TagSupport {
	// 字段信息
	private String name;// 域名
	/**
	 * These validation, event and style fields are not read in this class; they reach the markup
	 * only through TagUtil.getTagProperty, which receives the whole tag.
	 */
	private String required;// 是否为必须输入
	private String datatype;// 验证类型
	private String format;// 输入掩码
	private String maxvalue;// 最大值
	private String minvalue;// 最小值
	/**
	 * An int, so when the attribute is omitted it stays 0 rather than null.
	 */
	private int maxlength;// 允许输入的最大字符数
	private String width;// 显示宽度
	// 事件信息
	private String onblur;
	private String onchange;
	private String onclick;
	private String ondblclick;
	private String onfocus;
	private String onkeydown;
	private String onkeypress;
	private String onkeyup;
	private String onmousedown;
	private String onmousemove;
	private String onmouseout;
	private String onmouseover;
	private String onmouseup;
	// 标准样式属性
	private String style;
	private String title;
	// 其他
	private String defaultv;// 缺省值
	private String unbitted;// 无权限时是否仍输出隐藏字段

	public void setName(String value) {		this.name = value;		}
	public void setRequired(String value) {		this.required = value;		}
	public void setDatatype(String value) {		this.datatype = value;		}
	public void setFormat(String value) {		this.format = value;		}
	public void setMaxvalue(String value) {		this.maxvalue = value;		}
	public void setMinvalue(String value) {		this.minvalue = value;		}
	public void setMaxlength(int value) {		this.maxlength = value;		}
	public void setWidth(String value) {		this.width = value;		}
	public void setOnblur(String value) {		this.onblur = value;		}
	public void setOnchange(String value) {		this.onchange = value;		}
	public void setOnclick(String value) {		this.onclick = value;		}
	public void setOndblclick(String value) {		this.ondblclick = value;		}
	public void setOnfocus(String value) {		this.onfocus = value;		}
	public void setOnkeydown(String value) {		this.onkeydown = value;		}
	public void setOnkeypress(String value) {		this.onkeypress = value;		}
	public void setOnkeyup(String value) {		this.onkeyup = value;		}
	public void setOnmousedown(String value) {		this.onmousedown = value;		}
	public void setOnmousemove(String value) {		this.onmousemove = value;		}
	public void setOnmouseout(String value) {		this.onmouseout = value;		}
	public void setOnmouseover(String value) {		this.onmouseover = value;		}
	public void setOnmouseup(String value) {		this.onmouseup = value;		}
	public void setStyle(String value) {		this.style = value;		}
	public void setTitle(String value) {		this.title = value;		}
	public void setDefaultv(String value) {		this.defaultv = value;		}
	public void setUnbitted(String value) {		this.unbitted = value;		}

	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		// The right is looked up first because getTagValue takes it as an argument.
		String right = TagUtil.getTagRight(request, this.name, "FIELD");
		String v = TagUtil.getTagValue(request, this.name, null, defaultv, right);
		// Any right but W, N included, goes to drawTag unchanged and with no height, and drawTag's
		// return value becomes doStartTag's.
		if(!right.equals("W")){
			return TagUtil.drawTag(pageContext, right, name, v, unbitted, null);
		}
		StringBuffer sb = new StringBuffer();
		// The raw name fills both id and name, so name qty gives id="qty" name="qty", while the
		// value passes through TagUtil.convertValue.
		sb.append("<input type=\"text\" id=\""+name+"\" name=\""+name+"\" value=\""+TagUtil.convertValue(v)+"\"");
		sb.append(TagUtil.getTagProperty(this));
		// The closing bracket comes after the property text, so whatever getTagProperty returns
		// lands inside the input element.
		sb.append(">\n");
		TagUtil.printOut(pageContext, sb.toString());
		return SKIP_BODY;
	}
}
