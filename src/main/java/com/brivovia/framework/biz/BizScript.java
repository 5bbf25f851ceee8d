/*
 * Runs the business model's script in a BSFEngine after registering each non-null entry of data as
 * a script variable of the same name, and returns the script's return value as a NodeModel.
 */
package com.brivovia.framework.biz;

import com.brivovia.commons.BSFEngine;
import com.brivovia.commons.DebugService;
import com.brivovia.framework.model.biz.BusinessModel;
import com.brivovia.framework.model.tree.NodeModel;

import java.util.HashMap;
import java.util.Iterator;

public class BizScript {
	public static Object runBusiness(BusinessModel biz, HashMap<String,Object> data) throws Exception
	{
		BSFEngine bsf = new BSFEngine() ;
		NodeModel ret = null ;
		
		// 注入data同名变量
		if (data != null) {
			Iterator<String> it = data.keySet().iterator() ;
			while(it.hasNext()) {
				String key = it.next() ;
				Object value = data.get(key) ;
				if (value == null) continue ;
				bsf.registerObject(key, value) ;
			}
		}
		
		// 运行脚本
		try {
			bsf.exec(biz.getScript()) ;
			// A return value of another type throws ClassCastException here, which is logged as a
			// script error and rethrown.
			ret = (NodeModel)bsf.getRetValue() ;
		}
		catch(Exception e)
		{
			DebugService.getInstance().error("运行脚本错误：" + biz.getScript()) ;
			throw e ;
		}
		return ret ;
	}
}
