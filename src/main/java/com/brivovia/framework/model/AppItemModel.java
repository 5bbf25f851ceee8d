package com.brivovia.framework.model;

/**
 * 导航条目数据模型
 *
 */
public class AppItemModel {

    /*条目标识(系统-模块-动作)*/
    private String id;
    /*条目编码*/
    private String code;
    /*条目名称*/
    private String name;
    /*条目图标*/
    private String icon;
    /*访问地址*/
    private String url;
    /*条目类型*/
    private String type;
    /*附加参数*/
    private String params;
    /*授权角色*/
    private String roles;
    /*客户端类型*/
    private String client;
    /*所属系统*/
    private String sys;
    /*缺省动作*/
    private String action;
    /*下级条目*/
    private AppItemModel[] items;

    public void setId(String id){
        this.id = id;
    }
    public String getId(){
        return this.id;
    }
    public void setCode(String code){
        this.code = code;
    }
    public String getCode(){
        return this.code;
    }
    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return this.name;
    }
    /**
     * No setter: the icon comes only from navigator.xml.
     */
    public String getIcon(){
        return this.icon;
    }
    public void setUrl(String url){
        this.url = url;
    }
    public String getUrl(){
        return this.url;
    }
    /**
     * "S" marks a module backed by a view. Callers compare it without a null check, so every
     * entry needs a type.
     */
    public void setType(String type){
        this.type = type;
    }
    public String getType(){
        return this.type;
    }
    public String getParams(){
        return this.params;
    }
    /**
     * Roles and client are comma lists, kept as given.
     */
    public void setRoles(String roles){
        this.roles = roles;
    }
    public String getRoles(){
        return this.roles;
    }
    public String getClient(){
        return this.client;
    }
    public void setSys(String sys){
        this.sys = sys;
    }
    public String getSys(){
        return this.sys;
    }
    public void setAction(String action){
        this.action = action;
    }
    public String getAction(){
        return this.action;
    }
    /**
     * The sub-item groups of a system. Null unless navigator.xml supplies them.
     */
    public AppItemModel[] getItems(){
        return this.items;
    }
}
