package com.brivovia.framework.model.dict;

/**
 * Dictionary definition: either a fixed key/value list (type KEYVALUE) or a business that
 * answers the items. Filled from dictionary.xml only, so there are no setters.
 */
public class CatalogModel {
    private String id;
    private String type;
    private String module;
    private String business;
    /**
     * params is a comma list of parameter names or src:dst pairs, kept as given.
     */
    private String params;
    private String fieldalias;
    /**
     * Null unless the file lists items.
     */
    private ItemModel[] items;

    public String getId(){
        return id;
    }

    public String getType(){
        return type;
    }

    public String getModule(){
        return module;
    }

    public String getBusiness(){
        return business;
    }

    public String getParams(){
        return params;
    }

    public String getFieldAlias(){
        return fieldalias;
    }

    public ItemModel[] getItems(){
        return items;
    }
}
