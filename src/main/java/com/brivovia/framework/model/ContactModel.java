/*
 * Describes one contact entry as mutable string properties, each written by its setter and read
 * back by its getter. There are no defaults, validation or derived values, so each getter returns
 * null until its setter runs. Properties do not depend on each other, so setters may be called in
 * any order. Some setter parameter names differ from the fields they write, as noted below.
 */
package com.brivovia.framework.model;

/**
 * 通讯录管理数据模型
 *
 */
public class ContactModel {

    /*通讯录编码*/
    private String pk;
    /*机构编码*/
    private String orgcode;
    /*对象类型*/
    private String type;
    /*关联编码*/
    private String code;
    /*联系帐户*/
    private String name;
    /*所属部门*/
    private String dept;
    /*岗位编码*/
    private String rank;
    /*状态*/
    private String status;

    /*办公电话*/
    private String officephone;
    /*移动电话*/
    private String mobile;
    /*家庭电话*/
    private String homephone;
    /*电子邮件*/
    private String email;
    /*通讯地址*/
    private String addr;

    /*归属（登录帐户）*/
    private String owner;
    /*显示顺序*/
    private String sn;
    /*录入时间*/
    private String createtime;
    /*备注*/
    private String notes;

    public void setPK(String pk){
        this.pk = pk;
    }
    public String getPK(){
        return this.pk;
    }
    /**
     * The parameter is called code, but it is stored in orgcode. The separate code field is
     * written only by setCode.
     */
    public void setOrgCode(String code){
        this.orgcode = code;
    }
    public String getOrgCode(){
        return this.orgcode;
    }
    public void setType(String type){
        this.type = type;
    }
    public String getType(){
        return this.type;
    }
    /**
     * Writes the code field, which is independent of orgcode and pk. Setting one leaves the others
     * unchanged.
     */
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
    public void setDept(String dept){
        this.dept = dept;
    }
    public String getDept(){
        return this.dept;
    }
    public void setRank(String rank){
        this.rank = rank;
    }
    public String getRank(){
        return this.rank;
    }
    public void setStatus(String status){
        this.status = status;
    }
    public String getStatus(){
        return this.status;
    }
    /**
     * Phone numbers are stored as raw text with no format check, and the same holds for setMobile
     * and setHomePhone.
     */
    public void setOfficePhone(String phone){
        this.officephone = phone;
    }
    public String getOfficePhone(){
        return this.officephone;
    }
    public void setMobile(String mobile){
        this.mobile = mobile;
    }
    public String getMobile(){
        return this.mobile;
    }
    public void setHomePhone(String phone){
        this.homephone = phone;
    }
    public String getHomePhone(){
        return this.homephone;
    }
    /**
     * The address is kept exactly as given. Nothing here checks that it is a well-formed email.
     */
    public void setEmail(String email){
        this.email = email;
    }
    public String getEmail(){
        return this.email;
    }
    public void setAddr(String addr){
        this.addr = addr;
    }
    public String getAddr(){
        return this.addr;
    }
    public void setOwner(String owner){
        this.owner = owner;
    }
    public String getOwner(){
        return this.owner;
    }
    /**
     * sn is held as text, so a plain String comparison puts "10" before "9". Numeric ordering
     * needs parsing first.
     */
    public void setSn(String sn){
        this.sn = sn;
    }
    public String getSn(){
        return this.sn;
    }
    /**
     * The time is stored as text in whatever format the caller uses. No parsing or validation
     * happens here.
     */
    public void setCreateTime(String time){
        this.createtime = time;
    }
    public String getCreateTime(){
        return this.createtime;
    }
    public void setNotes(String notes){
        this.notes = notes;
    }
    public String getNotes(){
        return this.notes;
    }
}
