/*
 * Carries seven string values for one flow-control step, each set and read independently. Nothing
 * is parsed, validated or defaulted, so any value never set reads as null.
 */
package com.brivovia.framework.model;

/**
 * 流程控制数据模型
 *
 */
public class FlowCtrlModel {

    private String flowdata;
    private String workdata;
    /**
     * nextnodes, nextactors and subactors are each a single String. A caller with several entries
     * must pack them into one text value, since this class never splits or joins them.
     */
    private String nextnodes;
    private String nextactors;
    /**
     * cc and nodeadm follow the same rule: one string each, passed through unchanged.
     */
    private String cc;
    private String nodeadm;
    private String subactors;

    public void setFlowData(String data){
        this.flowdata = data;
    }
    public String getFlowData(){
        return this.flowdata;
    }
    public void setWorkData(String data){
        this.workdata = data;
    }
    public String getWorkData(){
        return this.workdata;
    }
    public void setNextNodes(String data){
        this.nextnodes = data;
    }
    public String getNextNodes(){
        return this.nextnodes;
    }
    public void setNextActors(String data){
        this.nextactors = data;
    }
    public String getNextActors(){
        return this.nextactors;
    }

    public void setCC(String cc){
        this.cc = cc;
    }
    public String getCC(){
        return this.cc;
    }
    public void setNodeAdm(String adm){
        this.nodeadm = adm;
    }
    public String getNodeAdm(){
        return this.nodeadm;
    }
    public void setSubActors(String subactors){
        this.subactors = subactors;
    }
    public String getSubActors(){
        return this.subactors;
    }
}
