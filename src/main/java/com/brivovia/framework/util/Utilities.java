/*
 * Static helpers for the platform's web layer, all reading module configuration from the shared
 * AppData singleton. They check a login's roles against controller role lists, find pages,
 * controllers, actions, field sets, layouts and rights inside a module's ViewModel, and load grid,
 * tree and business settings. These settings come from the cache or, when a request names a
 * version, from XML files under WEB-INF/config that must pass the isInConfigFolder path check
 * first. Other helpers expand placeholders in configuration text, parse "key:value" lists, and run
 * scripts through BSFEngine for named interfaces or per-domain actions.
 */
package com.brivovia.framework.util;

import com.brivovia.commons.BSFEngine;
import com.brivovia.commons.DateTime;
import com.brivovia.commons.DebugService;
import com.brivovia.commons.XmlSerializer;
import com.brivovia.framework.AppData;
import com.brivovia.framework.biz.Dictionary;
import com.brivovia.framework.model.DomainModel;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.biz.BusinessModel;
import com.brivovia.framework.model.dict.ItemModel;
import com.brivovia.framework.model.grid.GridModel;
import com.brivovia.framework.model.tree.TreeModel;
import com.brivovia.framework.model.view.ActionModel;
import com.brivovia.framework.model.view.ControllerModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.model.view.FieldSetModel;
import com.brivovia.framework.model.view.LayoutModel;
import com.brivovia.framework.model.view.PageModel;
import com.brivovia.framework.model.view.RightModel;
import com.brivovia.framework.model.view.ViewModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * @ClassName: Utilities
 * @Description:平台工具包
 */
public class Utilities {

	/**
	 * 
	 * @Description:判断用户是否对指定的控制器有使用权
	 * @param @param login 当前登录用户
	 * @param @param ctl 控制器
	 * @param @return 设定文件
	 * @return boolean 返回类型
	 * @throws
	 */
	public static boolean isAuthorized(LoginModel login,ControllerModel ctl) {
		// The controller's role list is comma separated and is not trimmed, so " ADMIN" with a
		// leading space never matches a login role "ADMIN".
		String[] roles = ctl.getRoles().split(",");
		for (int i = 0 ; i < roles.length;i++) {
			// ANONYMOUS grants access to everyone, including a null login, as soon as it is
			// reached in the list.
			if (roles[i].equals("ANONYMOUS"))
				return true;
			// LOGIN grants any logged-in user; when login is null it does not return, and the loop
			// moves on to the next role entry.
			if (roles[i].equals("LOGIN")) {
				if (login != null)
					return true;
			}
			else {
				// Any other entry is compared exactly against each of the login's roles. For
				// example, roles "LOGIN,ADMIN" with a null login reach this continue and give
				// false.
				if (login == null || login.getRoles() == null)
					continue;
				for (int j = 0;j < login.getRoles().length;j++) {
					if (roles[i].equals(login.getRoles()[j]))
						return true;
				}
			}
		}
		
		// Reached when no entry matched, or when the role list is empty.
		return false;
	}
	
	/**
	 * 
	 * @Description:判断用户是否对指定的控制器有使用权
	 * @param @param login 当前登录用户
	 * @param @param system 系统号
	 * @param @param module 模块号
	 * @param @param action 控制器编号
	 * @param @return 设定文件
	 * @return boolean 返回类型
	 * @throws
	 */
	public static boolean isAuthorized(LoginModel login,String system,String module,String action) {
		// Any blank identifier denies access without looking at the configuration.
		if (system == null || system.equals(""))
			return false;
		if (module == null || module.equals(""))
			return false;
		if (action == null || action.equals(""))
			return false;
		ViewModel view = AppData.getInstance().getView(system,module);
		if (view == null || view.getControl() == null)
			return false;
		ControllerModel ctl = null;
		// The first controller whose action equals the requested one wins; later duplicates are
		// ignored.
		for (int i = 0 ;i  < view.getControl().length;i++) {
			if (view.getControl()[i].getAction().equals(action)) {
				ctl = view.getControl()[i];
				break;
			}
		}
		if (ctl == null)
			return false;
				
		// Reuses the role rules of the ControllerModel overload, so both overloads grant and deny
		// in the same way.
		return Utilities.isAuthorized(login, ctl);				
	}

	
	/**
	 * 
	 * @Description:加载字典转换信息
	 * @param @param source 转换信息的字符串，格式如：F:未加载,W:失败
	 * @param @return 设定文件
	 * @return HashMap<String,String> 返回类型
	 * @throws
	 */
	public static HashMap<String,String> getConverter(String source) {
		// Returns null, not an empty map, for blank input; callers must handle that.
		if (source == null || source.equals(""))
			return null;
		
		HashMap<String,String> map = new HashMap<String,String>();
		String[] str = source.split(",");
		for (int i = 0; i < str.length; i++) {
			if (str[i] == null || str[i].equals(""))
				continue;
			// The map is keyed by the text after the colon and holds the text before it. "A:x"
			// gives x -> A. "A:" splits to ["A"] and is skipped, while ":x" gives x -> "".
			String[] pair = str[i].split(":");
			if (pair == null || pair.length < 2)
				continue;
			// When two entries share the same second part, the later entry overwrites the earlier
			// one.
			map.put(pair[1], pair[0]);
		}
		
		return map;
	}
	
