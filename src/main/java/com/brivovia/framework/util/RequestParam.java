/*
 * Turns an incoming servlet request into a RequestModel and then regroups its form data for one
 * page. getRequestInfo takes the system and module from the URI, flattens parameters through
 * getParameterMap, and copies the dollar-prefixed control parameters into the model. loadViewData
 * runs afterwards: it reads the data map that getRequestInfo stored, groups it by field set, and
 * turns a group into a bean when its metadata type is pojo. isRedecoded decides per request
 * whether GET values are re-decoded from ISO-8859-1 bytes to UTF-8.
 */
package com.brivovia.framework.util;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.biz.MetaDataModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.model.view.PageModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 提供基于Http的请求和响应的解析和组装方法
 */
public class RequestParam {
	/**
	 * True only for GET requests whose SYSTEM/config/decode configuration item is exactly the
	 * string true, so POST values are never re-decoded here.
	 */
	public static boolean isRedecoded(HttpServletRequest request) {
		return request.getMethod().equalsIgnoreCase("GET")
				&& "true".equals(AppData.getInstance().getConfigItem("SYSTEM", "config", "decode"));
	}

	/**
	 * 解析HTTP请求中的参数列表，解析结果存放于Map中。
	 * 解析之前的参数和结果为：
	 * name = jack
	 * age  = 12
	 * ck	= theme1
	 * ck	= theme2
	 * 
	 * 解析结果为：
	 * map.put("name","jack");
	 * map.put("age","12");
	 * map.put("ck","theme1,theme2");
	 * 
	 * @param request HttpServlet请求对象
	 * @return Map
	 */
	public static Map getParameterMap(HttpServletRequest request) {
		boolean bTransfer = isRedecoded(request);
        // 这个方法返回的参数值类型为Map<String, String[]>
        Map properties = request.getParameterMap();
        
        
        // Values end up as comma-joined Strings, except dollar-prefixed -selected keys, which keep
        // their String array so getRequestInfo can pass it to setSelected.
        Map returnMap = new HashMap();
        Iterator entries = properties.entrySet().iterator();
        String name = "";
        String value = "";
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            name = (String) entry.getKey();
            Object valueObj =  entry.getValue();
            if( null == valueObj ){
                    value = "";
            }else if(valueObj instanceof String[]){
            	// A key such as $items-selected skips joining, escape replacement and decoding,
            	// and is stored as the raw array.
            	if(name.indexOf("$") == 0 && name.endsWith("-selected")){
            		returnMap.put(name, valueObj);
            		continue;
            	}
                // 如果参数组合类型为多选类型，则将结果赋值在一起。如：ck=theme1&ck=theme2  =》theme1,theme2
                value="";
                String[] values = (String[])valueObj;
                // Duplicates and empty strings are dropped and first-seen order is kept, so values
                // a, empty, a, b become a,b; an array holding only empty strings yields an empty
                // value.
                for(int i=0; i<values.length; i++){
                	boolean isRepeat = false;
                	for(int j=0; j<i; j++){
                		if(values[i].equals(values[j])){
                			isRepeat = true;
                			break;
                		}
                	}
                	if(isRepeat == false && values[i] != null && !values[i].equals("")){
                		if(!value.equals(""))
                			value = value + ",";
                		value = value + values[i];
                	}
                }
            }else{
            	// 上述情况都不满足时，返回toString()值
            	value = valueObj.toString();
            }
            
            // 对于非空的字符串，判断是否存在URL转码字符，如果存在，替换这些具体的代码。目前包括：
            // %26 => &
            // %3D => =
            if(value != null && !value.equals("")){
            	// Only the encoded ampersand and equals sign are restored and other percent
            	// sequences stay as they are; neither pattern contains a regex metacharacter, so
            	// replaceAll matches them literally.
            	if(value.indexOf("%26") != -1)
            		value = value.replaceAll("%26", "&");
            	if(value.indexOf("%3D") != -1)
            		value = value.replaceAll("%3D", "=");
            }
            
            // 为空值时，将空值转换成空对象
	        if( null == value){
	        	value = "";
	        }
	        // The byte round trip reads the container's ISO-8859-1 decoding back as UTF-8; if it
	        // throws, the trace is printed and the undecoded value is still stored.
	        try {
	        	// 如果是GET方法且配置了decode，那么要进行UTF8解码处理
	        	if(bTransfer && !value.equals(""))
	        		value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	        // 完成参数的解析、编码工作，存入返回Map对象
	        returnMap.put(name, value);
        }
        
        return returnMap;
    }

