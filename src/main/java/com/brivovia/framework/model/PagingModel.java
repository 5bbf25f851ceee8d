/*
 * Holds paging state as six ints, all starting at 0 except pagerows, which starts at 20. Each
 * setter stores its value without recomputing the others. For example, 45 rows at 20 per page
 * would need 3 pages, but pagecount stays 0 until the caller sets it.
 */
package com.brivovia.framework.model;

/**
 * 分页数据模型
 *
 */
public class PagingModel {

    /*开始行*/
    private int from = 0;
    /*结束行*/
    private int to = 0;
    /*总记录数*/
    private int rowscount = 0;
    /*当前页码*/
    private int curpage = 0;
    /*总页数*/
    private int pagecount = 0;
    /*分页尺寸*/
    private int pagerows = 20;

    public void setFrom(int from){
        this.from = from;
    }
    public int getFrom(){
        return this.from;
    }
    public void setTo(int to){
        this.to = to;
    }
    public int getTo(){
        return this.to;
    }
    public void setRowsCount(int count){
        this.rowscount = count;
    }
    public int getRowsCount(){
        return this.rowscount;
    }
    public void setCurPage(int page){
        this.curpage = page;
    }
    public int getCurPage(){
        return this.curpage;
    }
    public void setPageCount(int count){
        this.pagecount = count;
    }
    public int getPageCount(){
        return this.pagecount;
    }
    /**
     * The value is accepted unchecked, so 0 or a negative page size is stored as is.
     */
    public void setPageRows(int count){
        this.pagerows = count;
    }
    public int getPageRows(){
        return this.pagerows;
    }
}
