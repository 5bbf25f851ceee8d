package com.brivovia.framework.model.portal;

/**
 * One portlet placed in a portal templet. portlet has the form system-module[-action], ctrl is
 * a comma list of header buttons (1 reduce, 2 close, 3 refresh, 4 more), and frame is a
 * FrameModel code. Nothing here checks these values.
 */
public class PortletModel {
    private String code;
    private String system;
    private String portlet;
    private String title;
    private String icon;
    private String ctrl;
    private String frame;

    public void setCode(String code){
        this.code=code;
    }

    public String getCode(){
        return code;
    }

    public void setSystem(String system){
        this.system=system;
    }

    public void setPortlet(String portlet){
        this.portlet=portlet;
    }

    public String getPortlet(){
        return portlet;
    }

    public void setTitle(String title){
        this.title=title;
    }

    public String getTitle(){
        return title;
    }

    public String getIcon(){
        return icon;
    }

    public void setCtrl(String ctrl){
        this.ctrl=ctrl;
    }

    public String getCtrl(){
        return ctrl;
    }

    public void setFrame(String frame){
        this.frame=frame;
    }

    public String getFrame(){
        return frame;
    }
}
