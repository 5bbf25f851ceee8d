package com.brivovia.framework.bo;

import com.brivovia.framework.db.DatabaseAccess;
import com.brivovia.framework.db.DbConnection;
import com.brivovia.framework.db.TransactionPool;
import com.brivovia.framework.model.PagingModel;
import com.brivovia.framework.model.db.ConditionModel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each call loads its connection into the dbc field, uses it, and then closes and nulls it. Calls
 * on one instance must not overlap, since they share that field.
 */
public class DatabaseBo
{
    private String dsn = "system";
    private DbConnection dbc;

    public void setDsn(String dsn)
    {
        // Null or empty resets to "system", so dsn is never null.
        if ( dsn == null || dsn.equals("") )
            this.dsn = "system";
        else this.dsn = dsn;
    }

    /**
     * Returns null outside a call, because close always clears dbc.
     */
    public DbConnection getDbConnection()
    {
        return dbc;
    }

    public String getDsn()
    {
        return dsn;
    }

    /**
     * Reads pass true (auto-commit). Writes pass false and then commit or roll back themselves.
     */
    private void loadConnection(boolean bAutoCommit) throws Exception
    {
        dbc = TransactionPool.getInstance().getConnection(dsn,bAutoCommit);
    }

    private void commit() throws Exception
    {
        TransactionPool.getInstance().commit(dbc);
    }

    private void rollback() throws Exception
    {
        TransactionPool.getInstance().rollback(dbc);
    }

    /**
     * Safe to call twice: a null dbc is skipped and dbc is cleared either way.
     */
    private void close() throws Exception
    {
        if  ( dbc != null )
            TransactionPool.getInstance().close(dbc);
        dbc = null;
    }

    /**
     * 根据SQL语句从数据库服务器中查询数据
     *
     * @param SQL String SQL语句
     * @return ArrayList 所有符合条件的数据
     * @throws Exception Exception
     */
    public ArrayList<HashMap<String,String>> query(String SQL) throws Exception
    {
        // Any failure is printed and swallowed, and null is returned, so callers must check the
        // result.
        ArrayList<HashMap<String,String>> list = null;
        try
        {
            loadConnection(true);
            DatabaseAccess dba = new DatabaseAccess(dbc);
            list = dba.query(SQL);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
            close();
        }
        return list;
    }

    /**
     * 通过SQL命令或表名，查询表或视图内的数据行
     *
     * @param tablename String SQL命令或表名/视图名
     * @param cond ConditionModel[] 查询数据所需要的条件
     * @param page PagingModel 分页对象
     * @param fields String 查询数据所需要输出的字段
     * @return ArrayList 所有符合条件的数据
     * @throws Exception Exception
     */
    public ArrayList<HashMap<String,String>> query(String tablename, ConditionModel[] cond, PagingModel page, String fields) throws Exception
    {
        // Same as query(String): failures give null, not an exception.
        ArrayList<HashMap<String,String>> list = null;
        try
        {
            loadConnection(true);
            DatabaseAccess dba = new DatabaseAccess(dbc);
            list = dba.query(tablename,cond, page,fields);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
            close();
        }
        return list;
    }

    /**
     * 预编译查询指定数据
     * @param SQL String
     * @param values String[]
     * @return ArrayList
     * @throws Exception
     */
    public ArrayList<HashMap<String,String>> prepareQuery(String SQL, String[] values) throws Exception
    {
        // Passes nNum -1; getRowData passes 1 instead.
        return prepareQuery(SQL,values,-1);
    }

    /**
     * 预编译查询指定数据
     * @param SQL String
     * @param values String[]
     * @param nNum int
     * @return ArrayList
     * @throws Exception
     */
    public ArrayList<HashMap<String,String>> prepareQuery(String SQL, String[] values, int nNum) throws Exception
    {
        ArrayList<HashMap<String,String>> list = null;
        // The failure is held until close has run, then rethrown, so the connection is released
        // before the exception leaves.
        Exception ex = null;
        try
        {
            loadConnection(true);
            DatabaseAccess dba = new DatabaseAccess(dbc);
            list = dba.prepareQuery(SQL,values,nNum);
        }
        catch(Exception e)
        {
            ex = e;
           	e.printStackTrace();
        }
        finally
        {
            close();
            if ( ex != null )
                throw ex;
        }
        return list;
    }

    /**
     * 查询指定数据并进行分页
     * @param SQL String
     * @param params String[]
     * @param page PagingModel
     * @return ArrayList
     * @throws Exception
     */
    public ArrayList<HashMap<String,String>> prepareQuery(String SQL, String[] params,PagingModel page) throws Exception
    {
        ArrayList<HashMap<String,String>> list = null;
        // Same capture-then-rethrow order as the nNum overload.
        Exception ex  = null;
        try
        {
            loadConnection(true);
            DatabaseAccess dba = new DatabaseAccess(dbc);
            list = dba.prepareQuery(SQL,params,page);
        }
        catch(Exception e)
        {
            ex = e;
        	e.printStackTrace();
        }
        finally
        {
            close();
            if ( ex != null )
                throw ex;
        }
        return list;
    }