	/**
	 * 完成HTTP请求的解析，生成请求处理对象。
	 * 解析子系统对象、模块对象、对象的标准参数、对象中的业务参数。
	 * 
	 * @param request		Servlet请求对象
	 * @return RequestModel	请求处理对象
	 */
	public static RequestModel getRequestInfo(HttpServletRequest request) {
		RequestModel req = new RequestModel();
		// 取得用户请求的路径,并得到module所在的具体模块的路径
		String text = request.getRequestURI().substring(request.getContextPath().length() + 1);
		// Everything from the last dot on is cut off, so the path after the context is expected to
		// carry an extension such as .do.
		text = text.substring(0, text.lastIndexOf("."));
		// 以/为分割点，取出module
		int pos = text.indexOf("/");
		// Example: URI /ctx/hr/staff.do with context /ctx gives hr/staff, so system is hr and
		// module is staff; staff.do alone sets only the module; a/b/c.do has two slashes, is only
		// logged, and leaves both unset.
		if (pos == -1) {
			req.setModule(text.toLowerCase());
		} else if (pos != text.lastIndexOf("/")) {
			DebugService.getInstance().warn("不规范的请求:" + request.getRequestURI());
		} else {
			req.setSystem(text.substring(0, pos).toLowerCase());
			req.setModule(text.substring(pos + 1).toLowerCase());
		}

		// 解析得到模块Module后，取得该HTTP请求的参数清单，并存入请求对象中
		Map data = RequestParam.getParameterMap(request);
		DebugService.getInstance().info(request.getMethod() + "传入:" + data);
		// The flat map is stored before the headers are read; loadViewData later reads it back
		// through getData.
		req.setData((HashMap) data);
		// ==== 标准头参数 ============================================
		// 输出指定的URL地址
		text = (String) data.get("$ACTION");
		// Each standard header below is copied only when present and non-empty, so an absent or
		// empty parameter leaves the model's value as it was.
		if (text != null && !text.equals("")) {
			req.setAction(text);
		}

		// 模块的版本号
		text = (String) data.get("$VERSION");
		if (text != null && !text.equals(""))
			req.setVersion(text);

		// 用户记录的标识号
		text = (String) data.get("$ID");
		if (text != null && !text.equals(""))
			req.setPid(text);

		// 需要更新的DIV/SPAN区
		text = (String) data.get("$BOX");
		if (text != null && !text.equals(""))
			req.setBox(text);

		// 指定模块对应的主表名称
		text = (String) data.get("$TABLE");
		if (text != null && !text.equals("")) {
			req.setTable(text);
		}

		// 动作编号
		text = (String) data.get("$ACTIONID");
		if (text != null && !text.equals("")) {
			req.setActionId(text);
		}

		// 菜单编号，也可以认为是页面编号
		text = (String) data.get("$WID");
		if (text != null && !text.equals("")) {
			req.setWid(text);
		}

		// 功能编号
		text = (String) data.get("$PAGEID");
		if (text != null && !text.equals("")) {
			req.setPageId(text);
		}

		// datagrid的rowid值
		text = (String) data.get("$ROWID");
		if (text != null && !text.equals("")) {
			req.setRowId(text);
		}

		// editgrid的表数据
		text = (String) data.get("$RETS");
		if (text != null && !text.equals("")) {
			req.setRets(text);
		}

		// 编辑多选表回调时的行号
		text = (String) data.get("$CALLBACK");
		if (text != null && !text.equals("")) {
			req.setCallback(text);
		}
		
		// 流程实例编号
		text = (String) data.get("$INSTANCEID");
		if (text != null && !text.equals("")) {
			req.setInstanceId(text);
		}
		
		// 流程节点编号
		text = (String) data.get("$NODEID");
		if (text != null && !text.equals("")) {
			req.setNodeId(text);
		}
		
		// 下一步节点清单
		text = (String) data.get("$NEXTNODES");
		if (text != null && !text.equals("")) {
			req.setNextNodes(text);
		}
		
		// 流转时的执行人列表
		text = (String) data.get("$NEXTACTORS");
		if (text != null && !text.equals("")) {
			req.setNextActors(text);
		}
		
		// 流转时用户提交的附加数据
		text = (String) data.get("$FLOWDATA");
		if (text != null && !text.equals("")) {
			req.setFlowData(text);
		}
		
		// 工作流的业务数据
		text = (String) data.get("$WORKDATA");
		if (text != null && !text.equals("")) {
			req.setWorkData(text);
		}
		
		// 抄送人员清单
		text = (String) data.get("$CC");
		if (text != null && !text.equals("")) {
			req.setCC(text);
		}

		// 流转节点管理清单
		text = (String) data.get("$NODEADM");
		if (text != null && !text.equals("")) {
			req.setNodeAdm(text);
		}

		// 子流程处理人清单
		text = (String) data.get("$SUBACTORS");
		if (text != null && !text.equals("")) {
			req.setSubActors(text);
		}
				
		// 对于编辑多选表系统，需特殊处理，取出所有需要的参数。
		text = (String) data.get("$FIELDSET");
		// The field-set name prefixes the keys read next, so $FIELDSET=items reads
		// $items-selected, $items-key, $items-pageno and $items-pagerows.
		if (text != null && !text.equals("SYSTEM")) {
			req.setFieldSet(text);
			if(data.containsKey("$" + text + "-selected")){
				Object obj = data.get("$" + text + "-selected");
				// getParameterMap normally leaves -selected entries as String arrays; a plain
				// String is wrapped in a one-element array, so both forms reach setSelected as an
				// array.
				if(obj instanceof String){
					req.setSelected(new String[1]);
					req.getSelected()[0] = (String)obj;
				}else
					req.setSelected((String[])data.get("$" + text + "-selected"));
			}
			if(data.containsKey("$" + text + "-key"))
				req.setKey((String)data.get("$" + text + "-key"));
			if(data.containsKey("$" + text + "-pageno"))
				req.setCurPage((String)data.get("$" + text + "-pageno"));
			if(data.containsKey("$" + text + "-pagerows"))
				req.setRowsPerPage((String)data.get("$" + text + "-pagerows"));
		}
		
		// 对于一般的列表检索，存在此项；对于编辑多选表系统，不存在此项
		if(req.getKey() == null || req.getKey().equals(""))
			req.setKey((String)data.get("$KEY"));
		
		// $MODULE含多个值时只保留第一个
		text = (String) data.get("$MODULE");
		// Example: $MODULE=hr,fin is rewritten in the data map as hr; a value without a comma is
		// left alone.
		if (text != null && text.indexOf(",") != -1) {
			text = text.substring(0, text.indexOf(","));
			data.put("$MODULE", text);
		}

		// 确定来源类型是移动端还是PC端
		req.setMobile(Utilities.isMobile(request));

		return req;
	}

