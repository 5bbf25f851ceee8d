package com.brivovia.framework.taglib;

import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 密码控件类
 */
public class PasswordTag extends TagSupport
{
	// 字段信息
	private String name;// 域名
	/**
	 * Required, datatype, maxlength and width are read nowhere in this class except through their
	 * accessors.
	 */
	private String required;// 是否为必须输入
	private String datatype;// 验证类型
	/**
	 * Held as an int, so an unset maxlength reads as 0.
	 */
	private int maxlength;// 允许输入的最大字符数
	private String width;// 显示宽度

	// 事件信息
	private String onblur;
	/**
	 * Event attributes hold script text and are only stored and returned here. Their output
	 * depends on TagUtil.getTagProperty.
	 */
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
	private String value;
	/**
	 * defaultv is handed to TagUtil.getTagValue together with value when the field value is
	 * resolved.
	 */
	private String defaultv;
	private String link;
	/**
	 * unbitted is passed only to TagUtil.drawTag, on the path where the right is not "W".
	 */
	private String unbitted;
	/**
	 * 设置字段名称
	 * 
	 * @param name 字段名称
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * 获取字段名称
	 * 
	 * @return 字段名称
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * 设置地段是否必填
	 * 
	 * @param required
	 *            字段是否必填
	 */
	public void setRequired(String required)
	{
		this.required = required;
	}

	/**
	 * 获取字段是否必填
	 * 
	 * @return 字段是否必填
	 */
	public String getRequired()
	{
		return this.required;
	}

	/**
	 * 设置字段的属性验证
	 * 
	 * @param datatype
	 *            字段的属性验证
	 */
	public void setDatatype(String datatype)
	{
		this.datatype = datatype;
	}

	/**
	 * 获取字段的属性验证
	 * 
	 * @return 字段的属性验证
	 */
	public String getDatatype()
	{
		return this.datatype;
	}

	/**
	 * 设置显示宽度
	 * 
	 * @param width
	 *            显示宽度
	 */
	public void setWidth(String width)
	{
		this.width = width;
	}

	/**
	 * 获取显示宽度
	 * 
	 * @return 显示宽度
	 */
	public String getWidth()
	{
		return this.width;
	}

	/**
	 * 设置允许输入的最大字符数
	 * 
	 * @param maxlength
	 *            允许输入的最大字符数
	 */
	public void setMaxlength(int maxlength)
	{
		this.maxlength = maxlength;
	}

	/**
	 * 获取允许输入的最大字符数
	 * 
	 * @return 允许输入的最大字符数
	 */
	public int getMaxlength()
	{
		return this.maxlength;
	}

	/**
	 * @param onblur
	 *            the onblur to set
	 */
	public void setOnblur(String onblur)
	{
		this.onblur = onblur;
	}

	/**
	 * @return the onblur
	 */
	public String getOnblur()
	{
		return onblur;
	}

	/**
	 * @param onchange
	 *            the onchange to set
	 */
	public void setOnchange(String onchange)
	{
		this.onchange = onchange;
	}

	/**
	 * @return the onchange
	 */
	public String getOnchange()
	{
		return onchange;
	}

	/**
	 * @param onclick
	 *            the onclick to set
	 */
	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	/**
	 * @return the onclick
	 */
	public String getOnclick()
	{
		return onclick;
	}

	/**
	 * @param ondblclick
	 *            the ondblclick to set
	 */
	public void setOndblclick(String ondblclick)
	{
		this.ondblclick = ondblclick;
	}

	/**
	 * @return the ondblclick
	 */
	public String getOndblclick()
	{
		return ondblclick;
	}

	/**
	 * @param onfocus
	 *            the onfocus to set
	 */
	public void setOnfocus(String onfocus)
	{
		this.onfocus = onfocus;
	}

	/**
	 * @return the onfocus
	 */
	public String getOnfocus()
	{
		return onfocus;
	}

