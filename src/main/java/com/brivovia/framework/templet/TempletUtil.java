/*
 * Builds an HTML template for one page of a view configuration out of placeholder input buttons
 * for titles, fields and actions, then saves it to disk. The constructor finds the named templet
 * and its page in the view registered for the system and module. createHtmlTemplet picks a mobile,
 * list, form-table or default layout and fills three buffers: sb for the body, sbHidden for hidden
 * and option fields, and sbButton for actions no field binds. writeHtml must run after
 * createHtmlTemplet: it puts sbHidden in front of the body, writes the result as UTF-8 and returns
 * it. An action bound to a field is rendered right after that field's input rather than in the
 * button bar.
 */
package com.brivovia.framework.templet;

import com.brivovia.commons.FileIO;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.view.ActionModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.model.view.PageModel;
import com.brivovia.framework.model.view.TempletModel;
import com.brivovia.framework.model.view.ViewModel;

/**
 * 
 * 描述：工具类，处理模板的创建, 包括静态模板和可视化模板(可视化模板就是之生成一次静态html模板,存入模板存储目录内)	
 */
public class TempletUtil {

	/**
	 * The system and module IDs are used both to look up the view and to build the output
	 * directory in writeHtml.
	 */
	private String system;			//系统ID
	private String module;		//模块ID
	
	/**
	 * Both stay null when the view, the templet name or the page code is not found, and the layout
	 * methods read page without a null check, so createHtmlTemplet needs a constructor call that
	 * found both.
	 */
	private TempletModel templet;		//模板对象
	private PageModel page;				//页对象
	
	/**
	 * Only the form layout fills sbHidden.
	 */
	private StringBuffer sbHidden;		//隐藏变量的内容
	private StringBuffer sbButton;		//按钮内容
	private StringBuffer sb;				//主体内容
	private boolean isMobile = false;
	
	/**
	 * 构造函数
	 * @param system 系统ID
	 * @param module 模块ID
	 * @param templetName 模板名称
	 * @param mobile 是否是手机版
	 */
	public TempletUtil(String system, String module, String templetName,String mobile) {
		// Only the exact value "Y" selects the mobile layout; null or any other value means the PC
		// layout.
		if(mobile!=null && mobile.equals("Y")){
			this.isMobile = true;
		}
		//显示内容(主体内容)
		this.sb = new StringBuffer();
		//隐藏表单记录Map里没有定义的字段，在页面上要隐藏
		this.sbHidden = new StringBuffer();
		//按钮内容
		this.sbButton = new StringBuffer();
		
		this.system = system;
		this.module = module;	
		//载入相关的配置文件
		ViewModel view = AppData.getInstance().getView(system, module);
		// An early return leaves templet and page null.
		if(view==null || view.getTemplets()==null || view.getPages()==null) return;
		for(int i=0;i<view.getTemplets().length;i++){
			if(view.getTemplets()[i].getTemplet().equals(templetName)){
				templet = view.getTemplets()[i];
				break;
			}
		}
		if(templet==null) return;
		for(int i=0;i<view.getPages().length;i++){
			// The page is matched by the templet's page code, and the first match wins.
			if(view.getPages()[i].getCode().equals(templet.getPage())){
				page = view.getPages()[i];
				break;
			}
		}

	}
	
	
	/**
	 * 写静态模板到磁盘文件
	 * @param fileName 要写入的文件名
	 */
	public String writeHtml(String fileName){
		// Hidden content goes ahead of the body, so it precedes any buttons that were inserted at
		// the front of sb.
		sb.insert(0,sbHidden);
		// For example, system "sys" and module "mod" give the system path followed by
		// "WEB-INF/config/sys/mod".
		String str = AppData.getInstance().getSystemPath() + "WEB-INF/config/"+this.system+"/"+this.module;
		FileIO.writeUTF8File(str, fileName, sb.toString());
		return sb.toString();
	}