	/**
	 * Builds an ordered two-column table from "a:b,c" style text, giving [[a,b],[c,c]]. An entry
	 * without a second part uses its single text for both columns, and parts after a second colon
	 * are dropped.
	 */
	public static String[][] getConvertTable(String source) {
		if (source == null || source.equals(""))
			return null;
		
		ArrayList<String[]> list = new ArrayList<String[]>();
		
		String[] str = source.split(",");
		for (int i = 0; i < str.length; i++) {
			if (str[i] == null || str[i].equals(""))
				continue;
			
			String[] pair = str[i].split(":");
			if (pair.length > 1) {
				list.add(new String[]{pair[0],pair[1]});
			}
			else {
				list.add(new String[]{pair[0],pair[0]});
			}
		}
		
		// The array is sized to the list, so toArray fills it in place and keeps the input order.
		String[][] ret = new String[list.size()][2];
		list.toArray(ret);
		
		return ret;
	}
	
	/**
	 * 
	 * @Description:获取模块中所有页面的字段，键的结构为：页面编号.字段编号
	 * @param @param system
	 * @param @param module
	 * @param @return 设定文件
	 * @return ItemModel[] 返回类型
	 * @throws
	 */
	public static ItemModel[] getAllFields(String system,String module) {
		// Each page code is joined to each field code with a dot to form a key, and the field name
		// is the value. Page "p1" with field "name" becomes "p1.name".
		ViewModel view = AppData.getInstance().getView(system,module);
		
		if (view == null || view.getPages() == null)
			return null;
		
		ArrayList<ItemModel> list = new ArrayList<ItemModel>();
		
		for (int i = 0; i < view.getPages().length; i++) {
			if (view.getPages()[i].getFields() == null)
				continue;
			for (int j = 0; j < view.getPages()[i].getFields().length; j++) {
				ItemModel item = new ItemModel();
				item.setKey(view.getPages()[i].getCode() + "." + view.getPages()[i].getFields()[j].getCode());
				item.setValue(view.getPages()[i].getFields()[j].getName());
				list.add(item);
			}
		}
		
		ItemModel[] items = null;
		// An empty result is returned as null rather than as a zero-length array.
		if (list.size() > 0) {
			items = new ItemModel[list.size()];
			list.toArray(items);
		}
		
		return items;
	}
	
	/**
	 * 
	 * @Description:根据编号获取页面
	 * @param @param view 模块视图配置
	 * @param @param pageId 页面编号
	 * @param @return 设定文件
	 * @return PageModel 返回类型
	 * @throws
	 */
	public static PageModel getPage(ViewModel view,String pageId) {
		if (view == null || view.getPages() == null)
			return null;
		for (int i = 0;i < view.getPages().length;i++) {
			// Page codes are compared exactly and the first match is returned.
			if (view.getPages()[i].getCode().equals(pageId))
				return view.getPages()[i];
		}
		return null;
	}
	
