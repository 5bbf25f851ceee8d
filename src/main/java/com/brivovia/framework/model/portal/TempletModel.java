package com.brivovia.framework.model.portal;

/**
 * Portal templet: its containers with their portlets, the default frame and whether users may
 * arrange their own portlets (editable "Y"). Not the grid or view TempletModel.
 */
public class TempletModel {
    private String code;
    private String frame;
    private String editable;
    /**
     * Null when the file has no containers.
     */
    private ContentModel[] contents;

    public String getCode(){
        return code;
    }

    public String getFrame(){
        return frame;
    }

    public String getEditable(){
        return editable;
    }

    public ContentModel[] getContents(){
        return contents;
    }
}
