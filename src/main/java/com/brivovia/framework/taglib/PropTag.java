/*
 * Outputs the value of a module property field, which requires defaultv to be set. The value is
 * resolved by TagUtil.getTagValue with defaultv as the fallback. Rights other than "W" go to
 * TagUtil.drawDictTag when dictid is set, and to drawTag otherwise. With "W", the tag prints a
 * hidden input carrying the value, followed by display text. That text is the dictionary label
 * whose key matches the value, or the escaped raw value when there is no dictid or no item list.
 */
package com.brivovia.framework.taglib;

import com.brivovia.framework.model.dict.ItemModel;
import com.brivovia.framework.util.TagUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 模块属性值输出tag类
 */
public class PropTag extends TagSupport {
	//字段信息
	private String name;//域名
	private String defaultv;// 显示默认值
	private String dictid;//字典id
	private String unbitted;//非挂靠项
	
	/**
	 * 设置域名
	 * 
	 * @param name
	 *            域名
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
	 * 设置显示默认值
	 * 
	 * @param defaultv
	 *            显示默认值
	 */
	public void setDefaultv(String defaultv) {
		this.defaultv = defaultv;
	}

	public String getDefaultv() {
		return this.defaultv;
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
	/**
	 * @param unbitted the unbitted to set
	 */
	public void setUnbitted(String unbitted) {
		this.unbitted = unbitted;
	}

	/**
	 * @return the unbitted
	 */
	public String getUnbitted() {
		return unbitted;
	}

	
	public int doStartTag() throws JspException {
		// Runs before any right lookup: without a default, a message goes to stderr and nothing is
		// printed for the field.
		if(defaultv==null || defaultv.equals("")){
			System.err.println("属性值域:" + name+ "没有设置默认值,无法显示内容.");
			return SKIP_BODY;
		}
		HttpServletRequest request=(HttpServletRequest)pageContext.getRequest();
		String right=TagUtil.getTagRight(request, this.name, "FIELD");
		String v= TagUtil.getTagValue(request, this.name, null, this.defaultv, right);
		if(!right.equals("W")){
			if(dictid != null && !dictid.equals("")){
				// An empty string is passed as the parents argument here, whereas getDictItems
				// below receives null.
				return TagUtil.drawDictTag(pageContext, right, name, this.dictid, "", v, unbitted);
			}else{
				return TagUtil.drawTag(pageContext, right, name, v, unbitted, null);
			}
		}
		StringBuffer sb=new StringBuffer();
		//保存属性域的值
		sb.append("<input type=\"hidden\" id=\""+name+"\" name=\""+name+"\" value=\""+TagUtil.convertValue(v)+"\">\n");
		if(dictid != null && !dictid.equals("")){
			ItemModel[] dicts=TagUtil.getDictItems(request, dictid, null);
			if(dicts != null){
				// Every item whose key equals v is appended, so duplicate keys print their labels
				// back to back, and no match leaves only the hidden input. Labels are appended
				// without convertValue.
				for (int i = 0; i < dicts.length; i++) {
					if(dicts[i].getKey().equals(v)){
						sb.append(dicts[i].getValue());
					}
				}
			}else{
				sb.append(TagUtil.convertValue(v));
			}
		}else{
			sb.append(TagUtil.convertValue(v));
		}
		try{
			this.pageContext.getOut().print(sb.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}
}
