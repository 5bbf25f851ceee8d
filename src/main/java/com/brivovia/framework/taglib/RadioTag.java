package com.brivovia.framework.taglib;

import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.dict.ItemModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 单选框类
 */
public class RadioTag extends BodyTagSupport{
	//字段信息
	private String name;//域名
	private String required;//是否为必须输入
	private String dictid;//字典id

	//事件信息
	private String onblur;
	/**
	 * Event and style fields are only stored and returned here. Their output depends on
	 * TagUtil.getTagProperty and createBox.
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
	//标准样式属性
	private String style;
	private String title;
	//其他
	private String value;
	private String width;
	/**
	 * Forwarded to TagUtil.getDictItems and drawDictTag to select items.
	 */
	private String parents;//是否为父节点
	private String defaultv;//默认值
	private String link;
	private String unbitted;

	/**
	 * 设置索引名
	 * 
	 * @param name　索引名
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取索引名
	 * 
	 * @return 索引名
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 设置是否为必须输入
	 * 
	 * @param required 是否为必须输入
	 */
	public void setRequired(String required) {
		this.required = required;
	}

	/**
	 * 获取是否为必须输入
	 * 
	 * @return 是否为必须输入
	 */
	public String getRequired() {
		return this.required;
	}

	/**
	 * 设置字典id
	 * 
	 * @param dictid 字典id
	 */
	public void setDictid(String dictid) {
		this.dictid = dictid;
	}

	/**
	 * 获取字典id
	 * 
	 * @return 字典id
	 */
	public String getDictid() {
		return this.dictid;
	}

	/**
	 * 设置失去焦点执行的方法
	 * 
	 * @param onblur 执行方法的内容
	 */
	public void setOnblur(String onblur) {
		this.onblur = onblur;
	}

	/**
	 * 获取失去焦点执行的方法
	 * 
	 * @return 执行方法的内容
	 */
	public String getOnblur() {
		return this.onblur;
	}

	/**
	 * 设置内容改变时执行的方法
	 * 
	 * @param onchange 执行方法的内容
	 */
	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	/**
	 * 获取内容改变时执行的方法
	 * 
	 * @return 执行方法的内容
	 */
	public String getOnchange() {
		return this.onchange;
	}

	/**
	 * 设置鼠标单击时执行的方法
	 * 
	 * @param onclick 执行方法的内容
	 */
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	/**
	 * 获取鼠标单击时执行的方法
	 * 
	 * @return 执行方法的内容
	 */
	public String getOnclick() {
		return this.onclick;
	}

	/**
	 * 设置鼠标双击时执行的方法
	 * 
	 * @param ondblclick 执行方法的内容
	 */
	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	/**
	 * 获取鼠标双击时执行的方法
	 * 
	 * @return 执行方法的内容
	 */
	public String getOndblclick() {
		return this.ondblclick;
	}

	/**
	 * 设置获取焦点时执行的方法
	 * 
	 * @param onfocus 执行方法的内容
	 */
	public void setOnfocus(String onfocus) {
		this.onfocus = onfocus;
	}

	/**
	 * 获取获取焦点时执行的方法
	 * 
	 * @return 执行方法的内容
	 */
	public String getOnfocus() {
		return this.onfocus;
	}

	/**
	 * 设置键盘按下时执行的方法
	 * 
	 * @param onkeydown 执行方法的内容
	 */
	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	/**
	 * 获取键盘按下时执行的方法
	 * 
	 * @return 执行方法的内容
	 */
	public String getOnkeydown() {
		return this.onkeydown;
	}

	/**
	 * 设置键盘按键时执行的方法
	 * 
	 * @param onkeypress 执行方法的内容
	 */
	public void setOnkeypress(String onkeypress) {
		this.onkeypress = onkeypress;
	}

	/**
	 * 获取键盘按键时执行的方法
	 * 
	 * @return 执行方法的内容
	 */
	public String getOnkeypress() {
		return this.onkeypress;
	}

	/**
	 * 设置键盘按起时执行的方法
	 * 
	 * @param onkeyup 执行方法的内容
	 */
	public void setOnkeyup(String onkeyup) {
		this.onkeyup = onkeyup;
	}

	/**
	 * 获取键盘按起时执行的方法
	 * 
	 * @return 执行方法的内容
	 */
	public String getOnkeyup() {
		return this.onkeyup;
	}

	/**
	 * 设置鼠标在按下事件上触发
	 * 
	 * @param onmousedown 执行方法的内容
	 */
	public void setOnmousedown(String onmousedown) {
		this.onmousedown = onmousedown;
	}

