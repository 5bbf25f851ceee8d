package com.brivovia.framework.model;

/**
 * 配置数据模型
 *
 */
public class ConfigModel {

    /*配置标识*/
    private String id;
    /*配置名称*/
    private String name;
    /*上级标识*/
    private String pid;
    /*上级键值*/
    private String pkey;
    /*配置项*/
    private ItemModel[] items;

    public void setId(String id){
        this.id = id;
    }
    public String getId(){
        return this.id;
    }
    public void setName(String name){
        this.name = name;
    }
    /**
     * The array is stored and returned by reference. It is null when the entry has no items.
     */
    public void setItems(ItemModel[] items){
        this.items = items;
    }
    public ItemModel[] getItems(){
        return this.items;
    }
}
