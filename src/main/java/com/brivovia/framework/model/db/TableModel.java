/*
 * Describes one data table by its code, name, numbering rule, serial prefix and role set. It also
 * holds its columns as an array of ColumnModel. All fields start null and are stored by reference.
 */
package com.brivovia.framework.model.db;

/**
 * 数据表模型
 */
public class TableModel
{
    private String code;
    private String name;
    private String snrule;
    private String serialno;
    /**
     * Kept as one string, so splitting it into individual roles is left to the reader.
     */
    private String roles;
    /**
     * Null until setColumns is called, and the caller's array is kept itself rather than copied.
     */
    private ColumnModel[] columns;

    //设置数据表代码
    public void setCode(String code)
    {
        this.code = code;
    }

    //获取数据表代码
    public String getCode()
    {
        return code;
    }

    //设置数据表名称
    public void setName(String name)
    {
        this.name = name;
    }

    //获取数据表名称
    public String getName()
    {
        return name;
    }

    //设置编号规则
    public void setSnRule(String snrule)
    {
        this.snrule = snrule;
    }

    //获取编号规则
    public String getSnRule()
    {
        return snrule;
    }

    //设置序号前缀
    public void setSerialNo(String serialno)
    {
        this.serialno = serialno;
    }

    //获取序号前缀
    public String getSerialNo()
    {
        return serialno;
    }

    //设置角色集
    public void setRoles(String roles)
    {
        this.roles = roles;
    }

    //获取角色集
    public String getRoles()
    {
        return roles;
    }

    //设置字段集
    public void setColumns(ColumnModel[] columns)
    {
        this.columns = columns;
    }

    //获取字段集
    public ColumnModel[] getColumns()
    {
        return columns;
    }
}
