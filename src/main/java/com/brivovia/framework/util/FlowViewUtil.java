/*
 * Loads flow form configuration (grid, view and business XML), either from the AppData cache in
 * debug mode or from versioned files under WEB-INF/config, and uses it to build, show and save the
 * page data of a workflow work item. showPageView reads the work row from eap_vw_work and checks
 * draft ownership and reader access. It then copies the stored flow control data into the
 * RequestModel, resolves the controller and page, and narrows rights for anyone but the current
 * actor. Finally it sets request attributes and forwards to a JSP, with an onload call that
 * carries the page tabs, the toolbar and an info line. saveContent re-reads the same row, writes
 * only the fields the page rights allow into the deserialized CONTENT, and stores it back in
 * EAP_DRAFT or EAP_TODO. Form data maps each page code to a field map, and each fieldset code in
 * that map holds a nested string map.
 */
package com.brivovia.framework.util;

import com.brivovia.commons.BSFEngine;
import com.brivovia.commons.DateTime;
import com.brivovia.commons.DebugService;
import com.brivovia.commons.FileIO;
import com.brivovia.commons.JsonUtil;
import com.brivovia.commons.XmlSerializer;
import com.brivovia.framework.AppData;
import com.brivovia.framework.biz.GridDataHandler;
import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.FlowCtrlModel;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.biz.BusinessModel;
import com.brivovia.framework.model.grid.GridModel;
import com.brivovia.framework.model.view.ControllerModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.model.view.FieldSetModel;
import com.brivovia.framework.model.view.GridRightModel;
import com.brivovia.framework.model.view.PageModel;
import com.brivovia.framework.model.view.RightModel;
import com.brivovia.framework.model.view.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**   
 * @功能 流程表单处理类
 */
public class FlowViewUtil {

	/**
	 * 功能：读取表单列表配置
	 */
	public static GridModel getGrid(String system,String module,String version,
			boolean bDebug,String gridid){
		String fn="";
		GridModel grid=null;
		// In debug mode the grid comes from the AppData cache under the key system/module/gridid,
		// and version is ignored.
		if(bDebug){
			grid=AppData.getInstance().getGrids().get(system+"/"+module+"/"+gridid);
			return grid;		
		}				
		// Otherwise the file path is built from the folders. For example, system "oa", module
		// "leave", version "2" and grid "g1" give WEB-INF/config/oa/leave/2/g1-grid.xml.
		fn=AppData.getInstance().getSystemPath()+"WEB-INF/config/"+system+"/"+
				module+"/"+version+"/"+gridid+"-grid.xml";
		// Any read or parse failure is printed and becomes a null result, so callers must test for
		// null rather than catch an exception.
		try{
			grid=(GridModel)XmlSerializer.getInstance().fromXMLFile(fn);
		}catch(Exception exp){
		    exp.printStackTrace();   
		    grid=null;
		}
		return grid;
	}
	
	
	/**
	 * 功能：读取表单视图配置
	 */
	public static ViewModel getFlowFormView(String system,String module,String version,
			boolean bDebug) throws Exception{
		String fn="";
		ViewModel view=null;
		// Debug mode returns the cached view. Otherwise view.xml in the version folder is parsed,
		// and unlike getGrid, any failure reaches the caller.
		if(bDebug){
			view=AppData.getInstance().getView(system,module);
			return view;		
		}				
		fn=AppData.getInstance().getSystemPath()+"WEB-INF/config/"+system+"/"+
				module+"/"+version+"/view.xml";
		view=(ViewModel)XmlSerializer.getInstance().fromXMLFile(fn);
		return view;
	}
	
	/**
	 * 功能：读取表单业务配置
	 */
	public static BusinessModel[] getBusiness(String system,String module,String version,
			boolean bDebug) throws Exception{
		String fn="";
		fn=AppData.getInstance().getSystemPath()+"WEB-INF/config/"+system+"/"+module+"/";
		// Unlike the view loaders, debug mode still reads a file, but from the module folder with
		// no version level.
		if(!bDebug){
		    fn=fn+version+"/business.xml";
		}else{
			fn=fn+"business.xml";
		}
		return (BusinessModel[])XmlSerializer.getInstance().fromXMLFile(fn);
	}
	
	/**
	 * Resolves view.xml for a form version and fails with an exception rather than returning null.
	 * A null, "" or "0" version means the unversioned module folder, while "3" gives
	 * .../system/module/3/view.xml.
	 */
	public static ViewModel getFormViewProp(String system,String module,String version)
			throws Exception{
		String fn="";
		ViewModel view=null;	
		fn=AppData.getInstance().getSystemPath()+"WEB-INF/config/"+system+"/"+module+"/";
		if(version!=null && !version.equals("") && !version.equals("0")){
		    fn=fn+version+"/view.xml";
		}else{
			fn=fn+"view.xml";
		}	
		// A missing file is reported with its full path before any parsing is tried.
		if(!FileIO.existFile(fn)){
			throw new Exception("表单属性文件:"+fn+"不存在!");
		}
		view=(ViewModel)XmlSerializer.getInstance().fromXMLFile(fn);
		// A view without pages is rejected, so callers may index getPages() directly.
		if(view==null|| view.getPages()==null){
			throw new Exception("表单定义不全!");
		}
		return view;
	}
	
