/*
 * Holds one attachment record as a plain bean with a private field, a getter and a setter for each
 * column, and no logic of its own. Numeric columns are ints, so a key, size or read count that was
 * never set reads 0, while every String field reads null until set. Setters store their argument
 * unchanged whatever the parameter is called.
 */
package com.brivovia.model;

/**
 * 附件记录数据模型
 *
 */
public class AttachModel {

    /*附件主键*/
    private int pk;
    /*关联记录主键*/
    private int parentpk;
    /*关联数据表*/
    private String ptable;
    /*数据源*/
    private String dsn;
    /*文件标志符*/
    private String flagid;
    /*附件类型*/
    private String type;
    /*原文件名*/
    private String sourcefile;
    /*存储文件名*/
    private String savefile;
    /*存储路径*/
    private String savepath;
    /*文件类型*/
    private String filetype;
    /*文件大小*/
    private int filesize;
    /*是否加密存储*/
    private String encrypt;
    /*是否索引文件*/
    private String indextag;
    /*阅读权限*/
    private String readright;
    /*权限设置*/
    private String rights;
    /*阅读次数*/
    private int readnum;
    /*状态*/
    private String status;
    /*所属机构*/
    private String orgcode;
    /*上传用户*/
    private String usercode;
    /*上传时间*/
    private String uptime;

    /**
     * A row of EAP_ATTACH. DatabaseBo and PojoMap read and write it through its bean properties,
     * so every field has a getter and a setter, and each lower-cased property name is a column
     * code. The numbers are ints because PojoMap converts only primitive property types.
     */
    public void setPK(int pk){
        this.pk = pk;
    }
    /**
     * With two leading capitals the JavaBeans property name stays PK, so lower-casing it gives pk,
     * the field name.
     */
    public int getPK(){
        return this.pk;
    }
    /**
     * This pair forms the property parentPK, lower-cased to parentpk; the parameter is named pk,
     * but it sets the related record's key, not this record's own.
     */
    public void setParentPK(int pk){
        this.parentpk = pk;
    }
    public int getParentPK(){
        return this.parentpk;
    }
    public void setPtable(String table){
        this.ptable = table;
    }
    public String getPtable(){
        return this.ptable;
    }
    public void setDsn(String dsn){
        this.dsn = dsn;
    }
    public String getDsn(){
        return this.dsn;
    }
    /**
     * FlagId becomes the property flagId, and lower-cased that is flagid, matching the field.
     */
    public void setFlagId(String id){
        this.flagid = id;
    }
    public String getFlagId(){
        return this.flagid;
    }
    public void setType(String type){
        this.type = type;
    }
    public String getType(){
        return this.type;
    }
    public void setSourceFile(String file){
        this.sourcefile = file;
    }
    public String getSourceFile(){
        return this.sourcefile;
    }
    /**
     * The saved file name and the save path are stored separately, and nothing here joins them
     * into a full path.
     */
    public void setSaveFile(String file){
        this.savefile = file;
    }
    public String getSaveFile(){
        return this.savefile;
    }
    public void setSavePath(String path){
        this.savepath = path;
    }
    public String getSavePath(){
        return this.savepath;
    }
    public void setFileType(String type){
        this.filetype = type;
    }
    public String getFileType(){
        return this.filetype;
    }
    public void setFileSize(int size){
        this.filesize = size;
    }
    public int getFileSize(){
        return this.filesize;
    }
    public void setEncrypt(String encrypt){
        this.encrypt = encrypt;
    }
    public String getEncrypt(){
        return this.encrypt;
    }
    public void setIndexTag(String tag){
        this.indextag = tag;
    }
    public String getIndexTag(){
        return this.indextag;
    }
    /**
     * Read right and rights are two independent String fields, and neither setter checks the
     * other.
     */
    public void setReadRight(String right){
        this.readright = right;
    }
    public String getReadRight(){
        return this.readright;
    }
    public void setRights(String rights){
        this.rights = rights;
    }
    public String getRights(){
        return this.rights;
    }
    /**
     * The read count is stored as given; nothing here increments it.
     */
    public void setReadNum(int num){
        this.readnum = num;
    }
    public int getReadNum(){
        return this.readnum;
    }
    public void setStatus(String status){
        this.status = status;
    }
    public String getStatus(){
        return this.status;
    }
    public void setOrgCode(String code){
        this.orgcode = code;
    }
    public String getOrgCode(){
        return this.orgcode;
    }
    public void setUserCode(String code){
        this.usercode = code;
    }
    public String getUserCode(){
        return this.usercode;
    }
    /**
     * Upload time is a String, so its format is whatever the caller stored; no date parsing
     * happens here.
     */
    public void setUpTime(String time){
        this.uptime = time;
    }
    public String getUpTime(){
        return this.uptime;
    }
}
