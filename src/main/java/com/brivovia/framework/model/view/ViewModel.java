package com.brivovia.framework.model.view;

/**
 * View definition from view.xml: controllers, pages, templets and layouts of one module.
 * AppData hands out the cached instance, so changes through a getter are seen by every reader.
 */
public class ViewModel {
    private String system;
    private String code;
    private String name;
    /**
     * "Y" for a workflow form, "P" for a portlet.
     */
    private String flow;
    private String visible;
    private String interval;
    private String welcomeurl;
    private String wordtext;
    private ControllerModel[] control;
    private PageModel[] pages;
    private TempletModel[] templets;
    private LayoutModel[] layout;

    public void setSystem(String system){
        this.system=system;
    }

    public String getSystem(){
        return system;
    }

    public void setCode(String code){
        this.code=code;
    }

    public String getCode(){
        return code;
    }

    public String getName(){
        return name;
    }

    public String getFlow(){
        return flow;
    }

    public String getVisible(){
        return visible;
    }

    public String getInterval(){
        return interval;
    }

    public String getWelcomeUrl(){
        return welcomeurl;
    }

    public String getWordText(){
        return wordtext;
    }

    public ControllerModel[] getControl(){
        return control;
    }

    public PageModel[] getPages(){
        return pages;
    }

    public TempletModel[] getTemplets(){
        return templets;
    }

    public LayoutModel[] getLayout(){
        return layout;
    }
}
