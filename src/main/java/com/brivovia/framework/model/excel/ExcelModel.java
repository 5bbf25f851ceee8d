/*
 * Bundles a title, an array of HeaderModel entries and an untyped data object; setters keep the
 * passed references, so later edits to the header array still show here.
 */
package com.brivovia.framework.model.excel;

public class ExcelModel {
    private String title;
    private HeaderModel[] header;
    private Object data;

    public void setTitle(String title){
        this.title=title;
    }

    public String getTitle(){
        return title;
    }

    public void setHeader(HeaderModel[] header){
        this.header=header;
    }

    public HeaderModel[] getHeader(){
        return header;
    }

    public void setData(Object data){
        this.data=data;
    }

    public Object getData(){
        return data;
    }
}
