package com.brivovia.framework.model.view;

import java.util.HashMap;

/**
 * Rights of one sub-grid of a page: column code and action code to a right ("W", "R", "H",
 * "N").
 */
public class GridRightModel {
    /**
     * Both maps exist right after new. XStream skips field initialisers, so the getters also
     * create a map that is still null. The live maps are returned.
     */
    private HashMap<String, String> fields=new HashMap<String, String>();
    private HashMap<String, String> actions=new HashMap<String, String>();

    public HashMap<String, String> getFields(){
        if (fields==null){
            fields=new HashMap<String, String>();
        }
        return fields;
    }

    public HashMap<String, String> getActions(){
        if (actions==null){
            actions=new HashMap<String, String>();
        }
        return actions;
    }
}
