/*
 * Holds one process-wide in-memory cache of the platform's configuration, read mostly from XML
 * files under the application's WEB-INF directory plus a few database tables. getInstance creates
 * the object lazily; the constructor works out the application root from where this class was
 * loaded, creates the maps, reads the host's network addresses, the JSP templets and the
 * navigator. load(contextPath) must be called next to fill everything else: system configuration
 * and license, data sources, table models, rules, the application list, the per-application
 * definitions, portal, time slice, interfaces, schedules, roles and SSO domains, and it finally
 * starts ScheduleService. Most lookups key their maps by strings such as "system/module/code";
 * grids and recordset views are returned as clones, other models as the stored objects.
 */
package com.brivovia.framework;

import com.brivovia.commons.DateTime;
import com.brivovia.commons.DateUtil;
import com.brivovia.commons.DebugService;
import com.brivovia.commons.FileIO;
import com.brivovia.commons.XmlSerializer;
import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.bo.DbModelBo;
import com.brivovia.framework.model.AttachmentModel;
import com.brivovia.framework.model.ConfigModel;
import com.brivovia.framework.model.DomainModel;
import com.brivovia.framework.model.ItemModel;
import com.brivovia.framework.model.LicenseModel;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.NavigatorModel;
import com.brivovia.framework.model.RuleModel;
import com.brivovia.framework.model.ScheduleModel;
import com.brivovia.framework.model.biz.BusinessModel;
import com.brivovia.framework.model.biz.MetaDataModel;
import com.brivovia.framework.model.db.DsnModel;
import com.brivovia.framework.model.db.TableModel;
import com.brivovia.framework.model.dict.CatalogModel;
import com.brivovia.framework.model.grid.GridModel;
import com.brivovia.framework.model.grid.RecordsetViewModel;
import com.brivovia.framework.model.portal.FrameModel;
import com.brivovia.framework.model.portal.TempletModel;
import com.brivovia.framework.model.tree.TreeModel;
import com.brivovia.framework.model.view.ControllerModel;
import com.brivovia.framework.model.view.ViewModel;
import com.brivovia.framework.schedule.ScheduleService;
import com.brivovia.framework.util.NavigatorUtil;
import com.brivovia.framework.util.NetworkUtil;
import com.brivovia.framework.util.PojoMap;
import com.brivovia.framework.xml.ConfigXml;
import com.brivovia.framework.xml.SystemXml;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
* <p>AppData</p>
* <p>在应用启动时,执行实例化操作,然后将系统需要初始化的数据载入内存</p>
*/
public class AppData {
	
	/*系统启动时间*/
	private String 						timeSystem;
	/**
	 * 数据字典
	 */
	private HashMap<String, CatalogModel> mapDict;
	/**
	 * 树形描述map
	 */
	private HashMap<String, TreeModel>	mapTrees;
	/**
	 * portal模板
	 */
	private HashMap<String, TempletModel> mapPortalTemplet;
	/**
	 * portal框架
	 */
	private HashMap<String, FrameModel> mapFrames;
	/**
	 * 视图描述
	 */
	private HashMap<String, ViewModel>	mapView;
	/**
	 * 表格描述
	 */
	private HashMap<String, GridModel> mapGrid;
	/**
	 * 记录集描述
	 */
	private HashMap<String, RecordsetViewModel> mapRecordsetView;
	/**
	 * 系统参数
	 */
	private HashMap<String, ConfigModel[]> mapConfigs;
	/**
	 * 模板文件
	 */
	private HashMap<String, String> mapTemplet;
	/**
	 * 时间切片
	 */
	private HashMap<String, String> mapTimeSlice;
	/**
	 * 系统角色
	 */
	private HashMap<String, ItemModel> mapRoles;
	/**
	 * 流程规则
	 */
	private HashMap<String, RuleModel> mapRules;
	
	/**
	 * 平台定时任务
	 */
	private LinkedHashMap<String, ScheduleModel> mapSchedules; 

	/**
	 * 表的元数据定义
	 */
	private HashMap<String, MetaDataModel> mapMetaDatas;
	
	/**
	 * 业务定义
	 */
	private HashMap<String, BusinessModel> mapBizs;
	/**
	 * 系统接口脚本
	 */
	private HashMap<String, String> mapInterfaces;
	/**
	 * SSO
	 */
	private HashMap<String,DomainModel> mapDomains;

	/**
	 * AppData的唯一实例
	 */
	private static AppData	instance;

	/**
	 * 应用的物理路径
	 */
	private String			m_strSysPath;
	
	/**
	 * 数据源
	 */
	private DsnModel[] dsn;

	/**
	 * 导航数据
	 */
	private NavigatorModel	objNavigator;
	
	/**
	 * 按ds/table进行索引的系统TABLE
	 */
	private HashMap<String, TableModel> mapDbModels;
	/**
	 * 当前在线用户
	 */
	private HashMap<String, LoginModel> mapOnlines;
	/**
	 * 当前在线总数
	 */
	private int nOnline;
	/**
	 * 今日访问总数
	 */
	private int nToday;
	/**
	 * 总访问数
	 */
	private int nTotal;
	
	/**
	 * Attachment definitions from the global config/attachment.xml, replaced by loadAttachXML and
	 * reloadAttachs and searched by code in getAttachConfig.
	 */
	private AttachmentModel[] attachs;

	/**
	 * Application list built by loadAppList: name is the directory under WEB-INF/config, value is
	 * its display name used by getNavigatePath.
	 */
	private ItemModel[] itSystems;
	
	/**
	 * Synchronized so that concurrent first callers share one instance; the first call does file
	 * and network I/O in the constructor, but load is not called here, so callers must call it
	 * before relying on the application definitions.
	 */
	public static synchronized AppData getInstance() {
		if (instance == null) {
			System.out.println("创建应用的数据对象实例.............");
			instance = new AppData();
		}
		return instance;
	}
	
	/**
	 * Only builds empty maps and the data that needs no configuration; everything that depends on
	 * system.xml or the license waits for load.
	 */
	private AppData(){
		timeSystem=DateTime.getNow();
		// Computed before anything else because every loader builds its paths from it; it is ""
		// when the class is not under a WEB-INF directory, which makes every path relative.
		this.m_strSysPath=this.getBasePath();
		// mapTimeSlice and mapInterfaces are not created here: the first stays null until
		// loadTimeSlice finds a row, the second is assigned by loadInterfaces.
		mapConfigs=new HashMap<String, ConfigModel[]>();
		mapOnlines=new HashMap<String, LoginModel>();
		mapDbModels=new HashMap<String, TableModel>();
		mapDict=new HashMap<String, CatalogModel>();
		mapTrees=new HashMap<String, TreeModel>();
		mapPortalTemplet=new HashMap<String, TempletModel>();
		mapFrames=new HashMap<String, FrameModel>();
		mapView=new HashMap<String,ViewModel>();
		mapGrid=new HashMap<String,GridModel>();
		mapRecordsetView=new HashMap<String, RecordsetViewModel>();
		mapTemplet=new HashMap<String, String>();
		mapRoles=new HashMap<String,ItemModel>();
		mapRules=new HashMap<String, RuleModel>();
		mapSchedules=new LinkedHashMap<String, ScheduleModel>();
		mapMetaDatas=new HashMap<String, MetaDataModel>();
		mapBizs=new HashMap<String, BusinessModel>();
		mapDomains=new HashMap<String, DomainModel>();
		
		// Network addresses are read here so that loadAppConfig, run later from load, can compare
		// them with the license values.
		this.loadNetwork();
		this.loadInitData();
		this.loadTemplets();
		this.loadNavigator();
	}
	
