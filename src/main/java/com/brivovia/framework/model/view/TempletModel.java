package com.brivovia.framework.model.view;

/**
 * Templet of a view: which templet renders which page. width is a String such as "100%", and
 * cols a String holding a whole number. Not the grid or portal TempletModel.
 */
public class TempletModel {
    private String templet;
    private String page;
    private String style;
    private String jsfile;
    private String cols;
    private String width;
    private String html5;

    public String getTemplet(){
        return templet;
    }

    public String getPage(){
        return page;
    }

    public String getStyle(){
        return style;
    }

    public String getJsFile(){
        return jsfile;
    }

    public String getCols(){
        return cols;
    }

    public void setWidth(String width){
        this.width=width;
    }

    public String getWidth(){
        return width;
    }

    public String getHtml5(){
        return html5;
    }
}
