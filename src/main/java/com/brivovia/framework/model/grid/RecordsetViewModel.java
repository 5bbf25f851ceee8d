/*
 * Holds eighteen string settings plus a map from string keys to string arrays, read and written
 * through plain accessors and copied with clone. The copy can change any string field on its own,
 * but it shares the tags map, and every array in it, with its source.
 */
package com.brivovia.framework.model.grid;

import java.util.HashMap;

/**
 * Cloneable is what lets super.clone in clone succeed.
 */
public class RecordsetViewModel implements Cloneable{
    private String code;
    private String name;
    private String grid;
    private String queryopts;
    private String pagectl;
    /**
     * count is kept as a String, not a number; any parsing is left to callers.
     */
    private String count;
    private String nulltips;
    private String frametag;
    private String frameattr;
    private String border;
    private String endtag;
    private String queryarea;
    private String actionarea;
    private String header;
    private String group;
    private String grpendtag;
    private String oddrows;
    private String evenrows;

    /**
     * The map is stored and returned by reference: a caller that puts into getTags() changes this
     * object, and since clone does not copy it, the source and every clone see the change too. The
     * field is null until setTags is called.
     */
    private HashMap<String,String[]> tags;

    public void setCode(String code){
        this.code=code;
    }

    public String getCode(){
        return code;
    }

    public void setName(String name){
        this.name=name;
    }

    public String getName(){
        return name;
    }

    public void setGrid(String grid){
        this.grid=grid;
    }

    public String getGrid(){
        return grid;
    }

    public void setQueryOpts(String queryopts){
        this.queryopts=queryopts;
    }

    public String getQueryOpts(){
        return queryopts;
    }

    public void setPageCtl(String pagectl){
        this.pagectl=pagectl;
    }

    public String getPageCtl(){
        return pagectl;
    }

    public void setCount(String count){
        this.count=count;
    }

    public String getCount(){
        return count;
    }

    public void setFrameTag(String frametag){
        this.frametag=frametag;
    }

    public String getFrameTag(){
        return frametag;
    }

    public void setFrameAttr(String frameattr){
        this.frameattr=frameattr;
    }

    public String getFrameAttr(){
        return frameattr;
    }

    public void setNullTips(String nulltips){
        this.nulltips=nulltips;
    }

    public String getNullTips(){
        return nulltips;
    }

    public void setBorder(String border){
        this.border=border;
    }

    public String getBorder(){
        return border;
    }

    public void setEndTag(String endtag){
        this.endtag=endtag;
    }

    public String getEndTag(){
        return endtag;
    }


    public void setQueryArea(String queryarea){
        this.queryarea=queryarea;
    }

    public String getQueryArea(){
        return queryarea;
    }

    public void setActionArea(String actionarea){
        this.actionarea=actionarea;
    }

    public String getActionArea(){
        return actionarea;
    }

    public void setGroup(String group){
        this.group=group;
    }

    public String getGroup(){
        return group;
    }

    public void setGrpEndTag(String grpendtag){
        this.grpendtag=grpendtag;
    }

    public String getGrpEndTag(){
        return grpendtag;
    }

    public void setHeader(String header){
        this.header=header;
    }

    public String getHeader(){
        return header;
    }

    public void setOddRows(String oddrows){
        this.oddrows=oddrows;
    }

    public String getOddRows(){
        return oddrows;
    }

    public void setEvenRows(String evenrows){
        this.evenrows=evenrows;
    }

    public String getEvenRows(){
        return evenrows;
    }

    /**
     * Typed as HashMap rather than Map, so callers must pass a HashMap or a subclass of it.
     */
    public void setTags(HashMap<String,String[]> tags){
        this.tags=tags;
    }

    public HashMap<String,String[]> getTags(){
        return tags;
    }

    /**
     * Unlike the sibling models, obj starts as null and is returned after the try, so an exception
     * leaves the trace printed and null returned. On success the copy holds the same tags
     * reference as this object.
     */
    public RecordsetViewModel clone(){
        RecordsetViewModel obj=null;
        try {
            obj=(RecordsetViewModel)super.clone();
        }catch (Exception e){
            e.printStackTrace();
        }
        return obj;
    }
}
