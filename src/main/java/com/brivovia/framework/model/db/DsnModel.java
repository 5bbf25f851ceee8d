package com.brivovia.framework.model.db;

/**
 * 数据源模型
 */
public class DsnModel
{
    /**
     * Filled only from dsn.xml, so there are no setters. All fields are null when the file
     * omits them; name must be present, since lookups compare it without a null check.
     */
    private String name;		//数据源名称
    private String type;		//数据库类型
    private String jdbcdriver;	//JDBC驱动类
    private String url;			//连接地址
    private String user;		//用户
    private String password;	//密码
    private String schema;		//模式

    //获取数据源名称
    public String getName()
    {
        return name;
    }

    //获取数据库类型
    public String getType()
    {
        return type;
    }

    //获取JDBC驱动类
    public String getJdbcDriver()
    {
        return jdbcdriver;
    }

    //获取连接地址
    public String getUrl()
    {
        return url;
    }

    //获取用户
    public String getUser()
    {
        return user;
    }

    //获取密码
    public String getPassword()
    {
        return password;
    }

    //获取模式
    public String getSchema()
    {
        return schema;
    }
}