	/**
	 * Builds the empty data map for a new work item. There is one entry for each page that is
	 * listed in pages, has a matching controller and has fields, and each entry holds every field
	 * and fieldset of that page.
	 */
	public static HashMap<String,HashMap<String,Object>> createNullForm(LoginModel login,
			String wid,String system,String module,String version,boolean bDebug) throws Exception{
		ViewModel view=null;
		// Debug mode takes the cached view, which bypasses the existence and completeness checks
		// of getFormViewProp.
		if(bDebug){
			view=AppData.getInstance().getView(system,module);
		}else{
		    view=getFormViewProp(system,module,version);
		}
		HashMap<String,HashMap<String,Object>> map=new HashMap<String,HashMap<String,Object>>();
		FieldModel field=null;
		for(int i=0;i<view.getPages().length;i++){
			//只有业务页面需要创建
			if(!isFlowDataPage(view,view.getPages()[i].getCode())){
				continue;
			}
			// Pages without fields get no entry at all, so data.get(page) is null for them later
			// in showPageView and saveContent.
			if(view.getPages()[i].getFields()!=null){
				HashMap<String,Object> m=new HashMap<String,Object>();
				map.put(view.getPages()[i].getCode(), m);						
				//创建字段
				for(int n=0;n<view.getPages()[i].getFields().length;n++){
					field=view.getPages()[i].getFields()[n];
					// The stored value is whatever AttachmentUtil.addOfficeAttach returns for this
					// work id and page code. Plain fields start as empty strings.
					if(field.getCtrlType().equals("OFFICEOCX")){//编辑控件，需要创建正文文件
						m.put(field.getCode(), AttachmentUtil.addOfficeAttach(login,wid,field,
								view.getPages()[i].getCode()));
					}else if(field.getCtrlType().equals("GRID")){
						// GRID fields start as an empty list, which saveContent later hands to
						// GridDataHandler as the stored rows.
						m.put(field.getCode(), new ArrayList<HashMap<String,String>>());//框架中默认是List
					}else{
						m.put(field.getCode(), "");
					}
				}
				//创建字段集
				if(view.getPages()[i].getFieldSet()!=null){
					FieldSetModel fieldset=null;
					for(int n=0;n<view.getPages()[i].getFieldSet().length;n++){
						fieldset=view.getPages()[i].getFieldSet()[n];
						if(fieldset.getFields()!=null){
							// Each fieldset becomes a nested string map under its code in the page
							// map. GRID has no special case here, so a grid inside a fieldset
							// starts as an empty string.
							HashMap<String,String> mapFieldset=new HashMap<String,String>();
							m.put(fieldset.getCode(),mapFieldset);	
							for(int j=0;j<fieldset.getFields().length;j++){
								field=fieldset.getFields()[j];
								if(field.getCtrlType().equals("OFFICEOCX")){//编辑控件，需要创建正文文件
									mapFieldset.put(field.getCode(),AttachmentUtil.addOfficeAttach(login, 
										wid,field,view.getPages()[i].getCode()));
								}else{
									mapFieldset.put(field.getCode(), "");
								}
							}
						}
					}
				}
			}
		}
		// A view with no controllers yields an empty map, because isFlowDataPage then rejects
		// every page.
		return map;
	}
	
	
	/**
	 * 功能：页面显示
	 */
	public static void showPageView(HttpServletRequest request,
			HttpServletResponse response, RequestModel req) throws Exception {
		LoginModel login = LoginUtil.getLoginObject(request);
		if (login == null) {
			throw new Exception("没有登陆到系统,无法打开表单!");
		}
		DatabaseBo dbo = new DatabaseBo();
		// This single row from eap_vw_work supplies everything used below: work type, actor, form
		// id and version, run mode, and the serialized CTRL, CONTENT and RIGHTS.
		HashMap<String,String> map = dbo.getRowData(
				"select * from eap_vw_work where wid=?", new String[] { req.getWid() });
		if (map == null) {
			throw new Exception("工作实例在系统中不存在!");
		}
		// RUNMODE "D" selects cached views and unversioned JSP paths. Any other value, or none,
		// means the versioned files.
		boolean bDebug = map.get("RUNMODE") != null && map.get("RUNMODE").equals("D");

		String workType = map.get("WORKTYPE");
		//判断权限
		if (workType.equals("DRAFT")) {// 暂存
			// Drafts are private to their actor, even for users who would pass the reader check
			// below.
			if (!login.getUserCode().equals(map.get("ACTOR"))) {
				throw new Exception("只有本人能够打开工作草稿!");
			}
		}
	
		// Reader access comes from the flow ACL or from being an actor in the instance; see
		// isReader.
		if (!isReader(login, map.get("FLOWCODE"),map.get("INSTANCEID"))) {
			throw new Exception("当前用户不是读者,无法打开表单!");
		}
		String str="";
		//流程内容
		String formver = map.get("FORMVER");
		// A real form version replaces the version in the request. The values "" and "0" mean
		// unversioned and leave it as it was.
		if (formver != null && !formver.equals("") && !formver.equals("0")) {
			req.setVersion(formver);
		}
		
		str = map.get("CTRL");
		if (str != null && !str.equals("")) {
			// CTRL holds the routing and work data written by the last saveContent, and it is
			// copied into req so the page shows those values again.
			FlowCtrlModel ctrl = (FlowCtrlModel) XmlSerializer.getInstance().fromXML(str);
			req.setFlowData(ctrl.getFlowData());
			req.setWorkData(ctrl.getWorkData());
			req.setNextActors(ctrl.getNextActors());
			req.setNextNodes(ctrl.getNextNodes());
			req.setNodeAdm(ctrl.getNodeAdm());
			req.setSubActors(ctrl.getSubActors());
			req.setCC(ctrl.getCC());
		}		
		
		if (workType.equals("TODO")) {// 待办任务，设置阅读时间
			str = map.get("READTIME");
			// The read time is stamped only on the first open of a to-do item. Later opens find
			// READTIME set and skip the update, and the stamp is not written back into map.
			if (str == null || str.equals("")) {
				dbo.prepareUpdate("update eap_todo set readtime=? where wid=?",
						new String[] { DateTime.getNow(), req.getWid() });
			}
		}	
		
		String pageid=req.getAction();
		
		ViewModel view=null;
		if(bDebug){
			view=AppData.getInstance().getView(map.get("SYSTEMID"),map.get("FORMID"));
		}else{
		    view=getFormViewProp(map.get("SYSTEMID"),map.get("FORMID"),map.get("FORMVER"));
		}
		if(view==null || view.getControl()==null){
		    throw new Exception("表单:"+map.get("SYSTEMID")+">"+map.get("FORMID")+">"+
		    		map.get("FORMVER")+"定义不存在!");
		}
		req.setWordText(view.getWordText());
		String ver=map.get("FORMVER");
		// An unknown or empty requested action falls back to the view's default controller, and
		// that controller's action then becomes the page id used for data, rights and the
		// template.
		ControllerModel ctrl=Utilities.getController(view, pageid);
		if(ctrl==null){
			ctrl=Utilities.getDefaultControl(view);
		}
		pageid=ctrl.getAction();//将跳转页面id设为新的页面id
		//将数据打包
		req.setSystem(map.get("SYSTEMID"));
		req.setModule(map.get("FORMID"));
		req.setPageId(pageid);
		// Each display gets a fresh pid. saveContent passes the request pid to GridDataHandler
		// when it collects grid rows.
		req.setPid(KeyGenerator.getGlobalKey());//设置页面id
		req.appendOnLoadJS("objValidator.init();\n");
		//设置模块打开参数
		
		req.setWid(map.get("WID"));
		req.setInstanceId(map.get("INSTANCEID"));
		req.setNodeId(map.get("NODEID"));		
        req.appendOnLoadJS(ctrl.getJsOnload());
		//设置表单数据
		//直接使用string
		str=map.get("CONTENT");
		// CONTENT holds the whole form. The full map goes to FORMOBJECT, while req gets only the
		// current page's map, which is null for pages createNullForm did not fill.
		HashMap<String,HashMap<String,Object>> data=
				(HashMap<String,HashMap<String,Object>> )XmlSerializer.getInstance().fromXML(str);
		request.setAttribute("FORMOBJECT", data);
		req.setData(data.get(pageid));		
		request.setAttribute("VALUEOBJECT", req);		
		request.setAttribute("PAGEOBJECT", Utilities.getPage(view,pageid));
		
		DebugService.getInstance().info("传出:" + req.getData());
		str = map.get("RIGHTS");	
		@SuppressWarnings("unchecked")
		HashMap<String,RightModel> rights=(HashMap<String,RightModel>)XmlSerializer.getInstance().fromXML(str);
		if(rights==null){
			throw new Exception("无法获取页面的授权信息!页面无法访问!");
		}
		// Rights are kept per page. filterRight may return a read-only clone and leaves the stored
		// rights map untouched.
		RightModel right=rights.get(pageid);
		
		//根据工作状态过滤
		right=filterRight(map,right,login);		
		// The display script runs after filtering, so it sees and can change the rights actually
		// used for rendering.
		beforeDisplayControl(ctrl,right,login,req);		
		request.setAttribute("RIGHTOBJECT",right);
		//动态加载模板
		boolean bHtml5 = false;
		String file = req.getSystem() + "/" + view.getCode() + "/";	
		//判断是否启动html5
		if (req.getMobile()) {// 手机版
			// On mobile, the first templet whose name equals the action decides whether html5 is
			// used. Desktop always uses the plain JSP.
			for (int i = 0; i < view.getTemplets().length; i++) {
				if (view.getTemplets()[i].getTemplet().equals(ctrl.getAction())) {
					if (view.getTemplets()[i].getHtml5() != null && view.getTemplets()[i].getHtml5().equals("Y")) {
						bHtml5 = true;
					}
					break;
				}
			}
		}
		// For example, system "oa", view code "leave", version "2" and action "p1" give
		// "oa/leave/2/p1.jsp" or "oa/leave/2/p1-html5.jsp"; "" or "0" give no version folder, as
		// for the view. The folder is the view code, not FORMID.
		if(ver!=null && !ver.equals("") && !ver.equals("0") && !bDebug){
			file = file + ver + "/" + ctrl.getAction();
		}else{
			file = file + ctrl.getAction();
		}
		if (bHtml5) {
			file = file +"-html5.jsp";
		}else{
		    file = file +".jsp";
		}	
		//设置导航条相关内容
		String nav=AppData.getInstance().getNavigatePath(req.getSystem(), req.getModule(),
				req.getAction(), req.getMobile());
		request.setAttribute("NAVIGATOR", nav);			
		// The onload call gets three arguments: a JSON map of the visible page tabs, a JSON map of
		// toolbar buttons, and the info HTML as a double-quoted JavaScript string.
		str="showFlowFrame(";
		str=str+exportPageTab(req,view,rights);
		str=str+",";
		str=str+exportToolbar(req,login,map);		
		str=str+",\"";
		str=str+exportFlowInfo(req,login,map);
		str=str+"\");\r\n";
		req.appendOnLoadJS(str);
		// Forwarding comes last, after every request attribute and onload script has been set.
		request.getRequestDispatcher(file).forward(request, response);
	}
	
