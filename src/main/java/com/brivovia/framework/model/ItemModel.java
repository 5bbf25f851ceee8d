/*
 * A plain bean of name, value and comment strings, each null until set; the setters store values
 * as given, with no checks.
 */
package com.brivovia.framework.model;

/**
 * 配置项数据模型
 *
 */
public class ItemModel {

    /*名称*/
    private String name;
    /*值*/
    private String value;
    /*说明*/
    private String comment;

    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return this.name;
    }
    public void setValue(String value){
        this.value = value;
    }
    public String getValue(){
        return this.value;
    }
    public void setComment(String comment){
        this.comment = comment;
    }
    public String getComment(){
        return this.comment;
    }
}