	/**
	 * 将从HTTP请求中取出表单数据对象中的对象转换为POJO对象或分组过的Map。
	 * 
	 * @param req  请求对象
	 * @param page 页面指定对象
	 */
	public static void loadViewData(RequestModel req, PageModel page) {
		// When the page or its field list is missing, the method returns early and the request
		// data stays the flat parameter map.
		if(page == null)
			return;
		
		FieldModel[] fields = page.getFields();
		if( fields == null)
			return;
		
		HashMap data = req.getData();
		// PasswordTag writes no stored password, so an empty password field keeps the stored one.
		for(int i=0; i<fields.length; i++){
			if("PASSWORD".equals(fields[i].getCtrlType()) && "".equals(data.get(fields[i].getCode())))
				data.remove(fields[i].getCode());
		}
		// The copy is taken before the link fields below are filled in, so linked values reach the
		// result only inside their field-set group, not as flat keys.
		HashMap map = new HashMap();
		map.putAll(data);
		
		// ==== 多选表字段按关联字段取值 ====
		String linkName;
		if(page.getFieldSet() != null){
			for(int i=0; i<page.getFieldSet().length; i++){
				if(page.getFieldSet()[i].getFields() != null){
					for(int j=0; j<page.getFieldSet()[i].getFields().length; j++){
						FieldModel field = page.getFieldSet()[i].getFields()[j];
						if("PASSWORD".equals(field.getCtrlType()) && "".equals(data.get(page.getFieldSet()[i].getCode() + "$" + field.getCode())))
							data.remove(page.getFieldSet()[i].getCode() + "$" + field.getCode());
						// A linked field takes another parameter's value. With link set base it
						// reads base$code; with no link set or SYSTEM it reads the plain code. The
						// value is written under setCode$fieldCode, overwriting what was
						// submitted, and is null when the linked parameter is absent.
						if(field.getLinkField() != null && !field.getLinkField().equals("")){
							if(field.getLinkSet() != null && !field.getLinkSet().equals("") && !field.getLinkSet().equals("SYSTEM"))
								linkName = field.getLinkSet() + "$" + field.getLinkField();
							else
								linkName = field.getLinkField();
							data.put(page.getFieldSet()[i].getCode() + "$" + field.getCode(), data.get(linkName));
						}
					}
				}
			}
		}
		// ====================================================================

		HashMap sub;

		Iterator it = data.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			// 对于专用标准元素不进行分析
			int pos = key.indexOf("$");
			// Dollar-prefixed control parameters remain only as flat entries of the copied map.
			if (pos == 0)
				continue;

			// 若HTTP参数中没有$号，说明是表单字段，那么将表单的数据存入SYSTEM表格对应的Map中；
			// 若由$号参与构成，那么存入一个新表单Map中。
			if (pos == -1) {
				if (map.containsKey("SYSTEM") == false) {
					sub = new HashMap();
					map.put("SYSTEM", sub);
				} else
					sub = (HashMap) map.get("SYSTEM");
				sub.put(key, data.get(key));
			} else {
				// Keys split on the dollar sign, so items$qty goes into group items under qty.
				// items$ is skipped because splitting drops the trailing empty part, and for a$b$c
				// only a and b are used.
				String[] parts = key.split("[$]");
				// 格式非法的元素忽略
				if (parts.length == 1 || parts[0] == null || parts[0].equals("") || parts[1] == null || parts[1].equals(""))
					continue;

				if (map.containsKey(parts[0]) == false) {
					sub = new HashMap();
					map.put(parts[0], sub);
				} else
					sub = (HashMap) map.get(parts[0]);
				sub.put(parts[1], data.get(key));
			}
		}

