/*
 * Holds the settings of one attachment kind as mutable properties, each written by its setter and
 * read back by its getter, with no call order required. The getters for isimage, index, encrypt
 * and readnum fall back to "N" when the stored value is null or empty. Every other getter returns
 * exactly what was set, including null. attachtype starts as "FORM", and maxsize and maxcount read
 * 0 until set.
 */
package com.brivovia.framework.model;

/**
 * 附件数据模型
 *
 */
public class AttachmentModel {

    /*附件编码*/
    private String code;
    /*附件名称*/
    private String name;
    /*附件类型*/
    private String attachtype = "FORM";

    /*是否图片*/
    private String isimage;
    /*最大容量*/
    private int maxsize;
    /*最大数量*/
    private int maxcount;
    /*是否索引文件*/
    private String index;

    /*存储路径*/
    private String savepath;
    /*是否加密存储*/
    private String encrypt;
    /*文件类型(扩展名)*/
    private String filetype;
    /*访问权限类型*/
    private String righttype;
    /*访问权限*/
    private String rights;
    /*读取次数*/
    private String readnum;

    /*DSN名称*/
    private String dsn;
    /*表名称*/
    private String table;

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
     * Overwrites the "FORM" default with any value, null included. getAttachType applies no
     * fallback, so passing null makes it return null.
     */
    public void setAttachType(String type){
        this.attachtype = type;
    }
    public String getAttachType(){
        return this.attachtype;
    }

    public void setIsImage(String isimage){
        this.isimage = isimage;
    }
    /**
     * Both null and "" become "N". Any other text is returned untouched and untrimmed, so " "
     * comes back as " " rather than "N".
     */
    public String getIsImage(){
        return ((this.isimage == null || this.isimage.equals(""))? "N" : this.isimage);
    }

    /**
     * Stores the value with no range check, so zero or a negative size is kept as given. If this
     * is never called, getMaxSize returns 0.
     */
    public void setMaxSize(int size){
        this.maxsize = size;
    }
    public int getMaxSize(){
        return this.maxsize;
    }
    /**
     * Like the size, the count is unchecked and reads 0 until set.
     */
    public void setMaxCount(int count){
        this.maxcount = count;
    }
    public int getMaxCount(){
        return this.maxcount;
    }

    public void setIndex(String index){
        this.index = index;
    }
    public String getIndex(){
        // Uses the same null-or-empty to "N" rule as getIsImage.
        return ((this.index == null || this.index.equals(""))? "N" : this.index);
    }

    public void setSavePath(String path){
        this.savepath = path;
    }
    public String getSavePath(){
        return this.savepath;
    }

    public void setEncrypt(String encrypt){
        this.encrypt = encrypt;
    }
    public String getEncrypt(){
        // Uses the same fallback, so an unset flag and an explicit "N" look identical to callers.
        return ((this.encrypt == null || this.encrypt.equals(""))? "N" : this.encrypt);
    }

    public void setFileType(String type){
        this.filetype = type;
    }
    public String getFileType(){
        return this.filetype;
    }

    public void setRightType(String type){
        this.righttype = type;
    }
    public String getRightType(){
        return this.righttype;
    }
    public void setRights(String rights){
        this.rights = rights;
    }
    public String getRights(){
        return this.rights;
    }

    public void setReadNum(String num){
        this.readnum = num;
    }
    public String getReadNum(){
        // Uses the same null-or-empty to "N" rule, so an unset value reads as "N".
        return ((this.readnum == null || this.readnum.equals(""))? "N" : this.readnum);
    }

    public void setDsn(String dsn){
        this.dsn = dsn;
    }
    public String getDsn(){
        return this.dsn;
    }
    public void setTable(String table){
        this.table = table;
    }
    public String getTable(){
        return this.table;
    }
}