	/**
	 * 创建静态模板,默认是PC Web版的模板
	 * @param type 模板的分类 list 列表，form、flow、portlet 表单样式，其他为默认样式
	 */
	public void createHtmlTemplet(String type){
		// The mobile flag overrides type, which is then used only to choose between bare and
		// detail-wrapped fields.
		if(this.isMobile){
			createMobileStyle(type);
			return;
		}
		// type must not be null, because equals is called on it.
		if (type.equals("list")) {
			createListStyle();
			return;
		}
		if (type.equals("form") || type.equals("flow") || type.equals("portlet")) {
			createFormStyle();
			return;
		}
		
		// The default layout writes each page field followed by its bound action, then the
		// field-set fields with ids prefixed by their set code.
		if(page.getFields()==null){
			System.out.println("表单没有域,没有生成静态模板!");
			return;
		}
		
		//创建域显示
		for (int i = 0; i < page.getFields().length; i++) {
			ActionModel action = getBandAction(page.getActions(),page.getFields()[i].getBandAction());
			sb.append(createField(page.getFields()[i], null, action));
		}
		//创建域集合中的域显示
		if(page.getFieldSet()!=null){
			for (int i = 0; i < page.getFieldSet().length; i++) {
				if(page.getFieldSet()[i].getFields()==null) continue;
				for (int n = 0; n < page.getFieldSet()[i].getFields().length; n++) {
					ActionModel action = getBandAction(page.getActions(),page.getFieldSet()[i].getFields()[n].getBandAction());
					sb.append(createField(page.getFieldSet()[i].getFields()[n], page.getFieldSet()[i].getCode(), action));
				}
			}
		}
		//创建操作
		createButton(page.getActions());
		// Unbound actions are placed at the very top of the body.
		sb.insert(0,sbButton);
	}
	
	
	/**
	 * 创建手机版的样式
	 * @param type 模板的分类
	 */
	private void createMobileStyle(String type){
		// A page of field sets alone has no fields of its own.
		for (int i = 0; page.getFields() != null && i < page.getFields().length; i++) {
			FieldModel field = page.getFields()[i];
			// Hidden and option fields are inserted at position 0 with no title or action, so they
			// end up in reverse order: hidden fields A then B give B before A.
			if(field.getCtrlType().equals("HIDDEN") || field.getCtrlType().equals("OPTION")){
				sb.insert(0,createField(page.getFields()[i], null, null));
			}else if(page.getFields()[i].getCtrlType().equals("GRID")){
				//列表的由函数里面展开
				sb.append(createField(page.getFields()[i], null, null));
			}else{
				ActionModel action = getBandAction(page.getActions(),page.getFields()[i].getBandAction());
				// Types other than list wrap each field in a detail paragraph with caption and
				// data spans; the list type writes the title and field unwrapped.
				if(!type.equals("list")){
					sb.append("<p class=\"detail\">\n");
					sb.append("<span class=\"caption\">");
					sb.append(createTitle(page.getFields()[i], null));
					sb.append("</span>\n");
					sb.append("<span class=\"data\">");
					sb.append(createField(page.getFields()[i], null, action));
					sb.append("</span>\n");
					sb.append("</p>\n");
				}else{
					sb.append(createTitle(page.getFields()[i], null));
					sb.append(createField(page.getFields()[i], null, action));
				}
			}
		}
		if(page.getFieldSet()!=null){
			for (int i = 0; i < page.getFieldSet().length; i++) {
				if(page.getFieldSet()[i].getFields()==null) continue;
				for (int n = 0; n < page.getFieldSet()[i].getFields().length; n++) {
					// Field sets have no GRID branch, so a grid inside a set gets a title like any
					// other visible field.
					if(page.getFieldSet()[i].getFields()[n].getCtrlType().equals("HIDDEN") || page.getFieldSet()[i].getFields()[n].getCtrlType().equals("OPTION")){
						sb.insert(0,createField(page.getFieldSet()[i].getFields()[n], page.getFieldSet()[i].getCode(), null));
					}else{
						ActionModel action = getBandAction(page.getActions(),page.getFieldSet()[i].getFields()[n].getBandAction());
						if(!type.equals("list")){
							sb.append("<p class=\"detail\">\n");
							sb.append("<span class=\"caption\">");
							sb.append(createTitle(page.getFieldSet()[i].getFields()[n], page.getFieldSet()[i].getCode()));
							sb.append("</span>\n");
							sb.append("<span class=\"data\">");
							sb.append(createField(page.getFieldSet()[i].getFields()[n], page.getFieldSet()[i].getCode(), action));
							sb.append("</span>\n");
							sb.append("</p>\n");
						}else{
							sb.append(createTitle(page.getFieldSet()[i].getFields()[n], page.getFieldSet()[i].getCode()));
							sb.append(createField(page.getFieldSet()[i].getFields()[n], page.getFieldSet()[i].getCode(), action));
						}
					}
				}
			}
		}
		createButton(page.getActions());
		// The action paragraph is added only when at least one unbound action exists, and the
		// buttons go at the end of the body.
		if(sbButton.length()>0){
			sbButton.insert(0, "<p class=\"action\">");
			sbButton.append("</p>");
		}
		sb.append(sbButton);
	}
	
