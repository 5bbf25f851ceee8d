package com.brivovia.framework.model.db;

/**
 * 查询条件模型
 */
public class ConditionModel
{
    /**
     * The same members as the grid QueryOptModel, copied one to one by ConditionUtil. All start
     * as null; option and isql are stored as given and not checked here.
     */
    private String id;			//条件标识
    private String field;		//字段
    private String type;		//条件类型
    private String alias;		//表别名
    private String option;		//比较操作
    private String isql;		//子查询语句
    private String value;		//条件值

    //设置条件标识
    public void setId(String id)
    {
        this.id = id;
    }

    //获取条件标识
    public String getId()
    {
        return id;
    }

    //设置字段
    public void setField(String field)
    {
        this.field = field;
    }

    //获取字段
    public String getField()
    {
        return field;
    }

    //设置条件类型
    public void setType(String type)
    {
        this.type = type;
    }

    //获取条件类型
    public String getType()
    {
        return type;
    }

    //设置表别名
    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    //获取表别名
    public String getAlias()
    {
        return alias;
    }

    //设置比较操作
    public void setOption(String option)
    {
        this.option = option;
    }

    //获取比较操作
    public String getOption()
    {
        return option;
    }

    //设置子查询语句
    public void setIsql(String isql)
    {
        this.isql = isql;
    }

    //获取子查询语句
    public String getIsql()
    {
        return isql;
    }

    //设置条件值
    public void setValue(String value)
    {
        this.value = value;
    }

    //获取条件值
    public String getValue()
    {
        return value;
    }
}
