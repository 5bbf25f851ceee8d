package com.brivovia.framework.model.portal;

/**
 * Portlet frame: an HTML snippet whose first "&lt;dl " gets the portlet attributes. Keyed by
 * code.
 */
public class FrameModel {
    private String code;
    private String html;

    public String getCode(){
        return code;
    }

    public String getHtml(){
        return html;
    }
}
