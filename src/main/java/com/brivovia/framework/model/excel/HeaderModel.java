package com.brivovia.framework.model.excel;

/**
 * Column header for an export. width is a String holding a whole number; ExportExcel supplies
 * its own defaults for an empty width or align, so none is set here.
 */
public class HeaderModel {
    private String code;
    private String name;
    private String align;
    private String width;

    public void setCode(String code){
        this.code=code;
    }

    public String getCode(){
        return code;
    }

    public void setName(String name){
        this.name=name;
    }

    public String getName(){
        return name;
    }

    public void setAlign(String align){
        this.align=align;
    }

    public String getAlign(){
        return align;
    }

    public void setWidth(String width){
        this.width=width;
    }

    public String getWidth(){
        return width;
    }
}
