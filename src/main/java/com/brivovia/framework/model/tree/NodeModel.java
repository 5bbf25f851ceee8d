package com.brivovia.framework.model.tree;

/**
 * One node of a client tree, written by TreeXml with its field names as attributes (openIcon in
 * camel case, title as text). Child nodes are the nodes array, null when there are none.
 */
public class NodeModel {
    private String id;
    private String title;
    private String src;
    private String action;
    private String icon;
    private String openIcon;
    private String target;
    private String async;
    private String key;
    private String value;
    private String box;
    private String boxtag;
    private String defaultv;
    private NodeModel[] nodes;

    public void setId(String id){
        this.id=id;
    }

    public String getId(){
        return id;
    }

    public void setTitle(String title){
        this.title=title;
    }

    public String getTitle(){
        return title;
    }

    public void setSrc(String src){
        this.src=src;
    }

    public void setAction(String action){
        this.action=action;
    }

    public void setIcon(String icon){
        this.icon=icon;
    }

    public void setOpenIcon(String openIcon){
        this.openIcon=openIcon;
    }

    public void setTarget(String target){
        this.target=target;
    }

    public void setValue(String value){
        this.value=value;
    }

    public void setBox(String box){
        this.box=box;
    }

    public void setDefaultv(String defaultv){
        this.defaultv=defaultv;
    }

    /**
     * Stores the caller's array without copying; null removes all children.
     */
    public void setNodes(NodeModel[] nodes){
        this.nodes=nodes;
    }

    public NodeModel[] getNodes(){
        return nodes;
    }

    /**
     * Appends one child after the existing ones. The nodes array is replaced by a longer copy,
     * and created when it is null.
     */
    public void addSubNode(NodeModel node){
        if (nodes==null){
            nodes=new NodeModel[]{node};
            return;
        }
        NodeModel[] n=new NodeModel[nodes.length+1];
        System.arraycopy(nodes,0,n,0,nodes.length);
        n[nodes.length]=node;
        nodes=n;
    }
}
