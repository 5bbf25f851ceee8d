/*
 * Describes one method of a component class. It holds the method's serial number, identifier,
 * name, generic type argument, remark, return category and return remark, along with an array of
 * argument models. Every field starts null, and setters keep whatever they are given.
 */
package com.brivovia.framework.model.biz;

/**
 * 方法模型
 */
public class MethodModel
{
    /**
     * Stored as text, so any numeric ordering of methods has to be done by the caller.
     */
    private String serialno;	//序号
    private String method;		//方法标识
    private String name;        //方法名称
    private String genericname;	//泛型参数（完整类名）
    private String remark;	    //方法备注
    private String retclass;	//返回值类别
    private String retremark;	//返回值备注

    /**
     * Null until setArguments is called. The caller's array is stored itself, not copied.
     */
    private ArgumentModel[] arguments;

    //设置序号
    public void setSerialNo(String serialno)
    {
        this.serialno = serialno;
    }

    //获取序号
    public String getSerialNo()
    {
        return this.serialno;
    }

    //设置方法标识
    public void setMethod(String method)
    {
        this.method = method;
    }

    //获取方法标识
    public String getMethod()
    {
        return this.method;
    }

    //设置方法名称
    public void setName(String name)
    {
        this.name = name;
    }

    //获取方法名称
    public String getName()
    {
        return this.name;
    }

    //设置泛型参数
    public void setGenericName(String genericname)
    {
        this.genericname = genericname;
    }

    //获取泛型参数
    public String getGenericName()
    {
        return this.genericname;
    }

    //设置方法备注
    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    //获取方法备注
    public String getRemark()
    {
        return this.remark;
    }

    //设置返回值类别
    public void setRetClass(String retclass)
    {
        this.retclass = retclass;
    }

    //获取返回值类别
    public String getRetClass()
    {
        return this.retclass;
    }

    //设置返回值说明
    public void setRetRemark(String retremark)
    {
        this.retremark = retremark;
    }

    //获取返回值说明
    public String getRetRemark()
    {
        return this.retremark;
    }

    //设置参数集
    public void setArguments(ArgumentModel[] arguments)
    {
        this.arguments = arguments;
    }

    //获取参数集
    public ArgumentModel[] getArguments()
    {
        return this.arguments;
    }
}