	/**
	 * 
	 * @Description:根据表格编号获取表格配置信息
	 * @param @param req
	 * @param @param gridid
	 * @param @return 设定文件
	 * @return GridModel 返回类型
	 * @throws
	 */
	public static GridModel getGrid(RequestModel req,String gridid) {
		// Without a version, the cached grid is used. With one, the grid is read from
		// WEB-INF/config/system/module/version/gridid-grid.xml on every call, without caching.
		if (req.getVersion() == null || req.getVersion().equals("")) 
			return AppData.getInstance().getGrid(req.getSystem(), req.getModule(), gridid);
		String file = AppData.getInstance().getSystemPath() 
				+ "WEB-INF/config/" + req.getSystem() + "/" + req.getModule() + "/" + req.getVersion() + "/" + gridid + "-grid.xml";
		// System, module, version and grid id all come from the request. The path is rejected if
		// its canonical form leaves the config folder, for example through ".." segments.
		if (!isInConfigFolder(file))
			return null;
		GridModel grid = null;
		try {
			// Parse errors are printed and turned into a null result, so callers cannot tell a bad
			// file from a missing grid.
			grid = (GridModel)(XmlSerializer.getInstance().fromXMLFile(file));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}					
		
		return grid;
	}
	
	/**
	 * 
	 * @Description:根据树形分类编号获取树形信息
	 * @param @param req
	 * @param @param tree
	 * @param @return 设定文件
	 * @return TreeModel 返回类型
	 * @throws
	 */
	public static TreeModel getTree(RequestModel req,String tree) {
		// As in getGrid, but a versioned module keeps all its trees in a single tree.xml array,
		// and the first entry with a matching code is returned.
		if (req.getVersion() == null || req.getVersion().equals(""))
			return AppData.getInstance().getTreeProp(req.getSystem(), req.getModule(), tree);
		
		
		String file = AppData.getInstance().getSystemPath() 
				+ "WEB-INF/config/" + req.getSystem() + "/" + req.getModule() + "/" + req.getVersion() + "/tree.xml";
		if (!isInConfigFolder(file))
			return null;
		TreeModel[] trees = null;
		try {
			trees = (TreeModel[])(XmlSerializer.getInstance().fromXMLFile(file));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}			
	
		if (trees == null)
			return null;
		for (int i = 0; i < trees.length;i++) {
			if (trees[i].getCode().equals(tree))
				return trees[i];
		}
		
		return null;						
	}
	/**
	 * 
	 * @Description:根据逻辑编号获取逻辑信息 
	 * @param @param req
	 * @param @param biz
	 * @param @return 设定文件
	 * @return BusinessModel 返回类型
	 * @throws
	 */
	public static BusinessModel getBusinessProp(RequestModel req,String biz) {
		// A versioned module keeps all business definitions in business.xml. The file is parsed
		// and searched on each call, and a missing code gives null.
		if (req.getVersion() == null || req.getVersion().equals(""))
			return AppData.getInstance().getBusiness(req.getSystem(), req.getModule(), biz);
		
 
		String file = AppData.getInstance().getSystemPath() 
				+ "WEB-INF/config/" + req.getSystem() + "/" + req.getModule() + "/" + req.getVersion() + "/business.xml";
		if (!isInConfigFolder(file))
			return null;
		BusinessModel[] bs = null;
		try {
			// Errors in parsing, casting or searching are printed and end in the null return
			// below.
			bs = (BusinessModel[])(XmlSerializer.getInstance().fromXMLFile(file));
			if (bs == null)
				return null;
			for (int i = 0; i < bs.length;i++) {
				if (bs[i].getCode().equals(biz))
					return bs[i];
			}
			return null;	
		} catch (Exception e) {
			e.printStackTrace();
		}	
				
		return null;					
	}
	
	/**
	 * The first controller with an equal action is returned; an action id that matches nothing, or
	 * a view without controllers, gives null.
	 */
	public static ControllerModel getController(ViewModel view,String actionId) {
		if (view == null || view.getControl() == null)
			return null;
		for (int i = 0;i < view.getControl().length;i++) {
			if (view.getControl()[i].getAction().equals(actionId))
				return view.getControl()[i];
		}
		return null;
	}
	
	/**
	 * 
	 * @Description:获取模块中的默认控制器
	 * @param @param view
	 * @param @return 设定文件
	 * @return ControllerModel 返回类型
	 * @throws
	 */
	public static ControllerModel getDefaultControl(ViewModel view) {
		if (view == null || view.getControl() == null || view.getControl().length == 0)
			return null;
		// The default controller is simply the first one declared in the view.
		return view.getControl()[0];
	}
	
