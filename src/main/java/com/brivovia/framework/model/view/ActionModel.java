package com.brivovia.framework.model.view;

/**
 * Button or link of a page or grid. Show type is BUTTON/ICON/LINK, operand "row"/"rows", and
 * confirm, uncheck and hidemobile are "Y"/"N" flags. It holds only Strings, so its shallow clone
 * is a fully independent copy.
 */
public class ActionModel implements Cloneable{
    private String code;
    private String name;
    private String type;
    private String showtype;
    private String icon;
    private String display;
    private String confirm;
    private String href;
    private String url;
    private String operand;
    private String args;
    private String rets;
    private String refs;
    private String params;
    private String target;
    private String width;
    private String height;
    private String callback;
    private String uncheck;
    private String toolbar;
    private String hidemobile;

    public String getCode(){
        return code;
    }

    public String getName(){
        return name;
    }

    public String getType(){
        return type;
    }

    public String getShowType(){
        return showtype;
    }

    public String getIcon(){
        return icon;
    }

    public String getDisplay(){
        return display;
    }

    public String getConfirm(){
        return confirm;
    }

    public String getHref(){
        return href;
    }

    public String getUrl(){
        return url;
    }

    public String getOperand(){
        return operand;
    }

    public String getArgs(){
        return args;
    }

    public String getRets(){
        return rets;
    }

    public String getRefs(){
        return refs;
    }

    public String getParams(){
        return params;
    }

    public String getTarget(){
        return target;
    }

    public String getWidth(){
        return width;
    }

    public String getHeight(){
        return height;
    }

    public String getCallback(){
        return callback;
    }

    public String getUnCheck(){
        return uncheck;
    }

    public String getToolbar(){
        return toolbar;
    }

    public String getHideMobile(){
        return hidemobile;
    }

    /**
     * Shallow copy. Returns null rather than throwing if cloning fails.
     */
    public ActionModel clone(){
        try {
            return (ActionModel)super.clone();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
