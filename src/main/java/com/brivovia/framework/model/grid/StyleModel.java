package com.brivovia.framework.model.grid;

/**
 * Display style of one column in a grid templet. width is a String, as in ColumnModel.
 */
public class StyleModel {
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
}
