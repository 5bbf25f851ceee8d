/*
 * Holds one message record as mutable string fields with plain setters and getters, and supports
 * copying through clone. Every field is a String. The shallow copy made by Object.clone therefore
 * yields an independent object: calling a setter on the copy leaves the original unchanged. If
 * copying fails, clone returns null instead of throwing.
 */
package com.brivovia.framework.model;

public class MessageModel implements Cloneable{

    /*ID*/
    private String pk;
    /*消息类型*/
    private String msgtype;
    /*关联流程ID*/
    private String wid;
    /*机构编码*/
    private String orgcode;

    /*接收人（用户帐号）*/
    private String recipient;
    /*消息内容*/
    private String content;
    /*提交人*/
    private String sender;
    /*提交方式*/
    private String method;
    /*用户接收地址*/
    private String addr;

    /*发送结果*/
    private String result;
    /*反馈信息*/
    private String reasons;
    /*提交时间*/
    private String createtime;
    /*发送时间*/
    private String sendtime;

    /**
     * pk is a String here, unlike LogModel, where it is an int.
     */
    public void setPK(String id){
        this.pk = id;
    }
    public String getPK(){
        return this.pk;
    }
    public void setMsgType(String type){
        this.msgtype = type;
    }
    public String getMsgType(){
        return this.msgtype;
    }
    public void setWid(String wid){
        this.wid = wid;
    }
    public String getWid(){
        return this.wid;
    }
    public void setOrgCode(String code){
        this.orgcode = code;
    }
    public String getOrgCode(){
        return this.orgcode;
    }

    /**
     * recipient and addr are separate, so nothing derives the address from the recipient code.
     */
    public void setRecipient(String code){
        this.recipient = code;
    }
    public String getRecipient(){
        return this.recipient;
    }
    public void setContent(String content){
        this.content = content;
    }
    public String getContent(){
        return this.content;
    }
    public void setSender(String sender){
        this.sender = sender;
    }
    public String getSender(){
        return this.sender;
    }
    public void setMethod(String method){
        this.method = method;
    }
    public String getMethod(){
        return this.method;
    }

    public void setAddr(String addr){
        this.addr = addr;
    }
    public String getAddr(){
        return this.addr;
    }
    public void setResult(String result){
        this.result = result;
    }
    public String getResult(){
        return this.result;
    }
    public void setReasons(String reasons){
        this.reasons = reasons;
    }
    public String getReasons(){
        return this.reasons;
    }

    /**
     * createtime and sendtime are independent text values, and nothing orders or validates them.
     */
    public void setCreateTime(String time){
        this.createtime = time;
    }
    public String getCreateTime(){
        return this.createtime;
    }
    public void setSendTime(String time){
        this.sendtime = time;
    }
    public String getSendTime(){
        return this.sendtime;
    }

    /**
     * Narrowing the return type to MessageModel lets callers use the copy without a cast.
     */
    @Override
    public MessageModel clone(){
        try {
            // Object.clone copies each field reference, and shares nothing mutable, since Strings
            // cannot change.
            return (MessageModel)(super.clone());
        }catch (Exception error){
            // Any exception is printed to standard error and swallowed. Control then reaches the
            // final return, so callers receive null.
            error.printStackTrace();
        }

        return null;
    }
}
