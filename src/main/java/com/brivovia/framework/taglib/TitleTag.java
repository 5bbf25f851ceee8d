/*
 * Prints a form field's display label, found through TagUtil by the name attribute, and marks
 * required fields with a red asterisk. The field right decides the output: N prints nothing and R
 * prints the plain label. Any other right adds the asterisk when required is Y, unless the control
 * type is PROP.
 */
package com.brivovia.framework.taglib;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 域名标题标签
 * 
 *
 */
public class TitleTag extends TagSupport{
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		
		String right =TagUtil.getTagRight(request, this.name, "FIELD");
		// This check runs before the field lookup, so hidden fields are not logged as missing.
		if(right.equals("N")){
			return SKIP_BODY;
		}
		
		FieldModel field = TagUtil.getFieldProp(request, this.name);
		if(field == null){
			DebugService.getInstance().info("域"+this.name+"不存在!");
			return SKIP_BODY;
		}
		
		if(right.equals("R")){
			TagUtil.printOut(pageContext, field.getName()+"&nbsp;");
			return SKIP_BODY;
		}
		
		// Non-required and PROP labels end in a non-breaking space instead of the star, so every
		// label keeps a trailing gap.
		if(field.getRequired() == null || !field.getRequired().equals("Y") || field.getCtrlType().equals("PROP")){
			TagUtil.printOut(pageContext, field.getName()+"&nbsp;");  //不是必录项。
		}else{
			TagUtil.printOut(pageContext, field.getName()+"<font color=red>*</font>");
		}
		return SKIP_BODY;
	}
	
}
