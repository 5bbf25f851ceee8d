/*
 * Renders an office-document field as a hidden input that holds the field's value and, when that
 * value is non-empty, a fixed-height iframe that loads the office plugin page for that id.
 * TagUtil.getTagRight decides what is printed: "N" prints nothing, and "W" marks the input
 * editable. Mobile requests (RequestModel.getMobile) go through showAttach instead, which emits an
 * attachment-style input limited to one doc or docx file. On the desktop iframe path, the tag also
 * registers submit-time script on the request model so that the iframe saves its document when the
 * form is submitted.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * office办公文档标签类
 */
public class OfficeTag extends TagSupport{
	/**office办公文件区域高度*/
	private String height;

	/**字段名*/
	private String name;
	/**数据字典id*/
	private String dictid;

	/**
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * 设置域名
	 * 
	 * @param name 域名
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取域名
	 * 
	 * @return 域名
	 */
	public String getName() {
		return this.name;
	}
	

	/**
	 * 设置字典id
	 * 
	 * @param dictid 字典id
	 */
	public void setDictid(String dictid) {
		this.dictid = dictid;
	}

	/**
	 * 获取字典id
	 * 
	 * @return 字典id
	 */
	public String getDictid() {
		return this.dictid;
	}
	
	public int doStartTag() throws JspException {
		StringBuffer sb=new StringBuffer();
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		// The VALUEOBJECT attribute must hold a RequestModel whenever the right is not "N",
		// because getMobile is called on it without a null check.
		RequestModel req=(RequestModel) request.getAttribute("VALUEOBJECT");
		String right=TagUtil.getTagRight(request,this.name,"FIELD");
		String v= TagUtil.getTagValue(request, this.name, null, null, right);
		// The value is looked up before this check, but "N" returns before any output, so not even
		// the hidden input is printed.
		if (right.equals("N")==true) return SKIP_BODY;
		if(req.getMobile()){
			showAttach(request,req,sb,v,right);
			try{
				this.pageContext.getOut().print(sb.toString());
			}catch (Exception e) {
				e.printStackTrace();
			}
			return SKIP_BODY;
		}
		sb.append("<input type=\"hidden\" id=\""+name+"\" name=\""+name+"\" value=\""+TagUtil.convertValue(v)+"\"");
		if(right.equals("W")){
			sb.append(" editable=\"true\"");
		}else{
			sb.append(" editable=\"false\"");
		}
		sb.append(">\r\n");
		// An empty or null value skips the iframe, and only the hidden input is printed below.
		if(v!=null&&!v.equals("")){
			sb.append("<div");
			if(height!=null&&!height.equals("")){
				sb.append(" style=\"height:"+height+"px;\"");
			}else{
				sb.append(" style=\"height:300px;\"");
			}
			sb.append(">\r\n");
			sb.append("<iframe id=\""+this.name+"_iframe\" src=\""+request.getContextPath()+"/plugins/office/office.jsp?field="+this.name+"&id="+TagUtil.convertValue(v)+"\" width=\"100%\"");
			// The iframe height is only taken from the attribute when it is 300 or more. For
			// example, "200" gives a 200px div but a 300px iframe, while "450" gives 450 for both.
			// A non-numeric height makes parseInt throw NumberFormatException out of doStartTag.
			if(height!=null&&!height.equals("")&&Integer.parseInt(height)>=300){
				sb.append(" height=\""+height+"\"");
			}else{
				sb.append(" height=\"300px\"");
			}
			sb.append(" border=\"0\" frameBorder=\"no\"></iframe>\r\n");
			sb.append("</div>");
			// This script is registered for every rendered iframe, whatever the right, so
			// submitting the form calls saveToServer inside it.
			req.appendOnSubmitJS("document.getElementById('"+name+"_iframe').contentWindow.saveToServer();\r\n");
			try{
				this.pageContext.getOut().print(sb.toString());
			}catch (Exception e) {
				e.printStackTrace();
			}
			return SKIP_BODY;
		}
		try{
			this.pageContext.getOut().print(sb.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}

	/**
	 * 移动端以附件控件方式显示文档
	 */
	private void showAttach(HttpServletRequest request, RequestModel req,StringBuffer sb,String v,String right) {
		sb.append("<input type=\"hidden\" id=\""+name+"\" name=\""+name+"\" value=\""+TagUtil.convertValue(v)+"\"");
		sb.append(TagUtil.getTagProperty(this));
		if(right.equals("W")){
			sb.append(" editable=\"true\"");
		}else{
			sb.append(" editable=\"false\"");
		}
		sb.append(" attach=\""+dictid+"\"");
		sb.append(" filetype=\"doc,docx\"");
		sb.append(" maxcount=\"1\"");
		// The flag joins system, module, action and field name with dashes, for example
		// "sys-mod-act-doc".
		sb.append(" flag=\""+req.getSystem()+"-"+req.getModule()+"-"+req.getAction()+"-"+name+"\"");
		if((req.getWid()!=null)&&(!req.getWid().equals(""))){
			sb.append(" parentpk=\""+req.getWid()+"\"");
		}
		// A non-empty workflow id (getWid) both adds parentpk above and selects formtype FLOW.
		// Otherwise formtype is FORM.
		if((req.getWid()!=null)&&(!req.getWid().equals(""))){
			sb.append(" formtype=\"FLOW\"");
		}else{
			sb.append(" formtype=\"FORM\"");
		}
		sb.append(">\n");
		sb.append("<iframe width=\"100%\" height=\"32px\" frameborder=\"no\" border=\"0\" src=\"");
		sb.append(request.getContextPath()).append("/common/attachment/attachment.jsp?field=");
		sb.append(name);
		sb.append("\" id=\""+name+"_iframe\" frameBorder=\"no\"></iframe>");
	}
}
