/*
 * Holds one tree's settings as plain Strings plus two ItemDefineModel references. Only runurl,
 * imgpath and expvalue can be changed through this class's methods; every other value keeps what
 * was stored when the object was filled.
 */
package com.brivovia.framework.model.tree;

/**
 * Tree definition from tree.xml. nodes defines the top-level nodes and nextnode the children
 * loaded on demand; both are single definitions, not arrays. Flags such as async are "Y"/"N"
 * Strings.
 */
public class TreeModel {
    private String code;
    private String name;
    private String async;
    private String box;
    private String target;
    private String rooturl;
    private String runurl;
    private String imgpath;
    private String expvalue;
    private String expandall;
    /**
     * getNodes and getNextNode return these stored references rather than copies, so changes made
     * through them alter this tree's definition for every holder of it.
     */
    private ItemDefineModel nodes;
    private ItemDefineModel nextnode;

    public String getCode(){
        return code;
    }

    public String getName(){
        return name;
    }

    public String getAsync(){
        return async;
    }

    public String getBox(){
        return box;
    }

    public String getTarget(){
        return target;
    }

    public String getRootUrl(){
        return rooturl;
    }

    /**
     * Each of the three setters replaces the stored String without any check, so null or an empty
     * value is kept exactly as given.
     */
    public void setRunUrl(String runurl){
        this.runurl=runurl;
    }

    public String getRunUrl(){
        return runurl;
    }

    public void setImgPath(String imgpath){
        this.imgpath=imgpath;
    }

    public String getImgPath(){
        return imgpath;
    }

    public void setExpValue(String expvalue){
        this.expvalue=expvalue;
    }

    public String getExpValue(){
        return expvalue;
    }

    public String getExpandAll(){
        return expandall;
    }

    public ItemDefineModel getNodes(){
        return nodes;
    }

    public ItemDefineModel getNextNode(){
        return nextnode;
    }
}
