/*
 * Loads grid data by running the grid's init or query handler. The handler's business name is
 * resolved through AppData for the request's system and module, then dispatched by type to
 * BizClass, a BSF script, or BizDbOperand. Missing configuration yields null, while failures in
 * class or script businesses become GridException.
 */
package com.brivovia.framework.biz;

import com.brivovia.commons.BSFEngine;
import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.exception.GridException;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.PagingModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.biz.BusinessModel;
import com.brivovia.framework.model.db.ConditionModel;
import com.brivovia.framework.model.grid.GridModel;
import com.brivovia.framework.model.view.HandlerModel;
import com.brivovia.framework.util.PageControl;

import java.util.HashMap;

/**
 * <p/>
 * 功能：按表格定义的初始化、查询处理器加载表格数据<br>
 * 处理器对应的业务类型可以是类(class)、脚本(script)或数据库操作(dboperand)。
 */
public class GridHandler {
	/**
	 * Field id given to PageControl when query sets up paging.
	 */
	private String fieldid=null;//域ID
	private GridModel grid = null;//要处理的表格
	private LoginModel login = null;
	/**
	 * Passed to every business as its data argument.
	 */
	private HashMap<String,String> mapFields=null;//缓存中存在的域数据,一般用于获取动态参数使用，以达到传导变量的效果
	private RequestModel req = null;
	public GridHandler(RequestModel req,String fieldid,GridModel grid,LoginModel login,
			HashMap<String,String> mapFields){
		this.req = req;
		this.login = login;
		this.mapFields = mapFields;
		this.fieldid = fieldid;//要标识该域是来自于域还是来自于域集的字段
		this.grid = grid;
	}
	/**
	 * 按表格的初始化处理器取初始数据
	 * @param conds ConditionModel[] 查询条件
	 */
	public Object initGrid(ConditionModel[] conds) throws GridException{
		// No init handler is a normal case and returns null without a warning, unlike query.
		HandlerModel handler = this.grid.getInit();
		if(handler == null || handler.getBusiness() == null || 
				handler.getBusiness().equals("")) return null;//不使用初化化配置
		BusinessModel biz = AppData.getInstance().
				getBusiness(this.req.getSystem(), this.req.getModule(), handler.getBusiness());
		if(biz == null || biz.getType() == null || biz.getType().equals("")){
			DebugService.getInstance().warn("业务处理项:"+this.req.getSystem()+">"+this.req.getModule()+">"+handler.getBusiness()+"不存在!");
			return null;//不存在该类型
		}
		// A business type other than the three known ones falls through to null.
		if(biz.getType().equals("class"))
			return this.runQueryClass(this.mapFields, biz, handler.getParams(),null,conds);
		else if(biz.getType().equals("script"))
			return this.runQueryScript(mapFields, biz.getScript(), null, conds);
		else if(biz.getType().equals("dboperand"))
			return BizDbOperand.runBusiness(mapFields, biz, handler.getParams(), this.req, conds, null);
		return null;
	}
	/**
	 * 按表格的查询处理器加载数据
	 * @param pageCtl PagingModel 分页设置
	 * @param conds ConditionModel[] 查询条件
	 * @return Object 业务处理返回的数据
	 */
	public Object query(PagingModel pageCtl,ConditionModel[] conds)
		throws GridException{
		// Paging is prepared before the handler checks, so it runs even when no query handler is
		// set.
		PageControl.initPageControl(pageCtl,this.fieldid, this.mapFields);
		HandlerModel handler = this.grid.getQuery();
		if(handler == null || handler.getBusiness() == null || 
				handler.getBusiness().equals("")){
			DebugService.getInstance().warn("system:"+this.req.getSystem()+
					",module:"+this.req.getModule()+",grid:"+this.grid.getCode()+
					"的查询处理没有设置!");
			return null;//不使用初化化配置
		}
		BusinessModel biz = AppData.getInstance().
				getBusiness(this.req.getSystem(), this.req.getModule(), handler.getBusiness());
		if(biz == null || biz.getType() == null || biz.getType().equals("")){
			DebugService.getInstance().warn("业务处理项:"+this.req.getSystem()+">"+this.req.getModule()+">"+handler.getBusiness()+"设置不完整!");
			return null;//不存在该类型
		}
		if(biz.getType().equals("class"))
			return this.runQueryClass(this.mapFields, biz, handler.getParams(), pageCtl, conds);
		else if(biz.getType().equals("script"))
			return this.runQueryScript(mapFields, biz.getScript(), pageCtl,conds);
		else if(biz.getType().equals("dboperand"))
			return BizDbOperand.runBusiness(mapFields, biz, handler.getParams(), this.req, conds, pageCtl);
		else
			return null;//不明类别
	}
	/**
	 * A class business lacking a catalog or item returns null instead of failing.
	 */
	private Object runQueryClass(Object data,BusinessModel biz,String params,
			PagingModel pageCtl,ConditionModel[] conds) throws GridException{
		if(biz.getCatalog() == null || biz.getCatalog().equals("") ||
				biz.getItem() == null || biz.getItem().equals("")) return null;
		// A new BizClass per call carries the conditions, login, paging and request for that
		// single run.
		BizClass bc = new BizClass();
		bc.setConditions(conds);
		bc.setLogin(this.login);
		bc.setPageCtl(pageCtl);
		bc.setRequest(this.req);
		try{
			return bc.runBusiness(biz, data, params);
		}catch(Exception e){
			DebugService.getInstance().error("运行类："+biz.getCatalog()+"方法："+biz.getItem()+"错误："+e.getMessage());
			e.printStackTrace();
			// Only the message is kept; the original exception is not attached to the
			// GridException.
			throw new GridException(e.getMessage());
		}
	}
	private Object runQueryScript(Object data,String script,
			PagingModel pageCtl,ConditionModel[] conds) throws GridException{
		if(script == null || script.equals("")){
			DebugService.getInstance().warn("运行脚本为空！");
			return null;
		}
		// The script reads objData, login, pageCtl and conditions, and its result is taken from
		// getRetValue after exec.
		BSFEngine bsf = new BSFEngine();
		bsf.registerObject("objData", data);//通过变量来获取，没有匹配的则不变
		bsf.registerObject("login", this.login);
		bsf.registerObject("pageCtl", pageCtl);
		bsf.registerObject("conditions", conds);
		try{
			bsf.exec(script);
			return bsf.getRetValue();
		}catch(Exception e){
			DebugService.getInstance().error("运行脚本错误："+script);
			e.printStackTrace();
			throw new GridException(e.getMessage());
		}
	}
}
