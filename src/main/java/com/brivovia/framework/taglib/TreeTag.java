/*
 * Renders a tree widget for a dictionary entry: a div, a hidden input holding the tree's value,
 * and an inline initTree call. It also queues a loadTree call on the RequestModel's onload script.
 * The tree definition comes from AppData by system, module and dictid, and a missing definition is
 * logged and skipped. The field right is looked up by the id attribute; rights H and N suppress
 * the tree itself.
 */
package com.brivovia.framework.taglib;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.tree.TreeModel;
import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 树形菜单标签
 * 
 *
 */
public class TreeTag extends TagSupport{
	/**
	 * Element id of the div. The hidden input uses the same id prefixed with $, and the field
	 * right is looked up by this id, not by name.
	 */
	private String id;
	private String name;
	private String title;
	private String dictid;
	private String width;
	private String height;
	/**
	 * Initial value written into the hidden input when non-empty.
	 */
	private String parents;
	/**
	 * Only the exact string true changes behavior.
	 */
	private String unbitted;
	
	
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	
	public void setDictid(String dictid) {
		this.dictid = dictid;
	}
	public String getDictid() {
		return dictid;
	}
	
	
	public void setWidth(String width) {
		this.width = width;
	}
	public String getWidth() {
		return width;
	}
	
	
	public void setHeight(String height) {
		this.height = height;
	}
	public String getHeight() {
		return height;
	}
	
	
	public void setParents(String parents) {
		this.parents = parents;
	}
	public String getParents() {
		return parents;
	}
	
	public void setUnbitted(String unbitted) {
		this.unbitted = unbitted;
	}
	
	public String getUnbitted() {
		return unbitted;
	}
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		
		String right =TagUtil.getTagRight(request, this.id, "FIELD");
		if(right.equals("H") || right.equals("N")){
			if(this.unbitted == null || !this.unbitted.equals("true")){
				return SKIP_BODY;
			}
			// Unbound from the right, the tree's hidden input is written, but not the tree.
			return TagUtil.drawTag(pageContext, "N", "$"+this.id, this.parents, this.unbitted, null);
		}
		
		RequestModel req = (RequestModel) request.getAttribute("VALUEOBJECT");
		TreeModel tree = AppData.getInstance().getTreeProp(req.getSystem(), req.getModule(), this.dictid);
		if(tree == null){
			DebugService.getInstance().info("树:"+req.getSystem()+">"+req.getModule()+">"+this.dictid+"不存在");
			return SKIP_BODY;
		}
		// Null expValue, runUrl and imgPath are replaced with empty strings on the TreeModel from
		// AppData, so initTree receives '' rather than 'null'. expandAll and target are not
		// defaulted, so a null one prints as null.
		if(tree.getExpValue() == null){
			tree.setExpValue("");
		}
		if(tree.getRunUrl() == null){
			tree.setRunUrl("");
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\""+this.id+"\" style=\"margin-top:5px;margin-left:5px;overflow:auto;");
		// Width and height are bare numbers with px appended, so 200 gives width:200px; and an
		// empty value adds no size.
		if(this.width != null && !this.width.equals("")){
			sb.append("width:"+this.width+"px;");
		}
		if(this.height != null && !this.height.equals("")){
			sb.append("height:"+this.height+"px;");
		}
		sb.append("\">\r\n");
		sb.append("<input type=\"hidden\" id=\"$"+this.id+"\" name=\"$"+this.id+"\"");
		if(this.parents != null && !this.parents.equals("")){
			sb.append(" value=\""+this.parents+"\"");
		}
		sb.append(">\r\n");
		
		sb.append("<script>\r\n");
		if(tree.getImgPath() == null){
			tree.setImgPath("");
		}
		
		// Passes system, module, dictid and the tree's settings to initTree as single-quoted
		// string literals, in this order.
		sb.append("\tinitTree('"+req.getSystem()+"','"+req.getModule()+"','"+this.dictid+"','"+tree.getImgPath()+"','"+tree.getExpValue()+"','"+tree.getRunUrl()+"','"+tree.getExpandAll()+"','"+tree.getTarget()+"');\r\n");
		sb.append("</script>\r\n");
		sb.append("</div>\r\n");
		// loadTree is not written inline; it is added to the RequestModel's onload script with the
		// div id so it can find this container.
		req.appendOnLoadJS("loadTree('"+this.id+"','"+req.getSystem()+"','"+req.getModule()+"','"+this.dictid+"');\r\n");
		
		
		try {
			this.pageContext.getOut().print(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return SKIP_BODY;
	}
	
	
	
}