	/**
	 * 
	 * @Description:解析配置文件的属性，替换属性文本中的占位符
	 * @param @param text 属性文本
	 * @param @return 设定文件
	 * @return String 返回类型
	 * @throws
	 */
	public static String getPropValue(LoginModel login,String text) {
		// Text without any "{" is returned unchanged, which skips every check below. Null text is
		// returned as null.
		if (text == null || text.indexOf("{") == -1)
			return text;
		
		// Date placeholders are replaced first, using regular expressions with escaped braces and
		// values from DateTime at the moment of the call.
		if (text.indexOf("{TODAY}") != -1)
			text = text.replaceAll("\\{TODAY\\}", DateTime.getToday());
		if (text.indexOf("{NOW}") != -1)
			text = text.replaceAll("\\{NOW\\}", DateTime.getNow());
		if (text.indexOf("{QUARTER}") != -1)
			text = text.replaceAll("\\{QUARTER\\}", DateTime.getQuarter());
		if (text.indexOf("{WEEK}") != -1)
			text = text.replaceAll("\\{WEEK\\}", DateTime.getWeekIndex());
		if (text.indexOf("{MONTH}") != -1)
			text = text.replaceAll("\\{MONTH\\}", DateTime.getMonth());
		if (text.indexOf("{YEAR}") != -1)
			text = text.replaceAll("\\{YEAR\\}", DateTime.getYear());
		if (text.indexOf("{DAY}") != -1)
			text = text.replaceAll("\\{DAY\\}", DateTime.getDay());
		if (text.indexOf("{NEXTWEEK}") != -1)
			text = text.replaceAll("\\{NEXTWEEK\\}", DateTime.getNextWeekIndex());
		if (text.indexOf("{MONDAY}") != -1)
			text = text.replaceAll("\\{MONDAY\\}", DateTime.getMondayOFWeek());
		if (text.indexOf("{NEXTMONDAY}") != -1)
			text =text.replaceAll("\\{NEXTMONDAY\\}", DateTime.getNextMonday());
		
		// User placeholders become empty when nobody is logged in or the value is null, while date
		// placeholders are always filled. The user values are put in literally, "$" and "\" too.
		if (text.indexOf("{DEPTCODE}") != -1)
			text = text.replace("{DEPTCODE}", login == null || login.getDeptCode() == null ? "" : login.getDeptCode());
		if (text.indexOf("{DEPTNAME}") != -1)
			text = text.replace("{DEPTNAME}", login == null || login.getDeptName() == null ? "" : login.getDeptName());
		if (text.indexOf("{USERCODE}") != -1)	
			text = text.replace("{USERCODE}", login == null || login.getUserCode() == null ? "" : login.getUserCode());
		if (text.indexOf("{ORGCODE}") != -1)	
			text = text.replace("{ORGCODE}", login == null || login.getOrgCode() == null ? "" : login.getOrgCode());
		if (text.indexOf("{USERNAME}") != -1)
			text = text.replace("{USERNAME}", login == null || login.getUserName() == null ? "" : login.getUserName());
		if (text.indexOf("{PERSONCODE}") != -1)	
			text = text.replace("{PERSONCODE}", login == null || login.getPersonCode() == null ? "" : login.getPersonCode());
		if (text.indexOf("{TIMESLICE}") != -1)	
			text = text.replace("{TIMESLICE}", login == null || login.getTimeSlice() == null ? "" : login.getTimeSlice());
		return text;
	}

	/**
	 * 
	 * @Description:根据FieldSet编号获取FieldSet配置信息
	 * @param @param page 表单页面
	 * @param @param fs fieldset编号
	 * @param @return 设定文件
	 * @return FieldSetModel 返回类型
	 * @throws
	 */
	public static FieldSetModel getFieldSet(PageModel page,String fs) {
		// Blank field set codes and field sets with a null code never match.
		if (page != null && page.getFieldSet() != null && fs != null && !fs.equals("")) {
			for (int i = 0; i < page.getFieldSet().length;i++) {
				if (page.getFieldSet()[i].getCode() != null) {
					if (page.getFieldSet()[i].getCode().equals(fs))
						return page.getFieldSet()[i];
				}
			}
		}
	
		return null;
	}
	