	/**
	 * @param onkeydown
	 *            the onkeydown to set
	 */
	public void setOnkeydown(String onkeydown)
	{
		this.onkeydown = onkeydown;
	}

	/**
	 * @return the onkeydown
	 */
	public String getOnkeydown()
	{
		return onkeydown;
	}

	/**
	 * @param onkeypress
	 *            the onkeypress to set
	 */
	public void setOnkeypress(String onkeypress)
	{
		this.onkeypress = onkeypress;
	}

	/**
	 * @return the onkeypress
	 */
	public String getOnkeypress()
	{
		return onkeypress;
	}

	/**
	 * @param onkeyup
	 *            the onkeyup to set
	 */
	public void setOnkeyup(String onkeyup)
	{
		this.onkeyup = onkeyup;
	}

	/**
	 * @return the onkeyup
	 */
	public String getOnkeyup()
	{
		return onkeyup;
	}

	/**
	 * @param onmousedown
	 *            the onmousedown to set
	 */
	public void setOnmousedown(String onmousedown)
	{
		this.onmousedown = onmousedown;
	}

	/**
	 * @return the onmousedown
	 */
	public String getOnmousedown()
	{
		return onmousedown;
	}

	/**
	 * @param onmousemove
	 *            the onmousemove to set
	 */
	public void setOnmousemove(String onmousemove)
	{
		this.onmousemove = onmousemove;
	}

	/**
	 * @return the onmousemove
	 */
	public String getOnmousemove()
	{
		return onmousemove;
	}

	/**
	 * @param onmouseout
	 *            the onmouseout to set
	 */
	public void setOnmouseout(String onmouseout)
	{
		this.onmouseout = onmouseout;
	}

	/**
	 * @return the onmouseout
	 */
	public String getOnmouseout()
	{
		return onmouseout;
	}

	/**
	 * @param onmouseover
	 *            the onmouseover to set
	 */
	public void setOnmouseover(String onmouseover)
	{
		this.onmouseover = onmouseover;
	}

	/**
	 * @return the onmouseover
	 */
	public String getOnmouseover()
	{
		return onmouseover;
	}

	/**
	 * @param onmouseup
	 *            the onmouseup to set
	 */
	public void setOnmouseup(String onmouseup)
	{
		this.onmouseup = onmouseup;
	}

	/**
	 * @return the onmouseup
	 */
	public String getOnmouseup()
	{
		return onmouseup;
	}

	/**
	 * @param style
	 *            the style to set
	 */
	public void setStyle(String style)
	{
		this.style = style;
	}

	/**
	 * @return the style
	 */
	public String getStyle()
	{
		return style;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * @return the title
	 */
	public String getTitle()
	{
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
	 * Only right "W" renders a password input. Every other right, including "N", is delegated to
	 * TagUtil.drawTag along with its return code.
	 */
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		String right=TagUtil.getTagRight(request,this.name,"FIELD");
		// The stored password is never written into the page: only the tag's own value, or with
		// right "W" its default, is. An empty password keeps the stored one on save
		// (RequestParam.loadViewData).
		String v= value != null && !value.equals("") ? value : right.equals("W") ? TagUtil.getDefaultValue(request, this.name, defaultv) : "";
		if(!right.equals("W")){			
			return TagUtil.drawTag(pageContext, right, name, v, unbitted, null);
		}
		StringBuffer sb=new StringBuffer();
		// The resolved value is written into the value attribute through TagUtil.convertValue,
		// just as in the other field tags.
		sb.append("<input type=\"password\" id=\""+name+"\" name=\""+name+"\" value=\""+TagUtil.convertValue(v)+"\"");
		// Attributes beyond id, name and value are appended by TagUtil.getTagProperty, which is
		// given this tag instance.
		sb.append(TagUtil.getTagProperty(this));
		sb.append(">\n");
		// A failed write is printed to the error stream and not rethrown, so the page goes on
		// rendering.
		try{
			this.pageContext.getOut().print(sb.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}

}
