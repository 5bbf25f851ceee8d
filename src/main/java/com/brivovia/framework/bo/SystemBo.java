/*
 * Builds the navigation tree for a user from the navigator held in AppData: a root titled with the
 * configured system name, one child per visible system, and module and sub-module nodes below it.
 * getNavigator filters each system, then collects its modules through getSystemModule, which looks
 * up module lists by item code and nests getSubModules under each module. Every level filters
 * items with isAuthority, and every node opens in a TAB target.
 */
package com.brivovia.framework.bo;

import com.brivovia.framework.AppData;
import com.brivovia.framework.model.AppItemModel;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.NavigatorModel;
import com.brivovia.framework.model.tree.NodeModel;
import com.brivovia.framework.util.LoginUtil;

import java.util.ArrayList;

public class SystemBo {

	/**
	 * 获取导航
	 */
	public static NodeModel getNavigator(LoginModel login){
		NodeModel node = new NodeModel();
		NavigatorModel nav = AppData.getInstance().getNavigator();
		String systemName = (String)AppData.getInstance().getConfigItem("SYSTEM", "license", "system-name");
		// Falls back to a fixed title when the license config has no system-name or it is empty.
		if(systemName == null || systemName.equals("")){
			systemName = "管理系统";
		}
		node.setTitle(systemName);
		// With no navigator or no systems, the root is returned with only its title.
		if(nav == null || nav.getSystems() == null)
			return node;
		ArrayList<NodeModel> list = new ArrayList<NodeModel>();
		ArrayList<NodeModel> ls = new ArrayList<NodeModel>();
		for(int i=0;i<nav.getSystems().length;i++){
			if(!isAuthority(nav.getSystems()[i], login)){
				continue;
			}
			AppItemModel item = nav.getSystems()[i];
			// Client filtering applies only when both the login and the item name a client type.
			// The item's list is comma-separated and matched exactly: client "web,app" with login
			// type "app" passes, while "mobile" skips the system.
			if(login != null && login.getClientType() != null && !login.getClientType().equals("") && item.getClient() != null && !item.getClient().equals("")){
				boolean bRun = false;
				String[] clients = item.getClient().split(",");
				for(int n=0;n<clients.length;n++){
					if(login.getClientType().equals(clients[n])){
						bRun = true;
						break;
					}
				}
				if(!bRun)
					continue;
			}
			// ls is reused for every system, so it is cleared here and copied into a fresh array
			// before the next pass.
			ls.clear();
			
			// A child item becomes a group node only when getSystemModule finds a visible module
			// under its code. Groups come first, then the modules registered under the system's
			// own code.
			if(item.getItems() != null){
				for(int n=0;n<item.getItems().length;n++){
					NodeModel[] nodes = getSystemModule(item.getItems()[n], nav, login);
					if(nodes != null){
						NodeModel nodeSub = new NodeModel();
						nodeSub.setId(item.getItems()[n].getCode());
						nodeSub.setTitle(item.getItems()[n].getName());
						nodeSub.setIcon(item.getItems()[n].getIcon());
						nodeSub.setOpenIcon(item.getItems()[n].getIcon());
						nodeSub.setAction(item.getItems()[n].getUrl());
						nodeSub.setTarget("TAB");
						nodeSub.setNodes(nodes);
						ls.add(nodeSub);
					}
				}
			}
			NodeModel[] nodes = getSystemModule(item, nav, login);
			if(nodes != null){
				for(int n=0;n<nodes.length;n++) {
					ls.add(nodes[n]);
				}
			}
			// A system with no visible groups or modules is left out of the tree.
			if(ls.size() == 0)
				continue;
			NodeModel nodeSys = new NodeModel();
			nodeSys.setId(item.getId());
			nodeSys.setTitle(item.getName());
			nodeSys.setIcon(item.getIcon());
			nodeSys.setOpenIcon(item.getIcon());
			nodeSys.setAction(item.getUrl());
			nodeSys.setTarget("TAB");
			nodes = new NodeModel[ls.size()];
			ls.toArray(nodes);
			nodeSys.setNodes(nodes);
        	list.add(nodeSys);
		}
		if(list.size() > 0){
			NodeModel[] nodes = new NodeModel[list.size()];
			list.toArray(nodes);
			node.setNodes(nodes);
		}
			
		return node;
	}
	
