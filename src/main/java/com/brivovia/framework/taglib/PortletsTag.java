/*
 * Prints the portlets of one named container in a portal template. The template is found by the
 * logged-in user's org code, or "root" with no login, together with dictid. Its public portlets
 * come first; when a user is logged in and the template's editable flag is "Y",
 * PortalUtil.getPrivatePortlets receives that list and returns the list actually used. Each
 * portlet without its own frame takes the template's frame, and the HTML strings from
 * PortalUtil.loadPortlet are concatenated and printed.
 */
package com.brivovia.framework.taglib;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.portal.PortletModel;
import com.brivovia.framework.model.portal.TempletModel;
import com.brivovia.framework.util.LoginUtil;
import com.brivovia.framework.util.PortalUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 门户portlet标签类
 */
public class PortletsTag extends TagSupport
{
	/** portlet容器元素名 */
	private String name;
	/** 模板的数据字典ID */
	private String dictid;

	/**
	 * 设置容器名称
	 * 
	 * @param name
	 *            域名
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * 获取容器名称
	 * 
	 * @return 容器名称
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * 设置数据字典ID
	 * 
	 * @param dictid
	 *            数据字典ID
	 */
	public void setDictid(String dictid)
	{
		this.dictid = dictid;
	}

	/**
	 * 获取数据字典ID
	 * 
	 * @return 数据字典ID
	 */
	public String getDictid()
	{
		return this.dictid;
	}

	public int doStartTag() throws JspException
	{
		PortletModel[] portlets = null;
		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
		// Only the exact value "true" puts portlets into configuration state. A missing parameter
		// or any other value becomes "false".
		String state = request.getParameter("$config"); // 是否处于配置状态
		if (state == null || !state.equals("true"))
		{
			state = "false"; // 正式使用状态
		}

		// 首先，从模版中加载公有portlet
		LoginModel login = LoginUtil.getLoginObject(request);
		TempletModel templet = AppData.getInstance().getPortalTemplet(
				login != null ? login.getOrgCode() : "root", this.dictid);
		portlets = PortalUtil.getPortletsInTemplet(templet, this.name);

		// 其次，需要加载用户私有容器的portlet
		if (login != null && templet.getEditable() != null
				&& templet.getEditable().equals("Y"))
		{

			portlets = PortalUtil.getPrivatePortlets(login.getOrgCode(),
					login.getUserCode(), this.dictid, this.name, portlets);
		}

		// 步骤三：加载每个portlet
		if (portlets == null)
		{
			DebugService.getInstance().info(
					"portal模板" + this.dictid + "的容器" + this.name + "没有设置portlet。");
			return SKIP_BODY;
		}

		StringBuffer sbHtml = new StringBuffer();
		for (int i = 0; i < portlets.length; i++)
		{
			// portlet曾经设置了frame,则使用本frame,否则使用模板的frame
			if (portlets[i].getFrame() == null
					|| portlets[i].getFrame().equals(""))
			{
				// The template frame is written onto the portlet object itself before loadPortlet
				// reads it.
				portlets[i].setFrame(templet.getFrame());
			}
			String str = PortalUtil.loadPortlet(portlets[i], state, login);
			// Portlets for which loadPortlet returns null are left out silently.
			if (str != null)
			{
				sbHtml.append(str);
			}
		}
		try{
			this.pageContext.getOut().print(sbHtml.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}
}
