/*
 * Writes one value from the current request into the JSP output, looked up through the request
 * attribute named by name, or the one named by property when the first is absent. A String
 * attribute is printed as is. With a property, a RequestModel answers "$"-prefixed properties from
 * its own fields, and other properties are read from its data. Data is read as a HashMap key or
 * through PojoMap.getBeanProp. Without a property, the attribute's toString() is printed. Empty
 * results fall back to defaultv and then to "", and every path returns SKIP_BODY, so any tag body
 * is ignored.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.util.PojoMap;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class WriteTag extends TagSupport {

	private String name;
	/**
	 * Second attribute key to try, and also the map key, bean property or "$" field read from the
	 * found object.
	 */
	private String property;
	private String format;
	/**
	 * Printed when the resolved value is null or empty; a null defaultv prints "".
	 */
	private String defaultv;
	
	public WriteTag() {
		
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setProperty(String value) {
		this.property = value;
	}
	
	public String getProperty() {
		return this.property;
	}
	
	public void setFormat(String value) {
		this.format = value;
	}
	
	public String getFormat() {
		return this.format;
	}
	
	public void setDefaultv(String value) {
		this.defaultv = value;
	}
	
	public String getDefaultv() {
		return this.defaultv;
	}
	
	public int doStartTag() throws JspException {
		
		// Without a name nothing is written.
		if(this.name==null || this.name.equals("")) {
			return SKIP_BODY;
		}
		
		String value = "";
		
		HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
		Object obj = request.getAttribute(this.name);
		if(obj==null && this.property!=null && !this.property.equals("")) {
			obj = request.getAttribute(this.property);
		}
		// A String attribute wins even when property is set, so the property lookup is never
		// applied to it.
		if(obj!=null && (obj instanceof String)) {
			value = (String)obj;
			if(value==null || value.equals("")) {
				value = this.defaultv;
			}
			if(value==null) value = "";

			//write html
			try {
				pageContext.getOut().print(escapeHtml(value));
			}
			catch(Exception exc) {
				// Write failures are only printed; the tag still skips its body.
				exc.printStackTrace();
			}
			return SKIP_BODY;
		}
		
		if(this.property!=null && !this.property.equals("")) {
			//有属性
			if(obj!=null && (obj instanceof RequestModel)) {
				RequestModel v = (RequestModel)obj;
				// "$" properties print a model field; an unrecognised "$" name prints "" because
				// value keeps its initial "". These fields are printed without escapeHtml.
				if(this.property.indexOf("$")==0) {
					if(this.property.equals("$SYSTEM")) {
						value = v.getSystem();
					}
					else if(this.property.equals("$MODULE")) {
						value = v.getModule();
					}
					else if(this.property.equals("$ACTION")) {
						value = v.getAction();
					}
					else if(this.property.equals("$MESSAGE")) {
						value = v.getMessage();
						// An empty model message falls back to the request attribute "$MESSAGE".
						if( (value==null || value.equals("")) && this.property.equals("$MESSAGE")) {
							value = (String)request.getAttribute("$MESSAGE");
						}
						if(value==null) value = "";
					}
					else if(this.property.equals("$RESULT")) {
						value = v.getResult();
					}
					else if(this.property.equals("$JSONLOAD")) {
						value = v.getJsOnload();
					}
					else if(this.property.equals("$JSONSUBMIT")) {
						value = v.getJsOnSubmit();
					}
					//write html
					try {
						pageContext.getOut().print(value);
					}
					catch(Exception exc) {
						exc.printStackTrace();
					}
					return SKIP_BODY;
				}
				obj = v.getData();
			}
			
			//get value
			if(obj!=null && (obj instanceof HashMap)) {
				HashMap map = (HashMap)obj;
				obj = map.get(this.property);
			} 
			else {
				obj = PojoMap.getBeanProp(obj, this.property);
			}
			
			if(obj==null) {
				value = this.defaultv;
			}
			else {
				value = obj.toString();
			}
			// Reached with "$MESSAGE" only when the attribute was not a RequestModel.
			if( (value==null || value.equals("")) && this.property.equals("$MESSAGE")) {
				value = (String)request.getAttribute("$MESSAGE");
			}
			if(value==null) value = "";
			
			//write html
			try {
				pageContext.getOut().print(escapeHtml(value));
			}
			catch(Exception exc) {
				exc.printStackTrace();
			}
			return SKIP_BODY;
		}
		
		//基本数据类型或者其他
		if(obj!=null) {
			value = obj.toString();
		}
		else {
			value = this.defaultv;
			if(value==null) value = "";
		}
			
		//write html
		try {
			pageContext.getOut().print(escapeHtml(value));
		}
		catch(Exception exc) {
			exc.printStackTrace();
		}
		return SKIP_BODY;
	}
	
	/**
	 * Null gives "". Only & < > " ' are replaced, so "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(String s) {
		if(s==null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
