package com.brivovia.framework.model.dict;

/**
 * One dictionary entry: key, value, comment and access key. Nothing here checks the values,
 * so any field may be null.
 */
public class ItemModel {
    private String key;
    private String value;
    private String comment;
    private String accesskey;

    public void setKey(String key){
        this.key=key;
    }

    public String getKey(){
        return key;
    }

    public void setValue(String value){
        this.value=value;
    }

    public String getValue(){
        return value;
    }

    public void setComment(String comment){
        this.comment=comment;
    }

    public String getComment(){
        return comment;
    }

    public void setAccessKey(String accesskey){
        this.accesskey=accesskey;
    }

    public String getAccessKey(){
        return accesskey;
    }
}