		// Field-set groups with pojo metadata become instances of the class their metadata names,
		// filled from their group; the page metadata's catalog and item then name the class built
		// from the SYSTEM group. An exception stops the remaining conversions and is only logged,
		// so the map may mix beans and plain maps.
		try {
			// 1. 首先取出编辑表系统中所有的POJO对象。
			// 2. 取系统中的SYSTEM对象，进行POJO对象的组装。
			if(page.getFieldSet() != null){
				for(int i=0; i<page.getFieldSet().length; i++){
					MetaDataModel meta = AppData.getInstance().getMetaData(req.getSystem(), req.getModule(), page.getFieldSet()[i].getMetaData());
					if(meta != null && meta.getType() != null && meta.getType().equals("pojo")){
						Object bean = Reflect.newInstance(page.getFieldSet()[i].getMetaData(), null);
						PojoMap.putObjectValue(bean, (HashMap) map.get(page.getFieldSet()[i].getCode()));
						map.put(page.getFieldSet()[i].getCode(), bean);					
					}
				}
			}
			
			MetaDataModel meta = AppData.getInstance().getMetaData(req.getSystem(), req.getModule(), page.getMetaData());
			if (meta != null && meta.getType() != null && meta.getType().equals("pojo")) {
				Object bean = Reflect.newInstance(meta.getCatalog() + "." + meta.getItem(), null);
				PojoMap.putObjectValue(bean, (HashMap) map.get("SYSTEM"));
				map.put("SYSTEM", bean);
			}
		} catch (Exception e) {
			DebugService.getInstance().warn(req.getSystem() + ">" + req.getModule() + ">" + req.getAction() + ":取表现层数据错误：" + e.getMessage());
			e.printStackTrace();
		}
		
		// 替换Request对象中的Data区
		req.setData(map);
	}

}
