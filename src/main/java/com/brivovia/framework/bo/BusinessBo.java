/*
 * Declares an empty business-object class with no members or behaviour.
 */
package com.brivovia.framework.bo;

public class BusinessBo {

}
