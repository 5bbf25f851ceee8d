package com.brivovia.framework.model.view;

/**
 * A business run by a controller or grid step, with its params. fieldset names the request
 * data group handed to it and retfield where a class handler's result goes.
 */
public class HandlerModel {
    private String name;
    private String business;
    private String params;
    private String fieldset;
    private String retfield;

    public String getName(){
        return name;
    }

    public String getBusiness(){
        return business;
    }

    public String getParams(){
        return params;
    }

    public String getFieldSet(){
        return fieldset;
    }

    public String getRetField(){
        return retfield;
    }
}
