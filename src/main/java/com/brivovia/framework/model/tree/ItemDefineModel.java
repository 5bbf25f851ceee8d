package com.brivovia.framework.model.tree;

/**
 * Node source of a tree: the business that yields the nodes, its comma list of parameter names,
 * and a node link in which "[NODEID]" stands for the node id.
 */
public class ItemDefineModel {
    private String business;
    private String params;
    private String url;

    public String getBusiness(){
        return business;
    }

    public String getParams(){
        return params;
    }

    public String getUrl(){
        return url;
    }
}