	/**
	 * 创建表单样式模板
	 */
	private void createFormStyle(){
		if(page.getFields()==null) return;
		int nCols = 2;
		// null, empty or "0" means two columns; any other value must parse as an integer, or
		// parseInt throws NumberFormatException.
		if(templet.getCols()==null || templet.getCols().equals("") || templet.getCols().equals("0")){
			nCols = 2;
		}else{
			nCols = Integer.parseInt(templet.getCols());
		}
		//分2或4或6或8列
		if(nCols<2 || nCols>8){
			nCols = 2;
		}
		//保证为偶数
		nCols = nCols / 2;
		// Halving and doubling rounds down to an even count: 5 becomes 4 and 7 becomes 6, so every
		// caption cell keeps an input cell beside it.
		nCols = 2 * nCols;
		// nIndex counts the cells laid out so far across all rows, so nIndex % nCols is the
		// position within the current row.
		int nIndex = 0;
		//TABLE -> TR -> TD 的顺序生成
		sb.append("<table class=\"datatable\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" align=\"center\" border=\"1\">\r\n");
		nIndex = fillFields(page.getFields(),null,nCols,0,page.getActions());
		//创建域集合中的域显示
		if(page.getFieldSet()!=null){
			for (int i = 0; i < page.getFieldSet().length; i++) {
				nIndex = fillFields(page.getFieldSet()[i].getFields(),page.getFieldSet()[i].getCode(),nCols,nIndex,page.getActions());
			}
		}
		// Pads the last row: with 4 columns and nIndex 6, two empty cells bring it to 8.
		while(nIndex%nCols!=0){
			sb.append("<td></td>\r\n");
			nIndex++;
		}
		sb.append("</tr>\r\n");
		//创建操作
		createButton(page.getActions());
		if(sbButton.length()>0){
			// The button row spans every column of the table.
			sb.append("<tr><td colspan=\""+nCols+"\" align=\"center\">");
			sb.append(sbButton);
			sb.append("</td></tr>\r\n");
		}
		sb.append("</table>\r\n");
	}
	