	private static NodeModel[] getSystemModule(AppItemModel item, NavigatorModel nav, LoginModel login){
		// Returns null rather than an empty array when the module map has no entry for the code or
		// no entry passes the filters, and callers test for null.
		if(!nav.getModules().containsKey(item.getCode()))
			return null;
		AppItemModel[] items = nav.getModules().get(item.getCode());
		ArrayList<NodeModel> list = new ArrayList<NodeModel>();
		for(int n=0;n<items.length;n++){
			if(!isAuthority(items[n], login)){
				continue;
			}
			if(login != null && login.getClientType() != null && !login.getClientType().equals("") && items[n].getClient() != null && !items[n].getClient().equals("")){
				boolean bRun = false;
				String[] clients = items[n].getClient().split(",");
				for(int k=0;k<clients.length;k++){
					if(clients[k].equals(login.getClientType())){
						bRun = true;
						break;
					}
				}
				if(!bRun){
					continue;
				}
			}
			NodeModel node = new NodeModel();
			node.setIcon(items[n].getIcon());
			node.setOpenIcon(items[n].getIcon());
			node.setId(items[n].getId());
			node.setTitle(items[n].getName());
			node.setAction(getUrl(items[n]));
			node.setTarget("TAB");
        	list.add(node);
        	// Sub-modules are filtered by role only, not by client type.
        	NodeModel[] nodes = getSubModules(items[n].getItems(), login);
        	node.setNodes(nodes);
		}
		if(list.size() == 0)
			return null;
		NodeModel[] nodes = new NodeModel[list.size()];
		list.toArray(nodes);
		return nodes;
	}
	
	private static NodeModel[] getSubModules(AppItemModel[] items, LoginModel login){
		if(items == null)
			return null;
		ArrayList<NodeModel> list = new ArrayList<NodeModel>();
		for(int n=0;n<items.length;n++){
			if(!isAuthority(items[n], login)){
				continue;
			}
			NodeModel node = new NodeModel();
			node.setIcon(items[n].getIcon());
			node.setOpenIcon(items[n].getIcon());
			node.setId(items[n].getId());
			node.setTitle(items[n].getName());
			node.setAction(getUrl(items[n]));
			node.setTarget("TAB");
        	list.add(node);
		}
		if(list.size() == 0)
			return null;
		NodeModel[] nodes = new NodeModel[list.size()];
		list.toArray(nodes);
		return nodes;
	}
		
	/**
	 * An explicit URL wins. Otherwise type S items build sys/code.cmd?$ACTION=action, with params
	 * appended as they are; for example, sys "crm", code "cust" and action "list" give
	 * crm/cust.cmd?$ACTION=list.
	 */
	private static String getUrl(AppItemModel item){
		String url = item.getUrl();
		if(url != null && !url.equals("")){
			return url;
		}
		if(item.getType().equals("S")){
			url = item.getSys() + "/" + item.getCode() + ".cmd?$ACTION="
					+ item.getAction();
			if(item.getParams() != null && !item.getParams().equals("")){
				url += item.getParams();
			}
		}
		return url;
	}
	
	/**
	 * An empty role list hides the item from everyone. Anonymous users see items whose roles
	 * contain ANONYMOUS, and any logged-in user sees items containing LOGIN; both are substring
	 * tests on the whole string. Otherwise one comma-separated role accepted by LoginUtil.isRole
	 * is enough.
	 */
	private static boolean isAuthority(AppItemModel item,LoginModel login){
		if(item.getRoles() == null || item.getRoles().equals("")){
			return false;
		}
		if(login == null){
			if(item.getRoles().indexOf("ANONYMOUS") != -1){
				return true;
			}
			return false;
		}
		if(item.getRoles().indexOf("LOGIN") != -1){
			return true;
		}
		String[] roles = item.getRoles().split(",");
		for(int i=0;i<roles.length;i++){
			if(LoginUtil.isRole(login, roles[i])){
				return true;
			}
		}
		return false;
	}
	
}