	/**
	 * 
	 * @Description:根据编号获取操作配置
	 * @param @param page
	 * @param @param actionId
	 * @param @return 设定文件
	 * @return ActionModel 返回类型
	 * @throws
	 */
	public static ActionModel getAction(PageModel page,String actionId) {
		if (page == null || page.getActions() == null)
			return null;
		for (int i = 0; i < page.getActions().length;i++) {
			// Action codes are compared exactly, and the first matching action on the page is
			// returned.
			if (page.getActions()[i].getCode().equals(actionId))
				return page.getActions()[i];
		}
		return null;
	}
	
	/**
	 * 
	 * @Description:根据请求的action得到对应的导出模板，根据模板即得到对应页面编号,如果不存在则返回null
	 * @param @param view
	 * @param @param action 控制器编号
	 * @param @return 设定文件
	 * @return PageModel 返回类型
	 * @throws
	 */
	public static PageModel getPageByAction(ViewModel view,String action) {
		// The lookup chains action -> controller -> export template -> page code -> page. Each
		// step that fails logs a debug message and returns null.
		if (view == null || view.getPages() == null || action == null || action.equals("")
				|| view.getTemplets() == null || view.getControl() == null) {
			DebugService.getInstance().info("\u6a21\u5757\u5c5e\u6027\u4e3a\u7a7a\u6216action\u4e3a\u7a7a\uff01");
			return null;
		}
		
		ControllerModel ctl = null;
		for (int i = 0;i < view.getControl().length;i++) {
			if (action.equals(view.getControl()[i].getAction())) {
				ctl = view.getControl()[i];
				break;
			}
		}
		
		if (ctl == null) {
			DebugService.getInstance().info("\u8bf7\u6c42" + action + "\u4e0d\u5b58\u5728\uff01");
			return null;
		}

		// The controller's export page names a template, not a page directly.
		String templet = ctl.getExportPage();
		if (templet == null || templet.equals("")) {
			DebugService.getInstance().info("\u8bf7\u6c42\u7684\u5bfc\u51fa\u9875\u9762\u4e0d\u5b58\u5728\uff01");
			return null;
		}

		//找到导出模板对应的页面编号
		String pagecode = null;
		// The view's template list maps that template name to a page code, and the first matching
		// entry is used.
		for (int i = 0;i < view.getTemplets().length;i++) {
			if (view.getTemplets()[i].getTemplet().equals(templet)) {
				pagecode = view.getTemplets()[i].getPage();
				break;
			}
		}
		if (pagecode == null) {
			DebugService.getInstance().info("\u5bfc\u51fa\u9875\u9762\u4e2d\u6a21\u677f\u5bf9\u5e94\u7684\u8868\u5355\u9875\u4e0d\u5b58\u5728\uff01");
			return null;
		}
	
		//根据页面找到页面的配置
		for (int i = 0; i < view.getPages().length; i++) {
			if (view.getPages()[i].getCode().equals(pagecode))
				return view.getPages()[i];
		}
		DebugService.getInstance().info("\u8868\u5355\u9875\u4e0d\u5b58\u5728\uff01");
		return null;
	}
	
	/**
	 * 
	 * @Description:根据请求的action获取对应控制器的权限配置
	 * @param @param view
	 * @param @param action 控制器编号
	 * @param @return 设定文件
	 * @return HashMap<String,RightModel> 返回类型
	 * @throws
	 */
	public static HashMap<String,RightModel> getRight(ViewModel view,String action) {
		if (view == null)
			return null;
		if (view.getPages() == null)
			return null;
		if (action == null || action.equals(""))
			return null;
		
		// The guards match getPageByAction, so a view without templates or pages yields null even
		// though only the controllers are searched.
		if (view.getTemplets() == null || view.getControl() == null) {
			return null;
		}
		
		ControllerModel ctl = null;
		for (int i = 0;i < view.getControl().length;i++) {
			if (action.equals(view.getControl()[i].getAction())) {
				ctl = view.getControl()[i];
				break;
			}
		}
		
		if (ctl == null)
			return null;
		
		// The rights map belongs to the controller and is returned as stored, so it may itself be
		// null.
		return ctl.getRight();
	}
	

