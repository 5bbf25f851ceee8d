/*
 * Holds string settings, five int sizes and counts, and an array of StyleModel entries, all set
 * and read through plain accessors. GridModel keeps these in its templets array, but since this
 * class has no clone, GridModel.clone copies only that array reference, so a cloned grid shares
 * both the array and these objects with its source.
 */
package com.brivovia.framework.model.grid;

/**
 * No Cloneable and no clone method; a separate copy has to be built by calling each setter on a
 * new instance.
 */
public class TempletModel {
    private String code;
    private String name;
    private String mode;
    private String type;
    private String style;
    /**
     * width, height, maxrows, pagerows and colsnum are ints, so each reads as 0 until set, and no
     * range or sign check is applied.
     */
    private int width;
    private int height;
    private int maxrows;
    private int pagerows;
    /**
     * pagectrl sits beside pagerows but is a String; its name differs from pagectl in
     * RecordsetViewModel, so the accessors here are getPageCtrl and setPageCtrl.
     */
    private String pagectrl;
    private int colsnum;
    /**
     * columns is a single String here, while GridModel holds its columns as a ColumnModel array;
     * the two are independent fields.
     */
    private String columns;
    private String showtitle;
    private String titlearea;
    private String showquery;
    private String queryopts;
    private String queryarea;
    private String showaction;
    private String actions;
    private String actionarea;
    private String attachtitle;
    private String rowarea;
    /**
     * The styles array is kept by reference: setStyles stores the caller's array and getStyles
     * returns it, so element changes made through either side reach this object.
     */
    private StyleModel[] styles;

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

    public void setMode(String mode){
        this.mode=mode;
    }

    public String getMode(){
        return mode;
    }

    public void setType(String type){
        this.type=type;
    }

    public String getType(){
        return type;
    }

    public void setStyle(String style){
        this.style=style;
    }

    public String getStyle(){
        return style;
    }

    public void setWidth(int width){
        this.width=width;
    }

    public int getWidth(){
        return width;
    }

    public void setHeight(int height){
        this.height=height;
    }

    public int getHeight(){
        return height;
    }


    public void setMaxRows(int maxrows){
        this.maxrows=maxrows;
    }

    public int getMaxRows(){
        return maxrows;
    }

    public void setPageRows(int pagerows){
        this.pagerows=pagerows;
    }

    public int getPageRows(){
        return pagerows;
    }

    public void setPageCtrl(String pagectrl){
        this.pagectrl=pagectrl;
    }

    public String getPageCtrl(){
        return pagectrl;
    }

    public void setColsNum(int colsnum){
        this.colsnum=colsnum;
    }

    public int getColsNum(){
        return colsnum;
    }

    public void setColumns(String columns){
        this.columns=columns;
    }

    public String getColumns(){
        return columns;
    }

    public void setShowTitle(String showtitle){
        this.showtitle=showtitle;
    }

    public String getShowTitle(){
        return showtitle;
    }

    public void setTitleArea(String titlearea){
        this.titlearea=titlearea;
    }

    public String getTitleArea(){
        return titlearea;
    }

    public void setShowQuery(String showquery){
        this.showquery=showquery;
    }

    public String getShowQuery(){
        return showquery;
    }

    public void setQueryOpts(String queryopts){
        this.queryopts=queryopts;
    }

    public String getQueryOpts(){
        return queryopts;
    }

    public void setQueryArea(String queryarea){
        this.queryarea=queryarea;
    }

    public String getQueryArea(){
        return queryarea;
    }

    public void setShowAction(String showaction){
        this.showaction=showaction;
    }

    public String getShowAction(){
        return showaction;
    }

    public void setActions(String actions){
        this.actions=actions;
    }

    public String getActions(){
        return actions;
    }

    public void setActionArea(String actionarea){
        this.actionarea=actionarea;
    }

    public String getActionArea(){
        return actionarea;
    }

    public void setAttachTitle(String attachtitle){
        this.attachtitle=attachtitle;
    }

    public String getAttachTitle(){
        return attachtitle;
    }

    public void setRowArea(String rowarea){
        this.rowarea=rowarea;
    }

    public String getRowArea(){
        return rowarea;
    }

    public void setStyles(StyleModel[] styles){
        this.styles=styles;
    }

    public StyleModel[] getStyles(){
        return styles;
    }
}
