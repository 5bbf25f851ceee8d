/*
 * Keeps the shared navigator's system list and its per-system menu entries in step with the system
 * list and the module views held by `AppData`. `refresh` rebuilds the systems array and then calls
 * `refreshModules` for each system. `refreshModules` prunes stale view entries, recomputes their
 * URLs and appends entries for views not yet listed, all in the map returned by
 * `nav.getModules()`. Menu entries get ids of the form "system-module-action". The `getAction`
 * methods look up an entry by that id and return its id, title, url and icon, either as a map or,
 * for a request, as JSON.
 */
package com.brivovia.framework.util;

import com.brivovia.commons.JsonUtil;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.AppItemModel;
import com.brivovia.framework.model.ItemModel;
import com.brivovia.framework.model.NavigatorModel;
import com.brivovia.framework.model.view.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class NavigatorUtil {

	/**
	 * Mutates the navigator held by `AppData` in place, so callers see the new systems and modules
	 * through the same object.
	 */
	public static void refresh() throws Exception {
		NavigatorModel nav = AppData.getInstance().getNavigator();

		ItemModel[] items = AppData.getInstance().getSystemsList();
		// With no configured system list, both systems and modules are cleared, and no menu
		// survives.
		if (items == null) {
			nav.setSystems(null);
			nav.setModules(null);
			return;
		}
		
		ArrayList<AppItemModel> list = new ArrayList<AppItemModel>();
		if (nav.getSystems() != null) {
			// 将原有的系统进行检查
			for (int i = 0; i < nav.getSystems().length; i++) {
				// The codes platform, workflow, ou and portal are skipped both here and in the
				// second loop, so they never appear in the rebuilt systems array.
				if (nav.getSystems()[i].getCode().equals("platform")
						|| nav.getSystems()[i].getCode().equals("workflow")
						|| nav.getSystems()[i].getCode().equals("ou")
						|| nav.getSystems()[i].getCode().equals("portal")) {
					// 平台跳过
				} else {
					boolean bExist = false;
					// An existing system is kept only when some configured item's name equals its
					// code. The old object itself is reused, so its sub-items and URL stay as they
					// were.
					for (int n = 0; n < items.length; n++) {
						if (items[n].getName().equals(
								nav.getSystems()[i].getCode())) {
							bExist = true;
							break;
						}
					}

					if (bExist == true) {
						list.add(nav.getSystems()[i]);
					}
				}
			}
		}

		// 检查是否增加新的系统
		for (int i = 0; i < items.length; i++) {
			if (items[i].getName().equals("platform")
					|| items[i].getName().equals("workflow")
					|| items[i].getName().equals("ou")
					|| items[i].getName().equals("portal")) {
				// 平台跳过
			} else {
				boolean bExist = false;
				if (nav.getSystems() != null) {
					for (int n = 0; n < nav.getSystems().length; n++) {
						if (items[i].getName().equals(
								nav.getSystems()[n].getCode())) {
							bExist = true;
							break;
						}
					}
				}

				// A new system is built from its configured item. For example, name "crm", value
				// "Customer" and comment "crm/index" give code "crm", title "Customer", url
				// "crm/index" and type "S".
				if (bExist == false) {
					AppItemModel item = new AppItemModel();
					item.setCode(items[i].getName());
					item.setName(items[i].getValue());
					item.setUrl(items[i].getComment()); // 将配置存在comment里
					item.setType("S");
					list.add(item);

				}
			}
		}
		// Kept systems come first in their old order, followed by new ones in configuration order.
		AppItemModel[] systems = new AppItemModel[list.size()];
		list.toArray(systems);
		nav.setSystems(systems);
		
		// Clearing the list does not touch `systems`, because `toArray` has already copied the
		// elements into that array.
		list.clear();
		for (int i = 0; i < systems.length; i++) {
			refreshModules(systems[i], nav);
		}
	}

	/**
	 * Finds the system by code and rebuilds its modules. Nothing happens when there are no systems
	 * or no code matches.
	 */
	public static void refreshModules(String system, NavigatorModel nav) {
		if (nav.getSystems() == null)
			return;
		for (int i = 0; i < nav.getSystems().length; i++) {
			if (nav.getSystems()[i].getCode().equals(system)) {
				refreshModules(nav.getSystems()[i], nav);
				return;
			}
		}
	}

	/**
	 * Works in three passes that share `map`, whose keys are "system/module". The first pass
	 * checks the groups named by the system's sub-items. The second checks the array stored under
	 * the system's own code. The third adds each module view not already recorded in `map`.
	 */
	public static void refreshModules(AppItemModel system, NavigatorModel nav) {
		HashMap<String, String> map = new HashMap<String, String>(); // 用来防重复
		ArrayList<AppItemModel> list = new ArrayList<AppItemModel>();
		
		// 首先进行检查现有分组和模块，是否在视图中存在， 如果没有就需要从目录中移除
		if (system.getItems() != null) {
			for (int i = 0; i < system.getItems().length; i++) {
				// 找到对应系统里的 分组
				AppItemModel[] modules = nav.getModules().get(
						system.getItems()[i].getCode());
				if (modules == null)
					continue;
				
				list.clear();
				for (int n = 0; n < modules.length; n++) {
					// Entries whose type is not "S" are not view-backed, so they are kept
					// untouched.
					if (modules[n].getType().equals("S") == false) {
						list.add(modules[n]);
						continue;
					}

					// The key is recorded before the view lookup, so the third pass also skips
					// this module when its view is gone.
					map.put(system.getCode() + "/" + modules[n].getCode(), "");
					ViewModel view = AppData.getInstance().getView(system.getCode(), modules[n].getCode());
					if (view == null)
						continue;

					modules[n].setUrl(getUrl(system.getCode(), view));
					list.add(modules[n]);
				}

				// A group left with no entries is removed from the map rather than stored as an
				// empty array.
				if (list.size() == 0)
					nav.getModules().remove(system.getItems()[i].getCode()); // 结构已经不存在
				else {
					modules = new AppItemModel[list.size()];
					list.toArray(modules);
					nav.getModules().put(system.getItems()[i].getCode(), modules);
				}
			}
		}

		// 将新的视图添加进入
		list.clear();
		if (nav.getModules() != null) {
			AppItemModel[] modules = nav.getModules().get(system.getCode()); // 按系统编码找
			if (modules != null) {
				for (int i = 0; i < modules.length; i++) {
					if (modules[i].getType().equals("S") == false) {
						list.add(modules[i]);
						continue;
					}
					ViewModel view = AppData.getInstance().getView(system.getCode(), modules[i].getCode());
					// In this pass an "S" entry is also dropped when its view has no controls or
					// is marked hidden with visible "N".
					if (view == null || view.getControl() == null)
						continue;

					if (view.getVisible() != null && view.getVisible().equals("N"))
						continue; // view里设置了隐藏为N,就不显示了
					map.put(system.getCode() + "/" + modules[i].getCode(), "");
					modules[i].setUrl(getUrl(system.getCode(), view));
					list.add(modules[i]);
				}
			}
		} else
			nav.setModules(new HashMap<String, AppItemModel[]>());
		
		Iterator<String> it = AppData.getInstance().getModuleView().keySet().iterator();
		while (it.hasNext()) {
			String str = it.next();
			if (map.containsKey(str))
				continue;

			// Only keys that start with "code/" belong to this system. For system "crm",
			// "crm/order" passes but "crm2/order" does not.
			if (str.indexOf(system.getCode() + "/") != 0)
				continue;
			ViewModel view = AppData.getInstance().getModuleView().get(str);
			if (view.getControl() == null
					|| (view.getVisible() != null && view.getVisible().equals("N")))
				continue; // view里设置了隐藏为N,就不显示了

			AppItemModel item = new AppItemModel();
			item.setSys(system.getCode());
			item.setCode(view.getCode());
			item.setName(view.getName());
			item.setUrl(getUrl(system.getCode(), view));
			item.setType("S");
			// Roles and action come from the first control only. For sys "crm", code "order" and
			// action "list", the id is "crm-order-list", which is what `getAction` matches.
			item.setRoles(view.getControl()[0].getRoles());
			item.setAction(view.getControl()[0].getAction());
			item.setId(item.getSys() + "-" + item.getCode() + "-" + item.getAction());
			list.add(item);
		}

		// An empty result removes the system's key, so `getAction` then returns null for that
		// system.
		if (list.size() == 0)
			nav.getModules().remove(system.getCode());
		else {
			AppItemModel[] modules = new AppItemModel[list.size()];
			list.toArray(modules);
			nav.getModules().put(system.getCode(), modules);
		}
	}

	// 将页面的url处理成统一格式
	private static String getUrl(String system, ViewModel view) {
		// A non-empty welcome URL takes priority. Otherwise the URL is built from the first
		// control, for example "crm/order.cmd?$ACTION=list".
		if (view.getWelcomeUrl() != null && !view.getWelcomeUrl().equals(""))
			return view.getWelcomeUrl();

		if (view.getControl() == null)
			return "";

		return system + "/" + view.getCode() + ".cmd?$ACTION="
				+ view.getControl()[0].getAction();
	}

	/**
	 * Returns null when there is no navigator or module map, no entries for the system or no entry
	 * with a matching id.
	 */
	public static HashMap<String, String> getAction(String system, String module, String action) {
		NavigatorModel nav = AppData.getInstance().getNavigator();
		if (nav == null || nav.getModules() == null)
			return null;

		AppItemModel[] app = nav.getModules().get(system);
		if (app == null)
			return null;

		// Built the same way as the ids set in `refreshModules`. Any null part is concatenated as
		// the text "null".
		String id = system + "-" + module + "-" + action;
		for (int i = 0; i < app.length; i++) {
			if (app[i].getId().equals(id)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", app[i].getId());
				map.put("title", app[i].getName());
				map.put("url", app[i].getUrl());
				// Icons are resolved under images/icon/, with system.png used when the entry has
				// none.
				if (app[i].getIcon() == null || app[i].getIcon().equals(""))
					map.put("icon", "images/icon/system.png");
				else
					map.put("icon", "images/icon/" + app[i].getIcon());
				return map;
			}

		}

		return null;
	}

	// 从navigator里找到系统，模块和带有action的菜单项
	public static String getAction(HttpServletRequest request) {
		// Reads the three request parameters and returns the matching entry as JSON, or null when
		// nothing matches.
		String system = request.getParameter("system");
		String module = request.getParameter("module");
		String action = request.getParameter("action");
		HashMap<String, String> map = getAction(system, module, action);
		if (map == null)
			return null;

		return JsonUtil.toJson(map);
	}
}