    /**
     * 查询返回单行数据记录
     * @param SQL String
     * @param values String[]
     * @return HashMap
     * @throws Exception
     */
    public HashMap<String,String> getRowData(String SQL, String[] values) throws Exception
    {
        // An empty result gives null. Only the first row is ever returned.
        ArrayList<HashMap<String,String>> list = prepareQuery(SQL, values,1);
        if ( list.size() == 0 )
            return null;
        return list.get(0);
    }

    /**
     * 保存实体对象到指定表,自动为实体获取主键
     * @param obj Object
     * @throws Exception
     */
    public String insert(Object obj, String tablename) throws Exception
    {
        String sno = null;
        Exception ex = null;
        try
        {
            // Runs with auto-commit off: commit on success, roll back on failure, close in every
            // case, then rethrow.
            loadConnection(false);
            DatabaseAccess dba = new DatabaseAccess(dbc);
            sno = dba.insert(obj,tablename);
            commit();
        }
        catch(Exception e)
        {
            rollback();
        	ex = e;
           	e.printStackTrace();
        }
        finally
        {
            close();
            if ( ex != null )
                throw ex;
        }
        return sno;
    }

    /**
     * 将实体对象数据更新到指定表
     * @param obj Object
     * @param tablename String
     * @throws Exception
     */
    public void update(Object obj, String tablename) throws Exception
    {
        Exception ex = null;
        try
        {
            loadConnection(false);
            DatabaseAccess dba = new DatabaseAccess(dbc);
            dba.update(obj, tablename);
            commit();
        }
        catch(Exception e)
        {
            rollback();
        	ex = e;
          	e.printStackTrace();
        }
        finally
        {
            close();
            if ( ex != null )
                throw ex;
        }
    }

    /**
     * 预编译执行SQL语句
     * @param SQL String 需要执行的SQL语句
     * @param values String[] 预编译SQL语句的参数
     * @throws Exception
     */
    public void prepareUpdate(String SQL, String[] values) throws Exception
    {
        // Unlike its neighbours, this method does not print the failure; it is only rolled back
        // and rethrown.
        DatabaseAccess dba = null;
        Exception ex = null;
        try
        {
            loadConnection(false);
            dba = new DatabaseAccess(dbc);
            dba.prepareUpdate(SQL,values);
            commit();
        }
        catch ( Exception e )
        {
            rollback();
            ex = e;
        }
        finally
        {
            close();
            if ( ex != null )
                throw ex;
        }
    }

    /**
     * 从指定表中删除数据
     * @param SQL String 提供删除操作的SQL语句
     * @param ids String[] 提供删除的主键条件
     * @throws Exception
     */
    public void delete(String SQL,String[] ids) throws Exception
    {
        Exception ex = null;
        try
        {
            loadConnection(false);
            DatabaseAccess dba = new DatabaseAccess(dbc);
            dba.prepareDelete(SQL,ids);
            commit();
        }
        catch(Exception e)
        {
            rollback();
        	ex = e;
          	e.printStackTrace();
        }
        finally
        {
            close();
            if ( ex != null )
                throw ex;
        }
    }

    /**
     * 根据主键删除指定表中的数据
     * @param pk String 数据主键
     * @param tablename String 表名
     * @throws Exception
     */
    public void deleteRow(String pk, String tablename) throws Exception
    {
        Exception ex = null;
        try
        {
            loadConnection(false);
            DatabaseAccess dba = new DatabaseAccess(dbc);
            dba.deleteRow(pk,tablename);
            commit();
        }
        catch(Exception e)
        {
            rollback();
        	ex = e;
           	e.printStackTrace();
        }
        finally
        {
            close();
            if ( ex != null )
                throw ex;
        }
    }

    /**
     * 根据主键列表删除指定表中的数据
     * @param pk String[] 主键列表
     * @param tablename String 表名
     * @throws Exception
     */
    public void deleteRows(String[] pk, String tablename) throws Exception
    {
        Exception ex = null;
        try
        {
            loadConnection(false);
            DatabaseAccess dba = new DatabaseAccess(dbc);
            dba.deleteRows(pk,tablename);
            commit();
        }
        catch(Exception e)
        {
            rollback();
        	ex = e;
          	e.printStackTrace();
        }
        finally
        {
            close();
            if ( ex != null )
                throw ex;
        }
    }

