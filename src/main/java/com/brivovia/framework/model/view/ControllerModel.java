package com.brivovia.framework.model.view;

import java.util.HashMap;

/**
 * Controller of a view: one action with its roles, mode, pages and handlers. Flags such as
 * enablelog are "Y"/"N" Strings. Filled from view.xml only, so there are no setters.
 */
public class ControllerModel {
    private String action;
    private String name;
    /**
     * Comma list of role codes; LOGIN and ANONYMOUS are also allowed.
     */
    private String roles;
    private String vrolebiz;
    private String vroleparam;
    private String mode;
    private String encode;
    private String params;
    private String rets;
    private String message;
    private String alert;
    private String display;
    private String backpoint;
    private String exportpage;
    private String importpage;
    private String mobilepage;
    private String moreurl;
    private String jsonload;
    private String jsonsubmit;
    private String enablelog;
    private String enabletab;
    private String enabletransact;
    /**
     * Handlers are null when the file gives none.
     */
    private HandlerModel onsubmit;
    private HandlerModel[] pull;
    private HandlerModel[] push;
    /**
     * Role code to the rights of that role. Null when the file gives none.
     */
    private HashMap<String, RightModel> right;

    public String getAction(){
        return action;
    }

    public String getName(){
        return name;
    }

    public String getRoles(){
        return roles;
    }

    public String getVRoleBiz(){
        return vrolebiz;
    }

    public String getVRoleParam(){
        return vroleparam;
    }

    public String getMode(){
        return mode;
    }

    public String getEncode(){
        return encode;
    }

    public String getParams(){
        return params;
    }

    public String getRets(){
        return rets;
    }

    public String getMessage(){
        return message;
    }

    public String getAlert(){
        return alert;
    }

    public String getDisplay(){
        return display;
    }

    public String getBackPoint(){
        return backpoint;
    }

    public String getExportPage(){
        return exportpage;
    }

    public String getImportPage(){
        return importpage;
    }

    public String getMobilePage(){
        return mobilepage;
    }

    public String getMoreUrl(){
        return moreurl;
    }

    public String getJsOnload(){
        return jsonload;
    }

    public String getJsOnSubmit(){
        return jsonsubmit;
    }

    public String getEnableLog(){
        return enablelog;
    }

    public String getEnableTab(){
        return enabletab;
    }

    public String getEnableTransact(){
        return enabletransact;
    }

    public HandlerModel getOnSubmit(){
        return onsubmit;
    }

    public HandlerModel[] getPull(){
        return pull;
    }

    public HandlerModel[] getPush(){
        return push;
    }

    public HashMap<String, RightModel> getRight(){
        return right;
    }
}