   /**
    * Runs the controller's display script through BSFEngine with req, login and right bound.
    * Script errors are logged and printed but never stop the page from showing.
    */
   private static void beforeDisplayControl(ControllerModel ctrl,RightModel rights,LoginModel login, RequestModel req) {
        //先执行业务脚本
        if (ctrl.getDisplay() != null && !ctrl.getDisplay().equals("")) {
            BSFEngine bsf = new BSFEngine();
            bsf.registerObject("req", req);
            bsf.registerObject("login", login);
            bsf.registerObject("right", rights);  
            try {
                bsf.exec(ctrl.getDisplay());
            } catch (Exception e) {
                DebugService.getInstance().info("运行脚本错误：" + ctrl.getDisplay());
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * The actor of an unfinished work gets the stored rights unchanged. Everyone else, including
	 * the actor of a DONE item, gets a clone whose write rights become read and whose page actions
	 * are disabled.
	 */
	private static RightModel filterRight(HashMap<String, String> map,
			RightModel r, LoginModel login) {
		String workType = map.get("WORKTYPE");
		String actor = map.get("ACTOR");
		if (actor.equals(login.getUserCode()) && !workType.equals("DONE")) {// 当前用户
			return r;
		}
		//克隆权限对象
		RightModel right=r.clone();
		//主字段权限
		if(right.getFields()!=null){
		    // Only entries equal to "W" become "R"; "H", "N" and any other values are kept.
		    setRightItem(right.getFields(),"R");
		}
		//actions
		if(right.getActions()!=null){
			// Every page action keeps its key but is set to "N", whatever its previous value.
			Iterator<String> it=right.getActions().keySet().iterator();
			String key="";
			while(it.hasNext()){
				key=it.next();
				right.getActions().put(key, "N");
			}
			
		}
		
		//字段集权限
		HashMap<String, String> mapFset = null;
		if(right.getFieldset()!=null){
			Iterator<String> it= right.getFieldset().keySet().iterator();
			String key="";
			while(it.hasNext()){
				key=it.next();
				mapFset=right.getFieldset().get(key);
				setRightItem(mapFset,"R");
			}
		}		
		//子表权限
		if(right.getSubTable()!=null){
			Iterator<String> it= right.getSubTable().keySet().iterator();
			String key="";
			GridRightModel grid=null;
			while(it.hasNext()){
				key=it.next();
				grid=right.getSubTable().get(key);
				// Sub-table fields and actions change only where their value is "W", so an action
				// with any other value stays as it is.
				setRightItem(grid.getFields(),"R");
				setRightItem(grid.getActions(),"N");//所有操作按钮都设置为非阅读
			}
		}
		return right;
	}
	
	/**
	 * Rewrites in place each entry whose value is "W" to the given right. Replacing the value of
	 * an existing key during key iteration is not a structural change, so the iterator stays
	 * valid. Null or empty maps are left alone.
	 */
	private static void setRightItem(HashMap<String, String> map, String right) {
		if (map == null || map.size()==0) {
			return;
		}
		Iterator<String> it = map.keySet().iterator();
		String key = "";
		String value = "";
		while (it.hasNext()) {
			key = it.next();
			value = map.get(key);
			if (value != null && value.equals("W")) {
				map.put(key, right);
			}
		}
	}
	
	/**
	 * 功能：用户提交表单内容
	 */
	 public static void saveContent(RequestModel req, LoginModel login)throws Exception {
	    	String wid=req.getWid();
	    	String pageid=req.getPageId();
	    	// Both ids are checked before any database access. The page id says which page of
	    	// CONTENT the submitted values belong to.
	    	if(wid==null || wid.equals("") || pageid==null || pageid.equals("")){
	    		throw new Exception("工作实例号或表单页号为空!");
	    	}
	    	DatabaseBo dbo=new DatabaseBo();
	    	HashMap<String,String> map=dbo.getRowData("select * from eap_vw_work where wid=?",
					new String[]{wid});
			if (map == null) {
				throw new Exception("工作实例:"+req.getWid()+"不存在!");
			}
			String workType = map.get("WORKTYPE");
			//判断权限
			if (workType.equals("DONE")) {
				throw new Exception("工作:"+wid+"是已办工作,无法修改!");
				
			}			
			if(!login.getUserCode().equals(map.get("ACTOR"))){
				throw new Exception("只有："+map.get("ACTOR")+"才能修改表单内容！");
			}
			ViewModel view=null;
			// View lookup mirrors showPageView, so the same page definition drives both display
			// and save.
			if(map.get("RUNMODE")!=null && map.get("RUNMODE").equals("D")){
				view=AppData.getInstance().getView(map.get("SYSTEMID"),map.get("FORMID"));
			}else{
			    view=getFormViewProp(map.get("SYSTEMID"),map.get("FORMID"),map.get("FORMVER"));
			}
			if(view==null ){
			    throw new Exception("工作实例:"+req.getWid()+"的表单定义不存在!");
			}
			//根据权限保存相关字段
			String str=map.get("CONTENT");
			@SuppressWarnings("unchecked")
			HashMap<String,HashMap<String,Object>> data=
					(HashMap<String,HashMap<String,Object>> )XmlSerializer.getInstance().fromXML(str);
			//获得该页面的数据
			HashMap<String,Object> mapData=data.get(pageid);
			//获得授权信息
			str = map.get("RIGHTS");	
			@SuppressWarnings("unchecked")
			HashMap<String,RightModel> rights=(HashMap<String,RightModel>)XmlSerializer.getInstance().fromXML(str);			
			RightModel right=rights.get(pageid);
			
			// A page with right "N" returns quietly and leaves the stored content unchanged.
			if(right.getPage()!=null && right.getPage().equals("N")){
				return;
			}
			PageModel page=Utilities.getPage(view, pageid);
			if(page==null){
				throw new Exception("工作实例:"+req.getWid()+"的页面定义不存在!");
			}
			if(page.getFields()==null){
				return;
			}			
			// A field missing from the rights map counts as writable, as in getFieldRight. "W" and
			// "H" are written and every other value skips the field. For example, with rights
			// {name:"R"}, name keeps its stored value while a field absent from the rights takes
			// the submitted one.
			HashMap<String,String> mapRight=right.getFields();			
			for(int i=0;i<page.getFields().length;i++){
				FieldModel field=page.getFields()[i];
				//判断是否有写入权限
				str=mapRight.get(field.getCode());
				if(str!=null && !str.equals("W") && !str.equals("H")){
					continue;
				}
				if(field.getCtrlType().equals("GRID")){
					// GRID values come from GridDataHandler for this pid and field, given the rows
					// currently stored, not from req.getData().
					mapData.put(field.getCode(),
							GridDataHandler.getInstance().getSubtableData(req.getPid(), 
									field.getCode(),(ArrayList)mapData.get(field.getCode())));
				}else{
					// A page field absent from the submission is stored as null rather than
					// skipped.
					str=(String)req.getData().get(field.getCode());
					// WORKTITLE and WORKCOMMENT values go to the instance title and the work
					// comments columns instead of into the form content.
					if(field.getCtrlType().equals("WORKTITLE")){//保存工作名称
						setWorkTitle(req.getInstanceId(),str);
					}else if(field.getCtrlType().equals("WORKCOMMENT")){
						setWorkComment(req.getWid(),str);
					}else{
				        if(field.getCtrlType().equals("TEXTAREA") && str!=null){
	                        // Line breaks are stored as the character references &#xd; and &#xa;
	                        // before the content is serialized.
	                        str=str.replaceAll("\r", "&#xd;");
	                        str=str.replaceAll("\n", "&#xa;");
	                    }
				        mapData.put(field.getCode(),str);
					}					
				}
			}
			
			if(page.getFieldSet()!=null){
				for(int i=0;i<page.getFieldSet().length;i++){
					if(page.getFieldSet()[i].getFields()==null){
						continue;
					}
					// Fieldset rules differ from page fields: only a missing right or "W" allows a
					// write, "H" does not, and submitted keys are fieldsetcode$fieldcode, such as
					// "addr$city".
					mapRight=right.getFieldset().get(page.getFieldSet()[i].getCode());
					HashMap<String,String> fieldset=(HashMap<String,String>)mapData.get(page.getFieldSet()[i].getCode());
					for(int n=0;n<page.getFieldSet()[i].getFields().length;n++){
						FieldModel field=page.getFieldSet()[i].getFields()[n];
						//判断是否有写入权限
						str=mapRight.get(field.getCode());
						if(str!=null && !str.equals("W")){
							continue;
						}
						str=(String)req.getData().get(page.getFieldSet()[i].getCode()+"$"+field.getCode());
						if(field.getCtrlType().equals("WORKTITLE")){//保存工作名称
							setWorkTitle(req.getInstanceId(),str);
						}else if(field.getCtrlType().equals("WORKCOMMENT")){
							setWorkComment(req.getWid(),str);
						}else{
					        fieldset.put(field.getCode(),str);
						}
					}
				}
			}
			// The row map is cleared and reused as the update record holding the wid, content and
			// ctrl columns.
			map.clear();
			str=XmlSerializer.getInstance().toXML(data);
			map.put("wid",req.getWid());
			map.put("content",str);	
			//本次的工作数据			
			FlowCtrlModel ctl=new FlowCtrlModel();
			ctl.setCC(req.getCC());
			ctl.setFlowData(req.getFlowData());
			ctl.setNextActors(req.getNextActors());
			ctl.setNextNodes(req.getNextNodes());
			ctl.setNodeAdm(req.getNodeAdm());
			ctl.setSubActors(req.getSubActors());
			ctl.setWorkData(req.getWorkData());
			str=XmlSerializer.getInstance().toXML(ctl);
			map.put("ctrl", str);
			// Drafts also get status "S". Any other work reaching this point is written to
			// EAP_TODO.
			if(workType.equals("DRAFT")){//流程暂存
				map.put("status","S");//暂存状态
				dbo.update(map,"EAP_DRAFT");
			}else{
			    dbo.update(map,"EAP_TODO");
			}			
		}

	/**
	 * Updates the instance title at once, in its own statement and before the content update. A
	 * null or empty title is written as given.
	 */
	private static void setWorkTitle(String instanceid,String title) throws Exception {				
		DatabaseBo dbo = new DatabaseBo();
		dbo.prepareUpdate("update eap_instance set title=? where instanceid=?",
				new String[] { title,instanceid });
	}
	
	/**
	 * Empty comments are ignored. Otherwise the work type is read again to choose the draft or the
	 * to-do table.
	 */
	private static void setWorkComment(String wid,String comment) throws Exception{
		if(comment==null || comment.equals("")){
			return;
		}
		DatabaseBo dbo=new DatabaseBo();
		HashMap<String,String> map=dbo.getRowData("select WORKTYPE from eap_vw_work where wid=?",
				new String[]{wid});
		if(map==null || map.size()==0){
			return;//不存在
		}
		String workType = map.get("WORKTYPE");
		if(workType.equals("DRAFT")){
			dbo.prepareUpdate("update eap_draft set comments=? where wid=?",
					new String[] { comment, wid });
		}else{//待办
		    dbo.prepareUpdate("update eap_todo set comments=? where wid=?",
				new String[] { comment, wid });
		}
	}
	
	/**
	 * Stores instance flow data. Null or empty input is ignored, so this never clears the column.
	 */
	public static void setFlowData(String instanceid,String flowdata) throws Exception {		
		if(flowdata==null || flowdata.equals("")){
			return;
		}
		
		DatabaseBo dbo = new DatabaseBo();
		dbo.prepareUpdate("update eap_instance set flowdata=? where instanceid=?",
				new String[] { flowdata, instanceid });
	}
	
	/**
	 * Work data follows the same rule and is always written to eap_todo.
	 */
	public static void setWorkData(String wid,String workdata) throws Exception {		
		if(workdata==null || workdata.equals("")){
			return;
		}
		
		DatabaseBo dbo = new DatabaseBo();
		dbo.prepareUpdate("update eap_todo set workdata=? where wid=?",
				new String[] { workdata, wid });
	}
	
	/**
	 * Builds an ordered JSON object mapping action to controller name, in controller order. It
	 * keeps only pages that exist in the view and have a right present that is not "N". For
	 * example, controllers p1 and p2 with p2's right "N" give only the p1 entry.
	 */
	private static String exportPageTab(RequestModel req,ViewModel view,
			HashMap<String,RightModel> rights) throws Exception {
		LinkedHashMap<String,String> map=new LinkedHashMap<String,String>();
		ControllerModel ctrl;
		RightModel right;
		for(int i=0;i<view.getControl().length;i++){
			ctrl=view.getControl()[i];
			if(!isFlowPage(view,ctrl.getAction())){//非业务页面
				continue;
			}
			right=rights.get(ctrl.getAction());
			if(right==null || (right.getPage()!=null && right.getPage().equals("N"))){//无权限
				continue;
			}
		    map.put(ctrl.getAction(), ctrl.getName());
		}
		return JsonUtil.toJson(map);
	}
	
	/**
	 * 判断是否是流程页面
	 * @param view
	 * @param action
	 * @return
	 */
	public static boolean isFlowPage(ViewModel view,String action) {
		// True only for a non-empty action equal to some page code. A view without pages has no
		// flow pages.
		if(action==null || action.equals("")){
    		return false;
    	}
		
		//判断是否是业务页面
		if(view.getPages()==null){
			return false;
		}
		for(int i=0;i<view.getPages().length;i++){
			if(view.getPages()[i].getCode().equals(action)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断页面是否有对应的控制器
	 * @param view
	 * @param page
	 * @return
	 */
	private static boolean isFlowDataPage(ViewModel view,String page) {
		// Counterpart of isFlowPage: true when some controller's action equals the page code.
		if(view.getControl()==null){
			return false;
		}
		if(page==null || page.equals("")){
			return false;
		}
		for(int i=0;i<view.getControl().length;i++){
			if(view.getControl()[i].getAction().equals(page)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Chooses buttons in three exclusive branches: drafts, the actor of an unfinished item, and
	 * everyone else. Insertion order becomes the button order in the JSON.
	 */
	private static String exportToolbar(RequestModel req,LoginModel login,
			HashMap<String,String> map) {
		LinkedHashMap<String,String> toolbar=new LinkedHashMap<String,String>();
		//流程信息			
		String workType = map.get("WORKTYPE");		
		String str,enableComment;
		// The comment button depends on a global config item that must be exactly "true".
		enableComment=AppData.getInstance().getConfigItem("SYSTEM", "workflow", "enable-comment-button");
		String multi = map.get("ACTIONTYPE");
		if(workType.equals("DRAFT")){//工作草稿
			toolbar.put("SAVE", "暂存");
			// The draft commit label is the node name alone, while the actor's label puts 完成
			// before it.
			toolbar.put("COMMIT", map.get("NODENAME"));
			if(enableComment!=null && enableComment.equals("true")){
			    toolbar.put("COMMENT", "意见");
			}
			if(!req.getMobile()){
				toolbar.put("PRINT", "打印");
			}
			
			toolbar.put("RETURN", "返回");
			return JsonUtil.toJson(toolbar);
		}
		str = map.get("ACTOR");
		if(str.equals(login.getUserCode()) && !workType.equals("DONE")){//当前用户
			toolbar.put("SAVE", "保存");
			toolbar.put("COMMIT", "完成"+map.get("NODENAME"));							
			if(enableComment != null && enableComment.equals("true")){
			    toolbar.put("COMMENT", "意见");
			}
			toolbar.put("LOG", "流程监控"); 
       		// ACTIONTYPE S, P, C or V adds the parallel-work button and N adds the sub-flow
       		// button. Any other value adds neither.
       		if(multi.equals("S") || multi.equals("P") || 
       				multi.equals("C") || multi.equals("V")){						
				toolbar.put("THREAD", "并行工作");
			}
			str = map.get("ACTIONTYPE");			
			if(str.equals("N")){
			    toolbar.put("SUBFLOW", "子流程");
			}
			// Each ENABLE column adds its button only when its value is exactly "Y".
			str=map.get("ENABLEUNTREAD");
			if(str!=null && str.equals("Y")){
			    toolbar.put("UNTREAD", "驳回");
			}
			str=map.get("ENABLEGOTO");
			if(str!=null && str.equals("Y")){
			    toolbar.put("GOTO", "跳转");
			}
			str=map.get("ENABLECHANGE");
			if(str!=null && str.equals("Y")){
			    toolbar.put("CHANGE", "转送");
			}
			str=map.get("ENABLEAID");
			if(str!=null && str.equals("Y")){
			    toolbar.put("AID", "协办");
			}
			str=map.get("ENABLEADD");
			if(str!=null && str.equals("Y")){
			    toolbar.put("ADD", "加办");
				}
			str=map.get("ENABLESUPPLY");
			if(str!=null && str.equals("Y")){
			    toolbar.put("SUPPLY", "补办");
			}			
			str=map.get("ENABLEABORT");
			if(str!=null && str.equals("Y")){
			    toolbar.put("ABORT", "终止");
			}
			if(!req.getMobile()){
				toolbar.put("PRINT", "打印");
			}
			
			toolbar.put("RETURN", "返回");
			return JsonUtil.toJson(toolbar);
		}		
		// Others get redo only for DONE items whose ENABLEREDO is "Y" and when enableRedo also
		// returns true.
		if(workType.equals("DONE")){
			str=map.get("ENABLEREDO");
			if(str!=null && str.equals("Y")){
				if(enableRedo(map.get("WID"))){
		            toolbar.put("REDO", "重办");
				}				
			}
		}
		if(enableComment != null && enableComment.equals("true")){
		    toolbar.put("COMMENT", "意见");
		}	
		toolbar.put("LOG", "流程监控");
		if(!req.getMobile()){
			toolbar.put("PRINT", "打印");
		}
		
		toolbar.put("RETURN", "返回");
		return JsonUtil.toJson(toolbar);
	}	
	
	public static boolean enableRedo(String doneWid){
		DatabaseBo dbo=new DatabaseBo();
		try{
			String sql="select NODEID from eap_done where wid=?";
			ArrayList<HashMap<String,String>> list=dbo.prepareQuery(sql, new String[]{doneWid});
			HashMap<String,String> map;
			sql="select WID,WORKTYPE from eap_vw_work where parentwid=? and worktype='TODO' and "+
			    "flowstatus='I' and nodeid!=?";
			String nodeid=list.get(0).get("NODEID");
			list=dbo.prepareQuery(sql, new String[]{doneWid,nodeid});
			if(list.size()==0){
				return false;
			}
			for(int i=0;i<list.size();i++){
				map=list.get(i);
				if(map.get("WORKTYPE").equals("DONE")){
					return false;
				}
			}
			return true;
		}catch(Exception exp){
			exp.printStackTrace();
			return false;
		}
	}
	
	
	private static String  exportFlowInfo(RequestModel req,LoginModel login,
			HashMap<String,String> map){
		StringBuffer sb=new StringBuffer();
		String str="";
		if(!req.getMobile()){
			sb.append("<span><img src='images/nav.png' style='margin-top:4px;'></span>");
			sb.append("<span>&nbsp;");
		}
	    str=map.get("TITLE");
	    str=htmlEncode(str);
		sb.append("[<b>工作名称</b>]:"+str);
		str=map.get("ASSIGNERNAME");
		if(str!=null && !str.equals("")){
			sb.append("&nbsp;&nbsp;&nbsp;&nbsp;"+"[<b>递交人</b>]:"+htmlEncode(map.get("ASSIGNERNAME")));
		}
		str=map.get("ASSIGNTYPE");
		// "submit" is the default assign type and shows nothing. An unknown value shows the
		// heading with an empty label.
		if(str!=null && !str.equals("") && !str.equals("submit")){
			sb.append("&nbsp;&nbsp;&nbsp;&nbsp;"+"[<b>递交方式</b>]:");
			if(str.equals("goto")){
				sb.append("跳转");
			}
			if(str.equals("untread")){
				sb.append("驳回");
			}
			if(str.equals("change")){
				sb.append("转送");
			}
			if(str.equals("supply")){
				sb.append("补办");
			}
			if(str.equals("aid")){
				sb.append("协办");
			}
			if(str.equals("add")){
				sb.append("加办");
			}
			if(str.equals("redo")){
				sb.append("重办");
			}
			if(str.equals("abort")){
				sb.append("终止");
			}
		}
		str=map.get("WORKTYPE");
		if(str.equals("TODO") || str.equals("DONE")){
		    sb.append("&nbsp;&nbsp;&nbsp;&nbsp;"+"[<b>开始时间</b>]:"+map.get("STARTTIME"));
		}
		if(str.equals("DONE")){
		    sb.append("&nbsp;&nbsp;&nbsp;&nbsp;"+"[<b>办结时间</b>]:"+map.get("ENDTIME"));
		}
		sb.append("</span>");
		str=sb.toString();
		// Line breaks are removed because showPageView embeds the result inside a double-quoted
		// JavaScript string.
		str=str.replaceAll("\r","");
		str=str.replaceAll("\n","");
		return str;
	}	
	
	/**
	 * Turns null into "" and replaces & < > " ' and backslash with HTML entities, so a<b & "c"
	 * becomes a&lt;b &amp; &quot;c&quot;. With " and \ replaced, encoded text cannot end or escape
	 * the JavaScript string it is later placed in.
	 */
	private static String htmlEncode(String s){
		if(s==null){
			return "";
		}
		StringBuilder out=new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			switch(c){
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			case '\\': out.append("&#92;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	
	
	/**
	 * Grants read access in three stages. First, a flow in the user's org with no reader set
	 * allows everyone. Next, a READER or MANAGE ACL row matching the user by user (U), department
	 * (D), role (R), group (G) or position (P) code allows access. Last, any work in this instance
	 * whose actor is the user allows it.
	 */
	public static boolean isReader(LoginModel login,String flowid,String instanceid)throws Exception {
		DatabaseBo dbo=new DatabaseBo();		
		String SQL="select FLOWCODE from eap_flow where orgcode=? and flowcode=? and "+
				"(readerid is null or readerid='')";
		//检查是否允许全部读取
		HashMap<String,String>map=dbo.getRowData(SQL,new String[]{login.getOrgCode(),flowid});
		// Any row returned here means the flow's readerid is null or empty.
		if(map!=null && map.size()>0){//没有设置读者权限
			return true;
		}
		SQL="select * from eap_flowacl where orgcode=? and flowcode=? and "+
			    "(accesstype='READER' or accesstype='MANAGE')";
		ArrayList<HashMap<String,String>>list=dbo.prepareQuery(SQL,new String[]{login.getOrgCode(),flowid});
		if(list.size()>0){
			for(int i=0;i<list.size();i++){
				map=list.get(i);
				String str =map.get("CONTENT");	
				if(map.get("TYPE").equals("U")){
					if(login.getUserCode().equals(str)){
						return true;
					}
				}else if(map.get("TYPE").equals("D")){
					if(login.getDeptCode().equals(str)){
						return true;
					}
				}else if(map.get("TYPE").equals("R")){
					if(login.getRoles()!=null){
						for(int n=0;n<login.getRoles().length;n++){
							if(login.getRoles()[n].equals(str)){
								return true;
							}
						}
					}
				}else if(map.get("TYPE").equals("G")){
					if(login.getGroups()!=null){
						for(int n=0;n<login.getGroups().length;n++){
							if(login.getGroups()[n].equals(str)){
								return true;
							}
						}
					}
				}else if(map.get("TYPE").equals("P")){
					if(login.getPositions()!=null){
						for(int n=0;n<login.getPositions().length;n++){
							if(login.getPositions()[n].equals(str)){
								return true;
							}
						}
					}
				}
			}		
		}
		//查询是否是当前人的工作
		list=dbo.prepareQuery("select WID from eap_vw_work where instanceid=? and actor=?",
				new String[]{instanceid,login.getUserCode()});
		if(list.size()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * 功能：获得字段的权限
	 * 参数：页号Tab,字段集(可以为空),字段
	 * 返回：权限
	 */
	public static String getFieldRight(HashMap<String,RightModel> rights,
			String pageid,String fieldset,String fieldcode){
		// A missing rights map, page right or fieldset right gives "N", and a missing or empty
		// field entry means "W". With fields {a:"R"}, field a gives "R" and field b gives "W".
		if(rights==null){
			return "N";
		}
		HashMap<String,String> map=null;
		RightModel right=rights.get(pageid);
		if(right==null){
			return "N";
		}
		if(fieldset==null || fieldset.equals("")){
			map=right.getFields();
		}else{
			if(right.getFieldset()==null){
				return "N";
			}
			map=right.getFieldset().get(fieldset);
		}	
		if(map==null){
			return "N";
		}
		String str=map.get(fieldcode);
		if(str==null || str.equals("")){
			str="W";
		}
		return str;
	}	
	
	/**
	 * 功能：获得字段的值
	 * 参数：页号Tab,字段集(可以为空),字段
	 * 返回：字段值
	 */
	public static String getFieldValue(HashMap<String,HashMap<String,Object>> data,String pageid,
			String fieldset,String fieldcode){
		// Returns null when the data, the page or the fieldset map is missing, and otherwise reads
		// the field from the page map or from the named fieldset.
		if(data==null){
			return null;
		}
		HashMap<String,String> mapFset=null;
		HashMap<String,Object> mapData=data.get(pageid);
		if(mapData==null){
			return null;
		}
		if(fieldset==null || fieldset.equals("")){
			return (String)mapData.get(fieldcode);
		}else{
			mapFset=(HashMap<String,String>)mapData.get(fieldset);
			if(mapFset==null){
				return null;
			}
			return mapFset.get(fieldcode);
		}
	}	
	
	/**
	 * 功能：在所有页面中查找字段的值
	 * 参数：表单数据,字段
	 * 返回：字段值
	 */
	public static String getFieldValue(HashMap<String,HashMap<String,Object>> data,String fieldcode){
		// Scans pages in HashMap order and returns the value from the first page holding the key,
		// so with the same code on several pages the winner is unspecified. Fieldset contents are
		// not searched, and no match gives "" rather than null.
		if(data==null){
			return null;
		}
		Iterator<String> it =data.keySet().iterator();
		String key="";
		HashMap<String,Object> mapData;
		while(it.hasNext()){
			key=it.next();
			mapData=data.get(key);
			if(mapData.containsKey(fieldcode)){
			    return (String)mapData.get(fieldcode);
			}		
		}
		return "";
	}
}
