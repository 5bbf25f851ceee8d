/*
 * Renders a row of tab links for the current module's controllers, as either form tabs or portlet
 * tabs depending on the type attribute. doStartTag reads the RequestModel stored under the request
 * attribute VALUEOBJECT, defaults the type to form, and hands off to one of two builders. Both
 * builders look up the module's ViewModel in AppData and emit one anchor per controller whose
 * enableTab is Y and that the logged-in user is authorized for. They mark the current action as
 * selected and print the wrapping div only when at least two tabs result. Every path returns
 * SKIP_BODY.
 */
package com.brivovia.framework.taglib;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.view.ControllerModel;
import com.brivovia.framework.model.view.ViewModel;
import com.brivovia.framework.util.LoginUtil;
import com.brivovia.framework.util.Utilities;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 标签页标签
 * 
 *
 */
public class TabberTag extends TagSupport{
	/**
	 * Selects the builder: form or portlet. Any other non-empty value prints nothing.
	 */
	private String type;
	
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		RequestModel req = (RequestModel)request.getAttribute("VALUEOBJECT");
		// A null or empty type becomes form, and the assignment stays in the field for later calls
		// on this instance.
		if(this.type == null || this.type.equals("")){
			this.type = "form";
		}
		
		if(this.type.equals("form")){
			return createFormTabber(req,request);
		}else if(this.type.equals("portlet")){
			return createPortletTabber(req,request);
		}
		
