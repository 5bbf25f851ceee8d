package com.brivovia.framework.model.view;

import java.util.HashMap;

/**
 * Rights of one sub-grid of a page: column code and action code to a right ("W", "R", "H",
 * "N").
 */
public class GridRightModel {
    /**
     * Both maps exist right after new. The live maps are returned.
     */
    private HashMap<String, String> fields=new HashMap<String, String>();
    private HashMap<String, String> actions=new HashMap<String, String>();

    public HashMap<String, String> getFields(){
        return fields;
    }

    public HashMap<String, String> getActions(){
        return actions;
    }
}
