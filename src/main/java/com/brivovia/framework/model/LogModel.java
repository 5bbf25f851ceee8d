/*
 * Holds one log entry as mutable properties with plain setters and getters. pk and duration are
 * ints that read 0 until set, while every other field is a String that reads null. No field is
 * derived from another, so setters may run in any order.
 */
package com.brivovia.framework.model;

public class LogModel {

    /*ID*/
    private int pk;
    /*LOG日志类型*/
    private String type;
    /*系统编码*/
    private String systemid;
    /*模块编码*/
    private String moduleid;
    /*事件编码*/
    private String actionid;
    /*访问时间*/
    private String reqtime;
    /*访问处理耗时*/
    private int duration;
    /*执行结果*/
    private String results;

    /*机构编码*/
    private String orgcode;
    /*接入IP*/
    private String ipaddr;
    /*访问用户*/
    private String userid;
    /*输入数据*/
    private String impdata;
    /*输出数据*/
    private String expdata;

    /**
     * pk is a primitive int, so an unset record reads 0 and cannot be told apart from one whose id
     * really is 0.
     */
    public void setPK(int id){
        this.pk = id;
    }
    public int getPK(){
        return this.pk;
    }
    public void setType(String type){
        this.type = type;
    }
    public String getType(){
        return this.type;
    }
    public void setSystemId(String systemid){
        this.systemid = systemid;
    }
    public String getSystemId(){
        return this.systemid;
    }
    public void setModuleId(String moduleid){
        this.moduleid = moduleid;
    }
    public String getModuleId(){
        return this.moduleid;
    }
    public void setActionId(String actionid){
        this.actionid = actionid;
    }
    public String getActionId(){
        return this.actionid;
    }
    /**
     * reqtime is stored as text in the caller's format, with no parsing.
     */
    public void setReqTime(String reqtime){
        this.reqtime = reqtime;
    }
    public String getReqTime(){
        return this.reqtime;
    }
    /**
     * duration is stored as given, with no unit conversion or range check. An int caps it at
     * 2147483647 in whatever unit the caller uses.
     */
    public void setDuration(int duration){
        this.duration = duration;
    }
    public int getDuration(){
        return this.duration;
    }
    public void setResults(String results){
        this.results = results;
    }
    public String getResults(){
        return this.results;
    }

    public void setOrgCode(String orgcode){
        this.orgcode = orgcode;
    }
    public String getOrgCode(){
        return this.orgcode;
    }
    public void setIpAddr(String ipaddr){
        this.ipaddr = ipaddr;
    }
    public String getIpAddr(){
        return this.ipaddr;
    }
    public void setUserId(String userid){
        this.userid = userid;
    }
    public String getUserId(){
        return this.userid;
    }
    /**
     * Input and output payloads are each kept whole as one String, with no truncation or encoding
     * applied here.
     */
    public void setImpData(String data){
        this.impdata = data;
    }
    public String getImpData(){
        return this.impdata;
    }
    public void setExpData(String data){
        this.expdata = data;
    }
    public String getExpData(){
        return this.expdata;
    }
}