    /**
     * 执行数据库存储过程
     * @param SQL String
     * @param values String[]
     * @throws Exception
     */
    public void prepareCall(String SQL,String[] values) throws Exception
    {
        // Runs with auto-commit on, so there is no commit or rollback here. Failures are still
        // rethrown after close.
        Exception ex = null;
        try
        {
            loadConnection(true);
            DatabaseAccess dba = new DatabaseAccess(dbc);
            dba.prepareCall(SQL,values);
        }
        catch(Exception e)
        {
        	ex = e;
           	e.printStackTrace();
        }
        finally
        {
            close();
            if ( ex != null )
                throw ex;
        }
    }

    /**
     * 根据主键获取指定表中的记录
     * @param pk String 主键
     * @param tablename String 表名
     * @param fields String 指定输出的字段
     * @return HashMap 表中的记录
     * @throws Exception
     */
    public HashMap<String,String> getRowByPK(String pk, String tablename, String fields) throws Exception
    {
        // There is no catch: failures propagate directly, after close has run.
        HashMap<String,String> map = null;
        try
        {
            loadConnection(true);
            DatabaseAccess dba = new DatabaseAccess(dbc);
            map = dba.getRowByPK(pk, tablename, fields);
        }
        finally
        {
            close();
        }
        return map;
    }

    /**
     * 获取表字段的最大值,并在最大值基础上累加1并且返回
     * @param type String 格式化最大值的格式
     * @param table String 数据表名
     * @param field String 数据表字段名
     * @return String 返回增加后的最大值
     * @throws Exception
     */
    public String getNextKey(String type, String table, String field) throws Exception
    {
        // The initial "" is returned only if dba.getNextKey itself returns it. Failures propagate
        // after close.
        DatabaseAccess dba = null;
        String nextKey = "";
        try
        {
            loadConnection(true);
            dba = new DatabaseAccess(dbc);
            nextKey = dba.getNextKey(type, table, field);
        }
        finally
        {
            close();
        }
        return nextKey;
    }

    /**
     * 更新数据表中的二进制字段
     * @param tableName String 表名
     * @param pkField String 主键字段名称
     * @param pkValue String 主键值
     * @param binField String 二进制字段名称
     * @param is InputStream 输入流
     * @throws Exception
     */
    public void updateBinary(String tableName, String pkField, String  pkValue, String binField, InputStream is)throws Exception
    {
        // Failures are rolled back, printed and rethrown, so the caller knows the update failed.
        DatabaseAccess dba = null;
        try
        {
            loadConnection(false);
            dba = new DatabaseAccess(dbc);
            dba.updateBinary(tableName,pkField,pkValue,binField,is);
            commit();
        }
        catch(Exception e)
        {
            rollback();
           	e.printStackTrace();
            throw e;
        }
        finally
        {
            close();
        }
    }

    /**
     * 将数据表中二进制字段中的值输出到给定的输出流中
     * @param table String 表名
     * @param pkField String 主键字段名称
     * @param pkValue String 主键值
     * @param binField String 二进制字段名称
     * @param out OutputStream 输出流
     * @throws Exception
     */
    public void readBinary(String table, String pkField, String  pkValue, String binField, OutputStream out)throws Exception
    {
        DatabaseAccess dba = null;
        try
        {
            // Opens with auto-commit off and commits even though it only reads. Failures are
            // printed and rethrown.
            loadConnection(false);
            dba = new DatabaseAccess(dbc);
            dba.readBinary(table,pkField,pkValue,binField,out);
            commit();
        }
        catch(Exception e)
        {
            rollback();
           	e.printStackTrace();
            throw e;
        }
        finally
        {
            close();
        }
    }

    /**
     * 将一个指定二进制字段复制到另外一个数据字段中
     * @param srcTable String 源表名
     * @param srcPK String  源数据表中的主键字段
     * @param srcPKValue String 源数据表中主键值
     * @param srcBin String 源数据表中的二进制字段
     * @param destTable String 目标数据表名
     * @param destPK String 目标数据表中的主键字段
     * @param destPKValue String 目标数据表中的主键值
     * @param destBin String 目标数据表中的二进制字段
     * @throws Exception
     */
    public void copyBinaryData(String srcTable,String srcPK,String srcPKValue,String srcBin, String destTable,String destPK,String destPKValue, String destBin) throws Exception
    {
        // Like updateBinary, a failed copy is rolled back, printed and rethrown to the caller.
        DatabaseAccess dba = null;
        try
        {
            loadConnection(false);
            dba = new DatabaseAccess(dbc);
            dba.copyBinaryData(srcTable,srcPK,srcPKValue,srcBin,destTable,destPK,destPKValue,destBin);
            commit();
        }
        catch(Exception e)
        {
            rollback();
            e.printStackTrace();
            throw e;
        }
        finally
        {
            close();
        }
    }
}
