/*
 * Renders a Word-document attachment field: a hidden input tagged with attachment metadata,
 * followed by an iframe that loads the common attachment page for this field. The metadata allows
 * doc/docx only and one file, and keys the attachment by page id, field name and work id as a FLOW
 * form. The right from TagUtil decides whether the input is marked editable, and N prints nothing.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 在线编辑文档标签
 * 
 *
 */
public class WordTextTag extends TagSupport{
	private String height;
	private String name;
	private String dictid;
	
	
	public void setHeight(String height) {
		this.height = height;
	}
	public String getHeight() {
		return height;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	
	public void setDictid(String dictid) {
		this.dictid = dictid;
	}
	public String getDictid() {
		return dictid;
	}
	public int doStartTag() throws JspException {
		StringBuffer sb = new StringBuffer();
		
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		RequestModel req = (RequestModel) request.getAttribute("VALUEOBJECT");
		String right = TagUtil.getTagRight(request, this.name, "FIELD");
		// The value is fetched before the N check, with no value or default keys, so only the
		// field name and right resolve it.
		String fieldValue = TagUtil.getTagValue(request, this.name, null, null,right);
		if(right.equals("N")){
			return SKIP_BODY;
		}
		
		
		sb.append("<input type=\"hidden\" id=\""+this.name+"\" name=\""+this.name+"\" value=\""+TagUtil.convertValue(fieldValue)+"\"");
		sb.append(TagUtil.getTagProperty(this));
		// Only right W makes the attachment editable; R or any other right gives editable="false".
		if(right.equals("W")){
			sb.append(" editable=\"true\"");
		}else{
			sb.append(" editable=\"false\"");
		}
		sb.append(" filetype=\"doc,docx\"");  //限制文件格式只能为doc,docx
		sb.append(" maxcount=\"1\"");
		// flag and wordtext both use pageId-name, e.g. page P1 and field DOC give P1-DOC; parentpk
		// and wid both carry the work id.
		sb.append(" flag=\""+req.getPageId()+"-"+this.name+"\"");
		sb.append(" parentpk=\""+req.getWid()+"\"");
		sb.append(" formtype=\"FLOW\"");
		sb.append(" wordtext=\""+req.getPageId()+"-"+this.name+"\"");
		sb.append(" wid=\""+req.getWid()+"\"");
		sb.append(">\n");
		// A missing height defaults to 20px and is stored back in the field.
		if(this.height == null || this.height.equals("")){
			this.height = "20px";
		}
		sb.append("<iframe width=\"100%\" height=\""+this.height+"\" frameborder=\"no\" border=\"0\" src=\""+request.getContextPath()+"/common/attachment/attachment.jsp?field="+this.name+"\" "
				+  "id=\""+this.name+"_iframe\" frameBorder=\"no\"></iframe>");
		try {
			this.pageContext.getOut().print(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}
}
