/*
 * A plain holder for one business service definition. It keeps the service's code and name, its
 * interface type, its operation, catalog and item references, and the component script with its
 * parameter mapping and metadata. It also keeps the access scope, the invocation mode, the
 * components to trigger before and after the service, and authorship details. Every field is a
 * String with no initializer, so each getter returns null until its setter runs. No setter checks
 * or converts its value.
 */
package com.brivovia.framework.model.biz;

/**
 * 业务服务模型
 */
public class BusinessModel
{
    /**
     * Both start null, so a caller that needs to identify a service has to set them before any
     * lookup by code or name.
     */
    private String code;
    private String name;

    /**
     * Held only as text, so whatever encoding the interface type uses is set by the code that
     * fills this object.
     */
    private String type;

    private String operand;
    private String catalog;
    private String item;

    /**
     * Stored as opaque text, and nothing in this class parses or runs it.
     */
    private String script;												//业务组件脚本
    /**
     * Kept as a single string, so splitting it into individual mappings is left to the reader.
     */
    private String params;												//参数映射
    private String metadata;											//输入输出参数映射的元数据
    private String scope;												//组件可访问资源范围
    private String biztype;												//组件调用方式
    /**
     * These hold references to other components as text only. Nothing here resolves or invokes
     * them.
     */
    private String onbefore;											//进入该服务之前触发的组件
    private String onafter;												//执行完该服务之后触发的组件

    private String lastwriter;
    /**
     * Kept as a String rather than a date type, so its format is whatever the caller stores, and
     * comparisons on it are textual.
     */
    private String modifytime;
    private String remark;

    //设置业务组件代码
    public void setCode(String code) {
        this.code = code;
    }

    //获取业务组件代码
    public String getCode() {
        return code;
    }

    //设置构件名称
    public void setName(String name) {
        this.name = name;
    }

    //获取构件名称
    public String getName() {
        return name;
    }

    //设置组件接口
    public void setType(String type) {
        this.type = type;
    }

    //获取组件接口
    public String getType() {
        return this.type;
    }

    //设置业务操作
    public void setOperand(String operand) {
        this.operand = operand;
    }

    //获取业务操作
    public String getOperand() {
        return this.operand;
    }

    //设置服务目录
    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    //获取服务目录
    public String getCatalog() {
        return this.catalog;
    }

    //设置引用条目
    public void setItem(String item) {
        this.item = item;
    }

    //获取引用条目
    public String getItem() {
        return this.item;
    }

    //设置构件程序包
    public void setScript(String script) {
        this.script = script;
    }

    //获取构件程序包
    public String getScript() {
        return this.script;
    }

    //设置参数映射
    public void setParams(String params) {
        this.params = params;
    }

    //获取参数映射
    public String getParams() {
        return this.params;
    }

    //设置输入输出参数元数据
    public void setMetaData(String metadata) {
        this.metadata = metadata;
    }

    //获取输入输出参数元数据
    public String getMetaData() {
        return this.metadata;
    }

    //设置构件可访问资源范围
    public void setScope(String scope) {
        this.scope = scope;
    }

    //获取构件可访问资源范围
    public String getScope() {
        return this.scope;
    }

    //设置构件调用方式
    public void setBizType(String biztype) {
        this.biztype = biztype;
    }

    //获取构件调用方式
    public String getBizType() {
        return this.biztype;
    }

    //设置进入服务之前触发的组件
    public void setOnBefore(String onbefore) {
        this.onbefore = onbefore;
    }

    //获取进入服务之前触发的组件
    public String getOnBefore() {
        return this.onbefore;
    }

    //设置执行完服务之后触发的组件
    public void setOnAfter(String onafter) {
        this.onafter = onafter;
    }

    //获取执行完服务之后触发的组件
    public String getOnAfter() {
        return this.onafter;
    }

    //设置最后编写者
    public void setLastWriter(String lastwriter) {
        this.lastwriter = lastwriter;
    }

    //获取最后编写者
    public String getLastWriter() {
        return this.lastwriter;
    }

    //设置最后修改时间
    public void setModifyTime(String modifytime) {
        this.modifytime = modifytime;
    }

    //获取最后修改时间
    public String getModifyTime() {
        return this.modifytime;
    }

    //设置备注
    public void setRemark(String remark) {
        this.remark = remark;
    }

    //获取备注
    public String getRemark() {
        return this.remark;
    }
}
