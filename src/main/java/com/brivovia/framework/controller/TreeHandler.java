/*
 * Builds tree nodes from a business item chosen by its type: a Java class run through BizClass, a
 * script run in a BSFEngine, or a database query whose rows carry EAPID, EAPPID and EAPTITLE
 * columns. loadTree produces the root and, for query data, nests rows under their parents by
 * recursion; getSubTreeNode produces one further level of children on demand. In async mode
 * top-level query nodes carry their id in src instead of children, and query-built children
 * returned later do the same.
 */
package com.brivovia.framework.controller;

import com.brivovia.commons.BSFEngine;
import com.brivovia.commons.DateTime;
import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.biz.BizClass;
import com.brivovia.framework.bo.DataSourceBo;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.biz.BusinessModel;
import com.brivovia.framework.model.tree.ItemDefineModel;
import com.brivovia.framework.model.tree.NodeModel;
import com.brivovia.framework.model.tree.TreeModel;
import com.brivovia.framework.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class TreeHandler {
	
	/**
	 * Returns a fixed two-level tree: root A1 with children B1 and B2, each with the same action
	 * and the "_blank" target.
	 */
	public static NodeModel getTreeXmlFile() throws Exception {
		NodeModel node = new NodeModel();
		node.setId("A1");
		node.setTitle("树根");
		node.setValue("root");
		node.setAction("http://www.baidu.com");
		node.setTarget("_blank");
		
		NodeModel[] nodes = new NodeModel[2];
		node.setNodes(nodes);
		
		nodes[0] = new NodeModel();
		nodes[1] = new NodeModel();
		
		nodes[0].setId("B1");
		nodes[0].setTitle("B1节点");
		nodes[0].setValue("B1");
		nodes[0].setAction("http://www.baidu.com");
		nodes[0].setTarget("_blank");
		
		nodes[1].setId("B2");
		nodes[1].setTitle("B2节点");
		nodes[1].setValue("B2");
		nodes[1].setAction("http://www.baidu.com");
		nodes[1].setTarget("_blank");
		
		return node;
	}
	/**
	 * Returns null, after logging, when no build business is named or it cannot be found; a type
	 * other than class, script or dboperand also gives null. The class path passes the raw params
	 * string, the script path passes none.
	 */
	public static NodeModel loadTree(TreeModel tree,RequestModel req,LoginModel login) throws Exception {
		NodeModel root = null;
		
		if(tree.getNodes()==null || tree.getNodes().getBusiness()==null || tree.getNodes().getBusiness().equals("")) {
			DebugService.getInstance().error("树" + tree.getCode()+"."+tree.getName() + "没有定义构建脚本，无法产生树节点！");
			return null;
		}else {
			BusinessModel biz = Utilities.getBusinessProp(req, tree.getNodes().getBusiness());
			if(biz==null) {
				DebugService.getInstance().error("业务层" + req.getSystem() +">"+ req.getModule()+">"+ 
						tree.getNodes().getBusiness() + "没有定义!");
				return null;
			}
			if(biz.getType().equals("class")) {
				root = (NodeModel) runClass(req.getData(),biz, tree.getNodes().getParams(),req,login);
			}else if(biz.getType().equals("script")){
				root = runScript(biz.getScript(),login);
			}else if(biz.getType().equals("dboperand")) {
				root = runDbOperand(tree,login,req);
			}
		}
		
		
		return root;
	}
	/**
	 * The script sees only the login object; any exception while running it, including a result
	 * that is not a NodeModel, is logged with the script text and turns into null.
	 */
	private static NodeModel runScript(String script,LoginModel login) throws Exception {
		if(script==null || script.equals("")) {
			DebugService.getInstance().warn("运行脚本为空！");
			return null;
		}
		BSFEngine bsf = new BSFEngine();
		bsf.registerObject("login", login);
		try {
			bsf.exec(script);
			return (NodeModel)bsf.getRetValue();
		}catch(Exception e){
			DebugService.getInstance().error("运行脚本错误："+script);
			e.printStackTrace();
			return null;
		}

	}
	/**
	 * The root takes the tree's name, root URL and target and has no id; a missing business or an
	 * empty result returns this bare root.
	 */
	private static NodeModel runDbOperand(TreeModel tree, LoginModel login,RequestModel req) throws Exception {
		NodeModel root = new NodeModel();
		
		root.setTitle(tree.getName());
		root.setAction(tree.getRootUrl());
		root.setTarget(tree.getTarget());
		
		if(tree.getNodes()==null || tree.getNodes().getBusiness()==null || tree.getNodes().getBusiness().equals("")) {
			DebugService.getInstance().info("树"+tree.getCode()+"."+tree.getName()+"没有设置节点定义,不能载入节点数据.");
			return root;
		}
		
		String[] params = null;
		if(tree.getNodes().getParams()!=null && !tree.getNodes().getParams().equals("")) {
			params = getParams(req,login,tree.getNodes().getParams());
		}
		
		DataSourceBo dbo = new DataSourceBo();
		
		BusinessModel biz = AppData.getInstance().getBusiness(req.getSystem(), req.getModule(), tree.getNodes().getBusiness());
		if(biz==null || biz.getType()==null || biz.getType().equals("")) {
			DebugService.getInstance().warn("业务处理项:"+ req.getSystem() +">"+ req.getModule()+">"+ 
					tree.getNodes().getBusiness() + "不存在!");
			return root;
		}
		
		ArrayList<HashMap<String, String>> list = dbo.prepareQuery(biz,params);
		
		if(list.size()==0) {
			return root;
		}
		
		String action  = null;
		for(int i=0;i<list.size();i++) {
			HashMap<String, String> map = list.get(i);
			
			// Rows with no EAPPID are top-level nodes; all other rows are attached below them by
			// fillTreeNode.
			String parentId = map.get("EAPPID");
			if(parentId==null || parentId.equals("")) {
				action = null;
				if(tree.getNodes()!=null && tree.getNodes().getUrl()!=null && !tree.getNodes().getUrl().equals("")) {
					action = tree.getNodes().getUrl();
				}
				NodeModel node = new NodeModel();
				node.setId(map.get("EAPID"));
				node.setTitle(map.get("EAPTITLE"));
				if(action!=null && !action.equals("")) {
					// Every "[NODEID]" in the configured URL is replaced with the node id, so
					// "page?id=[NODEID]" for EAPID 7 becomes "page?id=7".
					node.setAction(action.replaceAll("\\[NODEID\\]", node.getId()));
					node.setTarget(tree.getTarget());
				}
				if(tree.getBox()!=null && !tree.getBox().equals("")) {
					node.setBox(tree.getBox());
				}
				root.addSubNode(node);
				// With async "Y" the node gets its id as src and no children, leaving deeper
				// levels unloaded here.
				if(tree.getAsync()!=null && tree.getAsync().equals("Y")) {
					node.setSrc(map.get("EAPID"));
				}else {
					fillTreeNode(tree.getNodes(),node,list,node.getId(),tree.getTarget(),tree.getBox());
				}
			}
		}
		
		return root;
	}
	
	/**
	 * Scans the full row list for rows whose EAPPID equals parentId, adds each as a child and
	 * recurses with that child's id, so the list is rescanned once per node; parent links must not
	 * form a cycle or the recursion never ends. A row whose EAPPID names no loaded id is never
	 * attached.
	 */
	private static void fillTreeNode(ItemDefineModel tree,NodeModel parent,ArrayList<HashMap<String, String>> list,String parentId,String target,String box) {
		String action = null;
		if(tree!=null && tree.getUrl()!=null && !tree.getUrl().equals("")) {
			action = tree.getUrl();
		}
		
		for(int i=0;i<list.size();i++) {
			HashMap<String, String> map = list.get(i);
			
			String parentKey = map.get("EAPPID");
			if(parentKey!=null && !parentKey.equals("")) {
				if(parentId.equals(parentKey)) {
					NodeModel node = new NodeModel();
					node.setId(map.get("EAPID"));
					node.setTitle(map.get("EAPTITLE"));
					
					if(box!=null && !box.equals("")) {
						node.setBox(box);
					}
					
					if(action!=null && !action.equals("")) {
						node.setAction(action.replaceAll("\\[NODEID\\]", node.getId()));
						node.setTarget(target);
					}
					parent.addSubNode(node);
					
					fillTreeNode(tree,node,list,node.getId(),target,box);
				}
			}
		}
	}
	
	private static Object runClass(Object data,BusinessModel biz,String params,RequestModel req,LoginModel login) throws Exception {
		BizClass bc = new BizClass();
		bc.setLogin(login);
		bc.setRequest(req);
		return bc.runBusiness(biz, data, params);
	}

	/**
	 * Splits the comma list and replaces each name in place: ORGCODE, DEPTCODE, USERCODE and
	 * PERSONCODE come from login (empty when there is no login), NOW and TODAY from DateTime, and
	 * any other name from request data, which may give null. Names are not trimmed, so "ORGCODE,
	 * NOW" looks up " NOW" in request data.
	 */
	private static String[] getParams(RequestModel req,LoginModel login,String param) {
		String[] params = param.split(",");
		
		for(int i=0;i<params.length;i++) {
			//系统常量参数
			if(params[i].equals("ORGCODE")) {
				params[i] = login==null?"":login.getOrgCode();
			}else if(params[i].equals("DEPTCODE")) {
				params[i] = login==null?"":login.getDeptCode();
			}else if(params[i].equals("USERCODE")) {
				params[i] = login==null?"":login.getUserCode();
			}else if(params[i].equals("PERSONCODE")) {
				params[i] = login==null?"":login.getPersonCode();
			}else if(params[i].equals("NOW")) {
				params[i] = DateTime.getNow();
			}else if(params[i].equals("TODAY")) {
				params[i] = DateTime.getToday();
			}else {
				//页面参数
				params[i] = (String)req.getData().get(params[i]);
			}
		}
		return params;
	}
	
	/**
	 * Loads one level of children through the nextNode business, dispatching on its type like
	 * loadTree; a missing nextNode business logs an error and returns null, as does an unknown
	 * type.
	 */
	public static NodeModel[] getSubTreeNode(TreeModel tree,RequestModel req,LoginModel login) throws Exception {
		if(tree.getNextNode()==null || tree.getNextNode().getBusiness()==null  || tree.getNextNode().getBusiness().equals("")) {
			DebugService.getInstance().error(req.getSystem() + ">" + req.getModule() +":"+tree.getCode()+"."+tree.getName() + "没有定义子节点方法。");
			return null;
		}
		BusinessModel biz = AppData.getInstance().getBusiness(req.getSystem(), req.getModule(), tree.getNextNode().getBusiness());
		
		if(biz.getType().equals("class")) {
			return (NodeModel[]) runClass(req.getData(),biz,tree.getNextNode().getParams(),req,login);
		}
		if(biz.getType().equals("script")) {
			return getNodeByScript(biz,req,login);
		}
		if(biz.getType().equals("dboperand")) {
			return getNodeByDb(tree,req,login);
		}
		return null;
	}
	/**
	 * Every returned node gets its id as src, so each child can be expanded in turn; no action is
	 * set on these nodes, and an empty result returns null rather than an empty array.
	 */
	private static NodeModel[] getNodeByDb(TreeModel tree, RequestModel req, LoginModel login) throws Exception {
		
		if(tree.getNextNode()==null || tree.getNextNode().getBusiness()==null || tree.getNextNode().getBusiness().equals("")) {
			return null;
		}
		
		String[] params = null;
		if(tree.getNextNode().getParams()!=null && !tree.getNextNode().getParams().equals("")) {
			params = getParams(req,login,tree.getNextNode().getParams());
		}
		
		DataSourceBo dbo = new DataSourceBo();
		
		BusinessModel biz = AppData.getInstance().getBusiness(req.getSystem(), req.getModule(), tree.getNextNode().getBusiness());
		
		ArrayList<HashMap<String, String>> list = dbo.prepareQuery(biz,params);
		
		if(list.size()==0) {
			return null;
		}
		
		NodeModel[] nodes = new NodeModel[list.size()];
		for(int i=0;i<list.size();i++) {
			HashMap<String, String> map = list.get(i);
			nodes[i] = new NodeModel();
			nodes[i].setId(map.get("EAPID"));
			nodes[i].setTitle(map.get("EAPTITLE"));
			nodes[i].setSrc(map.get("EAPID"));
			if(tree.getBox()!=null && !tree.getBox().equals("")) {
				nodes[i].setBox(tree.getBox());
			}
		}
		return nodes;
	}
	/**
	 * Unlike runScript, the script sees both the request and the login and must return a NodeModel
	 * array; a failure or wrong result type is logged and returns null.
	 */
	private static NodeModel[] getNodeByScript(BusinessModel biz, RequestModel req, LoginModel login) throws Exception {
		
		String script = biz.getScript();
		if(script==null || script.equals("")) {
			DebugService.getInstance().warn("运行脚本为空！");
			return null;
		}
		
		BSFEngine bsf = new BSFEngine();
		bsf.registerObject("req", req);
		bsf.registerObject("login", login);
		try {
			bsf.exec(script);
			return (NodeModel[])bsf.getRetValue();
		}catch(Exception e){
			DebugService.getInstance().error("运行脚本错误："+script);
			e.printStackTrace();
			return null;
		}
		
	}
	
}
