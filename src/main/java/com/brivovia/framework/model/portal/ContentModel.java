package com.brivovia.framework.model.portal;

/**
 * One named container (position) of a portal templet and the portlets placed in it.
 */
public class ContentModel {
    private String cntcode;
    /**
     * Null when the container has no portlets. The array is returned by reference.
     */
    private PortletModel[] portlets;

    public String getCntCode(){
        return cntcode;
    }

    public PortletModel[] getPortlets(){
        return portlets;
    }
}
