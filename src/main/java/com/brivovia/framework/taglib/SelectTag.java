/*
 * Renders a dictionary-backed HTML select. doStartTag only buffers the body, and doEndTag does the
 * work: it resolves the dictionary id, the field right and the current value. It then either hands
 * non-writable rendering to TagUtil.drawDictTag, or writes a select holding the buffered body (or
 * a blank prompt option) followed by one option per dictionary item.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.model.dict.ItemModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class SelectTag extends BodyTagSupport{

	private String name;//字段/元素/变量名
	private String required;//必填项
	private String width;//栏位宽度
	private String dictid;//数据字典标识
	private String onblur;
	//栏位事件等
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
	private String style;//栏位样式
	private String title;//栏位标题
	private String value;//栏位值
	private String parents;//选项父关系
	private String expkey;//展示key值
	private String defaultv;//缺省值
	private String link;//联动方式
	private String unbitted;//无权时是否输出隐藏字段

	public void setName(String value) {		this.name = value;			}
	public String getName() {		return name;		}
	public void setRequired(String value) {		this.required = value;			}
	public String getRequired() {		return required;		}
	public void setWidth(String value) {		this.width = value;			}
	public String getWidth() {		return width;		}
	public void setDictid(String value) {		this.dictid = value;			}
	public String getDictid() {		return dictid;		}
	public void setOnblur(String value) {		this.onblur = value;			}
	public String getOnBlur() {		return onblur;		}
	public void setOnchange(String value) {		this.onchange = value;			}
	public String getOnchange() {		return onchange;		}
	public void setOnclick(String value) {		this.onclick = value;			}
	public String getOnclick() {		return onclick;		}
	public void setOndblclick(String value) {		this.ondblclick = value;			}
	public String getOndblclick() {		return ondblclick;		}
	public void setOnfocus(String value) {		this.onfocus = value;			}
	public String getOnfocus() {		return onfocus;		}
	public void setOnkeydown(String value) {		this.onkeydown = value;			}
	public String getOnkeydown() {		return onkeydown;		}
	public void setOnkeypress(String value) {		this.onkeypress = value;			}
	public String getOnkeypress() {		return onkeypress;		}
	public void setOnkeyup(String value) {		this.onkeyup = value;			}
	public String getOnkeyup() {		return onkeyup;		}
	public void setOnmousedown(String value) {		this.onmousedown = value;			}
	public String getOnmousedown() {		return onmousedown;		}
	public void setOnmousemove(String value) {		this.onmousemove = value;			}
	public String getOnmousemove() {		return onmousemove;		}
	public void setOnmouseout(String value) {		this.onmouseout = value;			}
	public String getOnmouseout() {		return onmouseout;		}
	public void setOnmouseover(String value) {		this.onmouseover = value;			}
	public String getOnmouseover() {		return onmouseover;		}
	public void setOnmouseup(String value) {		this.onmouseup = value;			}
	public String getOnmouseup() {		return onmouseup;		}
	public void setStyle(String value) {		this.style = value;			}
	public String getStyle() {		return style;		}
	public void setTitle(String value) {		this.title = value;			}
	public String getTitle() {		return title;		}
	public void setValue(String value) {		this.value = value;			}
	public String getValue() {		return value;		}
	public void setParents(String value) {		this.parents = value;			}
	public String getParents() {		return parents;		}
	public void setExpkey(String value) {		this.expkey = value;			}
	public String getExpkey() {		return expkey;		}
	public void setDefaultv(String value) {		this.defaultv = value;			}
	public String getDefaultv() {		return defaultv;		}
	public void setLink(String value) {		this.link = value;			}
	public String getLink() {		return link;		}
	public void setUnbitted(String value) {		this.unbitted = value;			}
	public String getUnbitted() {		return unbitted;		}
	
	public int doStartTag() throws JspException{
		// Buffering keeps the body's output off the page so that doEndTag can place it inside the
		// select element.
		return EVAL_BODY_BUFFERED;
	}	
	public int doEndTag() throws JspException{
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		//从数据模型中取栏位属性
		FieldModel field = TagUtil.getFieldProp(request, name);
		if(field != null && field.getDict() != null && !field.getDict().equals("")){
			// A non-empty dict on the field model overwrites this instance's dictid attribute, so
			// the model's dictionary drives both display and options.
			this.dictid = field.getDict();
		}
		String right = TagUtil.getTagRight(request, this.name, "FIELD");
		// v is derived by TagUtil from the explicit value, the default and the right; it sets the
		// select's value attribute and decides which option is selected.
		String v = TagUtil.getTagValue(request, this.name, this.value, this.defaultv, right);
		//无/只读权限，展示内容
		if(right.equals("W") == false){
			// Any right other than "W", including read-only and none, goes to drawDictTag, whose
			// return value becomes this tag's result.
			return TagUtil.drawDictTag(pageContext, right, this.name, dictid, parents, v, this.unbitted);
		}
		//SELECT标签
		StringBuffer sb = new StringBuffer();
		sb.append("<select id=\"" + this.name + "\" name=\"" + this.name + "\" value=\"" + TagUtil.convertValue(v) + "\"");
		// Further attributes come from TagUtil.getTagProperty applied to this tag instance.
		sb.append(TagUtil.getTagProperty(this));
		if(expkey != null && expkey.equals("true") == true){
			sb.append(" expkey=\"true\"");
		}
		sb.append(">\n");
		//判断是否有内容
		if(this.getBodyContent() != null){
			//保存当前值
			request.setAttribute("SELECTEDVALUE", v);
			// A body replaces the blank prompt option. Because the body was buffered before
			// doEndTag ran, the SELECTEDVALUE attribute is visible only to code evaluated after
			// this point.
			sb.append(this.getBodyContent().getString() + "\n");
		}else{
			sb.append("<option value=\"\"> - 选择 - </option>\n");
		}
		//创建选项
		if(dictid != null && dictid.equals("") == false){
			// Items come from TagUtil.getDictItems filtered by parents; with no dictid, only the
			// body or the prompt option is written.
			ItemModel[] dicts = TagUtil.getDictItems(request, dictid, parents);
			if(dicts != null){
				for(int i = 0; i < dicts.length; i++){
					//排除keyvalue=null情况(或者数据字典错误定义)
					if(dicts[i].getKey() != null){
						String key = TagUtil.convertValue(dicts[i].getKey());
						sb.append("<option value=\"" + key + "\"");
						//如果当前节点与值相同，选中
						if(dicts[i].getKey().equals(v)){
							sb.append(" selected=\"selected\"");
						}
						sb.append(">");
						if(expkey != null && expkey.equals("true") == true){
							sb.append(key + ".");
						}
						sb.append(TagUtil.convertValue(dicts[i].getValue()));
						sb.append("</option>\n");
					}
				}
			}
		}
		sb.append("</select>\n");
		try { 
			pageContext.getOut().print(sb.toString());
		}catch(Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}
}
