/*
 * Keeps one field's definition as text and hands each value back unchanged through a getter:
 * control and data type, limits, defaults, dict and linked field, and handlers named after browser
 * events. Nothing here converts, defaults or validates a value, so an unset value is null and
 * every check falls to the callers.
 */
package com.brivovia.framework.model.view;

/**
 * Field of a page or field set. ctrltype selects the control; length, precision, width and
 * height are Strings (unlike the ints of the grid ColumnModel). Filled from view.xml only, so
 * there are no setters.
 */
public class FieldModel {
    private String code;
    private String name;
    private String ctrltype;
    private String datatype;
    private String format;
    private String required;
    private String length;
    private String precision;
    private String width;
    private String height;
    /**
     * defaults is a single String whatever the data type, so a default for a number or a date
     * stays text until a caller converts it.
     */
    private String defaults;
    private String maxvalue;
    private String minvalue;
    private String dict;
    private String params;
    private String expkey;
    private String rostyle;
    private String linkfield;
    private String linkset;
    private String bandaction;
    private String unbitted;
    private String onblur;
    private String onchange;
    private String onclick;
    private String ondblclick;
    private String onfocus;
    private String onkeydown;
    private String onkeypress;
    private String onkeyup;
    private String onmousedown;
    private String onmousemove;
    private String onmouseout;
    private String onmouseover;
    private String onmouseup;

    public String getCode(){
        return code;
    }

    public String getName(){
        return name;
    }

    public String getCtrlType(){
        return ctrltype;
    }

    public String getDataType(){
        return datatype;
    }

    public String getFormat(){
        return format;
    }

    public String getRequired(){
        return required;
    }

    /**
     * Because they are text, length and precision must be parsed by any caller that needs numbers,
     * and that caller has to cope with null or non-numeric content.
     */
    public String getLength(){
        return length;
    }

    public String getPrecision(){
        return precision;
    }

    public String getWidth(){
        return width;
    }

    public String getHeight(){
        return height;
    }

    public String getDefaults(){
        return defaults;
    }

    /**
     * maxvalue and minvalue are returned as stored; nothing here compares them with each other or
     * with the field value, so any relation between a bound and the data type is left to callers.
     */
    public String getMaxValue(){
        return maxvalue;
    }

    public String getMinValue(){
        return minvalue;
    }

    public String getDict(){
        return dict;
    }

    public String getParams(){
        return params;
    }

    public String getExpKey(){
        return expkey;
    }

    public String getRoStyle(){
        return rostyle;
    }

    public String getLinkField(){
        return linkfield;
    }

    public String getLinkSet(){
        return linkset;
    }

    public String getBandAction(){
        return bandaction;
    }

    public String getUnbitted(){
        return unbitted;
    }

    /**
     * The event getters from here to the end each return their handler text verbatim, or null when
     * the field was never filled.
     */
    public String getOnblur(){
        return onblur;
    }

    public String getOnchange(){
        return onchange;
    }

    public String getOnclick(){
        return onclick;
    }

    public String getOndblclick(){
        return ondblclick;
    }

    public String getOnfocus(){
        return onfocus;
    }

    public String getOnkeydown(){
        return onkeydown;
    }

    public String getOnkeypress(){
        return onkeypress;
    }

    public String getOnkeyup(){
        return onkeyup;
    }

    public String getOnmousedown(){
        return onmousedown;
    }

    public String getOnmousemove(){
        return onmousemove;
    }

    public String getOnmouseout(){
        return onmouseout;
    }

    public String getOnmouseover(){
        return onmouseover;
    }

    public String getOnmouseup(){
        return onmouseup;
    }
}