	/**
	 * Collects the page fields whose control type is exactly "GRID" and returns null when there
	 * are none.
	 */
	public static FieldModel[] getGridFields(PageModel page) {
		ArrayList<FieldModel> list = new ArrayList<FieldModel>();
		for (int i = 0;i < page.getFields().length; i++) {
			FieldModel field = page.getFields()[i];
			if (field.getCtrlType().equals("GRID"))
				list.add(field);
		}
		
		if (list.size() == 0)
			return null;
		
		FieldModel[] fields = new FieldModel[list.size()];
		list.toArray(fields);
		
		return fields;
	}
	
	/**
	 * 
	 * @Description:根据编号获取控制器
	 * @param @param controls
	 * @param @param action
	 * @param @return 设定文件
	 * @return ControllerModel 返回类型
	 * @throws
	 */
	public static ControllerModel getController(ControllerModel[] controls,String action) {
		// A null array or a blank action gives null before any comparison is made.
		if (controls == null)
			return null;
		if (action == null || action.equals(""))
			return null;
		for (int i = 0;i < controls.length;i++) {
			if (controls[i].getAction().equals(action))
				return controls[i];
		}
		
		return null;
	}
	
	/**
	 * 
	 * @Description:把代码统一格式化，通常用于统一表/字段的大小写不统一的问题
	 * @param @return 设定文件
	 * @return String 返回类型
	 * @throws
	 */
	public static String formatCode(String code) {
		// Only space characters are removed before lowercasing. "User Name" becomes "username",
		// while tabs are kept; blank input gives "" rather than null.
		if (code == null || code.equals(""))
			return "";
		String text = code;
		text = text.replaceAll(" ", "");
		
		return text.toLowerCase();
	}
	
	public static LayoutModel getLayout(String system,String module,String code) throws Exception {
		// Blank system or module throws, whereas a missing view, missing layouts or unknown code
		// only returns null.
		if (system == null || system.equals("") || module == null ||  module.equals(""))
			throw new Exception("[\u7cfb\u7edf\u53f7/\u6a21\u5757\u53f7/\u5e03\u5c40]\u4e0d\u80fd\u4e3a\u7a7a\uff01");
		
		ViewModel view = AppData.getInstance().getView(system,module);
		if (view == null || view.getLayout() == null)
			return null;
		
		for (int i = 0;i < view.getLayout().length;i++) {
			if (view.getLayout()[i].getCode().equals(code))
				return view.getLayout()[i];
		}
		
		return null;
	}
	
	public static void saveView(ViewModel view,String system,String module) throws Exception {

		// The whole view is written back to the module's unversioned view.xml, so versioned copies
		// are not touched.
		String file = AppData.getInstance().getSystemPath() + "WEB-INF/config/" + system + "/" + module + "/view.xml";
		if (!isInConfigFolder(file))
			throw new Exception("Invalid path: " + system + "/" + module);
		XmlSerializer.getInstance().toXMLFile(view, file);
	}	
	
	/**
	 * Compares canonical paths, so "..", "." and, where the platform resolves them, symbolic links
	 * are handled before the prefix test. Adding the separator stops a sibling folder such as
	 * "configX" from passing, and it also rejects the config folder itself.
	 */
	private static boolean isInConfigFolder(String file) {
		try {
			String base = new File(AppData.getInstance().getSystemPath() + "WEB-INF/config/").getCanonicalPath();
			String target = new File(file).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside the folder.
			return false;
		}
	}
	
	/**
	 * 
	 * @Description: 调用系统接口，运行接口对应的脚本
	 * @param @param interfaceName
	 * @param @param params
	 * @param @throws Exception 设定文件
	 * @return void 返回类型
	 * @throws
	 */
	public static void invokeInterface(String interfaceName,HashMap<String,Object> params) throws Exception {
		// The interface name selects a script from the platform's interface map. An unknown name
		// is logged, while a known name with an empty script returns quietly.
		HashMap<String,String> mapScripts = AppData.getInstance().getInterfaces();
		
		if (!mapScripts.containsKey(interfaceName)) {
			DebugService.getInstance().info("\u63a5\u53e3" + interfaceName + "\u4e0d\u652f\u6301!");
			return;
		}
		
		String script = mapScripts.get(interfaceName);
		if (script == null || script.equals(""))
			return;		
		
		// The "interface" dictionary of the "platform" domain only provides a display name for the
		// log line. Without an entry, the interface name itself is shown.
		Dictionary dict = new Dictionary("platform",null);
		ItemModel[] items = dict.getDictItems("interface",null,interfaceName);
		
		String name = interfaceName;
		if (items != null && items.length > 0)
			name = items[0].getValue();

		DebugService.getInstance().info("\u8fd0\u884c\u63a5\u53e3:" + interfaceName + "." + name + "\u811a\u672c......");
		// Exceptions from the script reach the caller unchanged.
		Utilities.runScript(script, params);
	}
	
	
	private static void runScript(String script,HashMap<String,Object> params) throws Exception {
		// Each run gets a new engine, so no objects are carried over from one script to the next.
		BSFEngine bsf = new BSFEngine();
		
		if (params != null) {
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				// Null parameter values are skipped, so the script sees no variable under that
				// key.
				Object obj = params.get(key);
				if (obj == null)
					continue;
				
				bsf.registerObject(key, obj);
			}
		}
		
