/*
 * Holds the state of one signed-in user as mutable properties: identity and department strings,
 * six String[] membership lists, a long expiry value, a HashMap of application data, and display
 * and access details. Setters for the arrays and the map keep the reference passed in. Later
 * changes to that array or map by anyone holding it therefore show through the getters, and
 * changes made through a getter's result show in the model. Nothing is derived or cross-checked,
 * so keeping related fields consistent is the caller's job.
 */
package com.brivovia.framework.model;

import java.util.HashMap;

/**
 * Token数据模型
 *
 */
public class LoginModel {

    /*访问临时标识*/
    private String timeslice;
    /*用户帐号*/
    private String usercode;
    /*用户名称*/
    private String username;
    /*用户昵称*/
    private String nickname;
    /*关联人员*/
    private String personcode;
    /*所属机构*/
    private String orgcode;
    /*所属部门（主要）*/
    private String deptcode;
    /*所属部门名称（主要）*/
    private String deptname;
    /*所属岗位*/
    private String rank;

    /*用户绑定帐户*/
    private String[] accounts;
    /*所属部门*/
    private String[] depts;
    /*用户权限角色*/
    private String[] roles;
    /*用户职位角色*/
    private String[] positions;
    /*用户分组角色*/
    private String[] groups;
    /*用户虚拟角色*/
    private String[] vroles;

    /*作废时间*/
    private long invalidtime;
    /*应用编程数据*/
    private HashMap<String, String> appdata;

    /*首页定制*/
    private String homepage;
    /*语言定制*/
    private String language;
    /*皮肤定制*/
    private String skin;
    /*登录类型*/
    private String type;
    /*登录接入IP*/
    private String ip;
    /*上次登录时间*/
    private String lastsignin;
    /*上次登录IP*/
    private String lastip;
    /*客户端类型*/
    private String clienttype;

    /**
     * timeslice is stored as given, and nothing here generates or checks it.
     */
    public void setTimeSlice(String time){
        this.timeslice = time;
    }
    public String getTimeSlice(){
        return this.timeslice;
    }
    public void setUserCode(String code){
        this.usercode = code;
    }
    public String getUserCode(){
        return this.usercode;
    }
    public void setUserName(String name){
        this.username = name;
    }
    public String getUserName(){
        return this.username;
    }
    public void setNickName(String name){
        this.nickname = name;
    }
    public String getNickName(){
        return this.nickname;
    }
    public void setPersonCode(String code){
        this.personcode = code;
    }
    public String getPersonCode(){
        return this.personcode;
    }

    public void setOrgCode(String code){
        this.orgcode = code;
    }
    public String getOrgCode(){
        return this.orgcode;
    }
    /**
     * deptcode and deptname are set separately, and nothing keeps the name matching the code.
     */
    public void setDeptCode(String code){
        this.deptcode = code;
    }
    public String getDeptCode(){
        return this.deptcode;
    }
    public void setDeptName(String name){
        this.deptname = name;
    }
    public String getDeptName(){
        return this.deptname;
    }
    public void setRank(String rank){
        this.rank = rank;
    }
    public String getRank(){
        return this.rank;
    }

    /**
     * The array reference itself is stored, not a copy, so later edits to its elements are visible
     * here. Each array getter returns null until set, so callers iterating over it must check for
     * null.
     */
    public void setAccounts(String[] accounts){
        this.accounts = accounts;
    }
    public String[] getAccounts(){
        return this.accounts;
    }
    /**
     * depts is independent of deptcode. Nothing ensures the main department code appears in this
     * array.
     */
    public void setDepts(String[] codes){
        this.depts = codes;
    }
    public String[] getDepts(){
        return this.depts;
    }
    public void setRoles(String[] roles){
        this.roles = roles;
    }
    public String[] getRoles(){
        return this.roles;
    }
    public void setPositions(String[] positions){
        this.positions = positions;
    }
    public String[] getPositions(){
        return this.positions;
    }
    public void setGroups(String[] groups){
        this.groups = groups;
    }
    public String[] getGroups(){
        return this.groups;
    }
    public void setVRoles(String[] vroles){
        this.vroles = vroles;
    }
    public String[] getVRoles(){
        return this.vroles;
    }

    /**
     * invalidtime is a primitive long, so it reads 0 until set and is stored with no unit
     * conversion.
     */
    public void setInvalidTime(long time){
        this.invalidtime = time;
    }
    public long getInvalidTime(){
        return this.invalidtime;
    }
    /**
     * The same map instance is kept, so entries the caller adds afterwards appear through
     * getAppData. HashMap gives no synchronization if the model is shared between threads.
     */
    public void setAppData(HashMap<String, String> data){
        this.appdata = data;
    }
    public HashMap<String, String> getAppData(){
        return this.appdata;
    }

    public void setHomePage(String page){
        this.homepage = page;
    }
    public String getHomePage(){
        return this.homepage;
    }
    public void setLanguage(String language){
        this.language = language;
    }
    public String getLanguage(){
        return this.language;
    }
    public void setSkin(String skin){
        this.skin = skin;
    }
    public String getSkin(){
        return this.skin;
    }
    public void setType(String type){
        this.type = type;
    }
    public String getType(){
        return this.type;
    }

    /**
     * ip describes the current login, and lastsignin and lastip are separate fields. Setting ip
     * never moves its old value into lastip.
     */
    public void setIp(String ip){
        this.ip = ip;
    }
    public String getIp(){
        return this.ip;
    }
    public void setLastSignIn(String time){
        this.lastsignin = time;
    }
    public String getLastSignIn(){
        return this.lastsignin;
    }

    public void setLastIp(String ip){
        this.lastip = ip;
    }
    public String getLastIp(){
        return this.lastip;
    }
    /**
     * clienttype is distinct from type, and each is stored and returned unchanged.
     */
    public void setClientType(String type){
        this.clienttype = type;
    }
    public String getClientType(){
        return this.clienttype;
    }
}
