/*
 * Describes one column of a data table, and ClassModel reuses it for class fields. The key and
 * mandatory flags are Strings rather than booleans, so their encoding is fixed by whoever fills
 * the object. Data type, length and precision are ints that default to 0, so an unset value cannot
 * be told apart from an explicit 0. The dictionary, parent, rule, event and link references are
 * stored as plain text.
 */
package com.brivovia.framework.model.db;

/**
 * 数据表的字段对象
 */
public class ColumnModel
{
    private String code;
    private String name;
    /**
     * Kept as text, so a check for whether a column is a key must match the exact string the
     * loader wrote.
     */
    private String ispkey;
    /**
     * The numeric type code and the typename string are set separately, and nothing here keeps the
     * two consistent.
     */
    private int datatype;
    private String typename;
    /**
     * Defaults to 0. Together with precision it describes the column's size, though nothing in
     * this class enforces either value.
     */
    private int length;
    private int precision;
    private String mandatory;
    /**
     * Stored as text whatever the column's data type is, so it has to be converted before use.
     */
    private String defaultvalue;
    private String dictid;
    /**
     * These references are held as text only. Nothing in this class resolves them or applies the
     * rule.
     */
    private String parents;
    private String rule;
    private String event;
    private String link;

    //设置字段代码
    public void setCode(String code)
    {
        this.code = code;
    }

    //获取字段代码
    public String getCode()
    {
        return code;
    }

    //设置字段名称
    public void setName(String name)
    {
        this.name = name;
    }

    //获取字段名称
    public String getName()
    {
        return name;
    }

    //设置是否主键
    public void setIsPkey(String ispkey)
    {
        this.ispkey = ispkey;
    }

    //获取是否主键
    public String getIsPkey()
    {
        return ispkey;
    }

    //设置数据类型
    public void setDataType(int datatype)
    {
        this.datatype = datatype;
    }

    //获取数据类型
    public int getDataType()
    {
        return datatype;
    }

    //设置类型名称
    public void setTypeName(String typename)
    {
        this.typename = typename;
    }

    //获取类型名称
    public String getTypeName()
    {
        return typename;
    }

    //设置数据长度
    public void setLength(int length)
    {
        this.length = length;
    }

    //获取数据长度
    public int getLength()
    {
        return length;
    }

    //设置小数点位数
    public void setPrecision(int precision)
    {
        this.precision = precision;
    }

    //获取小数点位数
    public int getPrecision()
    {
        return precision;
    }

    //设置是否必填项
    public void setMandatory(String mandatory)
    {
        this.mandatory = mandatory;
    }

    //获取是否必填项
    public String getMandatory()
    {
        return mandatory;
    }

    //设置默认值
    public void setDefaultValue(String defaultvalue)
    {
        this.defaultvalue = defaultvalue;
    }

    //获取默认值
    public String getDefaultValue()
    {
        return defaultvalue;
    }

    //设置写字典ID
    public void setDictId(String dictid)
    {
        this.dictid = dictid;
    }

    //获取写字典ID
    public String getDictId()
    {
        return dictid;
    }

    //设置父值字段
    public void setParents(String parents)
    {
        this.parents = parents;
    }

    //获取父值字段
    public String getParents()
    {
        return parents;
    }

    //设置数据验证规则
    public void setRule(String rule)
    {
        this.rule = rule;
    }

    //获取数据验证规则
    public String getRule()
    {
        return rule;
    }

    //设置数据变化事件
    public void setEvent(String event)
    {
        this.event = event;
    }

    //获取数据变化事件
    public String getEvent()
    {
        return event;
    }

    //设置数据表引用
    public void setLink(String link)
    {
        this.link = link;
    }

    //获取数据表引用
    public String getLink()
    {
        return link;
    }
}
