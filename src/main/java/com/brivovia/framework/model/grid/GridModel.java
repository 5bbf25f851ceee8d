/*
 * Bundles the full description of one grid: identifying strings, paging and option settings,
 * arrays of columns, query options, actions, row display entries, controls and templets, plus five
 * HandlerModel slots. Every accessor stores or returns the given reference unchanged. clone builds
 * a copy whose five element arrays are new arrays of cloned entries, so one grid can be copied and
 * its columns or options edited without touching the source, while the other references stay
 * shared.
 */
package com.brivovia.framework.model.grid;

import com.brivovia.framework.model.view.ActionModel;
import com.brivovia.framework.model.view.HandlerModel;

/**
 * Cloneable lets super.clone in clone make the field copy that the array copying then builds on.
 */
public class GridModel implements Cloneable{
    private String system;
    private String module;
    private String action;
    private String code;
    private String name;
    private String metadata;
    /**
     * rowsperpage is an int, so an unset value reads as 0; nothing here checks that it is
     * positive.
     */
    private int rowsperpage;
    private String box;
    private String index;

    private String pagecontrol;
    private String aloneoptarea;
    private String state;
    /**
     * langs and templets are not copied by clone; a cloned grid shares these arrays with its
     * source.
     */
    private String[] langs;
    private String exportxls;
    private String onrowchange;
    private String onrowselected;
    private ColumnModel[] columns;
    private QueryOptModel[] opts;
    private ActionModel[] actions;
    private DisplayModel[] rowdisplay;
    /**
     * The five HandlerModel fields are copied by reference in clone, so a clone and its source
     * point at the same handler objects.
     */
    private HandlerModel init;
    private HandlerModel query;
    private HandlerModel insert;
    private HandlerModel update;
    private HandlerModel delete;
    private GridControlModel[] controls;
    private TempletModel[] templets;


    /**
     * Accessor names are camel-cased, such as setMetaData for metadata, and bean tools take
     * property names from these methods.
     */
    public void setSystem(String system){
        this.system=system;
    }

    public String getSystem(){
        return system;
    }

    public void setModule(String module){
        this.module=module;
    }

    public String getModule(){
        return module;
    }

    public void setAction(String action){
        this.action=action;
    }

    public String getAction(){
        return action;
    }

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

    public void setMetaData(String metadata){
        this.metadata=metadata;
    }

    public String getMetaData(){
        return metadata;
    }

    public void setRowsPerPage(int rowsperpage){
        this.rowsperpage=rowsperpage;
    }

    public int getRowsPerPage(){
        return rowsperpage;
    }

    public void setBox(String box){
        this.box=box;
    }

    public String getBox(){
        return box;
    }

    public void setIndex(String index){
        this.index=index;
    }

    public String getIndex(){
        return index;
    }

    public void setPageControl(String pagecontrol){
        this.pagecontrol=pagecontrol;
    }

    public String getPageControl(){
        return pagecontrol;
    }

    public void setAloneOptArea(String aloneoptarea){
        this.aloneoptarea=aloneoptarea;
    }

    public String getAloneOptArea(){
        return aloneoptarea;
    }

    public void setState(String state){
        this.state=state;
    }

    public String getState(){
        return state;
    }

    public void setLangs(String[] langs){
        this.langs=langs;
    }

    public String[] getLangs(){
        return langs;
    }

    public void setExportXls(String exportxls){
        this.exportxls=exportxls;
    }

    public String getExportXls(){
        return exportxls;
    }

    public void setOnRowChange(String onrowchange){
        this.onrowchange=onrowchange;
    }

    public String getOnRowChange(){
        return onrowchange;
    }

    public void setOnRowSelected(String onrowselected){
        this.onrowselected=onrowselected;
    }

    public String getOnRowSelected(){
        return onrowselected;
    }

    public void setColumns(ColumnModel[] columns){
        this.columns=columns;
    }

    public ColumnModel[] getColumns(){
        return columns;
    }

    public void setOpts(QueryOptModel[] opts){
        this.opts=opts;
    }

    public QueryOptModel[] getOpts(){
        return opts;
    }

    public void setActions(ActionModel[] actions){
        this.actions=actions;
    }

    public ActionModel[] getActions(){
        return actions;
    }

    public void setRowDisplay(DisplayModel[] rowdisplay){
        this.rowdisplay=rowdisplay;
    }

    public DisplayModel[] getRowDisplay(){
        return rowdisplay;
    }

    public void setInit(HandlerModel init){
        this.init=init;
    }

    public HandlerModel getInit(){
        return init;
    }

    public void setQuery(HandlerModel query){
        this.query=query;
    }

    public HandlerModel getQuery(){
        return query;
    }

    public void setInsert(HandlerModel insert){
        this.insert=insert;
    }

    public HandlerModel getInsert(){
        return insert;
    }

    public void setUpdate(HandlerModel update){
        this.update=update;
    }

    public HandlerModel getUpdate(){
        return update;
    }

    public void setDelete(HandlerModel delete){
        this.delete=delete;
    }

    public HandlerModel getDelete(){
        return delete;
    }

    public void setControls(GridControlModel[] controls){
        this.controls=controls;
    }

    public GridControlModel[] getControls(){
        return controls;
    }

    public void setTemplets(TempletModel[] templets){
        this.templets=templets;
    }

    public TempletModel[] getTemplets(){
        return templets;
    }


    /**
     * Returns Object rather than GridModel, so callers cast the result. super.clone first copies
     * every field, then each of rowdisplay, columns, actions, opts and controls that is not null
     * is replaced by a new array of the same length holding each element's own clone. For example,
     * a grid with three columns gets a new three-slot array pointing at three new ColumnModel
     * objects. Any exception, including a NullPointerException from a null array element, is
     * caught: the trace is printed and null is returned.
     */
    public Object clone(){
        try{
            GridModel obj=(GridModel)super.clone();
            // The check reads the copied field but the loop reads this.rowdisplay; both are the
            // same reference right after super.clone, so either works.
            if (obj.rowdisplay!=null){
                DisplayModel[] displays=new DisplayModel[rowdisplay.length];
                for(int i=0;i<displays.length;i++){
                    displays[i]=rowdisplay[i].clone();
                }
                obj.rowdisplay=displays;
            }
            if (obj.columns!=null){
                ColumnModel[] cols=new ColumnModel[columns.length];
                for(int i=0;i<cols.length;i++){
                    cols[i]=columns[i].clone();
                }
                obj.columns=cols;
            }
            // Same pattern for actions; the new array holds whatever ActionModel.clone returns for
            // each entry.
            if (obj.actions!=null){
                ActionModel[] acts=new ActionModel[actions.length];
                for(int i=0;i<acts.length;i++){
                    acts[i]=actions[i].clone();
                }
                obj.actions=acts;
            }
            if (obj.opts!=null){
                QueryOptModel[] queryOpts=new QueryOptModel[opts.length];
                for(int i=0;i<queryOpts.length;i++){
                    queryOpts[i]=opts[i].clone();
                }
                obj.opts=queryOpts;
            }
            if (obj.controls!=null){
                GridControlModel[] ctrls=new GridControlModel[controls.length];
                for(int i=0;i<ctrls.length;i++){
                    ctrls[i]=controls[i].clone();
                }
                obj.controls=ctrls;
            }
            // Reached only after all five array copies finish; the returned copy still shares
            // langs, templets and the handlers with this grid.
            return obj;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
