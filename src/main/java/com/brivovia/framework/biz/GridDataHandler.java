/*
 * Keeps a per-page cache of edited grid rows in one shared instance and later writes them to
 * storage through each grid's configured handlers. The cache maps a page id to a DataGridModel,
 * whose data maps a grid id to an insertion-ordered map of row id to row, and each row carries a
 * "$status" of add, edit or delete. addRecordSet seeds a grid with rows marked add, and
 * saveRowData merges later edits into it. getSubtableData applies the cached changes to a list.
 * saveTableData sends each cached row to the grid's insert, update or delete handler and then
 * calls clearCache.
 */
package com.brivovia.framework.biz;

import com.brivovia.commons.BSFEngine;
import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.bo.DataSourceBo;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.biz.BusinessModel;
import com.brivovia.framework.model.biz.MetaDataModel;
import com.brivovia.framework.model.db.TableModel;
import com.brivovia.framework.model.grid.DataGridModel;
import com.brivovia.framework.model.grid.GridModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.model.view.HandlerModel;
import com.brivovia.framework.model.view.PageModel;
import com.brivovia.framework.util.KeyGenerator;
import com.brivovia.framework.util.PojoMap;
import com.brivovia.framework.util.Reflect;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 功能：处理后台可娄改数据表数据:<br>
 * 本类依靠可编辑表格传递任务信息，会涉及以下操作：
 *<ol>
 * <li>编辑表格内容时进行记录保存(表格保存数据，与数据库保存相对应)</li>
 * <li>向数据库写入数据</li>
 *</ol>
 * 本类在本地使用cache来缓存编辑表格中数据，在不退出主页保存的情况下，可以反复调用。当页面数据写入数据库之后
 * 需立即调用{@link #clearCache(String)}方法在缓存中删除该页面下的子表格信息。该类创建的实例为单实例模式
 * 请调用{@link #getInstance()}方法来获取所需要的实例对象，使用完之<br>
 * 后请勿将该实例设置为null。<br>
 * 该对象的操作按以下顺序：
 * <ol>
 * <li>打开页面编辑数据后保存到表格中，表格数据的保存由{@link #saveRowData(String, String, HashMap)},但必须
 * 执行{@link #addRecordSet(String, String, List)}将所有的相关保存之后，再执行{@link #saveRowData}才有效</li>
 * <li>表格编辑保存后，再执行主页数据与主页相关的子表格数据的写库工作。该功能有{@link #saveTableData(RequestModel, PageModel)}
 * 方法完成，保存成功后需执行清除缓存操作</li>
 * </ol>
 */
public class GridDataHandler {
	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static GridDataHandler instance;
	/**
	 * Page id to cached grid data; entries leave only through removeTable or clearCache.
	 */
	private HashMap<String,DataGridModel> mapGrids = new HashMap<String,DataGridModel>();// 表格数据
	/**
	 * Private so that instances come only from getInstance.
	 */
	private GridDataHandler(){
	}
	/**
	 * 取得实例对象
	 * @return
	 */
	public synchronized static GridDataHandler getInstance(){
		// The method is static synchronized, so it locks on the class and concurrent first calls
		// still create a single instance.
		if(instance == null){
			System.out.println("创建表格数据对象实例.............");
			instance = new GridDataHandler();
		}
		return instance;
	}
	/**
	 * 保存一行记录，在这里需记录数据的增、删、改状态
	 * @param pid String 主页ID
	 * @param gridid String 表格ID
	 * @param map HashMap 要保存的行数据
	 */
	public synchronized void saveRowData(String pid,String gridid,HashMap<String,String> map){
		// The page entry is created on first use and stamped with the current time in
		// milliseconds.
		DataGridModel datagrid = this.mapGrids.get(pid);
		if(datagrid == null){
			datagrid = new DataGridModel();
			datagrid.setId(pid);
			datagrid.setTimeStamp(new Date().getTime());
			this.mapGrids.put(pid, datagrid);
		}
		// "$rowid" identifies the row within the grid; "$status" is expected to be add, edit or
		// delete.
		String rowId = map.get("$rowid");
		String status = map.get("$status");
		LinkedHashMap<String,HashMap<String,String>> m = (LinkedHashMap<String,HashMap<String,String>>) datagrid.getData().get(gridid);
		if(m == null){
			m = new LinkedHashMap<String,HashMap<String,String>>();
			datagrid.getData().put(gridid, m);
		}else{
			// A row first cached as add has never been stored. Deleting it drops it from the cache
			// entirely, and editing it keeps the status add so it is later inserted with the new
			// values. For example, add followed by edit leaves one row with status add, and add
			// followed by delete leaves nothing.
			HashMap<String,String> mapLast = m.get(rowId);
			if(mapLast != null){
				String lastStatus = mapLast.get("$status");
				if(lastStatus != null && lastStatus.equals("add")){
					if(status.equals("delete")){
						m.remove(rowId);
						return;
					}else if(status.equals("edit")){
						map.put("$status", "add");
					}
				}
			}
		}
		// In every other case the incoming row replaces any cached row with the same id, so a
		// second edit of a loaded row overwrites the first.
		m.put(rowId,map);
	}
	/**
	 * 表格初始化或第一次查询数据后调用，设置默认状态为增加<br>
	 * 该方法会替换同名gridid表格数据记录<br>
	 * 所有记录都标记为新增。该方法会去掉list中的大小写，统一变成小写
	 * @param pid String 主页ID
	 * @param gridid String 表格ID
	 * @param list List 表格数据记录
	 */
	public synchronized void addRecordSet(String pid,String gridid,List<HashMap<String,String>> list){
		// An empty or null list returns early and leaves any existing rows for this grid
		// untouched.
		if(list == null || list.size() ==0) return;
		DataGridModel datagrid = this.mapGrids.get(pid);
		if(datagrid == null){
			datagrid = new DataGridModel();
			datagrid.setId(pid);
			datagrid.setTimeStamp(new Date().getTime());
			this.mapGrids.put(pid, datagrid);
		}
		// A fresh map replaces whatever was cached for this grid id.
		LinkedHashMap<String,HashMap<String,String>> m = new LinkedHashMap<String,HashMap<String,String>>();
		datagrid.getData().put(gridid, m);
		String rowId;
		for(int i=0;i < list.size();i++){
			HashMap<String,String> map = PojoMap.getLowercaseMap(list.get(i));
			// The list and the cache share the lower-cased map, which gets $status and $rowid below.
			list.set(i, map);
			map.put("$status", "add");
			if(map.containsKey("$rowid")){//原来带有行ID则沿用该值
				rowId = map.get("$rowid");
			}else{
				// A row without its own id gets a generated key, which is also written back into
				// the row.
				rowId = Long.toString(KeyGenerator.getKey());
				map.put("$rowid", rowId);
			}
			// If two rows share a "$rowid", the later one wins in the cache, but both stay in the
			// list.
			m.put(rowId, map);
		}
	}
	/**
	 * 取得表格缓存信息
	 * @param id String 主页id
	 * @return DataGridModel 返回保存在缓存中的表格数据对象
	 */
	public synchronized DataGridModel getTableData(String id){
		// Returns null when nothing is cached for the page.
		return this.mapGrids.get(id);
	}
	/**
	 * 清除缓存中的表单数据
	 * @param id String 主页id
	 */
	public synchronized void removeTable(String id){
		// Unlike clearCache, this also empties the data map, so a DataGridModel obtained earlier
		// from getTableData is seen as empty.
		DataGridModel datagrid = this.mapGrids.get(id);
		if(datagrid == null) return;
		this.mapGrids.remove(id);
		datagrid.getData().clear();
	}
	/**
	 * 取可编辑表格中，指定的手动编辑过的数据
	 * @param pid String 主表页id
	 * @param fieldId 域ID
	 * @param oldData ArrayList<HashMap<String,String>> 原有的数据记录，可为null
	 * @return ArrayList<HashMap<String,String>> 返回保存的数据，若缓存中不存在该域的数据，则返回null
	 */
	public ArrayList<HashMap<String,String>> getSubtableData(String pid, String fieldId,
			ArrayList<HashMap<String, String>> oldData){
		// With no cache for the page, oldData comes back unchanged. With a cached page but no rows
		// for this grid, the result is null.
		DataGridModel datagrid = this.getTableData(pid);
		if(datagrid == null || datagrid.getData() == null || datagrid.getData().size() == 0)
			return oldData;
		LinkedHashMap<String,HashMap<String,String>> data = (LinkedHashMap<String,HashMap<String,String>>) datagrid.getData().get(fieldId);
		if(data == null || data.size() == 0) return null;//不存在该域数据则表示不变
		// A null oldData becomes an empty list, so the cached add rows become the whole result.
		if(oldData == null) oldData = new ArrayList<HashMap<String,String>>();
		String rowId;
		HashMap<String,String> map;
		/*
		 * 按缓存中记录的状态（新增、修改、删除）修改原有数据
		 */
		for(Iterator<String> it = data.keySet().iterator();it.hasNext();){
			rowId = it.next();
			map = data.get(rowId);
			this.modifyData(oldData, rowId, map);
		}
		return oldData;
	}
	/**
	 * Applies one cached row to the list. It removes "$status" from the cached map itself, so a
	 * later saveTableData sees no status and skips that row. Matching uses "$rowid", which the
	 * rows in oldData must carry; an edit or delete with no match changes nothing.
	 */
	private void modifyData(ArrayList<HashMap<String,String>> oldData,String rowId,
			HashMap<String,String> data){
		String status = data.get("$status");
		if(status == null || status.equals("")) return;
		data.remove("$status");
		HashMap<String,String> map;
		if(status.equals("add")){
			oldData.add(data);
		}else if(status.equals("edit")){
			for(int i = 0;i < oldData.size();i++){
				map = oldData.get(i);
				if(map.get("$rowid").equals(rowId)){
					oldData.set(i, data);
					break;
				}
			}
		}else if(status.equals("delete")){
			for(int i = 0;i < oldData.size();i++){
				map = oldData.get(i);
				if(map.get("$rowid").equals(rowId)){
					oldData.remove(i);
					break;
				}
			}
		}
	}
	/**
	 * 将表格中的数据写入数据库，在调用这一方法时，表格中存在的主表ID数据将自动加入到子表格内容中，
	 * 以使数据能够通过外键关联起来。例如子表存在Cf.Id字段值将写入表格内容中的Id字段
	 * @param req RequestModel 当前的请求对象
	 * @param page PageModel 调用写入数据的表单对象
	 */
	public void saveTableData(RequestModel req,PageModel page){
		// Works on the cache of the request's page id; nothing happens when that page has no
		// cached grid data.
		DataGridModel datagrid = this.getTableData(req.getPid());
		if(datagrid == null || datagrid.getData() == null || datagrid.getData().size() == 0)
			return;
		String key;
		LinkedHashMap<String,HashMap<String,String>> data;
		FieldModel field;
		// One map is reused for every grid and cleared before each grid; it holds the link values
		// copied from the main page.
		HashMap<String,String> map = new HashMap<String,String>();
		GridModel grid;
		/*
		 * 将数据逐个表格数据写库。每次写操作完后会清除该页面在缓存中的表格数据。
		 */ 
		for(Iterator<String> it = datagrid.getData().keySet().iterator();it.hasNext();){
			key = it.next();
			data = (LinkedHashMap<String,HashMap<String,String>>) datagrid.getData().get(key);
			if(data == null || data.size() == 0) continue;
			// The cached grid id is resolved as a page field code, in the form "code" or
			// "fieldset$code".
			field = this.getField(page, key);
			if(field == null){
				DebugService.getInstance().info("域"+key+"定义信息不存在");
				continue;//不存在则继续循环取下一个
			}
			// The sub-grid definition is looked up by the field's dict value within the request's
			// system and module.
			grid = AppData.getInstance().getGrid(req.getSystem(), req.getModule(), field.getDict());
			if(grid == null){
				DebugService.getInstance().info("子表"+field.getDict()+"定义信息不存在");
				continue;//子表信息不存在
			}
			map.clear();
			//处理关联项，用主表对应的字段来覆盖子表的值
			if(grid.getOpts() != null){
				HashMap mapMainPage = this.getMainPageData(req);
				for(int i = 0;i < grid.getOpts().length;i++){
					if(grid.getOpts()[i].getType().equals("LINK") && grid.getOpts()[i].getDictId() != null &&
							!grid.getOpts()[i].getDictId().equals(""))
						map.put(grid.getOpts()[i].getField(), (String)mapMainPage.get(grid.getOpts()[i].getDictId()));
				}
				DebugService.getInstance().info("同步关联项:"+map);
			}
			try{
				this.saveDataGrid(req.getSystem(), req.getModule(), grid, data, map);
				// clearCache removes the page entry from the shared map, but the loop still holds
				// datagrid, so the remaining grids are still written.
				this.clearCache(req.getPid());
			}catch(Exception e){
				e.printStackTrace();
				throw new RuntimeException(e.getMessage(),e);
			}
		}
	}
	/**
	 * Only String values of the request data are taken. The SYSTEM object's properties are added
	 * last, so they overwrite entries with the same name.
	 */
	private HashMap getMainPageData(RequestModel req){
		HashMap map = new HashMap();
		String key;
		Object obj;
		for(Iterator it = req.getData().keySet().iterator();it.hasNext();){
			key = (String)it.next();
			obj = req.getData().get(key);
			if(!(obj instanceof String)) continue;
			map.put(key, obj);
		}
		//SYSTEM项为POJO对象，需转换为map后再加入
		HashMap m = PojoMap.getMapByPOJO(req.getData().get("SYSTEM"));
		if(m != null)
			map.putAll(m);
		return map;
	}
	/**
	 * Rows are converted to a POJO only when the grid's metadata is of type "pojo", with the class
	 * name built as catalog + "." + item. Otherwise the row map itself is passed on.
	 */
	private void saveDataGrid(String system,String module,GridModel grid,
			LinkedHashMap<String,HashMap<String,String>> data,HashMap mapRations)
	throws Exception{
		String rowId, status;
		HashMap<String,String> map;
		Object objData = null;
		MetaDataModel meta;
		String pojo = null;
		if(grid.getMetaData() != null && !grid.getMetaData().equals("")){
			meta = AppData.getInstance().getMetaData(system, module, grid.getMetaData());
			if(meta != null && meta.getType().equals("pojo"))
				pojo = meta.getCatalog()+"."+meta.getItem();
		}
		for(Iterator<String> it = data.keySet().iterator();it.hasNext();){
			rowId = it.next();
			map = data.get(rowId);
			// Link values overwrite the row's own values for the same keys and are written into
			// the cached row map.
			map.putAll(mapRations);
			status = map.get("$status");
			//元数据为POJO类型时，将map数据构造成POJO对象
			//其中META_DATA中的对象如果为空，则使用MAP来运行
			if(pojo != null && !pojo.equals("")){
				// Conversion happens before the status check, so rows without a status are
				// converted too but are not written.
				objData = PojoMap.getPOJOByMap(map, pojo);
			}else
				objData = map;
			if(status == null || status.equals("")) continue;//无状态则跳过
			if(status.equals("add")){
				if(grid.getInsert() == null){
					DebugService.getInstance().info("子表单"+grid.getCode()+"的增加数据处理器没有设置!");
					continue;
				}
				// A missing insert, delete or update handler only logs a message and skips the
				// row.
				this.flushData(objData, grid.getInsert(), system, module, mapRations);
			}else if(status.equals("delete")){
				if(grid.getDelete() == null){
					DebugService.getInstance().info("子表单"+grid.getCode()+"的删除数据处理器没有设置!");
					continue;
				}
				this.flushData(objData, grid.getDelete(), system, module, mapRations);
			}else if(status.equals("edit")){
				if(grid.getUpdate() == null){
					DebugService.getInstance().info("子表单"+grid.getCode()+"的修改数据处理器没有设置!");
					continue;
				}
				this.flushData(objData, grid.getUpdate(), system, module, mapRations);
			}
		}
	}
	/**
	 * Resolves the handler's business by name and runs it by type: "class", "script" or
	 * "dboperand". Any other or missing type does nothing.
	 */
	private void flushData(Object data,HandlerModel handler,String system,String module,
			HashMap mapRations) throws Exception{
		BusinessModel biz = AppData.getInstance().getBusiness(system, module, handler.getBusiness());
		if(biz == null || biz.getType() == null || biz.getType().equals("")) return;//不存在该类型
		if(biz.getType().equals("class"))
			this.runClass(handler, biz, data, mapRations);
		if(biz.getType().equals("script"))
			this.runScript(handler, biz, data, mapRations);
		if(biz.getType().equals("dboperand"))
			this.runDbOperand(biz, data);
	}
	/*
		按处理器的参数列表组装调用参数后反射执行业务方法：
		DATA表示当前行数据，其它参数从关联项中取值；未设置参数时仅传入当前行数据。
	*/
	@SuppressWarnings("unchecked")
	private void runClass(HandlerModel handler,BusinessModel biz,Object data,HashMap mapRation)
	throws Exception{
		if(handler.getParams() == null || handler.getParams().equals("")){
			Reflect.executeMethod(biz.getCatalog(), biz.getItem(), new Object[]{data});
		}else{
			// Names are split on commas without trimming, so " ID" in "DATA, ID" is not found and
			// null is passed for it.
			String names[] = handler.getParams().split(",");
			Object[] objs = new Object[names.length];
			for(int i = 0;i < names.length;i++){
				if(names[i].equals("DATA"))
					objs[i] = data;
				else if(mapRation.containsKey(names[i]))
					objs[i] = mapRation.get(names[i]);
				else{
					DebugService.getInstance().info("设置的运行方法参数："+names[i]+"不存在，请校对子表条件中是否设置了该条件！");
					objs[i] = null;//not find it!
				}
			}
			Reflect.executeMethod(biz.getCatalog(), biz.getItem(), objs);
		}
	}
	/**
	 * Only the operands CREATE, UPDATE and DELETE are handled; any other value does nothing.
	 */
	private void runDbOperand(BusinessModel db,Object data) throws Exception{
		DataSourceBo dbo = new DataSourceBo();
		if(db.getOperand().equals("CREATE"))
			dbo.insert(db, data);
		else if(db.getOperand().equals("UPDATE"))
			dbo.update(db,data);
		else if(db.getOperand().equals("DELETE")){
			TableModel table = AppData.getInstance().getTableProp(db.getCatalog(), db.getItem());
			if(table == null){
				DebugService.getInstance().info("表:"+db.getItem()+"不存在!");
				return;
			}
			// The delete key is the property of the row named by the table's serial-number column,
			// and it is passed as a single-element key array.
			String key=PojoMap.getBeanProp(data, table.getSerialNo());
			dbo.delete(db,new String[]{key});
		}
	}
	private void runScript(HandlerModel handler,BusinessModel biz,Object data,HashMap mapRations)
	throws Exception{
		String script = biz.getScript();
		if(script == null || script.equals("")){
			DebugService.getInstance().info("运行脚本为空！");
			return;
		}
		// The script sees the row as "data" and the link values as "ration".
		BSFEngine bsf = new BSFEngine();
		bsf.registerObject("data", data);
		bsf.registerObject("ration", mapRations);
		bsf.exec(script);
	}
	/**
	 * 获得域的对象，为了获得字段中保存的提交数据的类型
	 * @param page PageModel
	 * @param fieldid String
	 * @return FieldModel
	 */
	private FieldModel getField(PageModel page,String fieldid){
		if(page == null) return null;
		String fieldset = null;
		String id = fieldid;
		// "fs$code" splits into field set fs and field code; any parts after the second are
		// ignored.
		if(fieldid.indexOf("$") != -1){//域来源:域集ID$域ID
			String parts[] = fieldid.split("\\$");
			fieldset = parts[0];
			id = parts[1];
		}
		// An id without "$" names a top-level field and "fs$code" a field of field set fs, which
		// is searched also when the page has no top-level fields.
		for(int i = 0;fieldset == null && page.getFields() != null && i < page.getFields().length;i++){
			if(page.getFields()[i].getCode().equals(id)) return page.getFields()[i];
		}
		// An unqualified id that matches no top-level field ends here with null.
		if(fieldset == null || page.getFieldSet() == null) return null;
		for(int n = 0;n < page.getFieldSet().length;n++){
			// Field sets without fields are skipped before their code is compared.
			if(page.getFieldSet()[n].getFields() == null) continue;
			if(page.getFieldSet()[n].getCode().equals(fieldset)){
				for(int j = 0;j < page.getFieldSet()[n].getFields().length;j++){
					if(page.getFieldSet()[n].getFields()[j].getCode().equals(id))
						return page.getFieldSet()[n].getFields()[j];
				}
			}
		}
		return null;
	}
	/**
	 * 清除指定页面已经提交的表格种临时数据
	 * @param id String 页面标识号
	 */
	public synchronized void clearCache(String id){
		// Drops the page entry without emptying its data, so a caller still holding that
		// DataGridModel can keep reading its rows.
		this.mapGrids.remove(id);
	}
}
