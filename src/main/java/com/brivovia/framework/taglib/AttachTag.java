/*
 * Renders an attachment field as a hidden input followed by an iframe that loads the attachment
 * list page for that field. doStartTag first asks TagUtil for the field's right under the FIELD
 * type and writes nothing when it is "N". Otherwise it resolves the field value and looks up the
 * attachment definition named by dictid in AppData. It then builds the whole markup in one buffer,
 * using the RequestModel stored under the VALUEOBJECT request attribute for the flow and flag
 * attributes. The JSP container calls the attribute setters before doStartTag, and the tag never
 * evaluates its body.
 */
package com.brivovia.framework.taglib;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.AttachmentModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 附件标签
 * 输出附件ID隐藏域及附件列表iframe
 */
public class AttachTag extends TagSupport {
    /**
     * 域名
     */
    private String name;
    /**
     * Only stored and returned by its accessors; doStartTag does not read it directly, although
     * the whole tag instance is handed to TagUtil.getTagProperty.
     */
    private String required;
    /**
     * 定义
     */
    private String dictid;
    /**
     * 文件的宽度
     */
    private String width;
    /**
     * 文件的高度
     */
    private String height;
    /**
     * 事件
     */
    private String onchange;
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
        // name serves as the key for the right and value lookups, the input's id and name, the
        // iframe's field parameter and id prefix, and the last part of the flag attribute.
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
        // dictid selects the attachment definition in AppData and is also written unchanged as the
        // attach attribute.
        this.dictid = dictid;
    }

    public String getDictid() {
        return this.dictid;
    }

    /**
     * 文件的宽度
     */
    public void setWidth(String width) {
        this.width = width;
    }

    public String getWidth() {
        return this.width;
    }

    /**
     * 文件的高度
     */
    public void setHeight(String height) {
        this.height = height;
    }

    public String getHeight() {
        return this.height;
    }

    /**
     * 事件
     */
    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    public String getOnchange() {
        return this.onchange;
    }

    /**
     * 样式
     */
    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return this.style;
    }

    /**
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
     * jsp处理开始标签
     */
    public int doStartTag() throws JspException {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

        // 获得权限及域中值
        String right = TagUtil.getTagRight(request, name, "FIELD");
        // With right "N" the tag writes nothing at all, not even the hidden input.
        if (right.equals("N")) {
            return TagSupport.SKIP_BODY;
        }
        // v comes from TagUtil, which is given the request, the value and defaultv attributes and
        // the right; it becomes the hidden input's value.
        String v = TagUtil.getTagValue(request, name, value, defaultv, right);

        RequestModel req = (RequestModel) request.getAttribute("VALUEOBJECT");

        // 附件设置
        AttachmentModel attach = AppData.getInstance().getAttachConfig(dictid);
        // Without an attachment definition for dictid the field is skipped, and only a debug
        // message naming the field and the dictid is logged.
        if (attach == null) {
            DebugService.getInstance().info("附件域" + name + "所设置附件定义项: " + dictid + "不存在,请检查附件设置或域设置是否正确!");
            return TagSupport.SKIP_BODY;
        }

        StringBuffer sb = new StringBuffer();
        // 附件IDs
        sb.append("<input type=\"hidden\" id=\"" + name + "\" name=\"" + name + "\" value=\"" + TagUtil.convertValue(v) + "\"");

        // 系统属性
        sb.append(TagUtil.getTagProperty(this));
        // 编辑方式
        if (right.equals("W")) {
            // Only right "W" makes the attachment list editable; any other right that gets this
            // far renders it with editable="false".
            sb.append(" editable=\"true\"");
        } else {
            sb.append(" editable=\"false\"");
        }

        // 附件ID
        sb.append(" attach=\"" + dictid + "\"");

        // 附件类型, 图片处理
        if (attach.getIsImage() != null && attach.getIsImage().equals("Y")) {
            // Image definitions ignore the configured file type and count: the input always gets
            // filetype "gif,jpg,png", maxcount 1 and isimage="true".
            sb.append(" filetype=\"gif,jpg,png\"");
            sb.append(" maxcount=\"1\"");
            sb.append(" isimage=\"true\"");
        } else {
            // 附件类型
            if (attach.getFileType() != null && !attach.getFileType().equals("")) {
                // A null or empty file type leaves out the filetype attribute entirely.
                sb.append(" filetype=\"" + attach.getFileType() + "\"");
            }
            // 附件个数
            if (attach.getMaxCount() == 0) {
                // A max count of 0 is treated as unset and replaced by 30 before maxcount is
                // written, so a definition with 0 renders maxcount="30".
                attach.setMaxCount(30);
            }
            sb.append(" maxcount=\"" + attach.getMaxCount() + "\"");
        }

        // 设置应用标识
        sb.append(" flag=\"" + TagUtil.convertValue(req.getSystem() + '-' + req.getModule() + '-' + req.getAction() + '-' + name) + "\"");

        // 父流程
        if (req.getWid() != null && !req.getWid().equals("")) {
            // The flag attribute written just before joins system, module, action and field name
            // with hyphens, for example "sys-mod-save-files". A non-empty wid on the request also
            // adds a parentpk carrying that wid.
            sb.append(" parentpk=\"" + TagUtil.convertValue(req.getWid()) + "\"");
        }

        // 类型
        if (req.getWid() != null && !req.getWid().equals("")) {
            // formtype follows the same wid test as parentpk: a non-empty wid gives "FLOW", while
            // a null or empty wid gives "FORM".
            sb.append(" formtype=\"FLOW\"");
        } else {
            sb.append(" formtype=\"FORM\"");
        }
        sb.append(">\n");


        // Empty or missing width and height fall back to 100% and 20px; the defaults are stored
        // back into the tag's own fields.
        if (width == null || width.equals("")) {
            width = "100%";
        }
        if (height == null || height.equals("")) {
            height = "20px";
        }
        // 附件列表
        sb.append("<iframe width=\"" + width + "\" height=\"" + height + "\"" +
                " frameborder=\"no\" border=\"0\" src=\"" + request.getContextPath() + "/common/attachment/attachment.jsp?field=" + name + "\" id=\"" + name + "_iframe\" frameBorder=\"no\"></iframe>");
        // The iframe built above points at /common/attachment/attachment.jsp under the context
        // path, with field=name, and has the id name_iframe. Write failures are only printed, and
        // the tag still returns SKIP_BODY.
        try {
            pageContext.getOut().print(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TagSupport.SKIP_BODY;
    }
}
