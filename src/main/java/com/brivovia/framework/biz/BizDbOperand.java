/*
 * Performs one data-source step by mapping the business model's operand string to a DataSourceBo
 * call. CREATE, DELETE, UPDATE and MODIFY return null; RETRIEVE returns the query result, QUERY
 * its first row or null, and FETCH a row by primary key. A missing or unsupported operand only
 * logs a warning and returns null, and any exception inside the dispatch is rethrown as a
 * RuntimeException.
 */
package com.brivovia.framework.biz;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.bo.DataSourceBo;
import com.brivovia.framework.model.PagingModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.biz.BusinessModel;
import com.brivovia.framework.model.db.ConditionModel;
import com.brivovia.framework.util.PojoMap;

import java.util.ArrayList;
import java.util.HashMap;

public class BizDbOperand {
	public static Object runBusiness(Object data, BusinessModel biz, String params, RequestModel req, ConditionModel[] conditions, PagingModel pageCtl) throws RuntimeException
	{
		if (biz.getOperand() == null || biz.getOperand().equals("")) {
			DebugService.getInstance().warn(req.getSystem() + ">" + req.getModule() + ">" + req.getAction() + ">" + biz.getCode() + "数据操作没有定义！") ;
			return null ;			
		}
		
		DebugService.getInstance().info("推操作内容:" + data) ;
		
		DataSourceBo dbo = new DataSourceBo() ;
		try {
			if (biz.getOperand().equals("CREATE")) {
				// 创建
				dbo.insert(biz, data) ;
			}
			else if (biz.getOperand().equals("DELETE")) {
				// 删除
				dbo.delete(biz, req.getSelected()) ;							
			}
			else if (biz.getOperand().equals("UPDATE")) {
				// 更新
				dbo.update(biz, data) ;
			}
			else if (biz.getOperand().equals("MODIFY")) {
				dbo.prepareUpdate(biz, data) ;
			}
			else if (biz.getOperand().equals("RETRIEVE")) {
				// 查询
				return dbo.query(biz, conditions, pageCtl) ;		
			}
			else if (biz.getOperand().equals("QUERY")) {
				// 预查询，返回第一行
				ArrayList<HashMap<String, String>> list = dbo.prepareQuery(biz, data) ;
				// A null or empty result list gives null rather than an exception.
				if (list != null && list.size() > 0)
				{
					return list.get(0) ;							
				}
				else {
					return null ;
				}
			}
			else if (biz.getOperand().equals("FETCH")) {
				// 取主键填充数据
				if (req.getKey() == null || req.getKey().equals("")) {
					// Without a request key, the first name in params is read as a bean property
					// of data, e.g. params "ID,NAME" uses data's ID as the key.
					if (params != null && !params.equals("")) {
						String[] parts = params.split(",") ;
						String key = PojoMap.getBeanProp(data, parts[0]) ;
						return dbo.getRowByPK(biz, key) ;
					}
				}
				// Also reached when params is empty, so the lookup then uses the request's null or
				// empty key.
				return dbo.getRowByPK(biz, req.getKey()) ;
			}
			else {
				DebugService.getInstance().warn(req.getSystem() + ">" + req.getModule() + ">" + req.getAction() + ":数据源" + biz.getCode() + "的数据操作" + biz.getOperand() + "不支持！") ;							
			}
		}
		catch(Exception e)
		{
			DebugService.getInstance().error("运行数据源：" + biz.getCode() + "错误：" + e.getMessage()) ;
			e.printStackTrace();
			// Only the message is kept and the cause is not chained, so its stack appears only
			// through printStackTrace above.
			throw new RuntimeException(e.getMessage()) ;
		}
		return null ;
	}	
}
