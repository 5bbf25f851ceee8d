package com.brivovia.framework.model.view;

/**
 * Page of a view: its fields, field sets, actions and metadata code. The arrays are null when
 * the file gives none.
 */
public class PageModel {
    private String code;
    private String metadata;
    private FieldModel[] fields;
    private FieldSetModel[] fieldset;
    private ActionModel[] actions;

    public String getCode(){
        return code;
    }

    public String getMetaData(){
        return metadata;
    }

    public FieldModel[] getFields(){
        return fields;
    }

    public FieldSetModel[] getFieldSet(){
        return fieldset;
    }

    public ActionModel[] getActions(){
        return actions;
    }
}
