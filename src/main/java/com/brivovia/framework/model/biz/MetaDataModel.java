package com.brivovia.framework.model.biz;

/**
 * 元数据模型
 */
public class MetaDataModel
{
    /**
     * Type "pojo" means catalog + "." + item names a class to instantiate, the same
     * catalog/item convention as BusinessModel. All fields are null until read from the file.
     */
    private String code;		//元数据代码
    private String type;		//元数据类型
    private String catalog;		//程序包
    private String item;		//类名

    //获取元数据代码
    public String getCode()
    {
        return this.code;
    }

    //获取元数据类型
    public String getType()
    {
        return this.type;
    }

    //获取程序包
    public String getCatalog()
    {
        return this.catalog;
    }

    //获取类名
    public String getItem()
    {
        return this.item;
    }
}
