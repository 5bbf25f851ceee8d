/*
 * Renders a command control for a page action as a button, an icon image or a link. Each form
 * calls runFormCmd(this) on click and carries the tag settings as attributes built by getProps.
 * doStartTag writes nothing unless the ACTION right for name is "W", and then finds the action by
 * code in the PAGEOBJECT request attribute through getAction. When such an action exists, it can
 * hide the control on mobile requests and bind it to a mobile toolbar. Through getControl and the
 * CONTROLLER array, it can also add a per-command check to the form's submit script. The toolbar
 * binding and the submit check are both added through the RequestModel stored under VALUEOBJECT.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.view.ActionModel;
import com.brivovia.framework.model.view.ControllerModel;
import com.brivovia.framework.model.view.PageModel;
import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 按钮
 * 动作标签, 权限类型为ACTION
 */
public class ButtonTag extends TagSupport {
    /**
     * 动作命令
     */
    private String name;
    /**
     * 显示类型，LINK-链接。 BUTTON-按钮
     */
    private String showtype;
    /**
     * 图标，默认为文本链接
     */
    private String icon;
    /**
     * 显示方式，BOTH-文本和图标，ICON-仅图标，TEXT-仅文本
     */
    private String display;
    /**
     * 是否确认，Y-确认，N-不确认
     */
    private String confirm;
    /**
     * 选择检查，Y-选中 N-无
     */
    private String uncheck;
    /**
     * value
     */
    private String value;
    /**
     * 动作类型，submit/button/cancel/link/ajax
     */
    private String type;
    /**
     * 代码,记录命令HREF属性
     */
    private String href;
    /**
     * url,记录URL属性
     */
    private String url;
    /**
     * 多选标志，N-单选 Y-多选，默认为单选
     */
    private String multi;
    /**
     * 参数，单选的每个参数传值,参数为公式 OBJECT.FIELD ，多个参数用逗号隔开
     */
    private String args;
    /**
     * 返回参数,方式为 object.celdname，多个参数用分号分隔
     */
    private String rets;
    /**
     * refs参数, 在多选时有用
     */
    private String refs;
    /**
     * 目标，control-整体表单，parent-父表单，cell-当前表单,new-新窗口
     */
    private String target;
    /**
     * 弹出的宽度
     */
    private String width;
    /**
     * 弹出的高度
     */
    private String height;
    /**
     * 弹出返回的回调函数名
     */
    private String callback;
    /**
     * 是否使用AJAX隐藏提交, Y-隐藏提交,N-form提交
     */
    private String ajax;

