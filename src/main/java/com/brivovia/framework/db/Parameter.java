package com.brivovia.framework.db;

import com.brivovia.framework.model.db.ConditionModel;

import java.util.ArrayList;

/**
 * 数据查询,删除等操作的查询参数对象
 * 
 */
public class Parameter {
  private ArrayList list = new ArrayList();
  
  public Parameter(){
    
  }
  /**
   * 增加条件
   * @param field String 字段名称
   * @param option String 比较符号
   * @param alias String 表别名
   * @param value String 字段值
   */
  public void addParameter(String field, String option, String alias, String value){
    ConditionModel cond = new ConditionModel();
    cond.setField(field);
    cond.setOption(option);
    cond.setValue(value);
    cond.setAlias(alias);
    list.add(cond);
  }
  /**
   * 增加条件
   * @param cond ConditionModel[]
   */
  public void addParameter(ConditionModel[] cond){
    // A null array adds nothing; null elements inside a non-null array are added as they are.
    if(cond == null){
      return;
    }
    for(int i=0;i<cond.length;i++){
      this.list.add(cond[i]);
    }
  }
  /**
   * 获取当前的条件对象数组
   * @return ConditionModel[]
   */
  public ConditionModel[] getConditions(){
    // Returns null, not an empty array, when no condition was added; conditions keep the order
    // they were added in.
    if(list == null || list.size() == 0){
      return null;
    }
    ConditionModel[] conds = new ConditionModel[list.size()];
    list.toArray(conds);
    return conds;
  }
  
}