	/**
	 * 获取鼠标在按下事件上触发
	 * 
	 * @return 执行方法的内容
	 */
	public String getOnmousedown() {
		return this.onmousedown;
	}

	/**
	 * 设置鼠标在移动事件上触发
	 * 
	 * @param onmousemove 执行方法的内容
	 */
	public void setOnmousemove(String onmousemove) {
		this.onmousemove = onmousemove;
	}

	/**
	 * 获取鼠标在移动事件上触发
	 * 
	 * @return 执行方法的内容
	 */
	public String getOnmousemove() {
		return this.onmousemove;
	}

	/**
	 * 设置鼠标在移开事件上触发
	 * 
	 * @param onmouseout 执行方法的内容
	 */
	public void setOnmouseout(String onmouseout) {
		this.onmouseout = onmouseout;
	}

	/**
	 * 获取鼠标在移开事件上触发
	 * 
	 * @return 执行方法的内容
	 */
	public String getOnmouseout() {
		return this.onmouseout;
	}

	/**
	 * 设置鼠标在经过事件上触发
	 * 
	 * @param onmouseover 执行方法的内容
	 */
	public void setOnmouseover(String onmouseover) {
		this.onmouseover = onmouseover;
	}

	/**
	 * 获取鼠标在经过事件上触发
	 * 
	 * @return 执行方法的内容
	 */
	public String getOnmouseover() {
		return this.onmouseover;
	}

	/**
	 * 设置鼠标在放开事件上触发
	 * 
	 * @param onmouseup 执行方法的内容
	 */
	public void setOnmouseup(String onmouseup) {
		this.onmouseup = onmouseup;
	}

	/**
	 * 获取鼠标在放开事件上触发
	 * 
	 * @return 执行方法的内容
	 */
	public String getOnmouseup() {
		return this.onmouseup;
	}

	/**
	 * 设置标准样式属性
	 * 
	 * @param style 标准样式属性
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * 获取标准样式属性
	 * 
	 * @return 标准样式属性
	 */
	public String getStyle() {
		return this.style;
	}

	/**
	 * 设置提示内容
	 * 
	 * @param title 提示内容
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 获取提示内容
	 * 
	 * @return 提示内容
	 */
	public String getTitle() {
		return this.title;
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
	 * @param width the width to set
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * @return the width
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * @param parents the parents to set
	 */
	public void setParents(String parents) {
		this.parents = parents;
	}

	/**
	 * @return the parents
	 */
	public String getParents() {
		return parents;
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
	 * Buffering the body makes bodyContent available to doEndTag, where the output is built.
	 */
	public int doStartTag() throws JspException	{
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Rendering happens here, after the body, so the body text can serve as the label of a single
	 * radio.
	 */
	public int doEndTag() throws JspException{
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		//字段定义了数据字典时使用字段的字典
		FieldModel field=TagUtil.getFieldProp(request,name);
		if (field!=null && field.getDict()!=null && !field.getDict().equals("")){
			this.dictid=field.getDict();
		}
		String right=TagUtil.getTagRight(request,this.name,"FIELD");
		String v= TagUtil.getTagValue(request, this.name, value, defaultv, right);
		// Non-"W" rights render through drawDictTag, which also receives parents and unbitted.
		if(!right.equals("W")){
			return TagUtil.drawDictTag(pageContext, right, name, dictid, parents, v, unbitted);
		}
		StringBuffer sb=new StringBuffer();
		if(dictid != null && !dictid.equals("")){
			// parents narrows the dictionary items that are requested. createBox gets them along
			// with the request's RequestModel.
			ItemModel[] dicts=TagUtil.getDictItems(request, dictid, parents);
			RequestModel req=(RequestModel) request.getAttribute("VALUEOBJECT");
			TagUtil.createBox(sb, this, dicts, "radio", v, req);
		}else{
			// Without a dictionary, one radio carrying value v is written, followed by the body
			// text.
			sb.append("<input type=\"radio\" id=\""+name+"\" name=\""+name+"\" value=\""+TagUtil.convertValue(v)+"\"");
			sb.append(TagUtil.getTagProperty(this));
			sb.append(">");
			// bodyContent is null when the tag has an empty body, and then no text follows the
			// radio.
			if(this.bodyContent!=null){
				sb.append(bodyContent.getString()+"\n");
			}
		}
		try{
			this.pageContext.getOut().print(sb.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return EVAL_PAGE;
	}
}
