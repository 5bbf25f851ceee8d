/*
 * Builds database metadata and record-lock structures for data sources. createDbModel opens its
 * own DbConnection, exports the tables and then the views, and reloads the model held in AppData.
 * createTableLocks runs createTableLock for every data source AppData knows. Each step prints its
 * exceptions instead of rethrowing them, and the connection is closed in finally.
 */
package com.brivovia.framework.bo;

import com.brivovia.framework.AppData;
import com.brivovia.framework.db.Database;
import com.brivovia.framework.db.DbConnection;
import com.brivovia.framework.model.db.DsnModel;

public class DbModelBo
{
    public void createDbModel(String dsn) throws Exception
    {
        DbConnection dbc = null;
        try
        {
            dbc = new DbConnection(dsn);
            Database db = new Database(dbc);
            db.exportTables(dsn);
            db.exportViews(dsn);
            // Any exception in either export skips this reload.
            AppData.getInstance().loadDbModel();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if ( dbc != null )
                dbc.close();
        }
    }

    public static void createTableLock(String dsn) throws Exception
    {
        DbConnection dbc = null;
        try
        {
            dbc = new DbConnection(dsn);
            Database db = new Database(dbc);
            db.createRecordLock();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if ( dbc != null )
                dbc.close();
        }
    }

    /**
     * 创建可用的表记录锁
     * @throws Exception
     */
    public static void createTableLocks() throws Exception
    {
        DsnModel[] dsn = AppData.getInstance().getAllDsn();
        // A null list means there are no data sources, so nothing is created.
        if ( dsn == null )
            return;
        // Because createTableLock catches its own errors, a failing source does not stop the
        // remaining ones.
        for(int i=0;i<dsn.length;i++)
            createTableLock(dsn[i].getName());
    }
}
