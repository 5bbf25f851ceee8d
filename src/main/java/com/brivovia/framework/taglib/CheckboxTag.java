/*
 * Renders a field as checkboxes, one per dictionary item or as a single box, after the tag body
 * has been buffered. doStartTag only asks the container to buffer the body, and all the work
 * happens in doEndTag. doEndTag first lets the field definition from TagUtil.getFieldProp replace
 * dictid, then gets the FIELD right and the resolved value. For rights other than "W",
 * TagUtil.drawDictTag does the drawing and its result is returned. Otherwise TagUtil.createBox
 * draws the dictionary items from TagUtil.getDictItems, or a single checkbox is written followed
 * by the body text.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.dict.ItemModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 复选按钮
 */
public class CheckboxTag extends BodyTagSupport {
    /**
     * 域名
     */
    private String name;
    /**
     * Only stored and returned by its accessors; this class does not read it, but the whole tag
     * instance is passed to TagUtil.getTagProperty and createBox.
     */
    private String required;

    /**
     * 定义
     */
    private String dictid;

    /**
     * blur事件
     */
    private String onblur;
    /**
     * change事件
     */
    private String onchange;
    /**
     * click事件
     */
    private String onclick;
    /**
     * dbclick事件
     */
    private String ondblclick;

    /**
     * Like the other event handler fields, these are plain tag attributes that this class never
     * reads itself; they reach the markup only through TagUtil, which receives the tag instance.
     */
    private String onfocus;

    private String onkeydown;

    private String onkeypress;

    private String onkeyup;

    private String onmousedown;

    private String onmousemove;

    private String onmouseout;

    private String onmouseover;

    private String onmouseup;

    /**
     * 样式
     */
    private String style;
    /**
     * 标题
     */
    private String title;
    /**
     * 值
     */
    private String value;
    /**
     * 作为checkbox的宽度
     */
    private String width;
    /**
     * 父项处理
     */
    private String parents;
    /**
     * 默认值
     */
    private String defaultv;
    /**
     * 连接值
     */
    private String link;
    /**
     * 位域
     */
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
     */
    public String getName() {
        return this.name;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getRequired() {
        return this.required;
    }

    /**
     * 定义
     */
    public void setDictid(String dictid) {
        // May be replaced in doEndTag by the dictionary of the field definition, so after
        // rendering getDictid can return a different value from the attribute that was set.
        this.dictid = dictid;
    }

    public String getDictid() {
        return this.dictid;
    }

    /**
     * blur事件
     */

    public void setOnblur(String onblur) {
        this.onblur = onblur;
    }

    public String getOnblur() {
        return this.onblur;
    }

    /**
     * change事件
     */
    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    public String getOnchange() {
        return this.onchange;
    }

    /**
     * click事件
     */
    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getOnclick() {
        return this.onclick;
    }

    /**
     * dbclick事件
     */
    public void setOndblclick(String ondblclick) {
        this.ondblclick = ondblclick;
    }

    public String getOndblclick() {
        return this.ondblclick;
    }

    /**
     * onfocus事件
     */
    public void setOnfocus(String onfocus) {
        this.onfocus = onfocus;
    }

    public String getOnfocus() {
        return this.onfocus;
    }

    /**
     * onkeydown事件
     */
    public void setOnkeydown(String onkeydown) {
        this.onkeydown = onkeydown;
    }

    public String getOnkeydown() {
        return this.onkeydown;
    }

    /**
     * onkeypress事件
     */
    public void setOnkeypress(String onkeypress) {
        this.onkeypress = onkeypress;
    }

    public String getOnkeypress() {
        return this.onkeypress;
    }

    /**
     * onkeyup事件
     */
    public void setOnkeyup(String onkeyup) {
        this.onkeyup = onkeyup;
    }

    public String getOnkeyup() {
        return this.onkeyup;
    }

    /**
     * onmousedown事件
     */
    public void setOnmousedown(String onmousedown) {
        this.onmousedown = onmousedown;
    }

    public String getOnmousedown() {
        return this.onmousedown;
    }

    /**
     * onmousemove事件
     */
    public void setOnmousemove(String onmousemove) {
        this.onmousemove = onmousemove;
    }

    public String getOnmousemove() {
        return this.onmousemove;
    }

    /**
     * onmouseout事件
     */
    public void setOnmouseout(String onmouseout) {
        this.onmouseout = onmouseout;
    }

    public String getOnmouseout() {
        return this.onmouseout;
    }

    /**
     * onmouseover事件
     */
    public void setOnmouseover(String onmouseover) {
        this.onmouseover = onmouseover;
    }

    public String getOnmouseover() {
        return this.onmouseover;
    }

    /**
     * onmouseup事件
     */
    public void setOnmouseup(String onmouseup) {
        this.onmouseup = onmouseup;
    }

    public String getOnmouseup() {
        return this.onmouseup;
    }

    /**
     * The style attribute specifies an inline style for an element
     * 样式
     */
    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return this.style;
    }

