package com.brivovia.framework.model.grid;

/**
 * Server-side control of a grid: a business run with params, whose result goes back to the JS
 * handler. It holds only Strings, so its shallow clone is a fully independent copy.
 */
public class GridControlModel implements Cloneable{
    private String code;
    private String business;
    private String handler;
    private String params;

    public String getCode(){
        return code;
    }

    public String getBusiness(){
        return business;
    }

    public String getHandler(){
        return handler;
    }

    public String getParams(){
        return params;
    }

    /**
     * Shallow copy. Returns null rather than throwing if cloning fails.
     */
    public GridControlModel clone(){
        try {
            return (GridControlModel)super.clone();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
