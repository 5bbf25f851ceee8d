/*
 * Holds the fields of one licence record as mutable strings, each with a plain setter and getter
 * and no defaults. Dates and counts are kept as text too, so nothing here parses, compares or
 * checks them. Primary and backup IP and MAC addresses are separate fields with no link enforced
 * between them.
 */
package com.brivovia.framework.model;

/**
 * 授权账号数据模型
 *
 */
public class LicenseModel {

    /*授权书编码*/
    private String serialno;
    /*授权书跟踪信息*/
    private String serverinfo;
    /*机构名称*/
    private String organize;
    /*项目名称*/
    private String alias;
    /*系统版本*/
    private String system;
    /*软件版本*/
    private String version;

    /*授权MAC地址*/
    private String mac;
    /*授权IP地址*/
    private String ip;
    /*备用MAC地址*/
    private String backupmac;
    /*备用IP地址*/
    private String backupip;

    /*授权启用日期*/
    private String start;
    /*授权过期日期*/
    private String overdue;
    /*在线认证数*/
    private String onlines;

    /*报表授权*/
    private String report;
    /*手机APP授权*/
    private String mobile;

    public void setSerialNo(String no){
        this.serialno = no;
    }
    public String getSerialNo(){
        return this.serialno;
    }

    /**
     * serverinfo is stored verbatim. Any structure inside it is opaque to this class.
     */
    public void setServerInfo(String serverinfo){
        this.serverinfo = serverinfo;
    }
    public String getServerInfo(){
        return this.serverinfo;
    }

    public void setOrganize(String org){
        this.organize = org;
    }
    public String getOrganize(){
        return this.organize;
    }
    public void setAlias(String alias){
        this.alias = alias;
    }
    public String getAlias(){
        return this.alias;
    }

    public void setSystem(String system){
        this.system = system;
    }
    public String getSystem(){
        return this.system;
    }
    public void setVersion(String version){
        this.version = version;
    }
    public String getVersion(){
        return this.version;
    }

    /**
     * The primary IP and MAC are set independently, so nothing keeps them describing the same
     * machine.
     */
    public void setIp(String ip){
        this.ip = ip;
    }
    public String getIp(){
        return this.ip;
    }
    public void setMac(String mac){
        this.mac = mac;
    }
    public String getMac(){
        return this.mac;
    }

    /**
     * Backup values are separate from the primary ones. Setting a backup never changes or falls
     * back to the primary IP or MAC.
     */
    public void setBackupIp(String ip){
        this.backupip = ip;
    }
    public String getBackupIp(){
        return this.backupip;
    }
    public void setBackupMac(String mac){
        this.backupmac = mac;
    }
    public String getBackupMac(){
        return this.backupmac;
    }

    /**
     * start and overdue are plain text. A string comparison orders them correctly only if both
     * share one fixed-width, most-significant-first format.
     */
    public void setStart(String start){
        this.start = start;
    }
    public String getStart(){
        return this.start;
    }
    public void setOverDue(String due){
        this.overdue = due;
    }
    public String getOverDue(){
        return this.overdue;
    }

    /**
     * The count is text, so null, "" and "0" remain three different values. The caller must parse
     * it before doing any arithmetic.
     */
    public void setOnlines(String count){
        this.onlines = count;
    }
    public String getOnlines(){
        return this.onlines;
    }

    /**
     * Unlike AttachmentModel's flag getters, getReport and getMobile apply no "N" fallback. They
     * return null until set.
     */
    public void setReport(String report){
        this.report = report;
    }
    public String getReport(){
        return this.report;
    }
    public void setMobile(String mobile){
        this.mobile = mobile;
    }
    public String getMobile(){
        return this.mobile;
    }
}
