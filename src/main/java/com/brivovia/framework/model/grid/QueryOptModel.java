/*
 * Holds sixteen string settings for one entry of GridModel's opts array, copied entry by entry
 * when GridModel.clone runs. Values are stored exactly as given; nothing here parses, trims or
 * validates them.
 */
package com.brivovia.framework.model.grid;

/**
 * Cloneable lets the super.clone call in clone copy the fields.
 */
public class QueryOptModel implements Cloneable{
    /**
     * All fields are Strings and start null; even width and required are kept as text, so any
     * conversion is left to callers.
     */
    private String id;
    private String title;
    private String field;
    private String type;
    private String alias;
    private String option;
    private String isql;
    private String required;
    private String value;
    private String display;
    private String dictid;
    private String parents;
    private String url;
    private String refreshs;
    private String width;
    private String hidemobile;

    public void setId(String id){
        this.id=id;
    }

    public String getId(){
        return id;
    }

    public void setField(String field){
        this.field=field;
    }

    public String getField(){
        return field;
    }

    public void setType(String type){
        this.type=type;
    }

    public String getType(){
        return type;
    }

    public void setAlias(String alias){
        this.alias=alias;
    }

    public String getAlias(){
        return alias;
    }

    public void setOption(String option){
        this.option=option;
    }

    public String getOption(){
        return option;
    }

    public void setIsql(String isql){
        this.isql=isql;
    }

    public String getIsql(){
        return isql;
    }

    public void setRequired(String required){
        this.required=required;
    }

    public String getRequired(){
        return required;
    }

    public void setValue(String value){
        this.value=value;
    }

    public String getValue(){
        return value;
    }

    public void setDisplay(String display){
        this.display=display;
    }

    public String getDisplay(){
        return display;
    }

    public void setDictId(String dictid){
        this.dictid=dictid;
    }

    public String getDictId(){
        return dictid;
    }

    public void setTitle(String title){
        this.title=title;
    }

    public String getTitle(){
        return title;
    }

    public void setParents(String parents){
        this.parents=parents;
    }

    public String getParents(){
        return parents;
    }

    /**
     * url is stored as plain text; no format check is made here.
     */
    public void setUrl(String url){
        this.url=url;
    }

    public String getUrl(){
        return url;
    }

    public void setRefreshs(String refreshs){
        this.refreshs=refreshs;
    }

    public String getRefreshs(){
        return refreshs;
    }

    public void setWidth(String width){
        this.width=width;
    }

    public String getWidth(){
        return width;
    }

    public void setHideMobile(String hidemobile){
        this.hidemobile=hidemobile;
    }

    public String getHideMobile(){
        return hidemobile;
    }

    /**
     * super.clone copies sixteen String references; strings cannot change, so the clone can be
     * edited through its setters without affecting the source. On an exception the trace is
     * printed and null returned, which GridModel.clone would then store in its new opts array.
     */
    public QueryOptModel clone(){
        try {
            return (QueryOptModel)super.clone();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
