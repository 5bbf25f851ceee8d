/*
 * Builds the list of portlets shown in one area of a portal page and the HTML wrapper for a single
 * portlet. getPrivatePortlets parses a user's stored layout string into PortletModel objects, and
 * getPortletsInTemplet takes the list for one area from a template. loadPortlet picks a controller
 * the login may use, inserts portlet attributes into the frame's first dl tag and passes the
 * header buttons to replaceHeaderHtml. replaceHeaderHtml swaps the text between the first dt tag
 * and its closing tag, so a frame needs both a "<dl " and a "<dt " tag.
 */
package com.brivovia.framework.util;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.portal.FrameModel;
import com.brivovia.framework.model.portal.PortletModel;
import com.brivovia.framework.model.portal.TempletModel;
import com.brivovia.framework.model.view.ControllerModel;
import com.brivovia.framework.model.view.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class PortalUtil {
	/**
	 * Used by loadPortlet when the portlet's frame is missing or has empty HTML; it holds the "<dl
	 * " and "<dt " tags that loadPortlet and replaceHeaderHtml search for.
	 */
	private static String defaultFrame = "<dl class=\"deframe\"><dt class=\"xhead\"></dt><dd class=\"xcontent\"></dd></dl>";
   
    /**
     * 获取用户私有的采用自定义内容的位置的portlet配置的内容(portlet内容存放在eap_portaltemplet表中,采用自定义格式)
     * @param orgCode
     * @param userCode
     * @param templet
     * @param cntCode
     * @param portlets
     * @return 返回用户自定义的门户portlet配置的内容。
     */
    public static PortletModel[] getPrivatePortlets(String orgCode, String userCode, String templet, String cntCode, PortletModel[] portlets) {
    	// Three outcomes: no stored row (or a failed query) gives back the passed portlets, empty
    	// CONTENT gives null, otherwise the parsed list.
    	String str=null;
    	try {
			DatabaseBo dbo = new DatabaseBo();
			HashMap<String, String> map = dbo.getRowData("select CONTENT from eap_portaltemplet where orgcode=? and usercode=? and templet=?", new String[] {orgCode, userCode, templet});
			if(map==null || map.size()==0) return portlets;
			str= map.get("CONTENT");
			if(str==null || str.equals("")) return null;
		} catch (Exception e) {
			e.printStackTrace();
			return portlets;
		}
		ArrayList<PortletModel> list = new ArrayList<PortletModel>();
    	//内容格式为"自定义位置名称:系统代码-portlet代码,......;自定义位置名称:系统代码-portlet代码,......;"
    	String[] ps = str.split(";");
    	for(int i=0;i<ps.length;i++) {
    		// Only the first segment for this area is used, because the loop breaks after it. For
    		// "main:sys-p1,sys-p2;side:sys-p3;" with cntCode "side", the text left after the
    		// prefix is "sys-p3".
    		if(!ps[i].startsWith(cntCode + ":")) {
    			continue;
    		}
    		str = ps[i].substring(cntCode.length()+1);
    		ps = str.split(",");
    		for(int n=0;n<ps.length;n++) {
    			String[] p = ps[n].split("-");
    			ViewModel view = AppData.getInstance().getView(p[0],p[1]);
    			// A portlet whose view no longer exists is left out.
    			if(view == null) continue;
    			PortletModel portlet = new PortletModel();
    			// Code and portlet both keep the whole entry, such as "sys-p1". The control string
    			// "1,2,3,4" turns on all four header buttons that loadPortlet checks.
    			portlet.setCode(ps[n]);
    			portlet.setSystem(p[0]);
    			portlet.setPortlet(ps[n]);
    			portlet.setTitle(view.getName());
    			portlet.setCtrl("1,2,3,4");
    			list.add(portlet);
    		}
    		break;
    	}
    	// No matching area, or an area whose views were all left out, gives null, the same as
    	// empty CONTENT.
    	if(list.size() == 0) return null;
    	PortletModel[] p = new PortletModel[list.size()];
    	list.toArray(p);
    	return p;
    }
    
	/**
	 * Returns the portlets of the first content whose code equals cntCode, and null when the
	 * template or its contents are missing or nothing matches.
	 */
	public static PortletModel[] getPortletsInTemplet(TempletModel templet, String cntCode) {
		if(templet==null || templet.getContents()==null) return null;
		for(int i=0;i<templet.getContents().length;i++) {
			if(templet.getContents()[i].getCntCode().equals(cntCode)) {
				return templet.getContents()[i].getPortlets();
			}
		}
		return null;
	}
	
	/**
	 * 装载portlet的数据。
	 * @param portlet
	 * @param state
	 * @param login
	 * @return
	 */
	public static String loadPortlet(PortletModel portlet, String state, LoginModel login) {
		ViewModel view = AppData.getInstance().getPortlet(portlet.getPortlet());
		if(view == null) {
			DebugService.getInstance().info("portlet:" + portlet.getPortlet() + "不存在!");
			return "";
		}
		// A two-part code such as "sys-view" accepts the first controller the login is authorized
		// for. A third part, as in "sys-view-list", also requires the controller's action to equal
		// it.
		String[] keys = portlet.getPortlet().split("-");
		ControllerModel ctrl = null;
		for(int i=0;i<view.getControl().length;i++) {
			if(keys.length == 2) {
				if(Utilities.isAuthorized(login, view.getControl()[i])) {
					ctrl = view.getControl()[i];
					break;
				}
			} else {
				if(keys[2].equals(view.getControl()[i].getAction())) {
					if(Utilities.isAuthorized(login, view.getControl()[i])) {
						ctrl = view.getControl()[i];
						break;
					}
				}
			}
		}
		if(ctrl==null) {
			DebugService.getInstance().info("portlet:" + portlet.getPortlet() + "无权访问!");
			return "";
		}
		FrameModel frame = AppData.getInstance().getPortletFrame(portlet.getFrame());
		String html = "";
		if(frame!=null && frame.getHtml()!=null && !frame.getHtml().equals("")) {
			html = frame.getHtml();
		} else {
			html = defaultFrame;
		}
		// The search runs on a lowercase copy, so "<DL " is found as well. Adding 4 skips "<dl ",
		// so the default frame becomes "<dl id=... portlet=\"true\" dictid=...
		// class=\"deframe\">".
		int nPos = html.toLowerCase().indexOf("<dl ");
		if(nPos == -1) {
			DebugService.getInstance().info("框架不含dl标签,无法输出portlet.");
			// A missing view or a missing right gives an empty string, but a frame without a dl
			// tag gives null.
			return null;
		}
		String str = "id=\"" + portlet.getCode() + "\" portlet=\"true\" dictid=\"" + portlet.getPortlet() + "\" ";
		// When state is "true" the interval and more attributes are left out. state must not be
		// null here, since equals is called on it.
		if(view.getInterval()!=null && !view.getInterval().equals("") && !state.equals("true")) {
			str += " interval=\"" + view.getInterval() + "\" ";
		}
		if(ctrl.getMoreUrl()!=null && !ctrl.getMoreUrl().equals("") && !state.equals("true")) {
			str += " more=\"" + ctrl.getMoreUrl() + "\" ";
		}
		if(ctrl.getParams()!=null && !ctrl.getParams().equals("")) {
			str += " parents=\"" + ctrl.getParams() + "\" ";
		}
		html = html.substring(0, nPos + 4) + str + html.substring(nPos + 4);
		String htmlHead="";
		//列出控制按钮
		if(portlet.getIcon()!=null && !portlet.getIcon().equals("")) {
			htmlHead += "<div class=\"xicon\"><img src=\"../images/icon/" + portlet.getIcon() + "\" style=\"padding-top:6px;\"></div>\r\n";
		}
		// Each digit in the control string switches on one button: 2 close, 4 more, 3 refresh, 1
		// reduce. The buttons are added in that order. indexOf means "1,2" and "12" act alike.
		// Close is also shown whenever state is "true".
		if(portlet.getCtrl().indexOf("2")!=-1) {
			htmlHead += "<div class=\"xclose\">&nbsp;</div>\r\n";
		} else if(state.equals("true")) {
			htmlHead += "<div class=\"xclose\">&nbsp;</div>\r\n";
		}
		if(portlet.getCtrl().indexOf("4")!=-1) {
			htmlHead += "<div class=\"xmore\">&nbsp;</div>\r\n";
		}
		if(portlet.getCtrl().indexOf("3")!=-1) {
			htmlHead += "<div class=\"xrefresh\">&nbsp;</div>\r\n";
		}
		if(portlet.getCtrl().indexOf("1")!=-1) {
			htmlHead += "<div class=\"xreduce\">&nbsp;</div>\r\n";
		}
		htmlHead += "<div class=\"xtitle\">" + portlet.getTitle() + "</div>\r\n";
		html = replaceHeaderHtml(html, htmlHead);
		return html;
	}
	
	/**
	 * 用控制按钮替换标签中的的头部,并显示标题。
	 * @param html
	 * @param htmlContent
	 * @return
	 */
	public static String replaceHeaderHtml(String html, String htmlContent) {
		int nFrom = -1;
		int nEnd = -1;
		// Only a dt tag with something after its name, as in "<dt class=...>", is matched. A bare
		// "<dt>" is not found, and the HTML comes back unchanged.
		nFrom = html.indexOf("<dt ");
		if(nFrom == -1) {
			DebugService.getInstance().info("没有标签dt,无法更新头部内容!");
			return html;
		}
		nFrom = html.indexOf(">", nFrom);
		if(nFrom == -1) {
			DebugService.getInstance().info("标签dt没有闭合,无法更新头部内容!");
			return html;
		}
		nFrom += 1;
		// The closing tag is searched from the start of the HTML, so everything between the
		// opening dt's ">" and the first "</dt>" is replaced. The default frame becomes "<dt
		// class=\"xhead\">", CRLF, the buttons, CRLF, "</dt>".
		nEnd = html.indexOf("</dt>");
		if(nEnd == -1) {
			DebugService.getInstance().info("标签</dt>没有发现,无法更新头部内容!");
			return html;
		}
		String str = html.substring(0, nFrom);
		str += "\r\n";
		str += htmlContent;
		str += "\r\n";
		str += html.substring(nEnd);
		return str;
	}
	
}