	/**
	 * 自动填充域
	 * @param fields 域列表
	 * @param fieldset 域集合
	 * @param nCols 每行的列数
	 * @param nIndex 开始的列数
	 * @param actions 操作数组
	 * @return 返回下一次开始的列数
	 */
	private int fillFields(FieldModel []fields,String fieldset,int nCols,int nIndex,ActionModel []actions){
		// A null field list leaves the position unchanged, so a field set without fields adds
		// nothing.
		if(fields==null) return nIndex;
		for(int i=0;i<fields.length;i++){
			FieldModel field = fields[i];
			ActionModel action = getBandAction(actions,field.getBandAction());
			// Hidden and option fields, together with any bound action, go to sbHidden and take no
			// table cell.
			if(field.getCtrlType().equals("HIDDEN") || field.getCtrlType().equals("OPTION")){
				sbHidden.append(createField(field, fieldset, action));
			}else{
				//多选框，表格，编辑器，审核意见占用的列数
				int nCell = 2;
				if(field.getCtrlType().equals("TEXTAREA") ||
					field.getCtrlType().equals("GRID")||
					field.getCtrlType().equals("OFFICEOCX") ||
					field.getCtrlType().equals("WORKCOMMENT")){
					nCell = nCols;
				}
				if(!field.getCtrlType().equals("TEXTAREA") &&
					!field.getCtrlType().equals("GRID")&&
					!field.getCtrlType().equals("OFFICEOCX") &&
					!field.getCtrlType().equals("WORKCOMMENT")){
					if(field.getLength()!=null && !field.getLength().equals("") && !field.getLength().equals("0")){
						// The cell count is derived from length: length 100 gives 99/32 = 3 and so
						// 6 cells, while length 32 gives 0 and so 2. A width of 450 gives 450/200
						// = 2, which raises n to 2 when length gives less. The result is capped at
						// nCols.
						int n = (Integer.parseInt(field.getLength())-1) / 32;
						//如果设定有宽度则判断宽度
						if(field.getWidth()!=null && !field.getWidth().equals("") && !field.getWidth().equals("0")){
							if(n < (Integer.parseInt(field.getWidth()) / 200)){
								n = Integer.parseInt(field.getWidth()) / 200;
							}
						}
						if(n<1){
							nCell = 2;
						}else{
							nCell = n * 2;
						}
						//多选框额，表格，编辑器，审核意见不能超过最大列数
						if(nCell > nCols){
							nCell = nCols;
						}
					}
				}
				// At the start of each row the previous row is closed, unless this is the first
				// row, and a new one is opened.
				if(nIndex % nCols == 0){
					if(nIndex>0){
						sb.append("</tr>\r\n");
					}
					sb.append("<tr>\r\n");
				}
				//如果剩余列数不够
				if(nIndex % nCols + nCell > nCols){
					//新开一行
					for(int n=0;n<(nCols-nIndex % nCols);n++){
						sb.append("<td></td>\r\n");
					}
					sb.append("</tr>\r\n");
					sb.append("<tr>\r\n");
					nIndex = nIndex + (nCols-nIndex % nCols);
				}
				//生成第一行的样式
				if(nIndex<nCols){
					sb.append("<td class=\"caption\" style=\"width:150px;\">"+createTitle(field,fieldset)+"</td>\r\n");
				}else{
					sb.append("<td class=\"caption\">"+createTitle(field,fieldset)+"</td>\r\n");
				}
				//生成输入域
				if((nCell-1)>1){
					sb.append("<td colspan=\""+(nCell-1)+"\">");
				}else{
					sb.append("<td>");
				}
				sb.append(createField(field,fieldset,action));
				sb.append("</td>\r\n");
				nIndex = nIndex + nCell;
			}
		}
		return nIndex;
	}
	
	
	/**
	 * 创建列表样式
	 */
	private void createListStyle(){
		// The list layout uses only the page's own fields and ignores field sets; unbound buttons
		// go before the fields.
		if(page.getFields()==null) return;
		createButton(page.getActions());
		for(int i=0;i<page.getFields().length;i++){
			ActionModel action = getBandAction(page.getActions(), page.getFields()[i].getBandAction());
			sb.append(createField(page.getFields()[i], null, action));
		}
		sb.insert(0,sbButton);
	}
	
	
	/**
	 * 取绑定的操作
	 * @param actions 操作数组
	 * @param action 操作代码
	 * @return 返回找到的操作对象
	 */
	private ActionModel getBandAction(ActionModel []actions,String action){
		// A null or empty code means nothing is bound. Otherwise the first action whose code
		// matches is returned, and its name is printed to standard output.
		if(actions==null || action==null || action.equals("")) return null;
		for(int i=0;i<actions.length;i++){
			if(actions[i].getCode().equals(action)){
				System.out.println(actions[i].getName()+"-----已经被绑定");
				return actions[i];
			}
		}
		return null;
	}
	