    /**
     * The title attribute offers advisory information about the element for which it is set
     * 标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * 值
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * 作为checkbox的宽度
     */
    public void setWidth(String width) {
        this.width = width;
    }

    public String getWidth() {
        return this.width;
    }

    /**
     * 父项处理
     */
    public void setParents(String parents) {
        // Passed unchanged to getDictItems and drawDictTag; this class does nothing else with it.
        this.parents = parents;
    }

    public String getParents() {
        return this.parents;
    }

    /**
     * 默认值
     */
    public void setDefaultv(String defaultv) {
        this.defaultv = defaultv;
    }

    public String getDefaultv() {
        return this.defaultv;
    }

    /**
     * 连接值
     */
    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return this.link;
    }

    /**
     * 位域
     */
    public void setUnbitted(String unbitted) {
        this.unbitted = unbitted;
    }

    public String getUnbitted() {
        return this.unbitted;
    }

    /**
     * jsp start process tag.
     */
    public int doStartTag() throws JspException {
        // Returning EVAL_BODY_BUFFERED makes the container collect the body into bodyContent,
        // which doEndTag writes after the single checkbox.
        return BodyTagSupport.EVAL_BODY_BUFFERED;
    }

    /**
     * jsp end process tag.
     */
    public int doEndTag() throws JspException {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

        // The dictionary of the field definition for name overrides the dictid attribute; when
        // there is none, the attribute is kept.
        FieldModel field = TagUtil.getFieldProp(request, name);
        if (field != null && field.getDict() != null && !field.getDict().equals("")) {
            this.dictid = field.getDict();
        }
        // 获得权限及域中值
        String right = TagUtil.getTagRight(request, name, "FIELD");
        // The right is read before the value because getTagValue needs it; v is the value that the
        // boxes are drawn against.
        String v = TagUtil.getTagValue(request, name, this.value, this.defaultv, right);

        // For any right other than "W", drawDictTag does all the output, and its int result is
        // returned directly as the end-tag result.
        if (!right.equals("W")) {
            // 然后进行输出
            return TagUtil.drawDictTag(pageContext, right, name, dictid, parents, v, unbitted);
        }
        StringBuffer sb = new StringBuffer();
        // A non-empty dictid, whether it came from the attribute or from the field definition,
        // selects one box per dictionary item, with parents passed on to getDictItems.
        if (dictid != null && !dictid.equals("")) {
            ItemModel[] dicts = TagUtil.getDictItems(request, dictid, parents);
            // 请求中的属性
            RequestModel req = (RequestModel) request.getAttribute("VALUEOBJECT");
            // 创建复选框
            TagUtil.createBox(sb, this, dicts, "checkbox", v, req);
        } else {
            // checkbox
            sb.append("<input type=\"checkbox\" id=\"" + this.name + "\" name=\"" + this.name + "\" value=\"" + TagUtil.convertValue(v) + "\"");
            // 属性
            sb.append(TagUtil.getTagProperty(this));
            // v is resolved again with an empty string in place of the value attribute, and the
            // box is checked only when that result equals value. For example, value "Y" and a
            // result of "Y" gives checked, while "N" does not; a null value attribute never checks
            // it. The value attribute written above still carries the first v.
            v = TagUtil.getTagValue(request, name, "", this.defaultv, right);
            if (v.equals(value)) {
                sb.append(" checked=\"checked\" ");
            }
            sb.append(">");
            // The buffered body, when present, follows the single box together with a newline, so
            // it acts as the box's label text.
            if (bodyContent != null) {
                sb.append(bodyContent.getString() + '\n');
            }
        }
        // Write failures are only printed, and doEndTag still returns SKIP_BODY.
        try {
            pageContext.getOut().print(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return BodyTagSupport.SKIP_BODY;
    }
}
