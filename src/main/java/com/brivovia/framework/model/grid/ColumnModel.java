/*
 * Describes one grid column as a mutable bean of string attributes plus two int sizes, read and
 * written through paired getters and setters and copied by clone. GridModel.clone calls clone on
 * each column, so a copied grid can change its columns without touching the source grid's
 * ColumnModel objects.
 */
package com.brivovia.framework.model.grid;

/**
 * Implements Cloneable so that Object.clone, called in clone below, copies the fields instead of
 * throwing CloneNotSupportedException.
 */
public class ColumnModel implements Cloneable{
    private String code;
    private String title;
    private String showtype;
    private String showspec;
    private String boxvalue;
    private String isnotnull;
    private String datatype;
    private String format;
    private String align;
    private String width;
    private String ptitle;
    /**
     * The array reference is stored and returned as is, and clone copies only this reference, so a
     * clone and its source share one langs array and an element change in either shows in both.
     */
    private String[] langs;
    private String actionid;
    private String dicttype;
    private String dictid;
    private String linkfields;
    /**
     * length and precision are ints, so a column read back without a setter call reports 0 rather
     * than null.
     */
    private int length;
    private int precision;
    private String defaultvalue;
    private String summary;
    private String onchangemethod;
    private String tipshtml;

    public void setCode(String code){
        this.code=code;
    }

    public String getCode(){
        return code;
    }

    public void setTitle(String title){
        this.title=title;
    }

    public String getTitle(){
        return title;
    }

    /**
     * Accessor names are camel-cased while fields are lower case; bean tools derive property names
     * such as showSpec from these methods, not from the field names.
     */
    public void setShowSpec(String showspec){
        this.showspec=showspec;
    }

    public String getShowSpec(){
        return showspec;
    }

    public void setWidth(String width){
        this.width=width;
    }

    public String getWidth(){
        return width;
    }

    public void setBoxValue(String boxvalue){
        this.boxvalue=boxvalue;
    }

    public String getBoxValue(){
        return boxvalue;
    }

    public void setAlign(String align){
        this.align=align;
    }

    public String getAlign(){
        return align;
    }

    public void setPtitle(String ptitle){
        this.ptitle=ptitle;
    }

    public String getPtitle(){
        return ptitle;
    }

    public void setLangs(String[] langs){
        this.langs=langs;
    }

    public String[] getLangs(){
        return langs;
    }

    public void setDataType(String datatype){
        this.datatype=datatype;
    }

    public String getDataType(){
        return datatype;
    }

    public void setShowType(String showtype){
        this.showtype=showtype;
    }

    public String getShowType(){
        return showtype;
    }

    public void setActionId(String actionid){
        this.actionid=actionid;
    }

    public String getActionId(){
        return actionid;
    }

    public void setDictType(String dicttype){
        this.dicttype=dicttype;
    }

    public String getDictType(){
        return dicttype;
    }

    public void setDictId(String dictid){
        this.dictid=dictid;
    }

    public String getDictId(){
        return dictid;
    }

    public void setLinkFields(String linkfields){
        this.linkfields=linkfields;
    }

    public String getLinkFields(){
        return linkfields;
    }

    public void setFormat(String format){
        this.format=format;
    }

    public String getFormat(){
        return format;
    }

    public void setLength(int length){
        this.length=length;
    }

    public int getLength(){
        return length;
    }

    public void setPrecision(int precision){
        this.precision=precision;
    }

    public int getPrecision(){
        return precision;
    }

    public void setIsNotNull(String isnotnull){
        this.isnotnull=isnotnull;
    }

    public String getIsNotNull(){
        return isnotnull;
    }

    public void setDefaultValue(String defaultvalue){
        this.defaultvalue=defaultvalue;
    }

    public String getDefaultValue(){
        return defaultvalue;
    }

    public void setSummary(String summary){
        this.summary=summary;
    }

    public String getSummary(){
        return summary;
    }

    public void setOnChangeMethod(String onchangemethod){
        this.onchangemethod=onchangemethod;
    }

    public String getOnChangeMethod(){
        return onchangemethod;
    }

    public void setTipsHtml(String tipshtml){
        this.tipshtml=tipshtml;
    }

    public String getTipsHtml(){
        return tipshtml;
    }

    /**
     * Returns a field-by-field copy; strings cannot change and the ints are values, so only langs
     * stays shared. On an exception it prints the trace and returns null, so callers must allow
     * for a null result.
     */
    public ColumnModel clone(){
        try {
            return (ColumnModel)super.clone();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
