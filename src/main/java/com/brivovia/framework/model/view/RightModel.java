package com.brivovia.framework.model.view;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Rights of one page: field, action, field set and sub-grid codes to a right ("W", "R", "H",
 * "N"). Its shape is {fields:{},actions:{},fieldset:{},subTable:{gridid:{fields:{},actions:{}}}}.
 */
public class RightModel implements Cloneable{
    /**
     * "N" hides the page.
     */
    private String page;
    /**
     * All four maps exist right after new. The live maps are returned.
     */
    private HashMap<String, String> fields=new HashMap<String, String>();
    private HashMap<String, String> actions=new HashMap<String, String>();
    private HashMap<String, HashMap<String, String>> fieldset=new HashMap<String, HashMap<String, String>>();
    private HashMap<String, GridRightModel> subTable=new HashMap<String, GridRightModel>();

    public String getPage(){
        return page;
    }

    public HashMap<String, String> getFields(){
        return fields;
    }

    public HashMap<String, String> getActions(){
        return actions;
    }

    public HashMap<String, HashMap<String, String>> getFieldset(){
        return fieldset;
    }

    public HashMap<String, GridRightModel> getSubTable(){
        return subTable;
    }

    /**
     * Deep copy: the copy gets its own maps, its own field set maps and its own sub-grid rights,
     * so changing a right in the copy leaves the original alone. Null values stay null. Returns
     * null rather than throwing if cloning fails.
     */
    public RightModel clone(){
        try {
            RightModel obj=(RightModel)super.clone();
            obj.fields=new HashMap<String, String>(getFields());
            obj.actions=new HashMap<String, String>(getActions());
            obj.fieldset=new HashMap<String, HashMap<String, String>>();
            Iterator<String> it=getFieldset().keySet().iterator();
            while(it.hasNext()){
                String key=it.next();
                HashMap<String, String> map=getFieldset().get(key);
                obj.fieldset.put(key, map==null?null:new HashMap<String, String>(map));
            }
            obj.subTable=new HashMap<String, GridRightModel>();
            it=getSubTable().keySet().iterator();
            while(it.hasNext()){
                String key=it.next();
                GridRightModel src=getSubTable().get(key);
                GridRightModel dest=null;
                if (src!=null){
                    dest=new GridRightModel();
                    dest.getFields().putAll(src.getFields());
                    dest.getActions().putAll(src.getActions());
                }
                obj.subTable.put(key, dest);
            }
            return obj;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
