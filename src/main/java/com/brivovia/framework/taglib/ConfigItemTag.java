/*
 * Writes one configuration value straight into the page: AppData looks it up under the SYSTEM
 * group, the catalog attribute and the property attribute.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.AppData;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 系统配置标签
 * 输出SYSTEM下指定分类和属性的配置项
 */
public class ConfigItemTag extends TagSupport {
    /**
     * 分类
     */
    private String catalog;
    /**
     * 属性
     */
    private String property;

    /**
     * 设置分类
     *
     * @param catalog 分类
     */
    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    /**
     * 获取分类
     */
    public String getCatalog() {
        return this.catalog;
    }

    /**
     * 配置属性
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * 获取配置属性
     */
    public String getProperty() {
        return this.property;
    }

    /**
     * jsp start tag.
     */
    public int doStartTag() throws JspException {
        // 系统属性
        AppData dataService = AppData.getInstance();
        String value = dataService.getConfigItem("SYSTEM", catalog, property);
        // A null result is replaced by an empty string, so a missing setting prints nothing rather
        // than the text "null" that JspWriter.print gives for a null String.
        if (value == null) value = "";

        // Write failures are only printed to the error stream; the tag has no body and always
        // returns SKIP_BODY.
        try {
            pageContext.getOut().print(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return TagSupport.SKIP_BODY;
    }
}
