package com.brivovia.framework.taglib;

import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 只读控件类
 */
public class ReadonlyTag extends TagSupport{
	//字段信息
	private String name;// 域名
	private String required;// 是否为必须输入
	private String datatype;// 字段属性
	/**
	 * Held as an int, so an unset maxlength reads as 0.
	 */
	private int maxlength;// 允许输入的最大字符数
	//标准样式属性
	private String style;
	private String title;
	//其他
	private String width;// 显示宽度
	/**
	 * Like the other fields, styleclass is read only through its getter.
	 */
	private String styleclass;// 样式类
	private String value;
	private String defaultv;
	private String link;
	private String unbitted;

	/**
	 * 设置域名
	 * 
	 * @param name 域名
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取域名
	 * 
	 * @return 域名
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 设置是否必填
	 * 
	 * @param required 是否必填
	 */
	public void setRequired(String required) {
		this.required = required;
	}

	/**
	 * 获取是否必填
	 * 
	 * @return 是否必填
	 */
	public String getRequired() {
		return this.required;
	}

	/**
	 * 设置字段属性
	 * 
	 * @param datatype 字段属性
	 */
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	/**
	 * 获取字段属性
	 * 
	 * @return 字段属性
	 */
	public String getDatatype() {
		return this.datatype;
	}

	/**
	 * 设置文件宽度
	 * 
	 * @param width 文件宽度
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * 获取文件宽度
	 * 
	 * @return 文件宽度
	 */
	public String getWidth() {
		return this.width;
	}

	/**
	 * 设置允许输入的最大字符数
	 * 
	 * @param maxlength 允许输入的最大字符数
	 */
	public void setMaxlength(int maxlength) {
		this.maxlength = maxlength;
	}

	/**
	 * 获取允许输入的最大字符数
	 * 
	 * @return 允许输入的最大字符数
	 */
	public int getMaxlength() {
		return this.maxlength;
	}

	/**
	 * @param style
	 *            the style to set
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * @return the style
	 */
	public String getStyle() {
		return style;
	}
	
	/**
	 * @param styleclass the styleclass to set
	 */
	public void setStyleclass(String styleclass) {
		this.styleclass = styleclass;
	}

	/**
	 * @return the styleclass
	 */
	public String getStyleclass() {
		return styleclass;
	}
	
	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}


	/**
	 * @param defaultv the defaultv to set
	 */
	public void setDefaultv(String defaultv) {
		this.defaultv = defaultv;
	}

	/**
	 * @return the defaultv
	 */
	public String getDefaultv() {
		return defaultv;
	}

	/**
	 * @param link the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @param unbitted the unbitted to set
	 */
	public void setUnbitted(String unbitted) {
		this.unbitted = unbitted;
	}

	/**
	 * @return the unbitted
	 */
	public String getUnbitted() {
		return unbitted;
	}

	/**
	 * Only right "W" renders an input, and it is marked readonly. Every other right goes to
	 * TagUtil.drawTag, whose return value is passed on.
	 */
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		String right=TagUtil.getTagRight(request,this.name,"FIELD");
		// value takes part alongside defaultv when the shown value is resolved, and the right is
		// passed in as well.
		String v= TagUtil.getTagValue(request, this.name, value, defaultv, right);
		if(!right.equals("W")){			
			return TagUtil.drawTag(pageContext, right, name, v, unbitted, null);
		}
		StringBuffer sb=new StringBuffer();
		// A readonly input is still submitted with the form, so the value posts back under this
		// name while the user cannot edit it.
		sb.append("<input type=\"text\" id=\""+name+"\" name=\""+name+"\" readonly=\"true\" value=\""+TagUtil.convertValue(v)+"\"");
		// Remaining attributes come from TagUtil.getTagProperty applied to this tag.
		sb.append(TagUtil.getTagProperty(this));
		sb.append(">\n");
		// Write errors are printed only, and the tag still returns SKIP_BODY.
		try{
			this.pageContext.getOut().print(sb.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}
}
