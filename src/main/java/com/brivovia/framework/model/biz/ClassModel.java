/*
 * Describes one component class. It holds the class's category, code, name, package string,
 * interface type, author, remark, CRC and modification time. It also owns an array of MethodModel
 * entries for the class's methods and reuses the table column model, ColumnModel, for its fields.
 * All values are stored by reference with no checks, and all of them read null until set.
 */
package com.brivovia.framework.model.biz;

import com.brivovia.framework.model.db.ColumnModel;

/**
 * 类模型
 */
public class ClassModel
{
    private String classname;	    //类别
    private String code;			//标识
    private String name;            //名称
    /**
     * A single string, and nothing in this class splits it or checks its form.
     */
    private String packages;	    //程序包
    private String type;			//构件接口
    private String author;		    //编写者
    private String remark;	        //备注
    /**
     * Held as text, so any comparison with a freshly computed CRC has to use the same textual
     * form.
     */
    private String crc;			    //编译CRC
    private String modifytime;	    //修改时间

    /**
     * Null until setMethods is called. Because the caller's array is kept itself, later changes to
     * its elements are visible through getMethods.
     */
    private MethodModel[] methods;
    /**
     * Uses the same ColumnModel type as table columns, so each field carries table-style
     * attributes such as length, precision and mandatory.
     */
    private ColumnModel[] fields;

    //设置组件类别
    public void setClassName(String classname)
    {
        this.classname = classname;
    }

    //获取组件类别
    public String getClassName()
    {
        return this.classname;
    }

    //设置组件代码
    public void setCode(String code)
    {
        this.code = code;
    }

    //获取组件代码
    public String getCode()
    {
        return this.code;
    }

    //设置组件名称
    public void setName(String name)
    {
        this.name = name;
    }

    //获取组件名称
    public String getName()
    {
        return this.name;
    }

    //设置类的完整名称
    public void setPackages(String packages)
    {
        this.packages = packages;
    }

    //获取类的完整名称
    public String getPackages()
    {
        return this.packages;
    }

    //设置类别
    public void setType(String type)
    {
        this.type = type;
    }

    //获取类别
    public String getType()
    {
        return this.type;
    }

    //设置编写者
    public void setAuthor(String author)
    {
        this.author = author;
    }

    //获取编写者
    public String getAuthor()
    {
        return this.author;
    }

    //设置备注
    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    //获取备注
    public String getRemark()
    {
        return this.remark;
    }

    //设置编译CRC
    public void setCrc(String crc)
    {
        this.crc = crc;
    }

    //获取编译CRC
    public String getCrc()
    {
        return this.crc;
    }

    //设置修改时间
    public void setModifyTime(String modifytime)
    {
        this.modifytime = modifytime;
    }

    //获取修改时间
    public String getModifyTime()
    {
        return this.modifytime;
    }

    //设置方法集
    public void setMethods(MethodModel[] methods)
    {
        this.methods = methods;
    }

    //获取方法集
    public MethodModel[] getMethods()
    {
        return this.methods;
    }

    //设置属性集
    public void setFields(ColumnModel[] fields)
    {
        this.fields = fields;
    }

    //获取属性集
    public ColumnModel[] getFields()
    {
        return this.fields;
    }
}
