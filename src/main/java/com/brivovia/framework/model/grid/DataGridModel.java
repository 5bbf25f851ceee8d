package com.brivovia.framework.model.grid;

import java.util.HashMap;

/**
 * Per-page cache of edited sub-grid rows, keyed by grid id. Each value is a
 * LinkedHashMap&lt;String,HashMap&lt;String,String&gt;&gt; of row id to row, so readers must cast.
 */
public class DataGridModel {
    private String id;
    private long timestamp;
    /**
     * Created with the object, so getData is usable straight after new. The live map is
     * returned.
     */
    private HashMap<String, Object> data=new HashMap<String, Object>();

    public void setId(String id){
        this.id=id;
    }

    public void setTimeStamp(long timestamp){
        this.timestamp=timestamp;
    }

    public HashMap<String, Object> getData(){
        return data;
    }
}
