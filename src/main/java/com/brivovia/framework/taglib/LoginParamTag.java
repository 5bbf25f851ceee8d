/*
 * Writes the hidden inputs a login form posts: always cmdtype, and forward only when the request
 * carries a non-empty forward parameter. The forward value may be re-decoded from ISO-8859-1 bytes
 * to UTF-8, and it is then HTML-escaped before it is placed in the attribute.
 */
package com.brivovia.framework.taglib;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.util.RequestParam;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class LoginParamTag extends TagSupport {

	public LoginParamTag() {
		super();
	}
	
    public int doStartTag() throws JspException {
    	HttpServletRequest httpRequest = (HttpServletRequest)pageContext.getRequest();
    	StringBuffer sb = new StringBuffer();
    	String tagValue = null;
    	
    	tagValue = httpRequest.getParameter("cmdtype");
    	sb.append("<input type=\"hidden\" id=\"cmdtype\" name=\"cmdtype\" value=\"");
    	// Only cmdtype "sso" gives "ssologin"; any other value, or no value, gives "login".
    	if (tagValue != null && tagValue.equals("sso")){
    		sb.append("ssologin");
    	}else{
    		sb.append("login");
    	}
    	sb.append("\">\r\n");

    	tagValue = httpRequest.getParameter("forward");
    	if (tagValue != null && !tagValue.equals("")){
    	   	// A GET value is decoded again only as RequestParam decodes one. If re-decoding fails,
    	   	// the value read is kept.
    	   	if (RequestParam.isRedecoded(httpRequest)){
    	   		try{
    	   			// The bytes read as ISO-8859-1 are decoded again as UTF-8, so the two
    	   			// characters "Ã©" become "é".
    	   			tagValue = new String(tagValue.getBytes("ISO-8859-1"), "UTF-8");
    	   		}catch(Exception ex){
    	   			ex.printStackTrace();
    	   		}
    	   		DebugService.getInstance().info("forward:" + tagValue);
    	   	} 
    		sb.append("<input type=\"hidden\" id=\"forward\" name=\"forward\" value=\"" + escapeAttribute(tagValue) + "\">\r\n");
    	}

        try{
        	pageContext.getOut().print(sb.toString());
        }catch(Exception ex){
        	ex.printStackTrace();
        }
    	return SKIP_BODY;
    }

    // Escapes a request value for use inside a double-quoted HTML attribute
    private static String escapeAttribute(String value){
    	// The builder starts at the input length because the output is never shorter. Each of the
    	// five listed characters becomes an entity, so a"b<c becomes a&quot;b&lt;c. The value must
    	// not be null.
    	StringBuilder out = new StringBuilder(value.length());
    	for (int i = 0; i < value.length(); i++){
    		char c = value.charAt(i);
    		switch (c){
    		case '&': out.append("&amp;"); break;
    		case '"': out.append("&quot;"); break;
    		case '\'': out.append("&#39;"); break;
    		case '<': out.append("&lt;"); break;
    		case '>': out.append("&gt;"); break;
    		default: out.append(c);
    		}
    	}
    	return out.toString();
    }
}
