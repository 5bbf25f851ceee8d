/*
 * Renders a configured recordset view as an HTML div. doStartTag looks up the view definition and
 * its grid in AppData and checks the field right for the tag name. loadData then builds paging and
 * query conditions from the request and queries through GridHandler. createRecordsetView wraps the
 * rows in border, header and end markup, and getTagsValue expands each row's token list, resolving
 * titles and bean values through getColumn and formatContent. A lookup miss or an "N" right
 * produces no output, and every path returns SKIP_BODY, so the tag body is never evaluated.
 */
package com.brivovia.framework.taglib;

import com.brivovia.commons.DateUtil;
import com.brivovia.commons.StringUtil;
import com.brivovia.framework.AppData;
import com.brivovia.framework.biz.GridHandler;
import com.brivovia.framework.controller.GridDispatcher;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.PagingModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.db.ConditionModel;
import com.brivovia.framework.model.grid.ColumnModel;
import com.brivovia.framework.model.grid.GridModel;
import com.brivovia.framework.model.grid.RecordsetViewModel;
import com.brivovia.framework.util.ConditionUtil;
import com.brivovia.framework.util.LoginUtil;
import com.brivovia.framework.util.PojoMap;
import com.brivovia.framework.util.TagUtil;
import com.brivovia.framework.util.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class RecordsetTag extends TagSupport{

	private String name;//元素名
	private String dictid;//视图定义标识
	/**
	 * Semicolon-separated pairs of request parameter and column id, as described on
	 * getQueryString, used to restrict the query.
	 */
	private String parents;
	private String width;
	private String height;
	public void setName(String value) {		this.name = value;			}
	public String getName() {		return name;		}
	public void setDictid(String value) {		this.dictid = value;			}
	public String getDictid() {		return dictid;		}
	public void setParents(String value) {		this.parents = value;			}
	public String getParents() {		return parents;		}
	public void setWidth(String value) {		this.width = value;			}
	public String getWidth() {		return width;		}
	public void setHeight(String value) {		this.height = value;			}
	public String getHeight() {		return height;		}

	public int doStartTag() throws JspException{
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		// The request model must already be stored under "VALUEOBJECT"; its system and module
		// scope every AppData lookup below.
		RequestModel v = (RequestModel)request.getAttribute("VALUEOBJECT");
		//未定义视图，跳过
		RecordsetViewModel rsv = AppData.getInstance().getRecordsetView(v.getSystem(), v.getModule(), dictid);
		if(rsv == null){
			System.out.println("视图定义:" + dictid + "不存在!");
			return SKIP_BODY;
		}
		GridModel grid = AppData.getInstance().getGrid(v.getSystem(), v.getModule(), rsv.getGrid());
		if(grid == null){
			System.out.println("子表:" + v.getSystem() + ">" + v.getModule() + ">" + rsv.getGrid() + "不存在!");
			return SKIP_BODY;
		}
		LoginModel login = LoginUtil.getLoginObject(request);//获取用户信息
		// Only an "N" right suppresses output; any other value renders the full view.
		String right = TagUtil.getTagRight(request, this.name, "FIELD");
		//无权访问，跳过
		if(right.equals("N")){
			return SKIP_BODY;
		}
		// Query or rendering exceptions, including a non-numeric view count, are only printed, and
		// the page then gets no markup from this tag.
		try { 
			Object data = this.loadData(v, grid, login);
			StringBuffer sb = this.createRecordsetView(rsv, grid, data);
			pageContext.getOut().print(sb.toString());
		}catch(Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}
	/**
	 * 加载数据
	 */
	private Object loadData(RequestModel v, GridModel grid, LoginModel login) throws Exception{
		PagingModel pageCtl = new PagingModel();
		//创建操作工具类
		GridHandler util = new GridHandler(v, this.id, grid, login, v.getData());
		Object data = null;
		ConditionUtil cu = new ConditionUtil(login);
		ConditionModel[] conds = null;
		
		//如果未配置每页记录数，缺省设为20行
		if(grid.getRowsPerPage() == 0) grid.setRowsPerPage(20);
		// The default of 20 is written into the grid model itself, so later readers of this same
		// GridModel object see 20 rather than 0.
		pageCtl.setPageRows(grid.getRowsPerPage());
		//判断是否有所翻页，重新设置页码
		String str = (String)v.getData().get("$" + this.id + "-pageno");
		//页码为空、为0或非整数时忽略
		if(str != null && str.equals("") == false && str.equals("0") == false && StringUtil.isInteger(str)){
			// A value such as "3" selects page 3; an empty, "0" or non-integer value leaves
			// PagingModel's own starting page.
			pageCtl.setCurPage(Integer.parseInt(str));
			System.out.println("设置当前页序号:" + str);
		}
		//解析查询条件
		conds = cu.createConditions(this.id, grid, this.getQueryString(v, grid, parents));
		//查询数据
		data = util.query(pageCtl, conds);
		//检查记录集
		GridDispatcher.checkRecordSet(data, pageCtl, login, v.getSystem(), grid, v);
		return data;
	}
	/**
	 * 从请求对象中取（限制范围）查询条件参数
	 * 
	 * 格式说明：p1-columid1;p2-columid2;...
	 * 
	 * @param queryString
	 * @return
	 */
	private HashMap<String, String> getQueryString(RequestModel req, GridModel grid, String queryString){
		// Example: with name "list" and parents "deptno-DEPT", the value posted as deptno is
		// stored under "$list-option-DEPT". An option posted directly under that same key then
		// replaces it, because the option loop runs second.
		HashMap<String, String> param = new HashMap<String, String>();
		//参数键格式：$name-option-列标识 = value
		String[][] str = Utilities.getConvertTable(queryString);
		if(str != null){
			for(int i = 0; i < str.length; i++){
				param.put("$" + this.name + "-option-" + str[i][1], (String)req.getData().get(str[i][0]));
			}
		}
		//转换option提交条件
		if(grid.getOpts() != null){
			for(int i = 0; i < grid.getOpts().length; i++){
				String key = "$" + this.name + "-option-" + grid.getOpts()[i].getId();
				if(req.getData().containsKey(key)){
					String value = (String)req.getData().get(key);
					param.put("$" + this.name + "-option-" + grid.getOpts()[i].getId(), value);
				}
			}
			return param;
		}else{
			return param;
		}
	}
	/**
	 * 创建记录集视图
	 * 
	 * @param rsv
	 * @param data
	 * @return
	 */
	private StringBuffer createRecordsetView(RecordsetViewModel rsv, GridModel grid, Object data){
		StringBuffer sb = new StringBuffer();
		// Row cap: a null, empty or "0" count gives 20; otherwise the count is parsed, so "5"
		// renders at most five rows even if the page holds more.
		int nCount=20;
		// Null data yields an empty buffer, so not even the wrapping div is written.
		if(data == null) return sb;
		//计算最大记录数
		if(rsv.getCount() == null || rsv.getCount().equals("") || rsv.getCount().equals("0") == true){
			nCount = 20;
		}else{
			nCount = Integer.parseInt(rsv.getCount());
		}
		sb.append("<div id=\"" + this.name + "\"");
		if(this.width != null && this.width.equals("") == false) sb.append(" width=\"" + this.width + "\"");
		if(this.height != null && this.height.equals("") == false) sb.append(" height=\"" + this.height + "\"");
		sb.append(">\r\n");
		//边样式
		if(rsv.getBorder() != null && rsv.getBorder().equals("") == false){
			sb.append(rsv.getBorder() + "\r\n");
		}
		//头输出
		if(rsv.getHeader() != null && rsv.getHeader().equals("") == false){
			// Output is gated on the header string, but the markup comes from the "header" token
			// list; since no row is passed, any '#' token in it prints nothing.
			String[] str = rsv.getTags().get("header");
			sb.append(this.getTagsValue(str, grid, null, 0));
		}
		//处理数据
		if(data instanceof Object[]){
			Object[] o = (Object[])data;
			if(o.length > 0){
				for(int i = 0; i < o.length && i < nCount; i++){
					// Zero-based odd indexes use the "even" tokens when that entry exists; for
					// example, i=1 is display row 2. Without an "even" entry, every row uses
					// "odd".
					if(i % 2 != 0 && rsv.getTags().containsKey("even") == true){
						String[] str = rsv.getTags().get("even");
						sb.append(this.getTagsValue(str, grid, o[i], i));
					}else{
						String[] str = rsv.getTags().get("odd");
						sb.append(this.getTagsValue(str, grid, o[i], i));
					}
				}
			}
		}
		// Any result type other than Object[] or ArrayList renders only the frame markup.
		if(data instanceof ArrayList){
			ArrayList o = (ArrayList)data;
			if(o.size() > 0){
				for(int i = 0; i < o.size() && i < nCount; i++){
					if(i % 2 != 0 && rsv.getTags().containsKey("even") == true){
						String[] str = rsv.getTags().get("even");
						sb.append(this.getTagsValue(str, grid, o.get(i), i));
					}else{
						String[] str = rsv.getTags().get("odd");
						sb.append(this.getTagsValue(str, grid, o.get(i), i));
					}
				}
			}
		}
		//尾样式
		if(rsv.getEndTag() != null && rsv.getEndTag().equals("") == false){
			sb.append(rsv.getEndTag() + "\r\n");
		}
		sb.append("</div>\r\n");
		return sb;
	}	
	/**
	 * $INDEX为行号，$开头加字段名为字段标题，
	 * #开头加字段名为字段内容，其余原样输出
	 * 
	 * @param str
	 * @return
	 */
	private String getTagsValue(String[] str, GridModel grid, Object data, int nIndex){
		//错误
		if(str == null) return "";
		// Tokens are handled one at a time, and a $ or # token naming an unknown column emits
		// nothing. Each call ends with CRLF, except a null token list, which returns an empty
		// string.
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < str.length; i++){
			//引用行号
			if(str[i].equals("$INDEX") == true) {
				// This is checked before the generic "$" case so that $INDEX is not looked up as a
				// column; nIndex 0 prints 1.
				sb.append(nIndex + 1);
			}else if(str[i].startsWith("$")){
				//字段标题
				String s = str[i].substring(1);
				ColumnModel col = this.getColumn(grid, s);
				if(col != null) sb.append(col.getTitle());
			}else if(str[i].startsWith("#")){
				//字段内容
				if(data != null){
					String s = str[i].substring(1);
					//栏位
					ColumnModel col = this.getColumn(grid, s);
					// The bean property is read under the same code used to find the column,
					// formatted by the column's show spec and escaped by TagUtil.convertValue;
					// empty results are skipped.
					if(col != null){
						//bean中取值
						s = PojoMap.getBeanProp(data, s);
						//转换格式
						s = this.formatContent(s, col.getShowSpec());
						if(s != null && s.equals("") == false) sb.append(TagUtil.convertValue(s));
					}
				}
			}else{
				sb.append(str[i]);
			}
		}
		sb.append("\r\n");
		return sb.toString();
	}
	/**
	 * Linear search for the first column whose code matches; returns null for an empty code, a
	 * grid without columns, or no match.
	 */
	private ColumnModel getColumn(GridModel grid, String code){
		if(code == null || code.equals("")) return null;
		if(grid.getColumns() == null) return null;
		ColumnModel col = null;
		for(int i = 0; i < grid.getColumns().length; i++){
			if(grid.getColumns()[i].getCode().equals(code)) return grid.getColumns()[i];
		}
		return col;
	}
	/**
	 * 转换格式:time(snnnn)/numeric(snnnn)
	 * 先直接支持time()
	 * 
	 * @param content
	 * @param format
	 * @return
	 */
	private String formatContent(String content, String format){
		//没有格式，直接返回原内容
		if(format == null || format.equals("") == true) return content;
		if(content == null || content.equals("") == true) return content;
		int nEnd = format.lastIndexOf(")");
		//转换成日期格式
		if(format.startsWith("time(") == true){
			// For "time(yyyy-MM-dd)", nEnd is the final parenthesis, so this yields "yyyy-MM-dd".
			// Without a closing parenthesis nEnd is -1, and this substring throws outside the try,
			// reaching doStartTag's handler.
			String str = format.substring(5, nEnd);
			try {
				// The content is parsed into a Date and then re-rendered with the extracted
				// pattern; a parse or format failure returns the content unchanged.
				Date date = DateUtil.dateFormat(content);
				return DateUtil.dateFormat(date, str);
			}catch(Exception e) {
				//输出报错信息
				System.out.println("转换内容：" + content + "为格式:" + format + "错误");
				e.printStackTrace();
				return content;
			}
		}
		//转换成数字格式
		if(format.startsWith("numeric(") == true){
			
		}
		return content;
	}
}
