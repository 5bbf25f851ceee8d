/*
 * Holds six string values, two operands, two values, a flag and a comment, set and read through
 * plain accessors with no checks, defaults or clone support.
 */
package com.brivovia.framework.model.grid;

/**
 * Does not implement Cloneable and defines no clone, so a copy must be made by setting each field
 * on a new instance.
 */
public class ItemModel {
    private String operand;
    private String operand1;
    private String value;
    private String value1;
    private String flag;
    private String comment;

    public void setOperand(String operand){
        this.operand=operand;
    }

    public String getOperand(){
        return operand;
    }

    public void setOperand1(String operand1){
        this.operand1=operand1;
    }

    public String getOperand1(){
        return operand1;
    }

    public void setValue(String value){
        this.value=value;
    }

    public String getValue(){
        return value;
    }

    public void setValue1(String value1){
        this.value1=value1;
    }

    public String getValue1(){
        return value1;
    }

    public void setFlag(String flag){
        this.flag=flag;
    }

    public String getFlag(){
        return flag;
    }

    public void setComment(String comment){
        this.comment=comment;
    }

    public String getComment(){
        return comment;
    }
}