	/**
	 * 创建操作
	 * @param actions 操作数组
	 */
	private void createButton(ActionModel []actions){
		if(actions==null) return;
		for(int i=0;i<actions.length;i++){
			// An action bound to a field is skipped here because createField already renders it
			// next to that field.
			if(!isBand(actions[i].getCode())){
				sbButton.append(createAction(actions[i]));
			}
		}
	}
	
	/**
	 * 判断操作是否被域绑定
	 * @param action 操作ID
	 */
	private boolean isBand(String action){
		if(page.getFields()==null) return false;
		if(action==null || action.equals("")) return false;
		for(int i=0;i<page.getFields().length;i++){
			if(page.getFields()[i].getBandAction()!=null && page.getFields()[i].getBandAction().equals(action)) return true;
		}
		if(page.getFieldSet()==null) return false;
		for(int i=0;i<page.getFieldSet().length;i++){
			if(page.getFieldSet()[i].getFields()==null) continue;
			for(int n=0;n<page.getFieldSet()[i].getFields().length;n++){
				if(page.getFieldSet()[i].getFields()[n].getBandAction()!=null && page.getFieldSet()[i].getFields()[n].getBandAction().equals(action)) return true;
			}
		}
		return false;
	}
	
	/**
	 * 创建域的标题字符串(给后面显示模版使用)
	 * @param field 域对象
	 * @param fieldset 域集合对象, 可能为空
	 * @return 返回域的标题字符串，例："<input id="$$fieldset$field" type="button" ctrltype="title" style="border:0px;" name="$$fieldset$field" value="title:" />"
	 */
	private String createTitle(FieldModel field,String fieldset){
		if(fieldset==null){
			// Title ids start with "$$". Inside a set the id is "$$set$code", so set "base" and
			// field "name" give "$$base$name".
			return "<input id=\"$$"+field.getCode()+"\" type=\"button\" ctrltype=\"title\" style=\"border:0px;\" name=\"$$"+field.getCode()+"\" value=\""+field.getName()+":\" />\r\n";
		}
		return "<input id=\"$$"+fieldset+"$"+field.getCode()+"\" type=\"button\" ctrltype=\"title\" style=\"border:0px;\" name=\"$$"+fieldset+"$"+field.getCode()+"\" value=\""+field.getName()+":\" />\r\n";
	}
	
	/**
	 * 创建域(给后面显示模板使用)
	 * @param field 域
	 * @param fieldset 域集合对象,可能为空
	 * @param action 绑定的操作对象,可能为空
	 * @return 返回域值字符串 例：<input id="fieldset$field" type="button" ctrltype="field" style="border:0px;background:blue;color:white;" name="fieldset$field" value="[title]" />
	 */
	private String createField(FieldModel field,String fieldset,ActionModel action){
		String str = "";
		// The field's input comes first and the bound action's button follows it; field ids have
		// no "$$" prefix, which sets them apart from titles.
		if(action!=null){
			str = createAction(action);
		}
		if(fieldset==null){
			str = "<input id=\""+field.getCode()+"\" type=\"button\" ctrltype=\"field\" style=\"border:0px;background:blue;color:white;\" name=\""+field.getCode()+"\" value=\"["+field.getName()+"]\" />\r\n"+str;
			return str;
		}
		str = "<input id=\""+fieldset+"$"+field.getCode()+"\" type=\"button\" ctrltype=\"field\" style=\"border:0px;background:blue;color:white;\" name=\""+fieldset+"$"+field.getCode()+"\" value=\"["+field.getName()+"]\" />\r\n"+str;
		return str;
	}
	
	/**
	 * 创建操作字符串(给后面显示模版使用)
	 * @param action 操作对象
	 * @return 返回操作的字符串，例："<input id="$action-addnew" type="button" ctrltype="action" name="$action-addnew" value="新增" />"
	 */
	private String createAction(ActionModel action){
		// Action ids use the "$action-" prefix followed by the action code.
		return "<input id=\"$action-"+action.getCode()+"\" type=\"button\" ctrltype=\"action\" name=\"$action-"+action.getCode()+"\" value=\""+action.getName()+"\" />\r\n";
	}
	
}
