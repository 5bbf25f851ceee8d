/*
 * A mutable bean that carries one client request and its execution context between framework
 * layers. It holds record keys, workflow routing values, paging values, callback values,
 * page-script fragments and a free-form map. Setters store the given value or reference with no
 * validation or copying, and getters return it unchanged. getJsOnload is the one exception, since
 * it maps null to an empty string. The two append methods build up script text across several
 * callers, so call order decides the order of the combined script.
 */
package com.brivovia.framework.model;

import java.util.HashMap;

/**
 * 请求对象（保存客户端请求和执行上下文）
 */
public class RequestModel
{
    /**
     * Most string fields start as empty strings, so a new request reads back "" for them rather
     * than null. Any setter that is passed null still stores null.
     */
    private String pid             = "";    //父流水
    private String system          = "";    //系统标识
    private String module          = "";    //功能标识
    private String version         = "";    //版本号
    private String action          = "";    //动作命令
    private String table           = "";    //数据表
    private String message         = "";    //消息
    private String key             = "";    //主键流水
    private String box             = "";    //多流水
    private String wid             = "";    //工作流水
    private String instanceid      = "";    //流程实例标识
    /**
     * Unlike its neighbours, nodeid has no initializer, so getNodeId returns null until it is set.
     * The same holds for rowid, rets, callback, forward and portletid.
     */
    private String nodeid;                  //环节标识
    private String nextnodes       = "";    //下步环节
    private String nextactors      = "";    //下步参与者
    private String flowdata        = "";    //流程变量
    private String workdata        = "";    //工作变量
    private String cc              = "";    //抄送人员
    private String nodeadm         = "";    //环节管理员
    private String subactors       = "";    //子流程参与者
    private String pageid          = "";    //页面标识
    private String actionid        = "";    //按钮标识
    private String wordtext        = "";    //内置Word模板内容
    private String rowid;                   //视图条目ID
    private String rets;                    //回调参数
    private String callback;                //回调地址
    /**
     * Stays null until setSelected is called, so callers must check for null before reading its
     * length.
     */
    private String[] selected      = null;  //选中条目
    private String fieldset        = "";    //字段选集
    private String rowsperpage     = "";    //每页大小
    private String curpage         = "";    //当前页码
    /**
     * Starts as "0" rather than empty, so a request that no step has touched already reports a
     * result value.
     */
    private String result          = "0";   //操作结果
    private String jsonload        = "";    //OnLoad事件JS代码
    private String jsonsubmit      = "";    //OnSubmit事件JS代码
    private String forward;                 //上下文转向
    private String portletid;               //门架ID
    /**
     * Defaults to false, so a request counts as non-mobile until setMobile(true) is called.
     */
    private boolean mobile;                 //是否手机端
    /**
     * A raw, untyped HashMap that stays null until setData is called, so both keys and values must
     * be cast by the reader.
     */
    private HashMap data;                   //自定义数据

    /**
     * 构造函数
     */
    public RequestModel()
    {
    }

    /**
     * 设置父流水
     * @param pid 父流水
     */
    public void setPid(String pid)
    {
        // Stores the argument as given, and passing null replaces the empty default with null.
        this.pid = pid;
    }

    public String getPid()
    {
        return pid;
    }

    //设置系统标识
    public void setSystem(String system)
    {
        this.system = system;
    }

    public String getSystem()
    {
        return this.system;
    }

    //设置功能标识
    public void setModule(String module)
    {
        this.module = module;
    }

    //获取功能标识
    public String getModule()
    {
        return this.module;
    }

    //设置版本号
    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getVersion()
    {
        return this.version;
    }

    //设置动作命令
    public void setAction(String action)
    {
        this.action = action;
    }

    public String getAction()
    {
        return this.action;
    }

    //设置关联表名
    public void setTable(String table)
    {
        this.table = table;
    }

    public String getTable()
    {
        return this.table;
    }

    //设置消息
    public void setMessage(String message)
    {
        this.message = message;
    }

    //获取消息
    public String getMessage()
    {
        return this.message;
    }

    //设置字段选集
    public void setFieldSet(String fieldset)
    {
        this.fieldset = fieldset;
    }

    //获取字段选集
    public String getFieldSet()
    {
        return this.fieldset;
    }

    //设置每页大小
    public void setRowsPerPage(String rowsperpage)
    {
        this.rowsperpage = rowsperpage;
    }

    //获取每页大小
    public String getRowsPerPage()
    {
        return this.rowsperpage;
    }

    //设置当前页码
    public void setCurPage(String curpage)
    {
        this.curpage = curpage;
    }

    //获取当前页码
    public String getCurPage()
    {
        return this.curpage;
    }

    //设置主键流水
    public void setKey(String key)
    {
        this.key = key;
    }

    //获取主键流水
    public String getKey()
    {
        return this.key;
    }

    //设置多流水
    public void setBox(String box)
    {
        this.box = box;
    }

    //获取多流水
    public String getBox()
    {
        return this.box;
    }

    //设置工作流水
    public void setWid(String wid)
    {
        this.wid = wid;
    }

    public String getWid()
    {
        return this.wid;
    }

    //设置流程实例标识
    public void setInstanceId(String instanceid)
    {
        this.instanceid = instanceid;
    }

    //获取流程实例标识
    public String getInstanceId()
    {
        return this.instanceid;
    }

    //设置环节标识
    public void setNodeId(String nodeid)
    {
        this.nodeid = nodeid;
    }