	/**
	 * Relies on m_strSysPath ending in a slash, as getBasePath returns it.
	 */
	public String getAppConfigDir(){
		return this.m_strSysPath+"WEB-INF/config";
	}
	
	public String getSysStartTime(){
		return this.timeSystem;
	}
	
	/**
	 * 打开AppData对象,在执行,或者JVM重启的时候执行
	 * @param ContextPath
	 */
	public void load(String ContextPath){
		// Stored first so getContextPath returns it even if a later step fails.
		this.contextPath=ContextPath;
		// Only table models and dictionaries are cleared before a reload; the other maps are only
		// put into, so a definition whose file was removed stays until the process restarts.
		mapDbModels.clear();
		mapDict.clear();
		// Any exception aborts all remaining steps, including starting the scheduler, and is only
		// printed.
		try {
			//1.首先加载系统配置文件,获得相关的参数
			this.loadConfig();
			// Runs after loadConfig and before loadAppConfig, because loadAppConfig reads license
			// values through getKey and gets "" for every key if m_License is still null.
			this.loadLicense();
			//2.加载最终用户的配置目录
			this.loadDsn();
			this.loadDbModel();
			this.loadRules();
			this.loadAppList();
			this.loadAppConfig(this.m_strSysPath+"WEB-INF/config");
			// Called only after the table definitions for every data source are in mapDbModels.
			DbModelBo.createTableLocks();
			NavigatorUtil.refresh();
			// Writes the navigator refreshed by NavigatorUtil back to navigator.xml.
			this.saveNavigator();
			
			//2.预加载portal相关的信息
			this.loadPortalTemplet();
			this.loadPortletFrame();
			//3.加载当前的TimeSlice模块
			this.loadTimeSlice();
			this.loadInterfaces();
			//4.加载平台定时任务
			this.loadSchedule();
			//5.将角色同步到数据库系统
			saveRoles();
			//6.加载sso
			this.loadDomains();
			// Started last so the scheduler sees the tasks that loadSchedule has just put into
			// mapSchedules.
			ScheduleService service=new ScheduleService();
			service.start();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Null until load is called.
	 */
	private String contextPath;
	/**
	 * 当前应用的contextPath
	 * @return
	 */
	public String getContextPath() {
		return contextPath;
	}
	
	/**
	 * License name/value pairs built by loadLicense; null when license.xml is missing or
	 * unreadable, in which case getKey answers "" for every key.
	 */
	private ItemModel[] m_License;
	
	/**
	 * Local IP addresses and MAC addresses from NetworkUtil, either of which may be null; used by
	 * runOnServer and the license checks.
	 */
	private String[] netAddrs;
	private String[] netMACs;
	/**
	 * Starts true and is cleared by any failed license check in loadAppConfig or by getView when
	 * no views are loaded; no method here sets it back to true.
	 */
	private boolean bDemoRun=true;
	
	/**
	 * Prints each address numbered from 1, e.g. "ip1:..." and "mac1:...".
	 */
	private void loadNetwork(){
		netAddrs=NetworkUtil.getHostIP();
		if(netAddrs!=null){
			for(int i=0;i<netAddrs.length;i++){
				System.out.println("ip"+(i+1)+":"+netAddrs[i]);
			}
		}	
		netMACs=NetworkUtil.getMacAddr();
		if(netMACs!=null){
			for(int i=0;i<netMACs.length;i++){
				System.out.println("mac"+(i+1)+":"+netMACs[i]);
			}
		}	
	}
	
	public boolean runOnServer(String ip){
		if(ip.equals("127.0.0.1")){
			return true;
		}
		
		if(this.netAddrs==null) return true;
		for(int i=0;i<this.netAddrs.length;i++){
			if(this.netAddrs[i].equals(ip)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Flattens the license object into name/value ItemModels; entry order follows the HashMap,
	 * which does not matter because getKey searches by name.
	 */
	private void loadLicense() throws Exception {
		LicenseModel license=(LicenseModel)XmlSerializer.getInstance().fromXMLFile(m_strSysPath+"/WEB-INF/license.xml");
		if(license==null){
			DebugService.getInstance().error("license无效!");
			return;
		}
		HashMap<String, String> map=PojoMap.getMapByPOJO(license);
		if(map==null){
			DebugService.getInstance().error("license无效!");
			return;
		}
		m_License=new ItemModel[map.size()];
		Iterator<String> it=map.keySet().iterator();
		int nIndex=0;
		while(it.hasNext()){
			String key=it.next();
			m_License[nIndex]=new ItemModel();
			m_License[nIndex].setName(key);
			m_License[nIndex].setValue(map.get(key));
			nIndex++;
		}
	}

	/**
	 * 读取系统的相关配置信息
	 * @throws Exception 
	 */
	private void loadConfig() throws Exception {
		// system.xml is stored under "SYSTEM"; each item in its "config-file" catalog names
		// another file: item name "crm" with value "crm.xml" loads WEB-INF/crm.xml into
		// mapConfigs["crm"]. Files that yield null are skipped without a warning.
		ConfigModel[] cfgs=ConfigXml.fromXml(m_strSysPath+"/WEB-INF/system.xml");
		if(cfgs==null){
			DebugService.getInstance().warn("系统配置文件system.xml不存在或者为空，无法启动应用！");
			return;
		}
		mapConfigs.put("SYSTEM", cfgs);
		String[][] cfgItems=this.getConfigItems("SYSTEM", "config-file");
		if(cfgItems==null) return;
		for(int i=0;i<cfgItems.length;i++){
			cfgs=ConfigXml.fromXml(m_strSysPath+"/WEB-INF/"+cfgItems[i][1]);
			if(cfgs!=null){
				mapConfigs.put(cfgItems[i][0],cfgs);
			}
		}
	}
	
	/**
	 * 获得配置项到二维数组返回(i,0=name,i,1=value)
	 * @param configId 数据名:system或者资源编号
	 * @param catalog 目录
	 * @return 数据项
	 */
	public String[][] getConfigItems(String configId,String catalog){
		// Returns rows of {name, value} for the first catalog whose id matches. An unknown
		// configId silently falls back to "SYSTEM"; null is returned when the catalog is missing
		// (with a warning) or has no items (without one).
		if(configId==null||catalog==null){
			DebugService.getInstance().warn("参数configId,catalog不能为空！");
			return null;
		}
		String id=configId;
		if(id==null||!mapConfigs.containsKey(id)) id="SYSTEM";
		ConfigModel[] cfgs=mapConfigs.get(id);
		if(cfgs==null){
			DebugService.getInstance().warn("配置文件："+configId+"不存在！");
			return null;
		}
		for(int i=0;i<cfgs.length;i++){
			if(cfgs[i].getId()!=null&&cfgs[i].getId().equals(catalog)){
				if(cfgs[i].getItems()==null) return null;
				String[][] values=new String[cfgs[i].getItems().length][2];
				for(int j=0;j<cfgs[i].getItems().length;j++){
					values[j][0]=cfgs[i].getItems()[j].getName();
					values[j][1]=cfgs[i].getItems()[j].getValue();
				}
				return values;
			}
		}
		DebugService.getInstance().warn("配置文件："+configId+"下的类别:"+catalog+"的内容不存在！");
		return null;
	}
	
	/**
	 * 获得配置文件到项数值
	 * @param configId 配置项数据名称:system或者应用标识
	 * @param catalog 配置内容分类
	 * @param item 配置项目code
	 * @return 配置项内容
	 */
	public String getConfigItem(String configId,String catalog,String item){
		// Same fallback to "SYSTEM" as getConfigItems; the first item with a matching name wins.
		// When the catalog exists but the item does not, null is returned without a warning, which
		// is logged only when the catalog itself is missing.
		if(configId==null||catalog==null||item==null){
			DebugService.getInstance().warn("参数configId,catalog,item不能为空！");
			return null;
		}
		String id=configId;
		if(id==null||!mapConfigs.containsKey(id)) id="SYSTEM";
		ConfigModel[] cfgs=mapConfigs.get(id);
		if(cfgs==null){
			DebugService.getInstance().warn("配置文件："+configId+"不存在！");
			return null;
		}
		for(int i=0;i<cfgs.length;i++){
			if(cfgs[i].getId()!=null&&cfgs[i].getId().equals(catalog)){
				if(cfgs[i].getItems()==null) return null;
				for(int j=0;j<cfgs[i].getItems().length;j++){
					if(cfgs[i].getItems()[j].getName()!=null&&cfgs[i].getItems()[j].getName().equals(item)){
						return cfgs[i].getItems()[j].getValue();
					}
				}
				return null;
			}
		}
		DebugService.getInstance().warn("配置文件："+configId+"下的类别:"+catalog+"下的"+item+"的内容不存在！");
		return null;
	}
	
	/**
	 * 增加一个登录用户信息
	 * @param login
	 */
	public synchronized void addVisitor(LoginModel login){
		// Keyed by user code, so a second login with the same code replaces the first entry.
		this.mapOnlines.put(login.getUserCode(), login);
	}
	
	/**
	 * 从在线表中移除用户
	 * @param login
	 */
	public synchronized void removeVisitor(LoginModel login){
		this.mapOnlines.remove(login.getUserCode());
	}
	
	/**
	 * 获得当前在线的用户信息
	 * @return
	 */
	public HashMap<String, LoginModel> getOnlines(){
		// Returns the live map; callers iterating it are not synchronized with addVisitor and
		// removeVisitor.
		return this.mapOnlines;
	}
	
	
	private void loadInitData(){
	}
	
	/**
	 * <p>loadTemplets</p>
	 * <p>加载模板文件,主要是遍历文件系统,加载相关的模板文件到内存</p>
	 * <p>WEB-INF/templet/目录下面的所有文件</p>
	 */
	private void loadTemplets(){
		// The code appends ".jsp" to each name returned by getFilesByEnds, so the names are
		// expected without the suffix; mapTemplet maps that base name to the file's UTF-8 text. A
		// failure on any file, including a null list, is printed and leaves only the entries read
		// before it.
		try {
			//1.列出所有的文件夹
			String path=m_strSysPath+"/WEB-INF/templet";
			String[] files=FileIO.getFilesByEnds(path,".jsp");
			for(int i=0;i<files.length;i++){
				path=m_strSysPath+"/WEB-INF/templet/"+files[i]+".jsp";
				path=FileIO.readUTF8File(path);
				mapTemplet.put(files[i], path);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * On failure objNavigator stays null; getNavigator then substitutes an empty model.
	 */
	private void loadNavigator(){
		String file=this.m_strSysPath+"/WEB-INF/config/navigator.xml";
		try {
			this.objNavigator=(NavigatorModel)XmlSerializer.getInstance().fromXMLFile(file);	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * One login raises all three counters; nToday and nTotal are only ever increased in this
	 * class.
	 */
	public synchronized void addOnlineNum(){
		this.nOnline++;
		this.nToday++;
		this.nTotal++;
	}
	/**
	 * Only the online count goes down, so it can go negative if called more often than
	 * addOnlineNum.
	 */
	public synchronized void removeOnline(){
		this.nOnline--;
	}
	
	public int getOnlineNum(){
		return this.nOnline;
	}
	public int getTodayNum(){
		return this.nToday;
	}
	public int getTotalNum(){
		return this.nTotal;
	}
	
	/**
	 * Overwrites navigator.xml with the in-memory model; failures are only printed.
	 */
	private void saveNavigator(){
		String path=m_strSysPath+"/WEB-INF/config/navigator.xml";
		try {
			XmlSerializer.getInstance().toXMLFile(this.objNavigator, path);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得应用在磁盘上面的路径
	 * @return
	 */
	private String getBasePath() {
		// Example: a jar resource path "file:/opt/app/WEB-INF/lib/x.jar!/..." is cut to
		// "file:/opt/app/", then stripped of "file:" to give "/opt/app/", with URL escapes such as %20
		// decoded. The result keeps its trailing slash, which is why most paths append "WEB-INF/..."
		// directly.
		URL url = AppData.class.getResource("AppData.class");
		String path = url.getPath();
		int nPos = path.lastIndexOf("WEB-INF");
		// When the class is not loaded from inside WEB-INF, "" is returned and every path built
		// from m_strSysPath becomes relative to the working directory.
		if (nPos == -1) {
			DebugService.getInstance().error("平台初始化错误:请检查平台JAR包是否部署在应用的WEB-INF/lib目录下!错误路径为:"+path);
			return "";
		} else {
			path = path.substring(0, nPos);
			if ((path.indexOf("file:/") == 0)) {
				// substring(5) drops "file:" but keeps the leading slash.
				path = path.substring(5);
			}
			// URI.create throws IllegalArgumentException if the path is not a valid URI.
			path = URI.create(path).getPath();
			DebugService.getInstance().info("应用所在目录：" + path);
 			return path;
		}
	}

	public String getSystemPath() {
		return this.m_strSysPath;
	}
	
	/**
	 * 获得存放最终附件的目录
	 * @return
	 */
	public String getAttachPath(){
		// A configured attach-path wins; otherwise the default is WEB-INF/attach under the base
		// path, with a slash inserted only when the base lacks a trailing separator, e.g.
		// "/opt/app/" gives "/opt/app/WEB-INF/attach".
		String attachPath=this.getConfigItem("SYSTEM", "attachment", "attach-path");
		if(attachPath==null||attachPath.equals("")){
			if(!m_strSysPath.endsWith("/")&&!m_strSysPath.endsWith("\\"))
				attachPath=m_strSysPath+"/WEB-INF/attach";
			else
				attachPath=m_strSysPath+"WEB-INF/attach";
		}
		return attachPath;
	}
	
	/**
	 * 获得本应用所处的集群ID
	 * @return
	 */
	public String getClusterId(){
		// Returns "" rather than null when cluster-node is not configured.
		String clusterId=this.getConfigItem("SYSTEM", "config", "cluster-node");
		if(clusterId==null) clusterId="";
		return clusterId;
	}
	
	/**
	 * dsn stays null when dsn.xml yields nothing; loadDbModel then returns early and getDsn
	 * returns null.
	 */
	private void loadDsn() throws Exception {
		System.out.println("开始载入数据源......");
		String file=this.m_strSysPath+"WEB-INF/dsn.xml";
		dsn=(DsnModel[])XmlSerializer.getInstance().fromXMLFile(file);
		if(dsn==null){
			DebugService.getInstance().info("数据源文件WEB-INF/dsn.xml不存在,请确认！");
			return;
		}
	}
	
	/**
	 * Besides the lookup by "system/module", this clears bDemoRun whenever no views are loaded at
	 * all.
	 */
	public ViewModel getView(String system,String module){
		if(mapView.size()==0){
			bDemoRun=false;
		}
		return mapView.get(system+"/"+module);
	}
	
	/**
	 * The id is split on "-" and only the first two parts are used, so "crm-order" and
	 * "crm-order-list" both resolve to view crm/order; the view must have flow "P". Going through
	 * getView, this can also clear bDemoRun.
	 */
	public ViewModel getPortlet(String pid){
		if(pid==null||pid.indexOf("-")==-1) return null;
		String[] pp=pid.split("-");
		if(pp.length<2) return null;
		ViewModel view=this.getView(pp[0], pp[1]);
		if(view==null) return null;
		if(!view.getFlow().equals("P")){
			System.out.println(pid+"不是一个portlet定义！");
			return null;
		}
		return view;
	}
	
	/**
	 * Reads mapView directly, so unlike getView it never touches bDemoRun; the first control with
	 * an equal action is returned.
	 */
	public ControllerModel getController(String system,String module,String action){
		if(action==null||action.equals("")) return null;
		ViewModel view=mapView.get(system+"/"+module);
		if(view==null||view.getControl()==null) return null;
		for(int i=0;i<view.getControl().length;i++){
			if(view.getControl()[i].getAction().equals(action)){
				return view.getControl()[i];
			}
		}
		return null;
	}
	
	/**
	 * Result of the license checks run during load, further cleared by getView when no views
	 * exist.
	 */
	public boolean demoRun(){
		return this.bDemoRun;
	}
	
	/**
	 * Exact name match, first hit wins; a missing name is logged as an error, but a null dsn array
	 * returns null without logging.
	 */
	public DsnModel getDsn(String name){
		if(dsn==null) return null;
		for(int i=0;i<dsn.length;i++){
			if(dsn[i].getName().equals(name))
				return dsn[i];		
		}
		DebugService.getInstance().error("数据源:"+name+"不存在!");
		return null;
	}
	
	public DsnModel[] getAllDsn(){
		return this.dsn;
	}
	
	/**
	 * Replaces the array only; call loadDbModel afterwards to rebuild the table models for it.
	 */
	public void setDsn(DsnModel[] dsn){
		this.dsn=dsn;
	}
	
	/**
	 * Upper-cases the table name; null, "" or "system" as data source uses the bare name, so
	 * ("crm","orders") looks up "crm/ORDERS" and ("system","orders") looks up "ORDERS".
	 */
	public TableModel getTableProp(String dsName,String table){
		if(dsName==null||dsName.equals("")||dsName.equals("system")){
			return mapDbModels.get(table.toUpperCase());
		}else{
			return mapDbModels.get(dsName+"/"+table.toUpperCase());
		}
	}
	
	/**
	 * 增加一个表定义
	 * @param dsn
	 * @param table
	 */
	public void addTable(String dsn,TableModel table){
		// Uses table.getCode() as given, so the code must already be upper case for getTableProp
		// to find it; removeTable likewise does not upper-case.
		if(dsn==null||dsn.equals("")||dsn.equals("system")){
			mapDbModels.put(table.getCode(), table);
		}else{
			mapDbModels.put(dsn+"/"+table.getCode(), table);
		}
	}
	
	/**
	 * 删除一个表
	 * @param dsn
	 * @param table
	 */
	public void removeTable(String dsn,String table){
		if(dsn==null||dsn.equals("")||dsn.equals("system")){
			mapDbModels.remove(table);
		}else{
			mapDbModels.remove(dsn+"/"+table);
		}
	}
	
	/**
	 * <p>loadDbModel</p>
	 * <p>加载数据库表的描述文件</p>
	 * @throws Exception
	 */
	public void loadDbModel() throws Exception{
		// Reads two files per data source, NAME-dbmodel.xml and NAME-view.xml; an entry in the
		// second overwrites one with the same key from the first.
		if(this.dsn==null) return;
		mapDbModels.clear();
		DebugService.getInstance().info("开始载入datamodel......");
		for(int i=0;i<dsn.length;i++){
			String file=this.m_strSysPath+"WEB-INF/config/"+dsn[i].getName()+"-dbmodel.xml";
			this.readDbModel(dsn[i].getName(), file);
			file=this.m_strSysPath+"WEB-INF/config/"+dsn[i].getName()+"-view.xml";
			this.readDbModel(dsn[i].getName(), file);
		}
	}
	
	/**
	 * Only the data source named exactly "system" gets unprefixed keys; every other one is keyed
	 * "dsn/CODE", matching getTableProp.
	 */
	private void readDbModel(String dsn,String file) throws Exception{
		TableModel[] tabs=(TableModel[])XmlSerializer.getInstance().fromXMLFile(file);
		if(tabs==null) return;
		for(int n=0;n<tabs.length;n++){
			String key;
			if(dsn.equals("system"))
				key=tabs[n].getCode();
			else
				key=dsn+"/"+tabs[n].getCode();
			// A missing serial number defaults to the first column's code, so each table is
			// expected to have at least one column.
			if(tabs[n].getSerialNo()==null||tabs[n].getSerialNo().equals(""))
				tabs[n].setSerialNo(tabs[n].getColumns()[0].getCode());
			
			mapDbModels.put(key, tabs[n]);
		}
	}
	
	/**
	 * 加载应用的配置信息
	 * @throws Exception 
	 */
	private void loadAppConfig(String appDir) throws Exception{
		// Checks the license against this machine and the date, then loads every application
		// directory under appDir.
		File dir=new File(appDir);
		if(!dir.exists()){
			DebugService.getInstance().error("应用配置目录："+appDir+"不存在。");
			return;
		}
		
		String[] list=dir.list();
		
		if(list==null){
			DebugService.getInstance().warn("系统配置目录："+appDir+"下没有配置信息。");
			return;
		}
		
		//判断当前服务器是否有权限运行
		boolean bOK=false;
		if(netAddrs!=null){
			for(int i=0;i<netAddrs.length;i++){
				String str=this.getKey("ip");
				if(str.equals("255.255.255.255")||str.equals(netAddrs[i])){
					bOK=true;
					break;
				}
				str=this.getKey("backupip");
				if(str.equals("255.255.255.255")||str.equals(netAddrs[i])){
					bOK=true;
					break;
				}
			}
		}
		if(!bOK) bDemoRun=false;
		bOK=false;
		// The same check for MAC addresses against "mac" and "backupmac", with "ff:ff:ff:ff:ff:ff"
		// accepting any machine.
		if(netMACs!=null){
			for(int i=0;i<netMACs.length;i++){
				String str=this.getKey("mac");
				if(str.equals("ff:ff:ff:ff:ff:ff")||str.equals(netMACs[i])){
					bOK=true;
					break;
				}
				str=this.getKey("backupmac");
				if(str.equals("ff:ff:ff:ff:ff:ff")||str.equals(netMACs[i])){
					bOK=true;
					break;
				}
			}
		}
		if(!bOK) bDemoRun=false;
		
		//判断DEMO是否在有效期,如果不在有效期，则将BOOL变量bDemoRun=false
		String start=this.getKey("start");
		if(start==null||start.equals("")){
			bDemoRun=false;
			DebugService.getInstance().error("无效的license信息!");
			return;
		}
		if(!DateUtil.compareDate(start, DateTime.getToday())){
			bDemoRun=false;
			DebugService.getInstance().error("license不在授权时限!");
			return;
		}
		start=this.getKey("overdue");
		if(start==null||start.equals("")){
			bDemoRun=false;
			DebugService.getInstance().error("无效的license信息!");
			return;
		}
		// An overdue value of "0000-00-00" skips the expiry comparison.
		if(!start.equals("0000-00-00")&&!DateUtil.compareDate(DateTime.getToday(), start)){
			bDemoRun=false;
			DebugService.getInstance().error("license不在授权时限!");
			return;
		}
		
		if(this.bDemoRun)
			DebugService.getInstance().info("license 物理信息通过校验!");
		else
			DebugService.getInstance().info("license 物理信息未通过校验!");
		
		// Entries starting with "_" (such as _portal, _schedule and _sso) are skipped here and
		// read by their own loaders; every subdirectory of an application directory is treated as
		// a module.
		for(int i=0;i<list.length;i++){
			if(list[i].indexOf("_")==0) continue;
			//加载数据字典
			loadDictXML(appDir,list[i]);
			//加载系统的附件定义
			loadAttachXML(appDir,list[i]);
			//加载系统的注册角色定义
			loadRoles(appDir,list[i]);
			File module=new File(appDir+"/"+list[i]);
			if(module.isDirectory()){
				String[] lstModule=module.list();
				if(lstModule==null) continue;
				for(int n=0;n<lstModule.length;n++){
					//加载树形结构信息
					loadTree(appDir,list[i],lstModule[n]);
					//加载视图信息
					loadView(appDir,list[i],lstModule[n]);
					//加载表格信息
					loadGrid(appDir,list[i],lstModule[n]);
	
					//加载记录集定义
					loadRecordsetView(appDir,list[i],lstModule[n]);
					
					//加载元数据描述
					loadMetaData(appDir,list[i],lstModule[n]);
					
					//加载业务组件信息
					loadBusiness(appDir,list[i],lstModule[n]);
				}
			}
		}
		
	}
	
	/**
	 * Only a file named exactly recordsetview.xml in the module directory is read; entries are
	 * keyed "system/module/code".
	 */
	private void loadRecordsetView(String dir,String system,String module) throws Exception{
		String files=dir+"/"+system+"/"+module;
		File[] list=new File(files).listFiles();
		if(list==null) return;
		for(int i=0;i<list.length;i++){
			if(list[i].isFile()&&list[i].getName().equals("recordsetview.xml")){
				RecordsetViewModel[] rsv=(RecordsetViewModel[])XmlSerializer.getInstance().fromXMLFile(list[i].getAbsolutePath());
				if(rsv!=null){
					for(int n=0;n<rsv.length;n++){
						mapRecordsetView.put(system+"/"+module+"/"+rsv[n].getCode(), rsv[n]);
					}
				}
			}
		}
	}
	
	public HashMap<String, RecordsetViewModel> getRecordsetViews(){
		return this.mapRecordsetView;
	}
	
	/**
	 * Returns a clone so callers can change the result without altering the cache.
	 */
	public RecordsetViewModel getRecordsetView(String system,String module,String code){
		RecordsetViewModel rsv = mapRecordsetView.get(system+"/"+module+"/"+code);
		if(rsv==null) return null;
		return rsv.clone();
	}
	
	/**
	 * Returns "" when there is no license, the key is empty or no entry has that name, so callers
	 * can use equals on the result.
	 */
	private String getKey(String key){
		if(this.m_License==null) return "";
		if(key==null||key.equals("")) return "";
		for(int i=0;i<this.m_License.length;i++){
			if(this.m_License[i].getName().equals(key))
				return this.m_License[i].getValue();
		}
		return "";
	}
	
	/**
	 * Keyed by role name; a role of the same name in a later application replaces the earlier one.
	 */
	private void loadRoles(String appDir,String system) throws Exception{
		ItemModel[] roles=(ItemModel[])XmlSerializer.getInstance().fromXMLFile(appDir+"/"+system+"/role.xml");
		if(roles==null) return;
		for(int i=0;i<roles.length;i++){
			mapRoles.put(roles[i].getName(), roles[i]);
		}
	}
	
	/**
	 * The "platform" system is never refreshed; any other value, including null, is passed to
	 * NavigatorUtil and the result saved.
	 */
	public void refreshSystemNavigator(String system){
		if(system!=null&&system.equals("platform")) return;
		NavigatorUtil.refreshModules(system,this.objNavigator);
		this.saveNavigator();
		System.out.println("刷新导航缓冲成功......");
	}
	
	/**
	 * 加载数据字典描述文件
	 * @param baseDir
	 * @param sysName
	 * @throws Exception 
	 */
	private void loadDictXML(String baseDir,String sysName) throws Exception{
		// Keys are "system/catalogId", matching getDictCatalog.
		CatalogModel[] dicts=(CatalogModel[])XmlSerializer.getInstance().fromXMLFile(baseDir+"/"+sysName+"/dictionary.xml");
		if(dicts==null) return;
		for(int i=0;i<dicts.length;i++){
			mapDict.put(sysName+"/"+dicts[i].getId(), dicts[i]);
		}
	}
	
	/**
	 * 加载附件类型描述文件,附件类型定义文件在全局目录下存放
	 * @param baseDir
	 * @param sysName
	 * @throws Exception
	 */
	private void loadAttachXML(String baseDir,String sysName) throws Exception{
		// Reads the global attachment.xml regardless of sysName, so each application directory
		// reloads the same file into attachs.
		attachs=(AttachmentModel[])XmlSerializer.getInstance().fromXMLFile(baseDir+"/"+"attachment.xml");
	}
	
	/**
	 * 加载树形按栏描述信息
	 * @param appDir
	 * @param module 模块名称
	 * @throws Exception 
	 */
	private void loadTree(String appDir,String system,String module) throws Exception{
		// A null image path is replaced by "" so consumers can concatenate it; keys are
		// "system/module/treeCode".
		String file = appDir+"/"+system+"/"+module+"/"+"tree.xml";
		TreeModel[] trees=(TreeModel[])XmlSerializer.getInstance().fromXMLFile(file);
		if(trees==null) return;
		for(int n=0;n<trees.length;n++){
			if(trees[n].getImgPath()==null)
				trees[n].setImgPath("");
			mapTrees.put(system+"/"+module+"/"+trees[n].getCode(), trees[n]);
		}
	}
	
	/**
	 * 加载表格描述信息
	 * @param appDir
	 * @param module 模块名称
	 * @throws Exception 
	 */
	private void loadGrid(String appDir,String system,String module) throws Exception{
		// Every file ending in "-grid.xml" holds one grid; system and module are stamped from the
		// directory names before it is stored under "system/module/gridCode".
		String files = appDir+"/"+system+"/"+module;
		File[] list=new File(files).listFiles();
		if(list==null) return;
		for(int i=0;i<list.length;i++){
			if(list[i].isFile()&&list[i].getName().endsWith("-grid.xml")){
				GridModel grid=(GridModel)XmlSerializer.getInstance().fromXMLFile(list[i].getAbsolutePath());
				if(grid!=null){
					grid.setSystem(system);
					grid.setModule(module);
					mapGrid.put(system+"/"+module+"/"+grid.getCode(), grid);
				}
			}
		}
	}
	
	public GridModel getGrid(String systemName,String moduleid, String gridid) {
		GridModel grid=mapGrid.get(systemName+"/"+moduleid+"/"+gridid);
		if(grid==null) return null;
		// Returns a clone so callers can change the result without altering the cache.
		return (GridModel)grid.clone();
	}
	
	/**
	 * 加载portal的模板文件
	 * @throws Exception
	 */
	private void loadPortalTemplet() throws Exception{
		// Each subdirectory name is an organisation code and every file inside it is parsed,
		// without an extension filter; keys are "orgCode/templetCode", matching getPortalTemplet.
		String dir = this.m_strSysPath+"WEB-INF/config/_portal/templet/";
		File[] list=new File(dir).listFiles();
		if(list==null) return;
		for(int i=0;i<list.length;i++){
			if(list[i].isDirectory()){
				String[] names=list[i].list();
				if(names==null) continue;
				for(int n=0;n<names.length;n++){
					TempletModel templet=(TempletModel)XmlSerializer.getInstance().fromXMLFile(dir+list[i].getName()+"/"+names[n]);
					if(templet!=null){
						mapPortalTemplet.put(list[i].getName()+"/"+templet.getCode(), templet);
					}
				}
			}
		}
	}
	
	/**
	 * 加载portal框架页面
	 * @throws Exception
	 */
	private void loadPortletFrame() throws Exception{
		// Any name containing ".xml" is parsed; frames are keyed by their code, not their file
		// name.
		String dir = this.m_strSysPath+"WEB-INF/config/_portal/frame/";
		String[] list=new File(dir).list();
		if(list==null) return;
		for(int i=0;i<list.length;i++){
			if(list[i].lastIndexOf(".xml")==-1) continue;
			FrameModel frame=(FrameModel)XmlSerializer.getInstance().fromXMLFile(dir+list[i]);
			if(frame!=null)
				mapFrames.put(frame.getCode(), frame);
		}
	}
	
	public FrameModel getPortletFrame(String frame){
		return mapFrames.get(frame);
	}
	
	public HashMap<String, FrameModel> getPortletFrames(){
		return mapFrames;
	}
	
	/**
	 * 加载表单描述文件信息
	 * @param appDir
	 * @param module 模块名称
	 * @throws Exception 
	 */
	private void loadView(String appDir,String system,String module) throws Exception{
		// One view.xml per module; system and code are overwritten from the directory names, so
		// getModules reports the directory name as the module code.
		String file = appDir+"/"+system+"/"+module+"/"+"view.xml";
		
		ViewModel view=(ViewModel)XmlSerializer.getInstance().fromXMLFile(file);
		if(view==null) return;
		view.setSystem(system);
		view.setCode(module);
		mapView.put(system+"/"+module, view);
	}
	
	/**
	 * 获得数据字典
	 * @return
	 */
	public CatalogModel getDictCatalog(String system,String catalog){
		return mapDict.get(system+"/"+catalog);
	}
	
	/**
	 * 获得树形结构描述
	 * @return
	 */
	public TreeModel getTreeProp(String system,String module,String treeid){
		return mapTrees.get(system+"/"+module+"/"+treeid);
	}
	
	/**
	 * 读取系统的配置信息
	 * @throws Exception 
	 */
	public void loadAppList() throws Exception{
		//先将系统列表装入
		String configFile=m_strSysPath+"WEB-INF/config/config.xml";
		// Merges config.xml with the directories present: only directories not starting with "_"
		// survive, a known entry keeps its display value, a new directory gets its own name as
		// value, and entries without a directory are dropped. The merged list is written back to
		// config.xml.
		ItemModel[] items=SystemXml.fromXml(configFile);
		//还要检查config目录下是否有新的应用
		File f=new File(m_strSysPath+"WEB-INF/config");
		if(f==null||!f.exists()) return;
		File[] list=f.listFiles();
		boolean bExist=false;
		ArrayList<ItemModel> result=new ArrayList<ItemModel>();
		for(int i=0;i<list.length;i++){
			if(list[i].isFile()) continue;
			if(list[i].getName().indexOf("_")==0) continue;
			bExist=false;
			if(items!=null){
				for(int n=0;n<items.length;n++){
					if(items[n]==null) continue;
					if(items[n].getName().equals(list[i].getName())){
						bExist=true;
						result.add(items[n]);
						break;
					}
				}
			}
			if(!bExist){
				ItemModel item=new ItemModel();
				item.setName(list[i].getName());
				item.setValue(list[i].getName());
				result.add(item);
			}
		}
		this.itSystems=new ItemModel[result.size()];
		result.toArray(this.itSystems);
		SystemXml.writeXML(this.itSystems, configFile);
	}
	
	/**
	 * 获得系统列表
	 * @return
	 */
	public ItemModel[] getSystemsList(){
		return this.itSystems;
	}
	
	public void setSystems(ItemModel[] items){
		this.itSystems=items;
	}
	
	/**
	 * 获得系统/模块的导航条信息
	 * @param system
	 * @param module
	 * @param isMobile 是否移动应用
	 * @return
	 */
	public String getNavigatePath(String system,String module,String action,boolean isMobile){
		// Builds an HTML breadcrumb: with display name "CRM", view name "Orders" and control
		// "Edit", desktop gives the nav.png span followed by
		// "CRM&nbsp;〉&nbsp;Orders&nbsp;〉&nbsp;Edit" in a span, while mobile gives only
		// "Orders&nbsp;〉&nbsp;Edit". The image wrapper is added only when a control matches the
		// action.
		String navPath="";
		if(system==null||system.equals("")) return navPath;
		if(this.itSystems!=null){
			for(int i=0;i<itSystems.length;i++){
				if(itSystems[i].getName().equals(system)){
					navPath+=itSystems[i].getValue();
					break;
				}
			}
		}
		if(navPath.equals(""))
			navPath=system;
		if(module==null||module.equals("")) return navPath;
		ViewModel view=mapView.get(system+"/"+module);
		if(view==null) return navPath;
		navPath+="&nbsp;〉&nbsp;";
		navPath+=view.getName();
		if(action==null||action.equals("")) return navPath;
		if(view.getControl()==null) return navPath;
		for(int i=0;i<view.getControl().length;i++){
			if(view.getControl()[i].getAction().equals(action)){
				if(isMobile){
					navPath=view.getName()+"&nbsp;〉&nbsp;"+view.getControl()[i].getName();
				}else{
					navPath+="&nbsp;〉&nbsp;";
					navPath+=view.getControl()[i].getName();
					navPath="<span><img src=\"../images/nav.png\" style=\"margin-top:4px;\"></span><span>&nbsp;"+navPath+"</span>";
				}
				break;
			}
		}
		return navPath;
	}
	
	/**
	 * These getters return the live maps, so changes by callers affect every other lookup.
	 */
	public HashMap<String, ViewModel> getModuleView(){
		return this.mapView;
	}
	
	public HashMap<String,CatalogModel> getDicts(){
		return this.mapDict;
	}
	
	public HashMap<String,TreeModel> getTrees(){
		return this.mapTrees;
	}
	
	public HashMap<String,GridModel> getGrids(){
		return this.mapGrid;
	}

	/**
	 * 获得字典目录列表
	 * @param system
	 * @return
	 */
	public CatalogModel[] getDictCatalogs(String system) throws Exception{
		// Reads the file on each call instead of using mapDict.
		String file=this.m_strSysPath+"WEB-INF/config/"+system+"/dictionary.xml";
		return (CatalogModel[])XmlSerializer.getInstance().fromXMLFile(file);
	}
	
	
	
	/**
	 * 读取模板文件的内容
	 * @param code
	 * @return
	 */
	public String getTemplet(String code){
		// Reads the file from disk on each call instead of using mapTemplet; an empty code gives
		// "".
		if(code==null||code.equals("")) return "";
		String file=this.getSystemPath()+"/WEB-INF/templet/"+code+".jsp";
		return FileIO.readUTF8File(file);
	}
	
	public AttachmentModel[] getAttachs(){
		return this.attachs;
	}
	
	/**
	 * 重新加载附件定义文件
	 */
	public void reloadAttachs(){
		// On failure the assignment is skipped and the previous definitions stay in place.
		String file=this.m_strSysPath+"WEB-INF/config/"+"attachment.xml";
		try{
			this.attachs=(AttachmentModel[])XmlSerializer.getInstance().fromXMLFile(file);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得应用的导航信息
	 * @return
	 */
	public NavigatorModel getNavigator(){
		// Creates an empty navigator lazily so callers never get null.
		if(this.objNavigator==null)
			this.objNavigator=new NavigatorModel();
		return this.objNavigator;
	}
	
	/**
	 * 获得应用对应的组织名称
	 * @return
	 */
	public String getOrgName(){
		// Falls back to "未设置" when no organisation name is configured.
		String orgName= this.getConfigItem("SYSTEM", "license", "organize-name");
		if(orgName==null||orgName.equals("")) orgName="未设置";
		return orgName;
	}
	
	/**
	 * Takes the first row whose time range strictly contains the current time. It runs only during
	 * load, so the slice does not move on as time passes, and when no row matches the previous
	 * value is kept.
	 */
	public void loadTimeSlice(){
		String now=DateTime.getNow();
		DatabaseBo dbo=new DatabaseBo();
		try {
			ArrayList<HashMap<String, String>> list=
					dbo.prepareQuery("select * from eap_timeslice where starttime<? and endtime>?", new String[]{now,now});
			if(list.size()==0) return;
			this.mapTimeSlice=list.get(0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Any entry in interfaces.xml is kept, and a "PLATFORM" entry is added holding the classpath
	 * config.dtd, read with the platform default charset and joined with "\r\n" without a trailing
	 * newline. A missing resource makes this method throw.
	 */
	private void loadInterfaces() throws Exception{
		String file=this.getSystemPath()+"/WEB-INF/config/interfaces.xml";
		HashMap<String, String> map=(HashMap<String,String>)XmlSerializer.getInstance().fromXMLFile(file);
		if(map==null) map=new HashMap<String, String>();
		this.mapInterfaces=map;
		
		InputStream dtdStream =this.getClass().getResourceAsStream("/com/brivovia/framework/config.dtd");
		BufferedReader in=new BufferedReader(new InputStreamReader(dtdStream));
		
		StringBuffer sb=new StringBuffer();
	    while(true) {
	      String s=in.readLine();
	      if(s==null) {
	        break;
	      }else {
	        if(sb.length()>0)
	          sb.append("\r\n");
	        sb.append(s);
	      }
	    }
		in.close();
		dtdStream.close();
	    
		this.mapInterfaces.put("PLATFORM", sb.toString());
	}
	
	/**
	 * 判断刷方法是否存在
	 * @param interfaceCode
	 * @return
	 */
	public boolean existInterface(String interfaceCode){
		// A key that is present with a null or empty script counts as absent.
		if(!mapInterfaces.containsKey(interfaceCode)) return false;
		String script=this.mapInterfaces.get(interfaceCode);
		if(script==null||script.equals("")) return false;		
		return true;
	}
	
	public HashMap<String, String> getInterfaces(){
		return this.mapInterfaces;
	}
	
	/**
	 * 获得当前时间的切片编号
	 * @return
	 */
	public String getCurTimeSlice(){
		// Returns "" until a time slice has been loaded; otherwise the row's CODE column.
		if(mapTimeSlice==null) return "";
		return mapTimeSlice.get("CODE");
	}
	
	/**
	 * A duplicate name throws before any change. Roles whose comment is "Y" are kept only in
	 * memory; the rest are also inserted into EAP_ROLE with roletype "S".
	 */
	public void addRole(ItemModel role) throws Exception{
		if(mapRoles.containsKey(role.getName()))
			throw new Exception("角色号已经存在！");
		mapRoles.put(role.getName(), role);
		if(role.getComment()!=null&&role.getComment().equals("Y"))
			return;
		DatabaseBo dbo=new DatabaseBo();
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("code", role.getName());
		map.put("name", role.getValue());
		map.put("notes", role.getComment());
		map.put("roletype", "S");
		dbo.insert(map, "EAP_ROLE");
	}
	
	/**
	 * A role whose comment is "Y" returns before even the in-memory map is updated.
	 */
	public void updateRole(ItemModel role) throws Exception{
		if(role.getComment()!=null&&role.getComment().equals("Y"))
			return;
		mapRoles.put(role.getName(), role);
		DatabaseBo dbo=new DatabaseBo();
		dbo.prepareUpdate("update eap_role set name=?,notes=? where code=?", 
				new String[]{role.getValue(),role.getComment(),role.getName()});
		
	}
	
	/**
	 * Each code is removed from memory and then deleted in turn, so a failure part way leaves the
	 * earlier codes already removed.
	 */
	public void deleteRoles(String[] role) throws Exception{
		DatabaseBo dbo=new DatabaseBo();
		for(int i=0;i<role.length;i++){
			mapRoles.remove(role[i]);
			dbo.prepareUpdate("delete from eap_role where code=?", new String[]{role[i]});
		}
	}
	
	public ItemModel getRole(String code){
		return this.mapRoles.get(code);
	}
	
	/**
	 * 将内存中存在但数据库中没有记录的角色信息同步到数据库
	 * @throws Exception
	 */
	public void saveRoles() throws Exception{
		// Inserts each in-memory role that has no roletype "S" row in eap_role, except roles
		// commented "Y"; with roles {A, B} and row A present, only B is inserted.
		if(mapRoles.size()==0) return;
		System.out.println("开始同步系统角色信息......");
		DatabaseBo dbo=new DatabaseBo();
		ArrayList<HashMap<String, String>> list=dbo.prepareQuery("select CODE from eap_role where roletype='S'", null);
		HashMap<String,String> map=new HashMap<String, String>();
		Iterator<String> it=mapRoles.keySet().iterator();
		while(it.hasNext()){
			boolean bExist=false;
			String key=it.next();
			for(int i=0;i<list.size();i++){
				if(list.get(i).get("CODE").equals(key)){
					bExist=true;
					break;
				}
			}
			if(bExist) continue;
			ItemModel item=mapRoles.get(key);
			if(item.getComment()!=null&&item.getComment().equals("Y"))
				continue;
			map.clear();
			map.put("code", item.getName());
			map.put("name", item.getValue());
			map.put("roletype", "S");
			map.put("notes", item.getComment());
			dbo.insert(map, "EAP_ROLE");
		}
		
		System.out.println("系统角色信息已经同步");
	}
	
	/**
	 * Keyed by rule code; a later duplicate code replaces the earlier rule.
	 */
	private void loadRules() throws Exception{
		String file=this.m_strSysPath+"/WEB-INF/config/"+"rules.xml";
		RuleModel[] rules=(RuleModel[])XmlSerializer.getInstance().fromXMLFile(file);
		if(rules==null) return;
		for(int i=0;i<rules.length;i++){
			mapRules.put(rules[i].getCode(), rules[i]);
		}
	}
	
	public HashMap<String, RuleModel> getRules(){
		return mapRules;
	}
	
	public RuleModel getRule(String rule){
		return mapRules.get(rule);
	}
	
	/**
	 * 获得系统的模块列表清单
	 * @param system
	 * @return
	 */
	public ItemModel[] getModules(String system){
		// Matches keys by the prefix "system/"; result order follows the HashMap.
		ArrayList<ItemModel> list=new ArrayList<ItemModel>();
		Iterator<String> it=this.mapView.keySet().iterator();
		while(it.hasNext()){
			String key=it.next();
			if(key.indexOf(system+"/")!=0) continue;
			ViewModel view=mapView.get(key);
			ItemModel item=new ItemModel();
			item.setName(view.getCode());
			item.setValue(view.getName());
			list.add(item);
		}
		ItemModel[] items=new ItemModel[list.size()];
		list.toArray(items);
		return items;
	}
	
	/**
	 * 获得具备开发流程的模块
	 * @param system
	 * @return
	 */
	public ItemModel[] getFlowModules(String system){
		// Same as getModules but keeps only views whose flow is "Y".
		ArrayList<ItemModel> list=new ArrayList<ItemModel>();
		Iterator<String> it=this.mapView.keySet().iterator();
		while(it.hasNext()){
			String key=it.next();
			if(key.indexOf(system+"/")!=0) continue;
			ViewModel view=mapView.get(key);
			if(view.getFlow()==null||!view.getFlow().equals("Y")) continue;
			ItemModel item=new ItemModel();
			item.setName(view.getCode());
			item.setValue(view.getName());
			list.add(item);
		}
		ItemModel[] items=new ItemModel[list.size()];
		list.toArray(items);
		return items;
	}
	
	/**
	 * 获得portlet组件列表
	 * @param system
	 * @return
	 */
	public ItemModel[] getPortletModules(String system){
		// A null or empty system lists all systems. Each portlet view with controls gives one item
		// "system-module" plus one "system-module-action" per control, the form getPortlet splits.
		ArrayList<ItemModel> list=new ArrayList<ItemModel>();
		Iterator<String> it=this.mapView.keySet().iterator();
		while(it.hasNext()){
			String key=it.next();
			if(system!=null&&!system.equals(""))
				if(key.indexOf(system+"/")!=0) continue;
			ViewModel view=mapView.get(key);
			if(view.getFlow()==null||!view.getFlow().equals("P")) continue;
			if(view.getControl()==null) continue;
			
			ItemModel item=new ItemModel();
			item.setName(view.getSystem()+"-"+view.getCode());
			item.setValue(view.getName());
			list.add(item);
			
			for(int i=0;i<view.getControl().length;i++){
				item=new ItemModel();
				item.setName(view.getSystem()+"-"+view.getCode()+"-"+view.getControl()[i].getAction());
				item.setValue(view.getName()+"/"+view.getControl()[i].getName());
				list.add(item);
			}
		}
		ItemModel[] items=new ItemModel[list.size()];
		list.toArray(items);
		return items;
	}

	/**
	 * 获得附件定义
	 * @param code
	 * @return
	 */
	public AttachmentModel getAttachConfig(String code) {
		// First definition with an equal code, or null when none is loaded.
		if(attachs==null) return null;
		for(int i=0;i<attachs.length;i++){
			if(attachs[i].getCode().equals(code))
				return attachs[i];
		}
		return null;
	}
	
	/**
	 * 加载平台定时任务信息
	 * @throws Exception
	 */
	private void loadSchedule() throws Exception{
		//1.遍历目录
		String dir=this.getSystemPath()+ "WEB-INF/config/_schedule";
		File file=new File(dir);
		String[] files=file.list();
		if(files==null) return;
		for(int i=0;i<files.length;i++){
			String path=dir+"/"+files[i];
			ScheduleModel sch=(ScheduleModel)XmlSerializer.getInstance().fromXMLFile(path);
			if(sch!=null){
				sch.setCode(files[i].substring(0,files[i].lastIndexOf(".xml")));
				mapSchedules.put(sch.getCode(),sch);
			}
		}
	}
	
	public LinkedHashMap<String, ScheduleModel> getSchedules(){
		return this.mapSchedules;
	}
	
	/**
	 * Keys follow loadPortalTemplet, "orgCode/code".
	 */
	public TempletModel getPortalTemplet(String orgCode,String code){
		return this.mapPortalTemplet.get(orgCode+"/"+code);
	}
	
	public HashMap<String, TempletModel> getPortalTemplets(){
		return this.mapPortalTemplet;
	}

	/**
	 * Keys are "system/module/code", matching getMetaData.
	 */
	private void loadMetaData(String appDir, String system, String module) throws Exception{
		String file = appDir+"/"+system+"/"+module+"/"+"metadata.xml";
		
		MetaDataModel[] metadatas=(MetaDataModel[])XmlSerializer.getInstance().fromXMLFile(file);
		if(metadatas==null) return;
		for(int i=0;i<metadatas.length;i++){
			mapMetaDatas.put(system+"/"+module+"/"+metadatas[i].getCode(), metadatas[i]);
		}
	}
	
	public MetaDataModel getMetaData(String system, String module, String code){
		return mapMetaDatas.get(system+"/"+module+"/"+code);
	}
	
	public HashMap<String, MetaDataModel> getAllMetaData(){
		return this.mapMetaDatas;
	}
	
	/**
	 * Keys are "system/module/code", matching getBusiness.
	 */
	private void loadBusiness(String appDir, String system, String module) throws Exception{
		String file = appDir+"/"+system+"/"+module+"/"+"business.xml";
		
		BusinessModel[] bizs=(BusinessModel[])XmlSerializer.getInstance().fromXMLFile(file);
		if(bizs==null) return;
		for(int i=0;i<bizs.length;i++){
			mapBizs.put(system+"/"+module+"/"+bizs[i].getCode(), bizs[i]);
		}
	}
	
	public BusinessModel getBusiness(String system, String module, String code){
		return mapBizs.get(system+"/"+module+"/"+code);
	}
	
	public HashMap<String, BusinessModel> getAllBiz(){
		return this.mapBizs;
	}
	
	/**
	 * 加载sso信息
	 * @throws Exception
	 */
	private void loadDomains() throws Exception{
		String files=this.getSystemPath()+"WEB-INF/config/_sso";
		File[] list=new File(files).listFiles();
		if(list==null) return;
		for(int i=0;i<list.length;i++){
			if(list[i].isFile()&&list[i].getName().endsWith(".xml")){
				DomainModel domain=(DomainModel)XmlSerializer.getInstance().fromXMLFile(list[i].getAbsolutePath());
				if(domain!=null){
					mapDomains.put(domain.getCode(), domain);
				}
			}
		}
	}
	
	/**
	 * Returns the live map filled by loadDomains.
	 */
	public HashMap<String,DomainModel> getDomains(){
		return this.mapDomains;
	}
	
}
