/*
 * Maps BusinessModel definitions onto DatabaseBo calls. Each method creates a fresh DatabaseBo,
 * points it at the model's catalog, and delegates the work. The model's item is used as the table
 * and its scope as the output fields. Its script is used as the SQL, and its comma-separated
 * params name bean properties whose values become the SQL parameters.
 */
package com.brivovia.framework.bo;

import com.brivovia.framework.model.PagingModel;
import com.brivovia.framework.model.biz.BusinessModel;
import com.brivovia.framework.model.db.ConditionModel;
import com.brivovia.framework.util.PojoMap;

import java.util.ArrayList;
import java.util.HashMap;

public class DataSourceBo
{
    public ArrayList<HashMap<String,String>> query(BusinessModel db, ConditionModel[] cond, PagingModel page) throws Exception
    {
        DatabaseBo dbo = new DatabaseBo();
        // A null or empty catalog makes DatabaseBo fall back to the "system" data source.
        dbo.setDsn(db.getCatalog());
        //下列语句判断怎么执行查询：如果实体指定了数据对象,则需要查询该对象的所有字段以及所有数据;
        //如果存在SQL语句,则按照该语句查询需要的数据
        if ( db.getScript() == null || db.getScript().equals("") )
            return dbo.query(db.getItem(), cond, page, db.getScope());
        else return dbo.query(db.getScript(), cond, page, db.getScope());
    }

    /**
     * DatabaseBo runs the insert with auto-commit off and commits or rolls back; the returned
     * string is whatever key that insert produced.
     */
    public String insert(BusinessModel db, Object data) throws Exception
    {
        DatabaseBo dbo = new DatabaseBo();
        dbo.setDsn(db.getCatalog());
        return dbo.insert(data, db.getItem());
    }

    public void update(BusinessModel db, Object data) throws Exception
    {
        DatabaseBo dbo = new DatabaseBo();
        dbo.setDsn(db.getCatalog());
        dbo.update(data, db.getItem());
    }

    public void prepareUpdate(BusinessModel db,Object data) throws Exception
    {
        DatabaseBo dbo = new DatabaseBo();
        dbo.setDsn(db.getCatalog());
        if ( db.getScript() == null || db.getScript().equals("") )
            throw new Exception("数据操作:" + db.getCode() + "." + db.getName() + "没有设置自定义的SQL语句!");
        // With no params configured the SQL runs with null parameters.
        String[] values = null;
        if ( db.getParams() != null && !db.getParams().equals("") )
        {
            // Each property name is replaced in place by its value, so parameter order follows the
            // params list, e.g. "name,age" gives {value of name, value of age}.
            values = db.getParams().split(",");
            for(int i=0;i<values.length;i++)
                values[i] = PojoMap.getBeanProp(data, values[i]);
        }
        //调用预编译的更新SQL语句执行数据库更新
        dbo.prepareUpdate(db.getScript(), values);
    }

    public ArrayList<HashMap<String,String>> prepareQuery(BusinessModel db,Object data) throws Exception
    {
        DatabaseBo dbo = new DatabaseBo();
        dbo.setDsn(db.getCatalog());
        if ( db.getScript() == null || db.getScript().equals("") )
            throw new Exception("数据操作:" + db.getCode() + "." + db.getName() + "没有设置自定义的SQL语句!");
        //1.如果data是字符串数组，则通过该对象获取查询数据
        if ( data instanceof String[] )
            return dbo.prepareQuery(db.getScript(), (String[])data);
        //2.如果data是对象，则要通过参数获得需要查询的字段
        String[] values = null;
        if ( db.getParams() != null && !db.getParams().equals("") )
        {
            values = db.getParams().split(",");
            for(int i=0;i<values.length;i++)
                values[i] = PojoMap.getBeanProp(data,values[i]);
        }
        //调用预编译查询语句进行数据库查询
        return dbo.prepareQuery(db.getScript(), values);
    }

    /**
     * An array of keys goes through deleteRows and a single key through deleteRow, each in its own
     * committed transaction.
     */
    public void delete(BusinessModel db,String[] ids) throws Exception
    {
        DatabaseBo dbo = new DatabaseBo();
        dbo.setDsn(db.getCatalog());
        dbo.deleteRows(ids, db.getItem());
    }

    public void delete(BusinessModel db,String id) throws Exception
    {
        DatabaseBo dbo = new DatabaseBo();
        dbo.setDsn(db.getCatalog());
        dbo.deleteRow(id, db.getItem());
    }

    public HashMap<String,String> getRowByPK(BusinessModel db, String pk) throws Exception
    {
        DatabaseBo dbo = new DatabaseBo();
        dbo.setDsn(db.getCatalog());
        // The model's scope limits which fields are returned for the row.
        return dbo.getRowByPK(pk, db.getItem(), db.getScope());
    }


    /**
     * split drops trailing empty strings but keeps the leading one, so "#username#alike#" prints
     * three entries: "", "username" and "alike".
     */
    public static void main(String args[]) throws Exception
    {
        String str = "#username#alike#";
        String[] s = str.split("#");
        for(int i=0;i<s.length;i++)
            System.out.println(i + "------>" + s[i]);
    }
}