    //获取环节标识
    public String getNodeId()
    {
        return this.nodeid;
    }

    //设置下步环节
    public void setNextNodes(String nextnodes)
    {
        this.nextnodes = nextnodes;
    }

    public String getNextNodes()
    {
        return this.nextnodes;
    }

    //设置下步参与者
    public void setNextActors(String nextactors)
    {
        this.nextactors = nextactors;
    }

    public String getNextActors()
    {
        return this.nextactors;
    }

    //设置流程变量
    public void setFlowData(String flowdata)
    {
        this.flowdata = flowdata;
    }

    public String getFlowData()
    {
        return this.flowdata;
    }

    //设置工作变量
    public void setWorkData(String workdata)
    {
        this.workdata = workdata;
    }

    public String getWorkData()
    {
        return this.workdata;
    }

    //设置抄送人员
    public void setCC(String cc)
    {
        this.cc = cc;
    }

    public String getCC()
    {
        return this.cc;
    }

    //设置环节管理员
    public void setNodeAdm(String nodeadm)
    {
        this.nodeadm = nodeadm;
    }

    public String getNodeAdm()
    {
        return this.nodeadm;
    }

    //设置子流程参与者
    public void setSubActors(String subactors)
    {
        this.subactors = subactors;
    }

    public String getSubActors()
    {
        return this.subactors;
    }

    //设置页面标识
    public void setPageId(String pageid)
    {
        this.pageid = pageid;
    }

    //获取页面标识
    public String getPageId()
    {
        return this.pageid;
    }

    //设置动作标识
    public void setActionId(String actionid)
    {
        this.actionid = actionid;
    }

    //获取动作标识
    public String getActionId()
    {
        return this.actionid;
    }

    //设置内置Word模板内容
    public void setWordText(String wordtext)
    {
        this.wordtext = wordtext;
    }

    public String getWordText()
    {
        return this.wordtext;
    }

    //设置视图条目ID
    public void setRowId(String rowid)
    {
        this.rowid = rowid;
    }

    //获取视图条目ID
    public String getRowId()
    {
        return this.rowid;
    }

    //设置回调参数
    public void setRets(String rets)
    {
        this.rets = rets;
    }

    public String getRets()
    {
        return this.rets;
    }

    //设置回调地址
    public void setCallback(String callback)
    {
        this.callback = callback;
    }

    public String getCallback()
    {
        return this.callback;
    }

    //设置选中条目
    public void setSelected(String[] selected)
    {
        // Keeps the caller's array itself, so later changes to its elements show through
        // getSelected.
        this.selected = selected;
    }

    //获取选中条目
    public String[] getSelected()
    {
        return this.selected;
    }

    //设置操作结果
    public void setResult(String result)
    {
        this.result = result;
    }

    //获取操作结果
    public String getResult()
    {
        return this.result;
    }

    //设置OnLoad事件
    public void setJsOnload(String jsonload)
    {
        this.jsonload = jsonload;
    }

    //获取OnLoad事件
    public String getJsOnload()
    {
        // This is the only getter here that turns null into "". After setJsOnload(null) it reads
        // back "", while getJsOnSubmit would return null after setJsOnSubmit(null).
        if (jsonload == null)
        {
            return "";
        }
        return this.jsonload;
    }

    //设置OnSubmit事件
    public void setJsOnSubmit(String jsonsubmit)
    {
        this.jsonsubmit = jsonsubmit;
    }

    //获取OnSubmit事件
    public String getJsOnSubmit()
    {
        return this.jsonsubmit;
    }


    //设置上下文转向页面
    public void setForward(String forward)
    {
        this.forward = forward;
    }

    public String getForward()
    {
        return this.forward;
    }

    //设置门架ID
    public void setPortletId(String portletid)
    {
        this.portletid = portletid;
    }

    public String getPortletId()
    {
        return this.portletid;
    }

    //设置自定义数据
    public void setData(HashMap data)
    {
        // Keeps the caller's map itself, so entries that either side adds later are seen by both.
        this.data = data;
    }

    public HashMap getData()
    {
        return this.data;
    }

    //设置是否手机端
    public void setMobile(boolean mobile)
    {
        this.mobile = mobile;
    }

    public boolean getMobile()
    {
        return this.mobile;
    }

    //追加OnLoad事件
    public void appendOnLoadJS(String script)
    {

        // A null or empty fragment is ignored, which leaves any existing script as it was.
        if ((script == null) || (script.equals("")))
        {
            return;
        }

        // Fragments are joined with no separator. For example, "a();" followed by "b();" gives
        // "a();b();", so each fragment must end its own statement. The null check matters because
        // += on a null field would produce the text "null" followed by the script.
        if ((jsonload != null) && (! jsonload.equals("")))
        {
            jsonload += script;
        }
        else
        {
            // This branch covers both an empty and a null current value, so the first fragment
            // becomes the whole script.
            jsonload = script;
        }
    }

    //追加OnSubmit事件
    public void appendOnSubmitJS(String script)
    {

        // Same guard as appendOnLoadJS: a null or empty fragment leaves jsonsubmit untouched.
        if ((script == null) || (script.equals("")))
        {
            return;
        }

        // Fragments are joined with nothing between them, and a null current value is replaced
        // rather than joined, which avoids a leading "null".
        if ((jsonsubmit != null) && (! jsonsubmit.equals("")))
        {
            jsonsubmit += script;
        }
        else
        {
            jsonsubmit = script;
        }
    }
}
