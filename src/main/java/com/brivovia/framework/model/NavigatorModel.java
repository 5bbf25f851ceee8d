/*
 * Holds navigation data: an array of AppItemModel, plus a HashMap from string keys to AppItemModel
 * arrays. Both are stored by reference and read null until set.
 */
package com.brivovia.framework.model;

import java.util.HashMap;

/**
 * 导航数据模型
 *
 */
public class NavigatorModel {

    /*系统列表*/
    private AppItemModel[] systems;
    /*模块列表*/
    private HashMap<String, AppItemModel[]> modules;

    public void setSystems(AppItemModel[] systems){
        this.systems = systems;
    }
    public AppItemModel[] getSystems(){
        return this.systems;
    }
    public void setModules(HashMap<String, AppItemModel[]> modules){
        this.modules = modules;
    }
    public HashMap<String, AppItemModel[]> getModules(){
        return this.modules;
    }
}
