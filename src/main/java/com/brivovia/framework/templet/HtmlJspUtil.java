/*
 * Turns designer HTML into JSP page text. translateJSP cuts the content into tags and text with
 * getHtmlTags. It replaces each button input that carries a ctrltype with markup from TagHandler,
 * chosen by createJspTag from the FieldModel or ActionModel found in the PageModel by getField and
 * getAction. Anything not recognised, or whose model is missing, is copied unchanged. The result
 * is then placed into the style template fetched from AppData, and the templet's width may be
 * rewritten to "100%" along the way.
 */
package com.brivovia.framework.templet;

import com.brivovia.framework.AppData;
import com.brivovia.framework.model.view.ActionModel;
import com.brivovia.framework.model.view.ControllerModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.model.view.PageModel;
import com.brivovia.framework.model.view.TempletModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 生成界面jsp文件内容，从html内容转换为jsp内容
 */
public class HtmlJspUtil
{
	public static String translateJSP(String systemId, String module, String content, PageModel page, TempletModel templet,
		ControllerModel[] controls,
		boolean isHtml5) throws Exception
	{
		// Null or empty content yields no pieces, and the method returns "" without loading the
		// template.
		ArrayList<String> list = getHtmlTags(content);
		if (list == null || list.size() == 0)
		{
			return "";
		}

		StringBuffer sb = new StringBuffer();
		String tag = "";
		for (int i = 0; i < list.size(); i++)
		{
			tag = list.get(i);
			// A tag becomes a control only if it starts with "<input ", contains type="button"
			// with a space on each side, and contains " ctrltype=".
			if (tag.startsWith("<") && tag.endsWith(">"))
			{
				//html标签
				if (tag.indexOf("<input ") != 0)
				{
					sb.append(tag);
					continue;
				}
				if (tag.indexOf(" type=\"button\" ") == -1)
				{
					sb.append(tag);
					continue;
				}
				if (tag.indexOf(" ctrltype=") == -1)
				{
					sb.append(tag);
					continue;
				}

				//平台控件标签
				HashMap<String, String> map = getTagProps(tag);
				if (map == null || !map.containsKey("ctrltype"))
				{
					sb.append(tag);
					continue;
				}
				String ctrltype = map.get("ctrltype");
				// A missing id makes createJspTag return "", so the tag is kept.
				String id = map.get("id");

				// A null or empty result keeps the original input tag in the output.
				// A JSPPAGE field includes its page from the module's folder, beside the module's pages.
				String str = createJspTag(systemId + "/" + module, page, controls, ctrltype, id);
				if (str == null || str.equals(""))
				{
					sb.append(tag);
					continue;
				}
				sb.append(str);
			}
			else
			{
				sb.append(tag);
			}
		}

		// The template key is the style name, with "-html5" appended for HTML5 pages.
		String str = AppData.getInstance().getTemplet(templet.getStyle() + (isHtml5 ? "-html5" : ""));
		int nPos = str.indexOf("TEMPLET-WIDTH");
		if (nPos != -1)
		{
			// Missing, empty or "0" widths become "100%", and this is written back into templet.
			if (templet.getWidth() == null || templet.getWidth().equals("") || templet.getWidth().equals("0"))
			{
				templet.setWidth("100%");
			}
			// replaceAll treats the width as a regex replacement string, so "$" or "\" in it are
			// interpreted.
			str = str.replaceAll("TEMPLET-WIDTH", templet.getWidth());
		}

		nPos = str.indexOf("JAVASCRIPT-TAG");
		if (nPos != -1)
		{
			String js = "";
			if (templet.getJsFile() != null && !templet.getJsFile().equals(""))
				js = templet.getJsFile();
			// "JAVASCRIPT-TAG" is 14 characters; the extra +1 also drops the character after the
			// marker.
			str = str.substring(0, nPos) + js + str.substring(nPos + 14 + 1);
		}

		StringBuffer sbHtml = new StringBuffer();
		nPos = str.indexOf("PAGE-CONTENT");
		if (nPos != -1)
		{
			sbHtml.append(str.substring(0, nPos));
			sbHtml.append(sb);
			// "PAGE-CONTENT" is 12 characters; with the +1 below, the marker and the next
			// character are dropped.
			nPos = nPos + 12;
		}

		// Without a PAGE-CONTENT marker, nPos is -1, so the whole template is appended and sb is
		// not included.
		sbHtml.append(str.substring(nPos + 1));

		return sbHtml.toString();
	}

	/**
	 * Returns "" for an empty id or a ctrltype other than title, field or action, and null when no
	 * model matches; the caller keeps the original tag in both cases.
	 */
	private static String createJspTag(String moduleId, PageModel page, ControllerModel[] controls, String ctrltype,
		String id) throws Exception
	{
		if (id == null || id.equals(""))
		{
			return "";
		}

		if (ctrltype.equals("title") || ctrltype.equals("field") || ctrltype.equals("action"))
		{
			if (ctrltype.equals("field"))
			{
				FieldModel field = getField(page, id);
				if (field == null)
				{
					return null;
				}

				String fieldset = null;
				if (id.indexOf("$") != -1)
				{
					// For id "fs$name" the fieldset is "fs".
					fieldset = id.substring(0, id.indexOf("$"));
				}

				return TagHandler.createFieldTag(moduleId, field, fieldset);
			}

			if (ctrltype.equals("title"))
			{
				// The first two characters are dropped, so "xxfs$name" looks up "fs$name" with
				// fieldset "fs"; an id shorter than two characters makes substring throw.
				String str = id.substring(2);
				FieldModel field = getField(page, str);
				if (field == null)
				{
					return null;
				}

				String fieldset = null;
				if (str.indexOf("$") != -1)
				{
					fieldset = str.substring(0, str.indexOf("$"));
				}

				return TagHandler.createTitleTag(field, fieldset);
			}

			if (ctrltype.equals("action"))
			{
				// The first eight characters are dropped; an id of exactly eight characters gives
				// an empty code and hence null.
				ActionModel action = getAction(page, id.substring(8));
				if (action == null)
				{
					return null;
				}

				return TagHandler.createActionTag(action, controls);
			}
		}

		return "";
	}

