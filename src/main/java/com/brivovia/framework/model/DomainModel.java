package com.brivovia.framework.model;

import java.util.HashMap;

/**
 * 单点登录域数据模型
 *
 */
public class DomainModel {

    /*域编码*/
    private String code;
    /*所属机构*/
    private String orgcode;
    /*域地址*/
    private String addr;
    /*回调地址*/
    private String callback;
    /*动作脚本*/
    private HashMap<String, String> scripts;

    public String getCode(){
        return this.code;
    }
    public String getOrgCode(){
        return this.orgcode;
    }
    /**
     * The address is a URL prefix without the trailing "/".
     */
    public String getAddr(){
        return this.addr;
    }
    public String getCallback(){
        return this.callback;
    }
    /**
     * Action name to script. The live map is returned; it is null when the file has none.
     */
    public HashMap<String, String> getScripts(){
        return this.scripts;
    }
}
