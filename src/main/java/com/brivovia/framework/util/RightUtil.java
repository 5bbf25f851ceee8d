/*
 * Builds a starting page permission model in which every field, action, field-set field and grid
 * column is N, then merges a granted authority model into it. createInitPageRight supplies the
 * starting model and looks up each grid by system/module/dict. getPageRight walks each section and
 * calls calcRight, which combines the two codes of each entry through getRightItem and writes the
 * result back into the first model.
 */
package com.brivovia.framework.util;

import com.brivovia.framework.AppData;
import com.brivovia.framework.model.grid.GridModel;
import com.brivovia.framework.model.view.GridRightModel;
import com.brivovia.framework.model.view.PageModel;
import com.brivovia.framework.model.view.RightModel;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 提供页面权限模型的创建与计算方法
 */
public class RightUtil {
	/**
	 * 根据具体页面定义，创建初始的页面权限清单。
	 * 
	 * 格式：
	 * {fields:{},actions:{},fieldset:{},subTable:{gridid:{fields:{},actions{}}}}
	 * 
	 * @return 页面为空或无字段时返回null
	 */
	public static RightModel createInitPageRight(String system, String module, PageModel page) {
		if(page == null || page.getFields() == null)
			return null;
		
		RightModel right = new RightModel();
		HashMap<String, String> map;
		// 准备根页面模型数据
		map = right.getFields();
		int i, j;
		for(i=0; i<page.getFields().length; i++){
			map.put(page.getFields()[i].getCode(), "N");
			
			// Only GRID fields get a sub-table entry, keyed by field code, with columns and
			// actions read from the grid registered under system/module/dict.
			if(page.getFields()[i].getCtrlType().equals("GRID"))
				right.getSubTable().put(page.getFields()[i].getCode(), createInitGridRight(system, module, page.getFields()[i].getDict()));
		}
		if(page.getActions() != null){
			map = right.getActions();
			for(i=0; i<page.getActions().length; i++)
				map.put(page.getActions()[i].getCode(), "N");
		}
		// 准备多选表模型
		if(page.getFieldSet() != null){
			for(i=0; i<page.getFieldSet().length; i++){
				if(page.getFieldSet()[i].getFields() != null){
					map = new HashMap<String, String>();
					right.getFieldset().put(page.getFieldSet()[i].getCode(), map);
					for(j=0; j<page.getFieldSet()[i].getFields().length; j++)
						map.put(page.getFieldSet()[i].getFields()[j].getCode(), "N");
				}
			}
		}
	
		return right;
	}
	
	/**
	 * 构成子表的权限模型，里面只包括字段和指定动作的权限
	 * 
	 * @param system
	 * @param module
	 * @param gridId
	 * @return
	 */
	private static GridRightModel createInitGridRight(String system, String module, String gridId){
		GridRightModel right = new GridRightModel();
		GridModel grid = AppData.getInstance().getGrids().get(system + "/" + module + "/" +gridId);
		// An unknown grid yields an empty model rather than null, so getPageRight can read its
		// field map without a null check.
		if(grid == null || grid.getColumns() == null)
			return right;

		HashMap<String, String> map = right.getFields();
		int i;
		for(i=0; i<grid.getColumns().length; i++)
			map.put(grid.getColumns()[i].getCode(), "N");
		if(grid.getActions() != null){
			map = right.getActions();
			for(i=0; i<grid.getActions().length; i++)
				map.put(grid.getActions()[i].getCode(), "N");
		}
		
		return right;
	}

	/**
	 * 得到最终页面的“下放”权限，结果直接写入right
	 * 
	 * @param right
	 * @param authority
	 */
	public static void getPageRight(RightModel right, RightModel authority){
		if(right == null || authority == null)
			return;
		
		GridRightModel src, dest;
		// 对字段权限进行处理
		calcRight(right.getFields(), authority.getFields());
		
		// 对动作权限进行处理
		if(right.getActions().size() > 0)
			calcRight(right.getActions(), authority.getActions());
		
		Iterator<String> it;
		String key;
		// 对嵌套表进行处理
		if(right.getFieldset().size() > 0){
			it = right.getFieldset().keySet().iterator();
			while(it.hasNext()){
				key = it.next();
				// A field set absent from authority passes null, which calcRight treats as W for
				// every entry.
				calcRight(right.getFieldset().get(key), authority.getFieldset().get(key));
			}	
		}
		// 对子表进行处理
		if(right.getSubTable().size() > 0){
			it = right.getSubTable().keySet().iterator();
			while(it.hasNext()){
				key = it.next();
				src = right.getSubTable().get(key);
				dest = authority.getSubTable().get(key);
				// 完全没有建立的情况
				if(dest == null){
					calcRight(src.getFields(), null);
				}else
					calcRight(src.getFields(), dest.getFields());
				// 动作权限处理
				if(src.getActions() != null){
					if(dest == null){
						calcRight(src.getActions(), null);
					}else
						calcRight(src.getActions(), dest.getActions());
				}
			}
		}
	}
	
	private static void calcRight(HashMap<String, String> right, HashMap<String, String> authority){
		Iterator<String> it = right.keySet().iterator();
		
		String code, left, src, dest;
		while(it.hasNext()){
			code = it.next();
			src = right.get(code);
			if(src.equals("W"))
				continue;
			// A code missing from authority, or mapped to null or empty, counts as W; entries
			// already W are left alone. put only replaces the values of existing keys, so
			// iterating the key set at the same time stays valid.
			dest = "W";
			if(authority != null && authority.containsKey(code))
				dest = authority.get(code);
			if(dest == null || dest.equals(""))
				dest = "W";
			// 比较权限
			left = getRightItem(src, dest);
			// 更新左值，也就是明细权限值
			right.put(code, left);
		}
	}
	
	/**
	 * 计算左值
	 * 如果src为W，则忽略dest，src保持原值。
	 * 如果dest为N，则最终结果为src
	 * 如果dest为W，则最终结果定为dest
	 * 如果src为N，则最终结果为dest
	 * 其余情况结果为src。
	 * 
	 * @param src
	 * @param dest
	 * @return
	 */
	private static String getRightItem(String src, String dest){
		// For the codes N, R and W the result is the more permissive of the two, ordered N below R
		// below W: N with R gives R, R with N gives R, and R with W gives W. An src of N takes any
		// dest, and any other src code is kept unless dest is W.
		if(src.equals("W"))
			return src;
		
		if(dest.equals("N"))
			return src;
		
		if(dest.equals("W"))
			return dest;
		
		if(src.equals("N"))
			return dest;
		
		// src == R
		if(src.equals("R") && !dest.equals("W"))
			return src;
	
		return src;
	}
}