	/**
	 * Ids without "$" are matched against the page's plain fields. Ids with "$" must equal
	 * "<fieldset code>$<field code>"; the first match wins, and null means none was found.
	 */
	private static FieldModel getField(PageModel page, String fieldid)
	{
		if (fieldid.indexOf("$") == -1)
		{
			//是表字段
			if (page.getFields() == null)
			{
				return null;
			}
			for (int i = 0; i < page.getFields().length; i++)
			{
				if (page.getFields()[i].getCode().equals(fieldid))
				{
					return page.getFields()[i];
				}
			}
		}
		else
		{
			//不是表字段
			if (page.getFieldSet() == null)
			{
				return null;
			}

			for (int i = 0; i < page.getFieldSet().length; i++)
			{
				if (page.getFieldSet()[i].getFields() == null)
					continue;
				// The prefix test skips fieldsets whose code does not start the id.
				if (fieldid.startsWith(page.getFieldSet()[i].getCode() + "$"))
				{
					for (int n = 0; n < page.getFieldSet()[i].getFields().length; n++)
					{
						if (fieldid.equals(page.getFieldSet()[i].getCode() + "$"
							+ page.getFieldSet()[i].getFields()[n].getCode()))
						{
							return page.getFieldSet()[i].getFields()[n];
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * @param actionid 没有前缀的动作编码
	 */
	private static ActionModel getAction(PageModel page, String actionid)
	{
		// Returns the first action whose code equals actionid.
		if (actionid == null || actionid.equals(""))
			return null;

		if (page.getActions() == null)
			return null;
		for (int i = 0; i < page.getActions().length; i++)
		{
			if (page.getActions()[i].getCode().equals(actionid))
			{
				return page.getActions()[i];
			}
		}

		return null;
	}

	/**
	 * Splits on single spaces and keeps tokens holding both "=" and a quote. The key is the text
	 * before the first "=", and the value has all quotes removed, so ctrltype="field" gives
	 * ctrltype → field. A later duplicate key overwrites an earlier one. A quoted value containing
	 * a space keeps only its first word.
	 */
	public static HashMap<String, String> getTagProps(String tag)
	{
		if (tag == null || tag.equals(""))
			return null;

		HashMap<String, String> map = new HashMap<String, String>();
		String[] str = tag.split(" ");
		for (int i = 0; i < str.length; i++)
		{
			if (str[i].indexOf("=") == -1)
				continue;
			if (str[i].indexOf("\"") == -1)
				continue;
			
			int nPos = str[i].indexOf("=");
			String key = str[i].substring(0, nPos);
			String value = str[i].substring(nPos + 1);
			value = value.replaceAll("\"", "");
			map.put(key, value);
		}

		return map;
	}

	/**
	 * Each "<" starts a new piece and each ">" ends one. So "a<b>c" gives ["a", "<b>", "c"], and a
	 * stray ">" in text also ends a piece: "x>y" gives ["x>", "y"]. Returns null for null or empty
	 * input.
	 */
	public static ArrayList<String> getHtmlTags(String html)
	{
		if (html == null || html.equals(""))
			return null;

		ArrayList<String> list = new ArrayList<String>();
		String str = "";
		for (int i = 0; i < html.length(); i++)
		{
			char c = html.charAt(i);
			switch (c)
			{
				case '<':
					{
						if (!str.equals(""))
						{
							list.add(str);
						}
						str = "";
						str = str + "<";
						break;
					}
				case '>':
					{
						str = str + ">";
						list.add(str);
						str = "";
						break;
					}
				default:
					str = str + html.charAt(i);
					break;
			}
		}

		if (!str.equals(""))
		{
			list.add(str);
		}

		return list;
	}

	/**
	 * Prints the filter checks and parsed attributes for one sample control tag.
	 */
	public static void main(String[] args) throws Exception
	{
		String tag = "<input type=\"button\" value=\"[操作范围]\" name=\"operand\" style=\"border:0px;background:blue;color:white;\" ctrltype=\"field\" id=\"operand\" />";

		System.out.println(tag.indexOf("<input type=\"button\" "));
		if (tag.indexOf("<input type=\"button\" ") != 0)
		{
			System.out.println("fffff");
		}
		if (tag.indexOf(" ctrltype=") == -1)
		{
			System.out.println("fffff222f");
		}
		HashMap map = HtmlJspUtil.getTagProps(tag);
		if (map == null || !map.containsKey("ctrltype"))
		{
			System.out.println("fffff22222");
		}

		System.out.println(map);
	}
}
