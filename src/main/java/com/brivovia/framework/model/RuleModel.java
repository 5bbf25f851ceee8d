/*
 * Holds only a rule code with a getter and no setter, so it stays null unless it is filled without
 * one.
 */
package com.brivovia.framework.model;

/**
 * 规则数据模型
 *
 */
public class RuleModel {

    /*规则编码*/
    private String code;

    public String getCode(){
        return this.code;
    }
}
