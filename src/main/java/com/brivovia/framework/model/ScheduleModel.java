package com.brivovia.framework.model;

/**
 * 定时任务数据模型
 *
 */
public class ScheduleModel {

    /*任务编码(文件名)*/
    private String code;
    /*任务类型(class/script)*/
    private String type;
    /*类名*/
    private String catalog;
    /*方法名*/
    private String item;
    /*任务脚本*/
    private String script;
    /*执行间隔(秒)*/
    private long interval;

    /**
     * The loader sets the code from the file name without ".xml"; any code in the file is
     * overwritten.
     */
    public void setCode(String code){
        this.code = code;
    }
    public String getCode(){
        return this.code;
    }
    /**
     * "class" runs method item of class catalog; "script" runs script. These are the same
     * values and the same catalog/item convention as BusinessModel.
     */
    public void setType(String type){
        this.type = type;
    }
    public String getType(){
        return this.type;
    }
    public void setCatalog(String catalog){
        this.catalog = catalog;
    }
    public String getCatalog(){
        return this.catalog;
    }
    public void setItem(String item){
        this.item = item;
    }
    public String getItem(){
        return this.item;
    }
    public void setScript(String script){
        this.script = script;
    }
    public String getScript(){
        return this.script;
    }
    /**
     * Seconds between two runs. It is 0 when the file gives none; nothing here checks the value.
     */
    public void setInterval(long interval){
        this.interval = interval;
    }
    public long getInterval(){
        return this.interval;
    }
}