		bsf.exec(script);
	}
	
	/**
	 * 
	 * @Description: 在所属机构的各个域中运行指定动作对应的脚本
	 * @param @param orgCode
	 * @param @param action
	 * @param @param params
	 * @param @throws Exception 设定文件
	 * @return void 返回类型
	 * @throws
	 */
	public static void duplicate(String orgCode,String action,HashMap<String,Object> params) throws Exception  {
		// Every domain whose orgCode matches and which defines a non-blank script for the action
		// runs that script with the same params. The order across domains follows HashMap
		// iteration and is not defined.
		HashMap<String,DomainModel> mapDomains = AppData.getInstance().getDomains();
		if (mapDomains.size() == 0)
			return;
		
		Iterator<String> it = mapDomains.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			DomainModel dm = mapDomains.get(key);
			if (dm == null || dm.getScripts() == null)
				continue;
			
			if (!orgCode.equals(dm.getOrgCode()))
				continue;
			if (!dm.getScripts().containsKey(action))
				continue;
			
			String script = dm.getScripts().get(action);
			if (script == null || script.trim().equals(""))
				continue;
			
			// An exception from one domain's script stops the loop, so the remaining domains are
			// not run.
			Utilities.runScript(script, params);
		}
	}
	
	/**
	 * Each byte is masked to 0-255 and padded to two hex digits, then the whole string is
	 * uppercased. Bytes {10, -1} give "0a" + "ff", which becomes "0AFF"; an empty array gives "".
	 */
	public static String byte2hex(byte[] bytes) {
		String hex = "";
		String piece = "";
		for (int i = 0;i < bytes.length;i++) {
		  piece = Integer.toHexString(0xff & bytes[i]);
		  if (piece.length() == 1) {
			  hex += "0" + piece;
		  }
		  else {
			  hex += piece;
		  }
		}
		
		return hex.toUpperCase();
	}
	
	public static byte[] getBytes(String src) {
		if (src == null || src.equals(""))
			return null;
		
		// Uses the platform default charset, so the bytes can differ between servers. Blank input
		// gives null.
		return src.getBytes();
	}
	
	public static boolean isMobile(HttpServletRequest request) {
		String userAgent = request.getHeader("user-agent");
		userAgent = userAgent.toLowerCase();

		// Only user agents naming Windows or Mac OS X count as desktop. Anything else, such as one
		// naming only Linux, is treated as mobile.
		if (userAgent.contains("windows") || userAgent.contains("mac os x")) {		
			if (userAgent.contains("mobile"))
				return true;
			// Desktop Firefox counts as mobile only when the SYSTEM/config item firefoxasmobile is
			// exactly "Y".
			if (userAgent.contains("firefox")) {
				String str = AppData.getInstance().getConfigItem("SYSTEM", "config", "firefoxasmobile");
				if (str != null && str.equals("Y"))
					return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Prints each row of getConvertTable for a sample string. The sample includes an entry without
	 * a colon, which shows the duplicated-column case.
	 */
	public static void main(String[] args) throws Exception {
		String source = "fdsf:fddd,ssssss:[dd]dd,d";
		
		String[][] table = Utilities.getConvertTable(source);
		for (int i = 0;i < table.length;i++) {
			System.out.println(i + ":0-" + table[i][0] + ",1-" + table[i][1]);
		}
		
	}
	
}
