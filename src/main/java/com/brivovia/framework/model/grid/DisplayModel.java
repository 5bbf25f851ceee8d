/*
 * Holds twelve string settings used by GridModel as entries of its rowdisplay array, filled
 * through setters and copied with clone when a grid is cloned.
 */
package com.brivovia.framework.model.grid;

/**
 * Marked Cloneable so that super.clone in clone copies the fields rather than throwing.
 */
public class DisplayModel implements Cloneable{
    /**
     * All fields start null; nothing here sets a default or checks a value, so readers must allow
     * null for any unset setting.
     */
    private String id;
    private String col;
    private String value;
    private String hidecols;
    private String cell;
    private String cellcolor;
    private String cellbgcolor;
    private String rowcolor;
    private String rowbgcolor;
    private String rowbold;
    private String url;
    private String disablebox;

    public void setId(String id){
        this.id=id;
    }

    public String getId(){
        return id;
    }

    public void setCol(String col){
        this.col=col;
    }

    public String getCol(){
        return col;
    }

    public void setValue(String value){
        this.value=value;
    }

    public String getValue(){
        return value;
    }

    public void setHideCols(String hidecols){
        this.hidecols=hidecols;
    }

    public String getHideCols(){
        return hidecols;
    }

    public void setCell(String cell){
        this.cell=cell;
    }

    public String getCell(){
        return cell;
    }

    public void setCellColor(String cellcolor){
        this.cellcolor=cellcolor;
    }

    public String getCellColor(){
        return cellcolor;
    }

    public void setCellBgcolor(String cellbgcolor){
        this.cellbgcolor=cellbgcolor;
    }

    public String getCellBgcolor(){
        return cellbgcolor;
    }

    public void setRowColor(String rowcolor){
        this.rowcolor=rowcolor;
    }

    public String getRowColor(){
        return rowcolor;
    }

    public void setRowBgcolor(String rowbgcolor){
        this.rowbgcolor=rowbgcolor;
    }

    public String getRowBgcolor(){
        return rowbgcolor;
    }

    public void setRowBold(String rowbold){
        this.rowbold=rowbold;
    }

    public String getRowBold(){
        return rowbold;
    }

    public void setUrl(String url){
        this.url=url;
    }

    public String getUrl(){
        return url;
    }

    public void setDisableBox(String disablebox){
        this.disablebox=disablebox;
    }

    public String getDisableBox(){
        return disablebox;
    }

    /**
     * Every field is a String, and strings cannot change, so the shallow copy from super.clone
     * already leaves the clone independent of its source; on any exception it prints the trace and
     * returns null.
     */
    public DisplayModel clone(){
        try {
            return (DisplayModel)super.clone();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