    /**
     * 动作命令
     */
    public void setName(String name) {
        // name is the right key, the action code looked up in PAGEOBJECT, the element id and the
        // cmdname attribute, and it is what the generated submit check compares against.
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * 显示类型，LINK-链接。 BUTTON-按钮
     */
    public void setShowtype(String showtype) {
        this.showtype = showtype;
    }

    public String getShowtype() {
        return this.showtype;
    }

    /**
     * 图标，默认为文本链接
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return this.icon;
    }

    /**
     * 显示方式，BOTH-文本和图标，ICON-仅图标，TEXT-仅文本
     */
    public void setDisplay(String display) {
        this.display = display;
    }

    public String getDisplay() {
        return this.display;
    }

    /**
     * 是否确认，Y-确认，N-不确认
     */
    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getConfirm() {
        return this.confirm;
    }

    /**
     * 选择检查，Y-选中 N-无
     */
    public void setUncheck(String uncheck) {
        this.uncheck = uncheck;
    }

    public String getUncheck() {
        return this.uncheck;
    }

    /**
     * Value
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * 动作类型，submit/button/cancel/link/ajax
     */
    public void setType(String type) {
        // Written as the cmdtype attribute on every rendering form, even when it was not set.
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    /**
     * 代码,记录命令HREF属性
     */
    public void setHref(String href) {
        // Written as the cmd attribute; the controller lookup in doStartTag uses the matched
        // action's own href, not this field.
        this.href = href;
    }

    public String getHref() {
        return this.href;
    }

    /**
     * url,记录URL属性
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * 多选标志，N-单选 Y-多选，默认为单选
     */
    public void setMulti(String multi) {
        this.multi = multi;
    }

    public String getMulti() {
        return this.multi;
    }

    /**
     * 参数，单选的每个参数传值,参数为公式 OBJECT.FIELD ，多个参数用逗号隔开
     */
    public void setArgs(String args) {
        this.args = args;
    }

    public String getArgs() {
        return this.args;
    }

    /**
     * 返回参数,方式为 object.celdname，多个参数用分号分隔
     */
    public void setRets(String rets) {
        this.rets = rets;
    }

    public String getRets() {
        return this.rets;
    }

    /**
     * refs参数, 在多选时有用
     */
    public void setRefs(String refs) {
        this.refs = refs;
    }

    public String getRefs() {
        return this.refs;
    }

    /**
     * 目标，control-整体表单，parent-父表单，cell-当前表单,new-新窗口
     */
    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return this.target;
    }

    /**
     * 弹出的宽度
     */
    public void setWidth(String width) {
        this.width = width;
    }

    public String getWidth() {
        return this.width;
    }

    /**
     * 弹出的高度
     */
    public void setHeight(String height) {
        this.height = height;
    }

    public String getHeight() {
        return this.height;
    }

    /**
     * 弹出返回的回调函数名
     */
    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getCallback() {
        return this.callback;
    }

    /**
     * 是否使用AJAX隐藏提交, Y-隐藏提交,N-form提交
     */
    public void setAjax(String ajax) {
        this.ajax = ajax;
    }

    public String getAjax() {
        return this.ajax;
    }

    /**
     * jsp开始处理标签
     */
    public int doStartTag() throws JspException {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

        // The right is asked for under the ACTION type, so button rights are kept apart from field
        // rights that share a name.
        String right = TagUtil.getTagRight(request, name, "ACTION");
        // 判断权限
        if (!right.equals("W")) {
            // Any right other than "W" hides the control completely; unlike the field tags, there
            // is no read-only rendering.
            return TagSupport.SKIP_BODY;
        }

        // 获得动作
        ActionModel action = getAction(request);

        // 判断是否为移动端
        RequestModel req = (RequestModel) request.getAttribute("VALUEOBJECT");
        // An action with HideMobile "Y" is left out when the RequestModel marks the request as
        // mobile; when no action matches, this check is skipped.
        if (action != null && action.getHideMobile() != null && action.getHideMobile().equals("Y")) {
            if (req.getMobile()) {
                return TagSupport.SKIP_BODY;
            }
        }

        // The form is chosen in this order: showtype "BUTTON" gives a <button>, otherwise display
        // "ICON" gives a bare <img>, and anything else gives an <a href="#">. Every onclick
        // returns false so that the element's default action does not run after runFormCmd.
        StringBuffer sb = new StringBuffer();
        // 位类型
        if ("BUTTON".equals(this.showtype)) {
            // 按钮
            sb.append("<button type=\"button\" id=\"" + name + "\" onclick=\"runFormCmd(this);return false;\"" + getProps() + ">");
            // In a button the icon is drawn as a background image on a <b> element unless display
            // is "TEXT", and only when icon is non-empty. For example, display null with icon
            // "save.gif" shows both icon and text.
            if (display == null || !this.display.equals("TEXT")) {
                // 不是文本
                if (icon != null && !icon.equals("")) {
                    sb.append("<b style=\"background-image: url('" + request.getContextPath() + "/images/icon/" + icon + "');\"></b>");
                }
            }

            // The text is left out only for display "ICON"; a null display shows both icon and
            // text.
            if (this.display == null || !this.display.equals("ICON")) {
                // 不是图标
                sb.append(TagUtil.convertValue(value));
            }
            sb.append("</button>\n");
        } else if (display != null && this.display.equals("ICON")) {
            // The image form shows no text of its own; value reaches the user only through the
            // title attribute from getProps.
            sb.append("<img src=\"" + request.getContextPath() + "/images/icon/" + icon + "\" id=\"" + name + "\" onclick=\"runFormCmd(this);return false;\" border=\"0\"" + getProps() + ">");
        } else {
            // 链接
            sb.append("<a href=\"#\" id=\"" + name + "\" onclick=\"runFormCmd(this);return false;\"" + getProps() + ">");
            // 图标
            if (display == null || !this.display.equals("TEXT")) {
                // In a link the icon is an inline <img> aligned to the text, skipped for display
                // "TEXT" or an empty icon; the text is always written after it.
                if (icon != null && !icon.equals("")) {
                    sb.append("<img src=\"" + request.getContextPath() + "/images/icon/" + icon + "\" border=0 style=\"vertical-align:middle;\">");
                }
            }
            sb.append(TagUtil.convertValue(value));
            sb.append("</a>\n");
        }
        // 检查
        if (action != null) {
            // A non-empty toolbar on the action adds, for mobile requests only, a
            // bindActiontoToolbar call with the action's code, toolbar and name to the page's
            // on-load script.
            if (action.getToolbar() != null && !action.getToolbar().equals("")) {
                // 显示为移动端工具
                if (req.getMobile()) {
                    req.appendOnLoadJS("\t\tbindActiontoToolbar('" + action.getCode() + "','" + action.getToolbar() + "','" + action.getName() + "');\r\n");
                }
            }

            // 从命令控制中获取检查项
            String js = "";
            // The controller is found through the action's href, compared with each controller's
            // action by getControl.
            ControllerModel ctrl = getControl(request, action.getHref());
            if (ctrl != null) {
                // 直接使用js校验
                if (ctrl.getJsOnSubmit() != null && !ctrl.getJsOnSubmit().equals("")) {
                    // The controller's own JsOnSubmit script is copied in as it is, followed by a
                    // line break.
                    js += ctrl.getJsOnSubmit() + "\r\n";
                }

                // The built-in verifyForm call is added only when OnSubmit is non-null and a mode
                // is set. It receives the controller's action and the action's params, and when it
                // returns false the generated code returns false.
                if (ctrl.getOnSubmit() != null && ctrl.getMode() != null && !ctrl.getMode().equals("")) {
                    // 使用系统的校验函数
                    js += "\t\tif (!verifyForm('" + ctrl.getAction() + "','" + action.getParams() + "')) return false;\r\n";
                }
            }

            // Collected checks are wrapped so they run only when the submitting element's cmdname
            // equals this tag's name. For example, name "save" yields if
            // (obj.getAttribute('cmdname')=='save') { ... }. Nothing is appended when no check was
            // collected.
            if (!js.equals("")) {
                js = "\tif (obj.getAttribute('cmdname')=='" + this.name + "') {\r\n" + js;
                js += "\r\n";
                js += "\t}\r\n";
                req.appendOnSubmitJS(js);
            }
        }

        // The markup is written after the scripts are registered; write failures are only printed,
        // and the tag returns SKIP_BODY either way.
        try {
            pageContext.getOut().print(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return TagSupport.SKIP_BODY;
    }

    /*
     * 获取对应的Action 主要是提取Toolbar
     */
    private ActionModel getAction(HttpServletRequest request) {
        // Searches the page's actions in order and returns the first whose code equals name. It
        // returns null when name is empty, when there is no PAGEOBJECT, or when the page has no
        // actions.
        if (name == null || name.equals("")) return null;
        PageModel page = (PageModel) request.getAttribute("PAGEOBJECT");
        if (page == null || page.getActions() == null) return null;
        for (int i = 0; i < page.getActions().length; i++) {
            if (name.equals(page.getActions()[i].getCode())) {
                // 找到了
                return page.getActions()[i];
            }
        }
        return null;
    }

    /*
     * 获取当前的控制
     */
    private ControllerModel getControl(HttpServletRequest request, String action) {
        // Returns the first controller whose action equals the given href, or null when the href
        // is empty or no CONTROLLER array is set on the request.
        if (action == null || action.equals("")) return null;
        ControllerModel[] controls = (ControllerModel[]) request.getAttribute("CONTROLLER");
        if (controls == null) return null;
        for (int i = 0; i < controls.length; i++) {
            if (controls[i].getAction().equals(action)) {
                // 找到了
                return controls[i];
            }
        }
        return null;
    }

    /**
     * Builds the attribute string shared by all three rendering forms: cmdname, cmdtype and title
     * are always present. The other settings are added only when non-empty, with target written as
     * cmdtarget and href as cmd, while confirm and uncheck are added only when exactly "Y".
     */
    private String getProps() {
        String str = "";
        str += " cmdname=\"" + this.name + "\"";
        str += " cmdtype=\"" + this.type + "\"";
        str += " title=\"" + TagUtil.convertValue(value) + "\"";
        if (href != null && !href.equals("")) str += " cmd=\"" + href + "\"";
        if (url != null && !url.equals("")) str += " url=\"" + url + "\"";
        if (multi != null && !multi.equals("")) str += " multi=\"" + multi + "\"";
        if (args != null && !args.equals("")) str += " args=\"" + args + "\"";
        if (rets != null && !rets.equals("")) str += " rets=\"" + rets + "\"";
        if (refs != null && !refs.equals("")) str += " refs=\"" + refs + "\"";
        if (target != null && !target.equals("")) str += " cmdtarget=\"" + target + "\"";
        if (width != null && !width.equals("")) str += " width=\"" + width + "\"";
        if (height != null && !height.equals("")) str += " height=\"" + height + "\"";
        if (callback != null && !callback.equals("")) str += " callback=\"" + callback + "\"";
        if (ajax != null && !ajax.equals("")) str += " ajax=\"" + ajax + "\"";
        if (confirm != null && confirm.equals("Y")) str += " confirm=\"Y\"";
        if (uncheck != null && uncheck.equals("Y")) str += " uncheck=\"Y\"";

        return str;
    }
}
