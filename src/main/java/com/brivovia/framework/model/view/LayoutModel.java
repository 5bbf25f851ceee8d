package com.brivovia.framework.model.view;

/**
 * Page layout of a view, sent to the browser as JSON.
 */
public class LayoutModel {
    private String code;

    public String getCode(){
        return code;
    }
}
