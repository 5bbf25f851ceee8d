package com.brivovia.framework.model.view;

/**
 * Group of fields of a page; input keys are the field set code, "$" and the field code.
 */
public class FieldSetModel {
    private String code;
    private String metadata;
    private FieldModel[] fields;

    public String getCode(){
        return code;
    }

    public String getMetaData(){
        return metadata;
    }

    public FieldModel[] getFields(){
        return fields;
    }
}
