package com.brivovia.framework.taglib;

import com.brivovia.commons.DateTime;
import com.brivovia.commons.DateUtil;
import com.brivovia.commons.DebugService;
import com.brivovia.commons.JsonUtil;
import com.brivovia.commons.StringUtil;
import com.brivovia.framework.AppData;
import com.brivovia.framework.biz.Dictionary;
import com.brivovia.framework.biz.GridHandler;
import com.brivovia.framework.controller.GridDispatcher;
import com.brivovia.framework.exception.NullOptException;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.PagingModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.db.ConditionModel;
import com.brivovia.framework.model.dict.ItemModel;
import com.brivovia.framework.model.grid.ColumnModel;
import com.brivovia.framework.model.grid.DisplayModel;
import com.brivovia.framework.model.grid.GridModel;
import com.brivovia.framework.model.grid.QueryOptModel;
import com.brivovia.framework.model.grid.StyleModel;
import com.brivovia.framework.model.grid.TempletModel;
import com.brivovia.framework.model.view.ActionModel;
import com.brivovia.framework.model.view.GridRightModel;
import com.brivovia.framework.model.view.RightModel;
import com.brivovia.framework.model.view.ViewModel;
import com.brivovia.framework.util.ConditionUtil;
import com.brivovia.framework.util.LoginUtil;
import com.brivovia.framework.util.PojoMap;
import com.brivovia.framework.util.TagUtil;
import com.brivovia.framework.util.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GridTag extends TagSupport {
	
	private String id;
	private String name;
	private String title;
	private String gridid;
	private String width,height;
	private String required;
	
	public void setId(String id) {this.id=id;}
	public String getId() {return id;}
	public void setName(String name) {this.name=name;}
	public String getName() {return name;}	
	public void setTitle(String title) {this.title=title;}
	public String getTitle() {return title;}	
	public void setGridid(String gridid) {this.gridid=gridid;}
	public String getGridid() {return gridid;}	
	public void setWidth(String width) {this.width=width;}
	public String getWidth() {return width;}
	public void setHeight(String height) {this.height=height;}
	public String getHeight() {return height;}
	public void setRequired(String required) {this.required=required;}
	public String getRequired() {return required;}
	
	public int doStartTag() throws JspException {
		HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();		
		RequestModel v=(RequestModel)request.getAttribute("VALUEOBJECT");
		GridModel grid=Utilities.getGrid(v, gridid);
		if (grid==null) {
			DebugService.getInstance().info(
					"子表:"+v.getSystem()+">"+v.getModule()+">"+gridid+"不存在!");
			return SKIP_BODY;
		}		
		String right=TagUtil.getTagRight(request,name,"FIELD");
		if (right.equals("N")) return SKIP_BODY;
		if (right==null || right.equals("")) right="W";
		if (right.equals("R")) grid.setState("readonly");
		if (right.equals("H")) grid.setState("update");
		if (right.equals("W")) grid.setState("write");
		boolean isServerExp=isDisplayTempletView(v,grid); 
		if (isServerExp) {
			showTempletView(grid,v);
			return SKIP_BODY;
		}
		StringBuffer sb=new StringBuffer();
		sb.append("<div id=\""+id+"\" class=\"gridbox\">\n");
		sb.append("</div>\n");
		sb.append("<script>\n");
		sb.append("var grid"+id+" = new Datagrid('"+id+"');\n");
		if (width!=null && !width.equals("")) sb.append("grid"+id+".setWidth('"+width+"');\n");
		if (height!=null && !height.equals("")) sb.append("grid"+id+".setHeight('"+height+"');\n");
		sb.append("grid"+id+".init("+getInitScript(grid,right,isServerExp)+");\n");
		if (required!=null && required.equals("true")) 
			sb.append("grid"+id+".setRequired(true);\n");
		sb.append("</script>\n");
		try
		{
		   pageContext.getOut().print(sb.toString());
	    }
	    catch(Exception e)
	    {
    	   e.printStackTrace();        
	    }
		return SKIP_BODY;
	}
	
	private boolean isDisplayTempletView(RequestModel req,GridModel grid) {
		//手机版为列表视图
		if (req.getMobile()) return true;
		//如果是流程，并且是门户，为列表视图，修改权限时才用grid
		ViewModel view=AppData.getInstance().getView(grid.getSystem(), grid.getModule());
		if (view.getFlow().equals("P")) return true;
		if (grid.getTemplets()==null) return false;
		for (int i=0;i<grid.getTemplets().length;i++) {
			if (grid.getTemplets()[i].getMode()!=null && 
					grid.getTemplets()[i].getMode().equals("grid"))
				return true;
		}
		return false;
	}
	
	private String getInitScript(GridModel grid,String right,boolean isServerExp) {
		HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
		LoginModel login=LoginUtil.getLoginObject(request);
		RequestModel v=(RequestModel)request.getAttribute("VALUEOBJECT");
		v.appendOnLoadJS("grid"+id+".drawGrid();\r\n");
		filterDyncKey(grid, login);
		//根据参数过滤权限
		filterRight(grid,request,v);
		setColumnDefaultValue(grid,login);
		grid.setAction(v.getAction());
        if (grid.getRowsPerPage()<5) {
        	//设置默认分页为20行
        	grid.setRowsPerPage(20);
        }
        v.setRowsPerPage(Integer.toString(grid.getRowsPerPage()));
        if ((grid.getBox()==null || !grid.getBox().equals("none")) 
        		&& (v.getBox()!=null && !v.getBox().equals(""))) {
        	grid.setBox(v.getBox());
        }
        PagingModel pageCtl=new PagingModel();
        Object data=null;
		if (v.getWid()!=null && !v.getWid().equals("")) {
        	//流程中
        	data=fillFlowGridData(v,grid,login,right,pageCtl,isServerExp);
        } else if (grid.getInit()!=null && 
        		grid.getInit().getBusiness()!=null && 
        		!grid.getInit().getBusiness().equals("")) {
        	//预置行数据
        	data=initGridData(v,grid,login,isServerExp);
        }else {
        	data=fillGridData(v,grid,login, pageCtl,isServerExp);        
        }
        v.appendOnSubmitJS("if (!grid"+id+".onFormSubmit()) return false;\r\n");
        ColumnModel[] cols=grid.getColumns();
		HashMap<String,Object> map=new HashMap<String,Object>();	    		
		map.put("$GRID$", grid);
		Dictionary dict=new Dictionary(v.getSystem(),login);
	    if (cols!=null) {
	    	for (int i=0;i<cols.length;i++) {
	    		if (cols[i].getShowType()==null || cols[i].getShowType().equals("DICTVALUE")) continue;
	    		if (cols[i].getDictId()==null || cols[i].getDictId().equals("")) continue;
	    		ItemModel[] items=null;
	    		if (cols[i].getDictType()!=null && 
	    				cols[i].getDictType().equals("S")) {
	    			//静态字典
	    			items=getDataDictItems(cols[i].getDictId(),
	    					cols[i].getLinkFields(),
	    					cols[i].getCode(),
	    					data,v,login,grid);
	    		} else {
	    			//数据字典
	    			items=dict.getDictItems(cols[i].getDictId(),
	    					getDictParams(v.getData(),cols[i].getLinkFields(),grid,v), 
	    					null);
	    		}
	    		if (items!=null) {
	    			map.put(cols[i].getDictId(), items);
	    		}
	    	}
	    }
	    return JsonUtil.toJson(map);
	}
	
	
	/**
	 * 根据数据中的CODE字段获取字典的匹配
	 * @param dictId
	 * @param parents
	 * @param fieldId
	 * @return
	 */
	private ItemModel[] getDataDictItems(String dictId,String parents,
			String fieldId,Object data,RequestModel req,LoginModel login,GridModel grid) {
		
		if (data==null) return null;
		ArrayList<ItemModel> list=new ArrayList<ItemModel>();
		Dictionary dict=new Dictionary(req.getSystem(),login);
		if (data instanceof Object[]) {
			Object[] o=(Object[])data;
			if (o.length>0) {
				for (int i=0;i<o.length;i++) {
					fillDictItems(dict,list,o[i],fieldId,grid,req);
				}
			}
		}
		if (data instanceof ArrayList) {
			ArrayList o=(ArrayList)data;
			if (o.size()>0) {
				for (int i=0;i<o.size();i++) {
					fillDictItems(dict, list, o.get(i), fieldId, grid, req);
				}
			}
		}		
		if (list.size()==0) return null;
		ItemModel[] items=new ItemModel[list.size()];
		list.toArray(items);
		return items;
	}
	
	private void fillDictItems(Dictionary dict,
			ArrayList<ItemModel> list,Object o,String fieldId,GridModel grid,RequestModel req) {
		String v=PojoMap.getBeanProp(o, fieldId);
		if (v==null) return;
		ColumnModel col=getColumn(grid,fieldId);
		if (col.getLinkFields()!=null && !col.getLinkFields().equals("")) {
			//有级联字段，需要加上级联的名称
			v="";
			String[] str=col.getLinkFields().split(",");
			for (int i=0;i<str.length;i++) {
				if (!v.equals("")) v+="-";
				String s=PojoMap.getBeanProp(o, str[i]);
				if (s==null) s="";
				v+=s;
			}
			v+="-"+PojoMap.getBeanProp(o, fieldId);
		}
		for (int i=0;i<list.size();i++) {
			if (v.equals(list.get(i).getComment())) return;
		}
		HashMap<String,String> map=getDictParams(o, col.getLinkFields(), grid, req);		
		ItemModel[] items=dict.getDictItems(col.getDictId(),map,PojoMap.getBeanProp(o,fieldId));		
		if (items!=null && items.length>0) {
			items[0].setComment(v);
			list.add(items[0]);
		}		
	}
	
	/**
	 * 构造动态级联参数
	 * @param data
	 * @param params 使用冒号可以指定级联字段对应的url参数名称，格式例如：
	 * 1.BIRTH:DATE；
	 * 2.NATION_CODE:NATION；
	 * 第一个表示输入参数值来自当前记录的BIRTH字段，向服务器请求时的参数名称为DATE；
	 * 第二个表示输入参数值来自当前记录的NATION_CODE字段，向服务器请求时参数名称为NATION；
	 * @param grid
	 * @return
	 */
	private HashMap<String,String> getDictParams(Object data,String params,GridModel grid,RequestModel req) {
		if (params==null || params.equals("")) return null;
		String[] str=params.split(",");
		HashMap<String,String> map=new HashMap<String,String>();
		for (int i=0;i<str.length;i++) {
			int nIndex=str[i].indexOf(":");
			String key=null;
			if (nIndex==-1) {
				key=str[i];
			} else key=str[i].substring(0,nIndex);
			QueryOptModel opt=null;
			if (grid.getOpts()!=null) {
				for (int n=0;n<grid.getOpts().length;n++) {
					if (key.equals(grid.getOpts()[n].getField())) {						
						opt=grid.getOpts()[n];
					}
				}
			}
			if (opt!=null) {
				//判断是否是查询条件里的字段
				map.put(str[i].substring(nIndex+1), 
					(String)req.getData().get(opt.getDictId()));
			}  
			else 
			map.put(str[i].substring(nIndex+1), PojoMap.getBeanProp(data,key));
		}
		return map;
	}
	/**
	 * 表格预定义唯一键值动态替换
	 * @param grid
	 */
	private void filterDyncKey(GridModel grid,LoginModel login) {
		if (grid.getRowDisplay()==null) return;
		for (int i=0;i<grid.getRowDisplay().length;i++) {
			DisplayModel dis=grid.getRowDisplay()[i];
			if (dis.getValue()==null || dis.getValue().equals(""))
				continue;
			if (dis.getValue().equals("ORGCODE")) {
				if (login!=null) 
					dis.setValue(login.getOrgCode());
			} else if (dis.getValue().equals("DEPTCODE")) {
				if (login!=null) 
					dis.setValue(login.getDeptCode());
			} else if (dis.getValue().equals("USERCODE")) {
				if (login!=null) 
					dis.setValue(login.getUserCode());
			} else if (dis.getValue().equals("TODAY")) {
				dis.setValue(DateTime.getToday());
			}
		}
	}
	/**
	 * 根据当前用户的权限过滤不需要的字段与按钮
	 * @param grid
	 */
	private void filterRight(GridModel grid,HttpServletRequest request,RequestModel req) {
		//权限管理
		RightModel rights=(RightModel)request.getAttribute("RIGHTOBJECT");
		if (rights==null || rights.getSubTable()==null) return;
		GridRightModel right=rights.getSubTable().get(id);
		if (right==null) return;
		if (grid.getActions()!=null) {
			ArrayList<Object> list=new ArrayList<Object>();
			for (int i=0;i<grid.getActions().length;i++) {
				if (req.getMobile()) {
					if (grid.getActions()[i].getHideMobile()!=null && 
							grid.getActions()[i].getHideMobile().equals("Y")) continue;
				}				
				String str=right.getActions().get(grid.getActions()[i].getCode());
				if (str==null) list.add(grid.getActions()[i]);  
				else if (!str.equals("N")) 
					list.add(grid.getActions()[i]);
			}
			if (list.size()==0) {
				grid.setActions(null);
			} else {
				ActionModel[] actions=new ActionModel[list.size()];
				list.toArray(actions);
				grid.setActions(actions);
			}
		}
		if (grid.getColumns()!=null) {
			for (int i=0;i<grid.getColumns().length;i++) {
				String str=right.getFields().get(grid.getColumns()[i].getCode());
				if (str==null || str.equals("")) continue;
				if (grid.getColumns()[i].getShowType().equals("HIDDEN")) continue;
				if (str.equals("H"))  grid.getColumns()[i].setShowType("HIDDEN");
				if (str.equals("N")) grid.getColumns()[i].setShowType("HIDDEN");
				if (str.equals("R")) grid.getColumns()[i].setShowType("READONLY");
			}
		}
	}	
	
	private Object initGridData(RequestModel v,GridModel grid,LoginModel login,boolean isServerExp) {
		GridHandler util=new GridHandler(v,id,grid,login,v.getData());
		Object data=null;
		ConditionUtil cu=new ConditionUtil(login);
		ConditionModel[] conds=null;
		try {
			conds=cu.createConditions(id, grid, v.getData());
			data=util.initGrid(conds);			
		} catch (NullOptException noe) {
			DebugService.getInstance().info(noe.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<HashMap<String,String>> rs=PojoMap.getRecordSet(data);
		if (isServerExp) return data;
		StringBuffer sb=new StringBuffer();
		//初始化时自动添加默认记录
		if (data!=null) 
			sb.append("grid"+id+".addRow("+JsonUtil.toJsonLowerCaseKey(rs)+");\n");
		sb.append("grid"+id+".syncLinkField();\n");
    	sb.append("grid"+id+".saveClause();\n");
    	v.appendOnLoadJS(sb.toString());
		return data;
	}
	
	/**
	 * 填充数据
	 * @param v
	 * @param grid
	 * @param login
	 * @param pageCtl
	 * @param isServerExp
	 * @return
	 */
	private Object fillGridData(RequestModel v,GridModel grid,LoginModel login, PagingModel pageCtl,boolean isServerExp) {
//---begin把sf-struts的参数$TABLE中初始化查询条件复制到VALUEOBJECT		
		loadInitParam(v);
//---end处理完成		
		GridHandler util=new GridHandler(v,id,grid,login,v.getData());
		Object data=null;
		ConditionUtil cu=new ConditionUtil(login);
		ConditionModel[] conds=null;
		if (grid.getRowsPerPage()==0) grid.setRowsPerPage(20);
		if (pageCtl.getPageRows()==20) pageCtl.setPageRows(grid.getRowsPerPage());
		String str=(String)v.getData().get("$"+id+"-pageno");
        if (str!=null && !str.equals("") && !str.equals("0")) {
    		if (StringUtil.isInteger(str)) {
    			//指定当前界面从某页显示
    			pageCtl.setCurPage(Integer.parseInt(str));
    			DebugService.getInstance().info("设置当前页序号:"+str);
    		}
		}  
        try {
        	conds=cu.createConditions(id, grid, v.getData());
			data=util.query(pageCtl,conds);
		} catch (NullOptException noe) {
			DebugService.getInstance().info(noe.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		GridDispatcher.checkRecordSet(data,pageCtl,login,v.getSystem(),grid,v);
		if (isServerExp) return data;
		StringBuffer sb=new StringBuffer();
		sb.append("grid"+id+".showPageInfo("+JsonUtil.toJsonLowerCaseKey(pageCtl)+");\n");
		if (data!=null) 
			sb.append("grid"+id+".addRow("+JsonUtil.toJsonLowerCaseKey(data)+",true);\n");
		//并保存传参(查询栏)
		HashMap<String,String> map=getQueryOptValue(conds);
		if (map!=null)
			sb.append("grid"+id+".initClause("+JsonUtil.toJsonLowerCaseKey(map)+");\n");
		sb.append("grid"+id+".syncLinkField();\n");
    	sb.append("grid"+id+".saveClause();\n");
    	v.appendOnLoadJS(sb.toString());
		return data;
	}
	
	/**
	 * 从查询条件对象中获取分解的字段输入参数值
	 * @param cond
	 * @return
	 */
	private HashMap<String,String> getQueryOptValue(ConditionModel[] cond) {
		if (cond==null) return null;
		HashMap<String,String> map=new HashMap<String,String>();
		for (int i=0;i<cond.length;i++) {
			map.put(cond[i].getId(), cond[i].getValue());
		}
		return map;
	}
	
	/**
	 * 在流程中每个子表的数据来自流程对象
	 * @param v
	 * @param grid
	 * @param login
	 * @param state
	 * @param pageCtl
	 * @param isServerExp
	 * @return
	 */
	private Object fillFlowGridData(RequestModel v,GridModel grid,LoginModel login,String state,PagingModel pageCtl,
			boolean isServerExp) {
		Object data=null;
		//设置分页数
		if (grid.getRowsPerPage()==0) grid.setRowsPerPage(20);
		pageCtl.setPageRows(grid.getRowsPerPage());		
		String str=(String)v.getData().get("$"+id+"-pageno");
        if (str!=null && !str.equals("") 
        		&& !str.equals("0") && StringUtil.isInteger(str)) {
        	pageCtl.setCurPage(Integer.parseInt(str));
        	DebugService.getInstance().info("设置当前页序号:"+str);
		}
		//取出流程数据中的相应的子表数据
		data=v.getData().get(id);
		GridDispatcher.checkRecordSet(data,pageCtl,login,v.getSystem(),grid,v);
		if (isServerExp) return data;
		StringBuffer sb=new StringBuffer();
		//初始化分页器
		sb.append("grid"+id+".showPageInfo("+JsonUtil.toJsonLowerCaseKey(pageCtl)+");\n");
		if (data!=null) 
			sb.append("grid"+id+".addRow("+JsonUtil.toJsonLowerCaseKey(data)+",true);\n");
		sb.append("grid"+id+".syncLinkField();\n");
    	sb.append("grid"+id+".saveClause();\n");
    	v.appendOnLoadJS(sb.toString());
		return data;
	}
	/**
	 * 从VALUEOBJECT对象中的Table参数中获取初始化查询条件
	 * @param req
	 */
	private void loadInitParam(RequestModel req) {
		if (req.getTable()==null || req.getTable().equals("")) return;
		String str=req.getSystem()+"-"+req.getModule()+"-"+req.getAction();
		String[] clause=req.getTable().split("\u0005");
		int i=0; 
		for (i=0;i<clause.length;i++) {
			if (clause[i].indexOf(str+"\u0004")==0) {
				break;
			}
		}
		//没有找到当前动作对应的初始条件
		if (i>=clause.length) return;
		//只有创建查询用的菜单中指定了初始条件对应关系
		clause=clause[i].split("\u0004");
		if (clause.length<2) return;
		clause=clause[1].split("\u0003");
		for (i=0;i<clause.length;i++) {
			String[] s=clause[i].split("\u0002");
			req.getData().put(s[0], s[1]);
		}		
	}
	/**
	 * 设置列默认值
	 * @param grid
	 * @param login
	 */
	private void setColumnDefaultValue(GridModel grid,LoginModel login) {
		for (int i=0;i<grid.getColumns().length;i++) {
			ColumnModel col=grid.getColumns()[i];
			if (col.getDefaultValue()==null || col.getDefaultValue().equals("")) continue;
			String str=TagUtil.getDefaultValue(login, col.getDefaultValue());
			col.setDefaultValue(str);
		}
	}
//-----------------------------------模板输出表格------------------------------
	
	/**
	 * 表格按模板方式输出，
	 * 在手机版使用列表部标时使用，也用于流程中列表式显示流程子表；
	 * 此时流程中子表必取数据来源于流程对象，而无法取数据库；
	 * @param grid
	 * @param v
	 */
	private void showTempletView(GridModel grid,RequestModel v) {
		HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
		LoginModel login=LoginUtil.getLoginObject(request);		
		filterDyncKey(grid, login);
		//根据参数过滤权限
		filterRight(grid,request,v);
		setColumnDefaultValue(grid,login);
		grid.setAction(v.getAction());
		if (grid.getRowsPerPage()<1) grid.setRowsPerPage(20);
        v.setRowsPerPage(Integer.toString(grid.getRowsPerPage()));
		TempletModel listView=getTemplet(grid,v);
		initTemplet(grid,listView);
		//初始化数据并输出
		StringBuffer sb=new StringBuffer();
		sb.append("<div id=\""+id+"\" style=\"clear:both;\">\n");		
		if (!listView.getPageCtrl().equals("server")) {
			//输出查询区与操作区区域框架		
			if (existQueryArea(grid,listView)) {
				sb.append("<p id=\""+id+"-QUERYAREA\" class=\"headerarea\"></p>\n");
			} else sb.append("<p id=\""+id+"-QUERYAREA\" style=\"display:none;\"></p>\n");
			if (existActionArea(grid,listView)) {
				sb.append("<p id=\""+id+"-ACTIONAREA\" class=\"headerarea\"></p>\n");
			} else sb.append("<p id=\""+id+"-ACTIONAREA\" style=\"display:none;\"></p>\n");
		} 
		if (listView.getType().equals("stable")) {
			sb.append("<table width=\"100%\" id=\"list-"+id+"\" class=\"listview\">\n");	
			if (listView.getPageCtrl().equals("server")) {
				sb.append(getResultSetHtml(v,grid,login,listView));
			}			
			sb.append("</table>\n"); 
		} else {
			if (listView.getType().equals("mtable")) {
				sb.append("<table width=\"100%\" id=\"list-"+id+"\" ");
				if (listView.getStyle()!=null && !listView.getStyle().equals(""))
					sb.append(listView.getStyle());
				else sb.append(" cellspacing=\"1\" cellpadding=\"0\" border=\"0\" class=\"listtable\"");
				sb.append(">\n");
				if (listView.getShowTitle()!=null && 
						listView.getShowTitle().equals("Y")) {
					appendTitleArea(sb,grid,listView);
				}	
				if (listView.getPageCtrl().equals("server")) {
					sb.append(getResultSetHtml(v,grid,login,listView));
				}
			    sb.append("</table>\n"); 
			} 
			if (listView.getType().indexOf("ul")!=-1) {
				sb.append("<ul id=\"list-"+id+"\" ");
				if (listView.getStyle()!=null && !listView.getStyle().equals(""))
					sb.append(listView.getStyle());
				else sb.append(" class=\"list\"");
				sb.append(">\n");
				if (listView.getShowTitle()!=null && 
						listView.getShowTitle().equals("Y")) {
					appendTitleArea(sb,grid,listView);
				}	
				if (listView.getPageCtrl().equals("server")) {
					sb.append(getResultSetHtml(v,grid,login,listView));
				}
				sb.append("</ul>\n"); 
			}
		}
		try	{
			if (listView.getPageCtrl().equals("server")) {
		        pageContext.getOut().print(sb.toString());
			    return;
			}
	    } catch(Exception e) {
     	   e.printStackTrace();        
	    }
		//下面直接由客户端输出
		if (!listView.getPageCtrl().equals("none")) {
			sb.append("<p class=\"pagectrl\">"+
					"<img style=\"float:left;\" src=\"../images/mobile/pageleft.gif\"><span id=\""+id+"_page\">没有查询到数据!</span>"+
					"<img style=\"float:right;\" src=\"../images/mobile/pageright.gif\"></p>\n");
		}	    
		//客户端脚本输出区
		sb.append("<script>\n");
		sb.append("var list"+id+" = new ListView('"+id+"','"+grid.getCode()+"','"+
				v.getSystem()+"','"+v.getModule()+"');\n");	
		//组织脚本中的参数
		HashMap<String,Object> map=new HashMap<String,Object>();
		map.put("columns", grid.getColumns());
		map.put("actions", grid.getActions());
		map.put("opts", grid.getOpts());
		map.put("view", listView);
		PagingModel pageCtl=new PagingModel();
		Object data=getResultSet(v,grid,login,pageCtl,true);
		map.put("dict", getDict(v,login,data,grid));
		sb.append("list"+id+".init("+JsonUtil.toJson(map)+");\n");
		sb.append("list"+id+".addRows("+JsonUtil.toJsonLowerCaseKey(data)+");\n");
		if (!listView.getPageCtrl().equals("none")) {
			sb.append("list"+id+".setPageCtrl("+JsonUtil.toJson(pageCtl)+");\n");
		}
		//脚本输出完成
		sb.append("</script>\n");
		sb.append("</div>\n");
		try	{
	        pageContext.getOut().print(sb.toString());
	    } catch(Exception e) {
	       e.printStackTrace();        
	    }
	}
	
	private Object getResultSet(RequestModel v,GridModel grid,LoginModel login,PagingModel pageCtl,boolean isServerExp) {
		Object data=null;
		if (v.getWid()!=null && !v.getWid().equals("")) {
        	//流程中
        	data=fillFlowGridData(v,grid,login,"R",pageCtl,isServerExp);
        } else if (grid.getInit()!=null && 
        		grid.getInit().getBusiness()!=null && 
        		!grid.getInit().getBusiness().equals("")) {
        	//预置行数据
        	data=initGridData(v,grid,login,isServerExp);
        }else {
        	data=fillGridData(v,grid,login, pageCtl,isServerExp);        
        }
		return data;
	}
	
	/**
	 * 直接输出表格中的数据行
	 * @param v
	 * @param grid
	 * @param templet
	 * @return
	 */
	private StringBuffer getResultSetHtml(RequestModel v,GridModel grid,LoginModel login,TempletModel templet) {
		PagingModel pageCtl=new PagingModel();	
		StringBuffer sb=new StringBuffer();
		String str=(String)v.getData().get("$count");
		if (str==null || str.equals("")) str=Integer.toString(templet.getMaxRows());
		if (str!=null && StringUtil.isInteger(str)) {
			pageCtl.setPageRows(Integer.parseInt(str));
			if (pageCtl.getPageRows()<1) pageCtl.setPageRows(20);
		}
		int nCount=pageCtl.getPageRows();
		Object data=getResultSet(v,grid,login,pageCtl,true);
		if (data==null) return sb;
		HashMap<String,ItemModel[]> dicts=null;
		if (templet.getStyles()!=null) {
			//获取字典数据
			dicts=new HashMap<String,ItemModel[]>();
			for (int i=0;i<templet.getStyles().length;i++) {
				ColumnModel col=getColumn(grid,templet.getStyles()[i].getCode());
				if (col.getDictId()!=null && !col.getDictId().equals("")) {
					//设定了字典，
					ItemModel[] items=getDataDictItems(col.getDictId(), 
	    					col.getLinkFields(), 
	    					col.getCode(), 
	    					data, v, login, grid);
					dicts.put(col.getCode(),items);
				}
			}
		}
		String[] rows=null;
		str=templet.getRowArea();
		if (str!=null && !str.equals("")) {
			rows=getTags(str);
		}
		if (data instanceof Object[]) {
			Object[] o=(Object[])data;
			if (o.length>0) {
				for (int i=0;i<o.length && i<nCount;i++) {
					getRowHtml(grid,sb,o[i],templet,rows,i,dicts);
				}
			} 
			return sb;
		}
		
		if (data instanceof ArrayList) {
			ArrayList o=(ArrayList)data;
			if (o.size()>0) {
				for (int i=0;i<o.size() && i<nCount;i++) {
					getRowHtml(grid,sb,o.get(i),templet,rows,i,dicts);
				}
			} 
			return sb;
		}
		return sb;
	}
	/**
	 * 设置操作列表
	 * @param data
	 * @param grid
	 * @param fieldid
	 * @param value
	 * @return
	 */
	private String bindAction(Object data,GridModel grid,String fieldid,String value) {
		ColumnModel col=null;
		for (int i=0;i<grid.getColumns().length;i++) {
			if (grid.getColumns()[i].getCode().equals(fieldid)) {
				col=grid.getColumns()[i];
				break;
			}
		}
		if (col==null || col.getActionId()==null ||
				col.getActionId().equals("")) return value;
		ActionModel action=null;
		for (int i=0;i<grid.getActions().length;i++) {
			if (grid.getActions()[i].getCode().equals(col.getActionId())) {
				action=grid.getActions()[i];
				break;
			}
		}
		if (action==null) return value;
		String href="";
		if (action.getType().equals("URL")) {
			href=action.getUrl();
		}
		if (href==null || href.equals("")) {
			href=grid.getModule()+".cmd?"+"$ACTION="+action.getHref();
		}
		if (action.getArgs()!=null && !action.getArgs().equals("")) {
			String[] str=action.getArgs().split(",");
			for (int i=0;i<str.length;i++) {
				int nPos=str[i].indexOf(":");
				String key=null;
				if (nPos!=-1) {
					key=str[i].substring(nPos+1);
					str[i]=str[i].substring(0,nPos);
				} else key=str[i];
				str[i]=escapeHtml(PojoMap.getBeanProp(data, str[i]));
				if (str[i]==null || str[i].equals("")) continue;
				if (href.indexOf("?")==-1) {
					href+="?"+key+"="+str[i];
				} else href+="&"+key+"="+str[i];
			}
		}
		
		String html="<a href=\""+href+"\" ";
		if (action.getTarget()!=null && (action.getTarget().equals("TAB") || action.getTarget().equals("DIALOG"))) {
			html+=" onclick=\"return runHrefInTab(this,'"+grid.getCode()+"','"+action.getName()+"');\"";
		}
		html+=">"+value+"</a>";
		return html;
	} 
	/**
	 * 按HTML文本内容转义字符
	 * @param s
	 * @return
	 */
	private String escapeHtml(String s) {
		if (s==null) return null;
		StringBuilder b=new StringBuilder(s.length());
		for (int i=0;i<s.length();i++) {
			char c=s.charAt(i);
			switch (c) {
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '&': b.append("&amp;"); break;
				case '"': b.append("&quot;"); break;
				case '\'': b.append("&#39;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}
	/**
	 * 输出一行数据,
	 * @param grid
	 * @param sb
	 * @param data
	 * @param templet
	 * @param rows 
	 * @param nRowIndex
	 */
	private void getRowHtml(GridModel grid,StringBuffer sb,Object data,TempletModel templet,String[] rows,int nRowIndex,HashMap<String,ItemModel[]> dicts) {
		if (templet.getType().equals("mtable")) {
			sb.append("<tr");
			if (nRowIndex%2==1) sb.append(" class=\"even\">");
			else sb.append(" class=\"odd\">");
			for (int i=0;i<templet.getStyles().length;i++) {
				StyleModel style=templet.getStyles()[i];
				String str="";
				ColumnModel col=getColumn(grid,templet.getStyles()[i].getCode());
				if (col.getShowType().equals("IMAGE")) {
					str=col.getTitle();
				} else {
					str=PojoMap.getBeanProp(data, style.getCode());
					str=escapeHtml(getDictValue(dicts,style.getCode(),str));
				}
				if (str==null) str="";
				str=bindAction(data,grid,style.getCode(),str);
				sb.append("<td");
				if (style.getAlign()!=null && !style.getAlign().equals(""))
					sb.append(" align=\""+style.getAlign()+"\"");
				sb.append(">");
				sb.append(str);
				sb.append("</td>");
			}
			sb.append("</tr>\r\n");
			return;
		}
		if (templet.getType().equals("stable")) {
			sb.append("<tr");
			if (nRowIndex%2==1) sb.append(" class=\"even\">");
			else sb.append(" class=\"odd\">");
			sb.append("<td>");
		}
		if (templet.getType().equals("ul-li")) {
			sb.append("<li");
			if (nRowIndex%2==1) sb.append(" class=\"even\">");
			else sb.append(" class=\"odd\">");
		}
		if (rows==null) {
			for (int i=0;i<templet.getStyles().length;i++) {
				String str="";
				ColumnModel col=getColumn(grid,templet.getStyles()[i].getCode());
				if (col.getShowType().equals("IMAGE")) {
					str=col.getTitle();
				} else {
					str=PojoMap.getBeanProp(data, 
						templet.getStyles()[i].getCode());
					str=escapeHtml(getDictValue(dicts,templet.getStyles()[i].getCode(),str));
				}
				if (str==null) str="";
				if (i>0) str+="&nbsp;";
				str=bindAction(data,grid,templet.getStyles()[i].getCode(),str);
				sb.append(str);
			}
		} else {
			String str=getTagsValue(rows,grid,data,nRowIndex);
			sb.append(str);
		}
		if (templet.getType().equals("stable")) {
			sb.append("</td></tr>\r\n");
		}
		if (templet.getType().equals("ul-li")) {
			sb.append("</li>\r\n");
		}
	}
	/**
	 * 根据字段编码与值从数据字典中获取字典值
	 * @param dicts
	 * @param field
	 * @param value
	 * @return
	 */
	private String getDictValue(HashMap<String,ItemModel[]> dicts,String field,String value) {
		if (value==null || value.equals("")) return "";
		if (!dicts.containsKey(field)) return value;
		ItemModel[] items=dicts.get(field);
		if (items==null) return value;
		for (int i=0;i<items.length;i++) {
			if (items[i].getKey().equals(value)) 
				return items[i].getValue();
		}
		return value;
	}
	/**
	 * 分解出格式标记
	 * @param src
	 * @return
	 */
	private String[] getTags(String src) {
		if (src==null || src.equals("")) return null;
		String token="";
		ArrayList<String> list=new ArrayList<String>();
		for (int i=0;i<src.length();i++) {
			switch(src.charAt(i)) {
				case '{':
					//开始
					if (!token.equals("")) list.add(token);
					token="";
					break;
				case '}':
					//结束
					if (!token.equals("")) list.add(token);
					token="";
					break;
				default:
					token+=src.charAt(i);
			}
		}
		if (!token.equals("")) list.add(token);
		if (list.size()==0) return null;
		String[] str=new String[list.size()];
		list.toArray(str);
		return str;
	}
	/**
	 * 当使用格式化标记输出时调用时，用此函数转换内容
	 * @param str
	 * @param grid
	 * @param data
	 * @return
	 */
	private String getTagsValue(String[] str,GridModel grid,Object data,int nIndex) {
		if (str==null) return "";
		StringBuffer sb=new StringBuffer();
		for (int i=0;i<str.length;i++) {
			if (str[i].equals("$INDEX")) {
				sb.append(nIndex+1);
			} else if (str[i].startsWith("$")) {
				String s=str[i].substring(1);
				ColumnModel col=getColumn(grid,s);
				if (col==null) continue;
				sb.append(col.getTitle());
			} else if (str[i].startsWith("#")) {
				if (data==null) continue;
				String s=str[i].substring(1);
				ColumnModel col=getColumn(grid,s);
				if (col==null) continue;
				s=PojoMap.getBeanProp(data, s);
				s=escapeHtml(formatContent(s,col.getShowSpec()));
				if (s==null || s.equals("")) continue;
				sb.append(s);
			} else sb.append(str[i]);
		}
		sb.append("\r\n");
		return sb.toString();
	}
	
	/**
	 * 格式化格式化显示内容
	 * 示例值为"time(yyyy/MM/dd)","numeric()"
	 * @param content 待格式化的内容
	 * @param format 格式化类型 
	 * @return
	 */
	private String formatContent(String content,String format) {
		if (format==null || format.equals("")) return content;
		if (content==null || content.equals("")) return content;
		int nEnd=format.lastIndexOf(")");
		if (format.startsWith("time(")) {
			//来格式化显示时间
			String str=format.substring(5,nEnd);
			try {
				Date date=DateUtil.dateFormat(content);
				return DateUtil.dateFormat(date, str);
			} catch (Exception e) {
				DebugService.getInstance().info("转换内容："+content+"为格式:"+format+"错误");
				e.printStackTrace();
			}
		} 
		if (format.startsWith("numeric(")) {
			//数值格式化尚未实现，原样返回
		} 
		return content;
	}
	/**
	 * 根据表格定义与设置的视图来获取表格视图设定对象
	 * @param grid
	 * @param req
	 * @return
	 */
	private TempletModel getTemplet(GridModel grid,RequestModel req) {
		ViewModel view=AppData.getInstance().getView(req.getSystem(), req.getModule());
		TempletModel templet=new TempletModel();
		if (grid.getTemplets()==null) {
			//如果没有定义模板，使用默认的设置方式，并直接返回
			if (view.getFlow().equals("P")) {
				//如果是门户获取数据列表
				//直接获取数据库每次某页的数据现实, pagectrl为分页按钮显示控制方式
				templet.setType("mtable");
				templet.setShowAction("N");
				templet.setShowQuery("N");
				templet.setPageCtrl("server");
				return templet;
			}else {
				//如果是普通界面或流程表单，使用滑动方式滚动
				templet.setType("stable");
				templet.setShowAction("Y");
				templet.setShowQuery("Y");
				templet.setPageCtrl("next");
				return templet;
			}			
		}
		if (req.getMobile()) {
			for (int i=0;i<grid.getTemplets().length;i++) {
				if (grid.getTemplets()[i].getMode().equals("mobile")) 
					return grid.getTemplets()[i];
			}
		}
		if (view.getFlow().equals("P")) {
			for (int i=0;i<grid.getTemplets().length;i++) {
				if (grid.getTemplets()[i].getMode().equals("portlet")) 
					return grid.getTemplets()[i];
			}
			templet.setType("mtable");
			templet.setShowAction("N");
			templet.setShowQuery("N");
			templet.setPageCtrl("server");
			return templet;
		} else {
			if (req.getMobile()) {
				//如果是手机版，统一显示新样式
				templet.setType("stable");
				templet.setShowAction("Y");
				templet.setShowQuery("Y");
				templet.setPageCtrl("next");
				return templet;
			} else {
				for (int i=0;i<grid.getTemplets().length;i++) {
					if (grid.getTemplets()[i].getMode().equals("grid")) 
						return grid.getTemplets()[i];
				}
				//设定默认值
				templet.setType("mtable");
				templet.setShowAction("Y");
				templet.setShowQuery("Y");
				templet.setPageCtrl("next");
				return templet;
			}					
		}
		
	}
	
	/**
	 * 初始化显示区域，如果未配置，则按照预设的规则进行初始化
	 * @param grid
	 * @param templet
	 */
	private void initTemplet(GridModel grid,TempletModel templet) {
		StyleModel[] styles=templet.getStyles();
		String[] str=null;
		if (templet.getColumns()!=null && !templet.getColumns().equals("")) {
			str=templet.getColumns().split(",");
		}
		//按设置的格式输出，columns中列出的字段不显示
		ArrayList<StyleModel> list=new ArrayList<StyleModel>();
		for (int i=0;i<grid.getColumns().length;i++) {
			ColumnModel col=grid.getColumns()[i];
			if (col.getShowType().equals("HIDDEN") || col.getShowType().equals("IMAGE")) continue;
			boolean isHidden=false;
			if (str!=null) {
				for (int n=0;n<str.length;n++) {
					if (col.getCode().equals(str[n])) {
						isHidden=true;
						break;
					}
				}
			}
			if (isHidden) continue;
			StyleModel style=null;
			if (styles!=null) {
				for (int n=0;n<styles.length;n++) {
					if (styles[n].getCode().equals(col.getCode())) {
						style=styles[n];
						break;
					}
				}
			}
			if (style==null) {
				//没有设置
				style=new StyleModel();
				style.setCode(col.getCode());
				style.setName(col.getTitle());
				style.setWidth(col.getWidth());
				style.setAlign(col.getAlign());
				list.add(style);
			} else list.add(style);
		}
		styles=new StyleModel[list.size()];
		list.toArray(styles);
		templet.setStyles(styles);
	}
	
	/**
	 * 判断有没有查询区，规则是针对视图对象的设置，为简化设置
	 * showQuery指定是否存在查询区
	 * queryOpts指定不显示哪些查询字段
	 * @return
	 */
	private boolean existQueryArea(GridModel grid,TempletModel templet) {
		if (templet==null || templet.getShowQuery()==null ||
				!templet.getShowQuery().equals("Y")) 
			return false; 
		if (grid.getOpts()==null) return false; 
		String[] str=null;
		if (templet.getQueryOpts()!=null && !templet.getQueryOpts().equals(""))
			str=templet.getQueryOpts().split(",");
		for (int i=0;i<grid.getOpts().length;i++) {
			boolean b=true;
			if (grid.getOpts()[i].getType().equals("LINK")) continue;
			if (str!=null) {
				for (int n=0;n<str.length;n++) {
					if (grid.getOpts()[i].getId().equals(str[n])) {
						b=false;
						break;
					}
				}
				if (b) return true;
				continue;
			} 
			return true;
		}
		return false;
	}
	/**
	 * 判断有没有操作区，规则是针对视图对象的设置，为简化设置
	 * showAction指定是否存在操作区
	 * actions指定不显示哪些操作
	 * @return
	 */
	private boolean existActionArea(GridModel grid,TempletModel templet) {
		if (templet==null || templet.getShowAction()==null ||
				!templet.getShowAction().equals("Y")) return false; 
		if (grid.getActions()==null) return false;
		String[] str=null;
		if (templet.getActions()!=null && !templet.getActions().equals("")) 
			str=templet.getActions().split(",");
		for (int i=0;i<grid.getActions().length;i++) {
			if (grid.getActions()[i].getOperand().equals("ROW")) continue;
			boolean b=false;
			if (str!=null) {
				for (int n=0;n<str.length;n++) {
					if (grid.getActions()[i].getCode().equals(str[n])) {
						b=true;
						break;
					}
				}
				if (b) continue;
			}
			return true;
		}
		return false;
	}
	
	private void appendQueryArea(StringBuffer sb,GridModel grid,TempletModel templet) {
		
	}
	private void appendActionArea(StringBuffer sb,GridModel grid,TempletModel templet) {
		
	}
	
	private void appendTitleArea(StringBuffer sb,GridModel grid,TempletModel templet) {
		if (templet.getShowTitle()!=null && templet.getShowTitle().equals("Y")) {
			String[] str=null;
			if (templet.getColumns()!=null && !templet.getColumns().equals("")) {
				str=templet.getColumns().split(",");
			}
			if (templet.getTitleArea()!=null && !templet.getTitleArea().equals("")) {
				//自定义输出格式
				str=null;
				if (templet.getTitleArea()!=null && !templet.getTitleArea().equals("")) {
					str=getTags(templet.getTitleArea());
				}				
				if (templet.getType().indexOf("table")!=-1) sb.append("<tr>\n");
				if (templet.getType().indexOf("ul")!=-1) sb.append("<li>");
				for (int i=0;i<str.length;i++) {
					ColumnModel col=null;
					if (str[i].charAt(0)=='$' && (col=getColumn(grid,str[i].substring(1)))!=null) {
						sb.append(col.getTitle());
					} else sb.append(str[i]);
				}
				if (templet.getType().indexOf("table")!=-1) sb.append("</tr>\n");
				if (templet.getType().indexOf("ul")!=-1) sb.append("</li>");
				return;
			}
			if (templet.getType().indexOf("table")==-1) return;
			sb.append("<tr>\n");
			for (int i=0;i<templet.getStyles().length;i++) {
				sb.append("<th>"+templet.getStyles()[i].getName()+"</th>\n");
			}
			sb.append("</tr>\n");
		}
	}
	/**
	 * 根据字段编码获取字段属性对象
	 * @param grid
	 * @param code
	 * @return
	 */
	private ColumnModel getColumn(GridModel grid,String code) {
		if (code==null || code.equals("")) return null;
		for (int i=0;i<grid.getColumns().length;i++) {
			if (grid.getColumns()[i].getCode().equals(code))
				return grid.getColumns()[i];
		}
		return null;
	}
	private HashMap<String,Object> getDict(RequestModel v,LoginModel login,Object data,GridModel grid) {
		Dictionary dict=new Dictionary(v.getSystem(),login);
		ColumnModel[] cols=grid.getColumns();
		HashMap<String,Object> map=new HashMap<String,Object>();	    		
		if (cols!=null) {
	    	for (int i=0;i<cols.length;i++) {
	    		if (cols[i].getShowType()==null || cols[i].getShowType().equals("DICTVALUE")) continue;
	    		if (cols[i].getDictId()==null || cols[i].getDictId().equals("")) continue;
	    		ItemModel[] items=null;
	    		if (cols[i].getDictType()!=null && 
	    				cols[i].getDictType().equals("S")) {
	    			//静态字典
	    			items=getDataDictItems(cols[i].getDictId(),
	    					cols[i].getLinkFields(),
	    					cols[i].getCode(),
	    					data,v,login,grid);
	    		} else {
	    			//数据字典
	    			items=dict.getDictItems(cols[i].getDictId(),
	    					getDictParams(v.getData(),cols[i].getLinkFields(),grid,v), 
	    					null);
	    		}
	    		if (items!=null) {
	    			map.put(cols[i].getDictId(), items);
	    		}
	    	}
	    	return map;
	    }
		return map;
	}
 	
}
