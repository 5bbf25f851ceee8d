/*
 * Serves grid requests: query fetches one page of rows, fills link fields, translates dictionary
 * columns and writes rows plus paging state as JSON, while export fetches every row, translates
 * dictionary and combo columns and streams an Excel download. Both read the grid id, field set and
 * module from request parameters, build conditions with ConditionUtil and fetch rows through
 * GridHandler. Row data may be an Object[] or an ArrayList; the row-walking helpers handle both
 * shapes and leave any other type untouched.
 */
package com.brivovia.framework.controller;

import com.brivovia.commons.DebugService;
import com.brivovia.commons.JsonUtil;
import com.brivovia.framework.biz.Dictionary;
import com.brivovia.framework.biz.GridHandler;
import com.brivovia.framework.exception.NullOptException;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.PagingModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.db.ConditionModel;
import com.brivovia.framework.model.dict.ItemModel;
import com.brivovia.framework.model.excel.ExcelModel;
import com.brivovia.framework.model.excel.HeaderModel;
import com.brivovia.framework.model.grid.ColumnModel;
import com.brivovia.framework.model.grid.GridModel;
import com.brivovia.framework.model.grid.QueryOptModel;
import com.brivovia.framework.report.ExportExcel;
import com.brivovia.framework.util.ConditionUtil;
import com.brivovia.framework.util.LoginUtil;
import com.brivovia.framework.util.PageControl;
import com.brivovia.framework.util.PojoMap;
import com.brivovia.framework.util.Utilities;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GridDispatcher {
	
	/**
	 * Query failures are logged, not thrown, so the JSON answer is still written; with null data
	 * the page control goes to PageControl.setNoPageBreak with a count of zero.
	 */
	public static void query(HttpServletRequest request,HttpServletResponse response,RequestModel req) throws ServletException, IOException {
		String gridid = request.getParameter("$GRIDID");
		String fieldid = request.getParameter("$FIELDSET");
		// The module is set on req before the grid lookup and the handler, both of which receive
		// req.
		req.setModule(request.getParameter("$MODULE"));
		
		DebugService.getInstance().info(req.getSystem() + ">" + req.getModule() + ">" + gridid + ":查询");
		
		GridModel grid = Utilities.getGrid(req, gridid);
		LoginModel login = LoginUtil.getLoginObject(request);
		
		GridHandler util = new GridHandler(req,fieldid,grid,login,req.getData());
		
		
		
		//分页信息
		PagingModel pageCtl = new PagingModel();
		// A grid with no page size gets 20 rows per page, and that default is written back into
		// the grid model.
		if(grid.getRowsPerPage()==0) {
			grid.setRowsPerPage(20);
		}
		pageCtl.setPageRows(grid.getRowsPerPage());
		
		//查询条件
		ConditionUtil cu = new ConditionUtil(login);
		
		
		Object data = null;
		try {
			ConditionModel[] conds = cu.createConditions(fieldid, grid, req.getData());
			data = util.query(pageCtl, conds);
		}catch(NullOptException noe) {
			DebugService.getInstance().info(noe.getMessage());
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		
		//是否有翻译字段值和链接
		checkRecordSet(data,pageCtl,login,req.getSystem(),grid,req);
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		
		map.put("grid", data);
		map.put("pagecontrol", pageCtl);

		String json = JsonUtil.toJsonLowerCaseKey(map);
		
		// The charset is set before getWriter is called, because the servlet writer takes its
		// encoding from the content type at that moment.
		response.setHeader("Content-Type", "text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println(json);
		out.close();
	}
	
	/**
	 * Runs the same query without a paging model, so every matching row is exported; unlike query,
	 * unexpected failures are rethrown as ServletException, while a NullOptException is only
	 * logged and the export goes on with null data.
	 */
	public static void export(HttpServletRequest request,HttpServletResponse response,RequestModel req) throws ServletException, IOException {
		
		String gridid = request.getParameter("$GRIDID");
		String fieldid = request.getParameter("$FIELDSET");
		req.setModule(request.getParameter("$MODULE"));
		
		DebugService.getInstance().info(req.getSystem() + ">" + req.getModule() + ">" + gridid + ":导出");
		
		GridModel grid = Utilities.getGrid(req, gridid);
		LoginModel login = LoginUtil.getLoginObject(request);
		
		GridHandler util = new GridHandler(req,fieldid,grid,login,req.getData());
		
		
		//查询条件
		ConditionUtil cu = new ConditionUtil(login);
		
		
		Object data = null;
		try {
			ConditionModel[] conds = cu.createConditions(fieldid, grid, req.getData());
			data = util.query(null, conds);
		}catch(NullOptException noe) {
			DebugService.getInstance().info(noe.getMessage());
		}catch(Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
		
		translateDicts(data,login,req.getSystem(),grid,req);
		//按模型定义导出到Excel中
		createExcel(response,grid,data);
		DebugService.getInstance().info("导出完成!");
	}
	/**
	 * Builds headers in grid column order and downloads the rows under them; a download failure is
	 * printed and not rethrown.
	 */
	private static void createExcel(HttpServletResponse response,GridModel grid,Object data) {
		ExcelModel excel = new ExcelModel();
		excel.setTitle(grid.getName());
		ArrayList<HeaderModel> headerList = new ArrayList<HeaderModel>();
		
		// CONST and IMAGE columns are never exported; HIDDEN columns are exported only when the
		// grid's exportXls is exactly "all", so with exportXls null or any other value a HIDDEN
		// column is skipped.
		for(int i=0;i<grid.getColumns().length;i++) {
			//不导出的列
			if(grid.getColumns()[i].getShowType().equals("CONST") || 
					grid.getColumns()[i].getShowType().equals("IMAGE")||
					((grid.getExportXls()==null || !grid.getExportXls().equals("all")) 
							&& grid.getColumns()[i].getShowType().equals("HIDDEN"))) {
				
			}else {
				HeaderModel header = new HeaderModel();
				header.setCode(grid.getColumns()[i].getCode());
				header.setName(grid.getColumns()[i].getTitle());
				header.setAlign(grid.getColumns()[i].getAlign());
				if(grid.getColumns()[i].getWidth()!=null && !grid.getColumns()[i].getWidth().equals("")) {
					header.setWidth(grid.getColumns()[i].getWidth());
				}
				headerList.add(header);
			}
		}
		HeaderModel[] headers = new HeaderModel[headerList.size()];
		headerList.toArray(headers);
		excel.setHeader(headers);
		//数据
		
		ArrayList<HashMap<String,String>> rows = (ArrayList) PojoMap.getRecordSet(data);
		excel.setData(rows);
		
		try {
			ExportExcel.download(response, excel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static void translateDicts(Object data,LoginModel login,String system,GridModel grid,RequestModel req) {
		if(data==null) {return;}
		
		if(data instanceof Object[]) {
			Object[] rows = (Object[])data;
			
			if(rows.length>0) {
				for(int i=0;i<rows.length;i++) {
					translateDict(login,system,rows[i],grid,req);
				}
			}
		}
		if(data instanceof ArrayList) {
			ArrayList<?> rows = (ArrayList<?>)data;
			
			if(rows.size()>0) {
				for(int i=0;i<rows.size();i++) {
					translateDict(login,system,rows.get(i),grid,req);
				}
			}
		}
	}
	/**
	 * Link fields are written into every row before dictionary columns are translated, so a
	 * translation that reads a linked row field sees the value just copied from the request.
	 */
	public static void checkRecordSet(Object data,PagingModel pageCtl,LoginModel login,String system,GridModel grid,RequestModel req) {
		if(data==null) {
			PageControl.setNoPageBreak(pageCtl, 0);
			return;
		}
		/**
		 * 判断何时需要翻译字典值，并做翻译工作
		 * 1、判断对象是否是数据数组，如果是，则循环操作
		 * 2、查询模型中是否有需要翻译的字段值
		 * 3、翻译操作
		 */
		boolean existDict = existDictValueCol(grid);
		
		// existDictValueCol is evaluated once for the whole result, so grids without a DICTVALUE
		// column skip the per-row translation.
		if(data instanceof Object[]) {
			Object[] rows = (Object[])data;
			/** 链接字段*/
			if(grid.getOpts()!=null) {
				for(int i=0;i<rows.length;i++) {
					writeLinkFieldValue(grid,req,rows[i]);
				}
			}
			/** 需要翻译的字段*/
			if(existDict && rows.length>0) {
				
				for(int i=0;i<rows.length;i++) {
					translateDictValue(login,system,rows[i],grid,req);
				}
			}
			// When the handler left the row count at zero but the page end is positive, the number
			// of rows actually returned is passed to PageControl.setNoPageBreak.
			if(pageCtl.getRowsCount()==0 && pageCtl.getTo()>0) {
				PageControl.setNoPageBreak(pageCtl, rows.length);
			}
		}
		if(data instanceof ArrayList) {
			ArrayList rows = (ArrayList)data;
			/** 链接字段*/
			if(grid.getOpts()!=null) {
				for(int i=0;i<rows.size();i++) {
					writeLinkFieldValue(grid,req,rows.get(i));
				}
			}
			/** 需要翻译的字段*/
			if(existDict && rows.size()>0) {
				for(int i=0;i<rows.size();i++) {
					translateDictValue(login,system,rows.get(i),grid,req);
				}
			}
			
			if(pageCtl!=null && pageCtl.getRowsCount()==0 && pageCtl.getTo()>0) {
				PageControl.setNoPageBreak(pageCtl, rows.size());
			}
		}
	}
	/**
	 * For each LINK option with a dictId, the request value stored under that dictId is written
	 * into the option's field of the row, only when the value is non-empty and the option's
	 * operator is "=".
	 */
	private static void writeLinkFieldValue(GridModel grid,RequestModel req,Object row) {
		/** 链接字段*/
		for(int i=0;i<grid.getOpts().length;i++) {
			if(grid.getOpts()[i].getType().equals("LINK")) {
				if(grid.getOpts()[i].getDictId()!=null && !grid.getOpts()[i].getDictId().equals("")) {
					String linkValue = (String)req.getData().get(grid.getOpts()[i].getDictId());
					if(linkValue==null || linkValue.equals("")) {
						
					}else {
						if(grid.getOpts()[i].getOption().equals("=")) {
							PojoMap.setFieldValue(row, grid.getOpts()[i].getField(), linkValue);
						}
					}
				}
			}
		}
	}
	/**
	 * Returns true at the first column whose show type is DICTVALUE; a grid without columns
	 * returns false.
	 */
	private static boolean existDictValueCol(GridModel grid) {
		if(grid.getColumns()==null) {return false;}
		for(int i=0;i<grid.getColumns().length;i++) {
			if(grid.getColumns()[i].getShowType()!=null 
					&& grid.getColumns()[i].getShowType().equals("DICTVALUE")) {
				return true;
			}
		}
		return false;
	}
	/**
	 * For DICTVALUE and COMBOX columns with a dictionary id, the code in the column's own field is
	 * replaced by the value of the first dictionary item whose key equals it; an unmatched code
	 * stays as it is. A new Dictionary is built for each row.
	 */
	private static void translateDict(LoginModel login,String system,Object row,GridModel grid,RequestModel req) {
		Dictionary dict = new Dictionary(system,login);
		
		for(int i=0;i<grid.getColumns().length;i++) {
			ColumnModel col = grid.getColumns()[i];
			//显示类型为字典值，COMBOX
			if(col.getShowType().equals("DICTVALUE") || col.getShowType().equals("COMBOX") ) {
				if(col.getDictId()!=null && !col.getDictId().equals("")) {
					String value = PojoMap.getBeanProp(row, col.getCode());
					//取字典值
					ItemModel[] items = dict.getDictItems(col.getDictId(), getOptions(row,col.getLinkFields(),grid,req), value);
					if(items!=null) {
						for(int j=0;j<items.length;j++) {
							if(items[j].getKey().equals(value)) {
								PojoMap.setFieldValue(row, col.getCode(),items[j].getValue());
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only DICTVALUE columns naming link fields are translated: the key is read from the row
	 * property named by linkFields and the matched value is written into the column's own field;
	 * columns without link fields are skipped.
	 */
	private static void translateDictValue(LoginModel login,String system,Object row,GridModel grid,RequestModel req) {
		Dictionary dict = new Dictionary(system,login);
		
		for(int i=0;i<grid.getColumns().length;i++) {
			ColumnModel col = grid.getColumns()[i];
			//显示类型为字典值
			if(col.getShowType().equals("DICTVALUE")) {
				if(col.getDictId()!=null && !col.getDictId().equals("")) {
					if(col.getLinkFields()!=null && !col.getLinkFields().equals("")) {
						String value = PojoMap.getBeanProp(row, col.getLinkFields());
						//取字典值
						ItemModel[] items = dict.getDictItems(col.getDictId(), getOptions(row,col.getLinkFields(),grid,req), value);
						if(items!=null) {
							for(int j=0;j<items.length;j++) {
								if(items[j].getKey().equals(value)) {
									PojoMap.setFieldValue(row, col.getCode(),items[j].getValue());
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * 根据父级属性，从查询条件或Row中找出各级值
	 */
	private static HashMap<String,String> getOptions(Object row,String parents,GridModel grid,RequestModel req) {
		// Each non-empty comma-separated parent name becomes a key, valued from request data under
		// the dictId of the query option bound to that field, else from the row property of that
		// name; "A,,B" yields keys A and B, and null or empty parents give an empty map.
		HashMap<String,String> map = new HashMap<String,String>();
		if(parents==null || parents.equals("")) {return map;}
		String[] parentArr = parents.split(",");
		for(int i=0;i<parentArr.length;i++) {
			if(parentArr[i]!=null && !parentArr[i].equals("")) {
				QueryOptModel opt = null;
				if(grid.getOpts()!=null) {
					// The loop has no break, so when several options share the field, the last one
					// wins.
					for(int n=0;n<grid.getOpts().length;n++) {
						if(parentArr[i].equals(grid.getOpts()[n].getField())) {
							opt = grid.getOpts()[n];
						}
					}
				}
				if(opt!=null) {
					map.put(parentArr[i], (String)req.getData().get(opt.getDictId()));
				}else {
					map.put(parentArr[i], PojoMap.getBeanProp(row, parentArr[i]));
				}
				
			}
		}
		return map;
	}
	
}