		return SKIP_BODY;
	}
	
	/**
	 * 创建表单标签页
	 * <div id="FORMTAB">
	 *   <a onclick="runSubModuleTab(this);" class="selected" modid="" action="" params="">岗位管理</a>
	 *   <a onclick="runSubModuleTab(this);" modid="" action="" params="">岗位选择</a>
	 * </div>
	 * @param req
	 * @param request
	 * @return
	 */
	private int createFormTabber(RequestModel req, HttpServletRequest request){
		LoginModel login = LoginUtil.getLoginObject(request);
		ViewModel view = AppData.getInstance().getView(req.getSystem(),req.getModule());
		// With no view or no controllers there is nothing to draw, so the miss is logged through
		// DebugService and no markup is written.
		if(view == null || view.getControl() == null || view.getControl().length == 0){
			DebugService.getInstance().info("模块:"+req.getSystem()+">"+req.getModule()+"不存在或控制没有定义!");
			return SKIP_BODY;
		}
		// The current query string is reused as every tab's params minus the $ACTION pair, so the
		// clicked tab's own action is not overridden. The first replace removes a trailing or
		// middle &$ACTION=x, and the second removes a leading one. For example, a=1&$ACTION=edit
		// with action edit becomes a=1.
		String params = request.getQueryString();
		if(params != null && !params.equals("")){
			params = params.replaceAll("&[$]ACTION="+req.getAction(), ""); //去掉原来的$ACTION参数
			params = params.replaceAll("[$]ACTION="+req.getAction(), ""); //去掉原来的$ACTION参数
		}
		if(params == null){
			params = "";
		}
		// Counts rendered tabs; the bar is only printed when this reaches two.
		int nCount = 0;
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<view.getControl().length;i++){
			ControllerModel ctrl = view.getControl()[i];
			if(ctrl.getEnableTab() != null && ctrl.getEnableTab().equals("Y")){
				if(Utilities.isAuthorized(login, ctrl)){
					nCount++;
					sb.append("<a onclick=\"runSubModuleTab(this);\"");
					if(req.getAction().equals(ctrl.getAction())){ //表示当前选中状态
						sb.append(" class=\"selected\"");
					}
					sb.append(" modid=\""+req.getModule()+"\"");
					sb.append(" action=\""+ctrl.getAction()+"\"");
					// Params are entity-escaped for the attribute, so a=1&b=2 is written as
					// a=1&amp;b=2.
					sb.append(" params=\""+escapeAttribute(params)+"\"");
					sb.append(">");
					sb.append(ctrl.getName());
					sb.append("</a>\r\n");
				}
			}else{
				// A controller without enableTab Y whose action is the current one is a hidden
				// tab. The whole bar is then suppressed and nothing is printed, even if earlier
				// tabs were already collected.
				if(ctrl.getAction().equals(req.getAction())){
					//处理隐含的TAB,这些TAB不需要显示，但是允许切换(必须是同一个模块下)
					return SKIP_BODY;
				}
			}
		}
		// Zero or one authorized tab does not make a bar, so nothing is written.
		if(nCount<=1){
			return SKIP_BODY;
		}
		// The wrapper is added only after counting, so the div never appears around fewer than two
		// tabs.
		sb.insert(0, "<div id=\"FORMTAB\" class=\"moduletab\">\r\n");
		sb.append("</div>\r\n");
		try {
			pageContext.getOut().print(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}
	
	/**
	 * Replaces the five characters &, <, >, " and ' with entities so the text can sit inside a
	 * double-quoted attribute. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. An
	 * existing entity such as &amp; is escaped again to &amp;amp;. Both callers pass non-null
	 * strings: params is defaulted to empty, and the portlet id goes through String.valueOf.
	 */
	private static String escapeAttribute(String s){
		StringBuilder out = new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	
	/**
	 * 创建门户标签页
	 * @param req
	 * @param request
	 * @return
	 */
	private int createPortletTabber(RequestModel req, HttpServletRequest request){
		//默认装载第一个TAB
		LoginModel login = LoginUtil.getLoginObject(request);
		ViewModel view = AppData.getInstance().getView(req.getSystem(),req.getModule());
		if(view == null || view.getControl() == null || view.getControl().length == 0){
			DebugService.getInstance().info("portlet:"+req.getSystem()+">"+req.getModule()+"不存在或控制没有定义!");
			return SKIP_BODY;
		}
		String action = req.getAction();
		
		// A requested action is kept only if the user is authorized for the first controller
		// carrying it; otherwise it is cleared so the default search below runs. An action that
		// matches no controller is left as is.
		if(action != null && !action.equals("")){
			for(int i=0;i<view.getControl().length;i++){
				if(view.getControl()[i].getAction().equals(action)){
					if(Utilities.isAuthorized(login, view.getControl()[i])){
						break;
					}else{
						action = null;
						break;
					}
				}
			}
		}
		// The default is the action of the first authorized controller in view order, whether or
		// not that controller has enableTab Y.
		if(action == null || action.equals("")){  //寻找默认的Action
			for(int i=0;i<view.getControl().length;i++){
				if(Utilities.isAuthorized(login, view.getControl()[i])){
					action = view.getControl()[i].getAction();
					break;
				}
			}
		}
		
		int nCount = 0;
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<view.getControl().length;i++){
			ControllerModel ctrl = view.getControl()[i];
			if(ctrl.getEnableTab() != null && ctrl.getEnableTab().equals("Y")){
				if(Utilities.isAuthorized(login, ctrl)){
					nCount++;
					sb.append("<a onclick=\"runPortletTab(this);\"");
					if(action.equals(ctrl.getAction())){ //表示当前选中状态
						sb.append(" class=\"selected\"");
					}
					// The portlet id comes from request data under $PORTLETID; String.valueOf
					// turns a missing value into the text null.
					sb.append(" pid=\""+escapeAttribute(String.valueOf(req.getData().get("$PORTLETID")))+"\"");
					// dictid joins system, view code and action with dashes, e.g. system S, code C
					// and action A give S-C-A.
					sb.append(" dictid=\""+view.getSystem()+"-"+view.getCode()+"-"+ctrl.getAction());
					sb.append("\"");
					// The parents and more attributes are only written when the controller defines
					// a non-empty value.
					if(ctrl.getParams() != null && !ctrl.getParams().equals("")){
						sb.append(" parents=\""+ctrl.getParams()+"\"");
					}
					if(ctrl.getMoreUrl() != null && !ctrl.getMoreUrl().equals("")){
						sb.append(" more=\""+ctrl.getMoreUrl()+"\"");
					}
					sb.append(">");
					sb.append(ctrl.getName());
					sb.append("</a>\r\n");
				}
			}
		}
		// Same rule as the form bar: fewer than two tabs print nothing.
		if(nCount<=1){
			return SKIP_BODY;
		}
		sb.insert(0, "<div class=\"portlettab\">\r\n");
		sb.append("</div>\r\n");
		try {
			pageContext.getOut().print(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}

}
