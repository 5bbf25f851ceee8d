/*
 * Builds the text of custom "htm:" JSP tags from field and action models, as strings ending in
 * CRLF, for writing into generated pages. createFieldTag picks the tag from the field's control
 * type. createActionTag always writes a button tag. Both then append attributes through
 * createTagProp. That helper keeps only attributes that TagUtil lists for the tag's type, turns
 * double quotes in values into single quotes, and prints a warning to stderr when an attribute the
 * tag requires has no value. createTitleTag writes its single name attribute directly, without
 * that filtering.
 */
package com.brivovia.framework.templet;

import com.brivovia.framework.model.view.ActionModel;
import com.brivovia.framework.model.view.ControllerModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.util.TagUtil;
import com.brivovia.framework.util.Utilities;

import java.util.HashMap;

public class TagHandler {

	/**
	 * The set prefix is joined to the field code with "$": set "order" and code "amt" give
	 * name="order$amt". A null or empty set gives just the code. The name is inserted as it is,
	 * without the quote replacement that createTagProp applies.
	 */
	public static String createTitleTag(FieldModel vo, String set) {
		String code = "<htm:title name=\"";
		if(set != null && !set.equals(""))
			code += set + "$" + vo.getCode();
		else
			code += vo.getCode();
		code += "\"/>\r\n";
		
		return code;
	}
	
	/**
	 * Every attribute is passed under the "button" tag type, so createTagProp drops any attribute
	 * that TagUtil does not list for buttons. The actions array is used only to find the
	 * controller that the button's href points to.
	 */
	public static String createActionTag(ActionModel vo, ControllerModel[] actions) {
		StringBuffer code = new StringBuffer();
		code.append("<htm:button");
		TagHandler.createTagProp(code, "button", "name", vo.getCode());
		TagHandler.createTagProp(code, "button", "value", vo.getName());
		TagHandler.createTagProp(code, "button", "type", vo.getType());
		// Only BUTTON, ICON, LINK or null pass through unchanged; any other show type, such as
		// "MENU", is written as BUTTON. A null value appends nothing, and createTagProp warns if
		// showtype is required.
		if(vo.getShowType() == null || vo.getShowType().equals("BUTTON") || 
				vo.getShowType().equals("ICON") || vo.getShowType().equals("LINK"))
			TagHandler.createTagProp(code, "button", "showtype", vo.getShowType());
		else
			TagHandler.createTagProp(code, "button", "showtype", "BUTTON");
		if(vo.getIcon() != null && !vo.getIcon().equals(""))
			TagHandler.createTagProp(code, "button", "icon", vo.getIcon());
		if(vo.getDisplay() != null && !vo.getDisplay().equals(""))
			TagHandler.createTagProp(code, "button", "display", vo.getDisplay());
		// Confirm and uncheck are flags: they are written only when the value is exactly "Y", and
		// any other value omits them.
		if(vo.getConfirm() != null && vo.getConfirm().equals("Y"))
			TagHandler.createTagProp(code, "button", "confirm", vo.getConfirm());
		if(vo.getHref() != null && !vo.getHref().equals(""))
			TagHandler.createTagProp(code, "button", "href", vo.getHref());
		if(vo.getUrl() != null && !vo.getUrl().equals(""))
			TagHandler.createTagProp(code, "button", "url", vo.getUrl());
		// The operand is compared ignoring case: "row" or "ROW" gives multi="radio", "rows" gives
		// multi="checkbox", and any other value adds no multi attribute.
		if(vo.getOperand() != null && vo.getOperand().equalsIgnoreCase("row"))
			TagHandler.createTagProp(code, "button", "multi", "radio");
		if(vo.getOperand() != null && vo.getOperand().equalsIgnoreCase("rows"))
			TagHandler.createTagProp(code, "button", "multi", "checkbox");
		if(vo.getArgs() != null && !vo.getArgs().equals(""))
			TagHandler.createTagProp(code, "button", "args", vo.getArgs());
		if(vo.getRets() != null && !vo.getRets().equals(""))
			TagHandler.createTagProp(code, "button", "rets", vo.getRets());
		if(vo.getRefs() != null && !vo.getRefs().equals(""))
			TagHandler.createTagProp(code, "button", "refs", vo.getRefs());
		if(vo.getTarget() != null && !vo.getTarget().equals(""))
			TagHandler.createTagProp(code, "button", "target", vo.getTarget());
		if(vo.getWidth() != null && !vo.getWidth().equals(""))
			TagHandler.createTagProp(code, "button", "width", vo.getWidth());
		if(vo.getHeight() != null && !vo.getHeight().equals(""))
			TagHandler.createTagProp(code, "button", "height", vo.getHeight());
		if(vo.getCallback() != null && !vo.getCallback().equals(""))
			TagHandler.createTagProp(code, "button", "callback", vo.getCallback());
		if(vo.getUnCheck() != null && vo.getUnCheck().equals("Y"))
			TagHandler.createTagProp(code, "button", "uncheck", "Y");
		// The ajax attribute appears only when a controller is found with a non-null mode other
		// than "submit". Plain submit actions therefore carry no ajax attribute.
		ControllerModel model = Utilities.getController(actions, vo.getHref());
		if(model != null && model.getMode() != null && !model.getMode().equals("submit"))
			TagHandler.createTagProp(code, "button", "ajax", model.getMode());
		code.append("/>\r\n");
		
		return code.toString();
	}

	/**
	 * The control type must not be null, because equals is called on it before any check. JSPPAGE
	 * returns a span with a static include, and JAVASCRIPT returns a finished tag early. Every
	 * other type opens its tag here and falls through to the shared attribute list below.
	 */
	public static String createFieldTag(String moduleId,
				FieldModel vo, String set) throws Exception {
		// The type names the attribute set that createTagProp looks up, so it must match the
		// opening tag chosen below; "text" is the starting value.
		String type = "text";
		StringBuffer code = new StringBuffer();
		if(vo.getCtrlType().equals("JSPPAGE")) {
			if(vo.getDict() == null || vo.getDict().equals(""))
				throw new Exception("JSP页面域" + vo.getCode() + "." + vo.getName() + "没有在域字典中选择设置页面文件!");
			code.append("<span id=\"" + vo.getCode() + "\"");
			// A height of "0" is treated like an empty one, and the span gets no scrolling style.
			if(vo.getHeight() != null && !vo.getHeight().equals("") && !vo.getHeight().equals("0"))
				code.append(" style=\"overflow:auto;height:" + vo.getHeight() + ";\"");
			code.append(">\r\n");
			// The page is included relative to the module folder: moduleId "crm/order" and dict
			// "a.jsp" give "/crm/order/a.jsp".
			code.append("<%@ include file=\"/" + moduleId + "/" + vo.getDict() + "\"%>\r\n");
			code.append("</span>\r\n");
			return code.toString();
		} else {
			// These tests are separate ifs, not else-ifs, but the compared strings are all
			// different, so at most one branch runs. Several control types share one tag: LINK and
			// OPTION become hidden, VALUE and CALC become readonly, and COMBOX becomes select.
			if(vo.getCtrlType().equals("RECORDSET")) {
				code.append("<htm:recordset");
				type = "recordset";
			} 
			if(vo.getCtrlType().equals("PORTLET")) {
				code.append("<htm:portlet");
				type = "portlet";
			}
			if(vo.getCtrlType().equals("HIDDEN")) {
				code.append("<htm:hidden");
				type = "hidden";
			}
			if(vo.getCtrlType().equals("LINK")) {
				code.append("<htm:hidden");
				type = "hidden";
			}
			if(vo.getCtrlType().equals("READONLY")) {
				code.append("<htm:readonly");
				type = "readonly";
			} 
			if(vo.getCtrlType().equals("VALUE")) {
				code.append("<htm:readonly");
				type = "readonly";
			} 
			if(vo.getCtrlType().equals("CALC")) {
				code.append("<htm:readonly");
				type = "readonly";
			} 
			if(vo.getCtrlType().equals("TEXT")) {
				code.append("<htm:text");
				type = "text";
			} 
			if(vo.getCtrlType().equals("TEXTAREA")) {
				code.append("<htm:textarea");
				type = "textarea";
			} 
			if(vo.getCtrlType().equals("RADIO")) {
				code.append("<htm:radio");
				type = "radio";
			} 
			if(vo.getCtrlType().equals("CHECKBOX")) {
				code.append("<htm:checkbox");
				type = "checkbox";
			} 
			if(vo.getCtrlType().equals("COMBOX")) {
				code.append("<htm:select");
				type = "select";
			} 
			if(vo.getCtrlType().equals("GRID")) {
				code.append("<htm:grid");
				type = "grid";
			} 
			if(vo.getCtrlType().equals("OPTION")) {
				code.append("<htm:hidden");
				type = "hidden";
			}
			if(vo.getCtrlType().equals("PASSWORD")) {
				code.append("<htm:password");
				type = "password";
			}
			// ATTACH and TREE need a dictionary entry. Without one, generation of this field stops
			// with an exception before any markup is returned.
			if(vo.getCtrlType().equals("ATTACH")) {
				if(vo.getDict() == null || vo.getDict().equals(""))
					throw new Exception("附件域" + vo.getCode() + "." + vo.getName() + "没有在域字典中设置附件类别属性!");
				code.append("<htm:attach");
				type = "attach";
			}
			if(vo.getCtrlType().equals("TREE")) {
				if(vo.getDict() == null || vo.getDict().equals(""))
					throw new Exception("树域" + vo.getCode() + "." + vo.getName() + "没有在域字典中设置树组件!");
				code.append("<htm:tree");
				type = "tree";
			}
			// The defaults are placed straight into the value attribute, without quote
			// replacement. The early return skips every shared attribute, including id and title.
			if(vo.getCtrlType().equals("JAVASCRIPT")) {
				code.append("<htm:javascript name=\"" + vo.getCode() + "\" value=\"" + vo.getDefaults() + "\"/>\r\n");
				return code.toString();
			}
			if(vo.getCtrlType().equals("EDITOR")) {
				code.append("<htm:editor");
				type = "editor";
			}
			if(vo.getCtrlType().equals("MULTIBOX")) {
				code.append("<htm:multibox");
				type = "multibox";
			}
			if(vo.getCtrlType().equals("DICTVALUE")) {
				code.append("<htm:dictvalue");
				type = "dictvalue";
			}
			if(vo.getCtrlType().equals("PROP")) {
				code.append("<htm:prop");
				type = "prop";
			}
			if(vo.getCtrlType().equals("SPAN")) {
				code.append("<htm:span");
				type = "span";
			}
			if(vo.getCtrlType().equals("IFRAME")) {
				code.append("<htm:iframe");
				type = "iframe";
			}
			if(vo.getCtrlType().equals("OFFICEOCX")) {
				code.append("<htm:officeocx");
				type = "officeocx";
			}
			if(vo.getCtrlType().equals("WORDTEXT")) {
				code.append("<htm:wordtext");
				type = "wordtext";
			}
			if(vo.getCtrlType().equals("WORKTITLE")) {
				code.append("<htm:worktitle");
				type = "worktitle";
			}
			if(vo.getCtrlType().equals("WORKCOMMENT")) {
				code.append("<htm:workcomment");
				type = "workcomment";
			}
			// The id and name both get the same set prefix, so a field "amt" in set "order" is
			// addressed as "order$amt" in both places.
			if(set != null && !set.equals("")) {
				TagHandler.createTagProp(code, type, "id", set + "$" + vo.getCode());
				TagHandler.createTagProp(code, type, "name", set + "$" + vo.getCode());
			} else {
				TagHandler.createTagProp(code, type, "id", vo.getCode());
				TagHandler.createTagProp(code, type, "name", vo.getCode());
			}
			TagHandler.createTagProp(code, type, "title", vo.getName());
			TagHandler.createTagProp(code, type, "datatype", vo.getDataType());
			TagHandler.createTagProp(code, type, "format", vo.getFormat());
			// Model flags stored as "Y" are written as "true"; any other value leaves the
			// attribute out.
			if(vo.getRequired() != null && vo.getRequired().equals("Y"))
				TagHandler.createTagProp(code, type, "required", "true");
			// Length, width, height and precision treat "0" like empty and are then omitted, so a
			// zero never appears as a limit or size.
			if(vo.getLength() != null && !vo.getLength().equals("") && !vo.getLength().equals("0"))
				TagHandler.createTagProp(code, type, "maxlength", vo.getLength());
			if(vo.getWidth() != null && !vo.getWidth().equals("") && !vo.getWidth().equals("0"))
				TagHandler.createTagProp(code, type, "width", vo.getWidth());
			if(vo.getHeight() != null && !vo.getHeight().equals("") && !vo.getHeight().equals("0"))
				TagHandler.createTagProp(code, type, "height", vo.getHeight());
			if(vo.getPrecision() != null && !vo.getPrecision().equals("") && !vo.getPrecision().equals("0"))
				TagHandler.createTagProp(code, type, "precision", vo.getPrecision());
			if(vo.getDefaults() != null && !vo.getDefaults().equals(""))
				TagHandler.createTagProp(code, type, "defaultv", vo.getDefaults());
			if(vo.getMaxValue() != null && !vo.getMaxValue().equals(""))
				TagHandler.createTagProp(code, type, "maxvalue", vo.getMaxValue());
			if(vo.getMinValue() != null && !vo.getMinValue().equals(""))
				TagHandler.createTagProp(code, type, "minvalue", vo.getMinValue());
			// The dictionary value is written twice: here as dictid, and later as gridid.
			// createTagProp drops whichever of the two the tag type does not list.
			if(vo.getDict() != null && !vo.getDict().equals(""))
				TagHandler.createTagProp(code, type, "dictid", vo.getDict());
			// The params value is written under the attribute name "parents".
			if(vo.getParams() != null && !vo.getParams().equals(""))
				TagHandler.createTagProp(code, type, "parents", vo.getParams());
			if(vo.getExpKey() != null && vo.getExpKey().equals("Y"))
				TagHandler.createTagProp(code, type, "expkey", "true");
			if(vo.getRoStyle() != null && !vo.getRoStyle().equals(""))
				TagHandler.createTagProp(code, type, "style", vo.getRoStyle());
			// A linked field in another set gets that set as a prefix: linkSet "head" and
			// linkField "cust" give link="head$cust".
			if(vo.getLinkField() != null && !vo.getLinkField().equals("")) {
				String field = vo.getLinkField();
				if(vo.getLinkSet() != null && !vo.getLinkSet().equals(""))
					field = vo.getLinkSet() + "$" + field;
				TagHandler.createTagProp(code, type, "link", field);
			}
			if(vo.getUnbitted() != null && vo.getUnbitted().equals("Y"))
				TagHandler.createTagProp(code, type, "unbitted", "true");
			if(vo.getOnblur() != null && !vo.getOnblur().equals(""))
				TagHandler.createTagProp(code, type, "onblur", vo.getOnblur());
			if(vo.getOnchange() != null && !vo.getOnchange().equals(""))
				TagHandler.createTagProp(code, type, "onchange", vo.getOnchange());
			if(vo.getOnclick() != null && !vo.getOnclick().equals(""))
				TagHandler.createTagProp(code, type, "onclick", vo.getOnclick());
			if(vo.getOndblclick() != null && !vo.getOndblclick().equals(""))
				TagHandler.createTagProp(code, type, "ondblclick", vo.getOndblclick());
			if(vo.getOnfocus() != null && !vo.getOnfocus().equals(""))
				TagHandler.createTagProp(code, type, "onfocus", vo.getOnfocus());
			if(vo.getOnkeydown() != null && !vo.getOnkeydown().equals(""))
				TagHandler.createTagProp(code, type, "onkeydown", vo.getOnkeydown());
			if(vo.getOnkeypress() != null && !vo.getOnkeypress().equals(""))
				TagHandler.createTagProp(code, type, "onkeypress", vo.getOnkeypress());
			if(vo.getOnkeyup() != null && !vo.getOnkeyup().equals(""))
				TagHandler.createTagProp(code, type, "onkeyup", vo.getOnkeyup());
			if(vo.getOnmousedown() != null && !vo.getOnmousedown().equals(""))
				TagHandler.createTagProp(code, type, "onmousedown", vo.getOnmousedown());
			if(vo.getOnmousemove() != null && !vo.getOnmousemove().equals(""))
				TagHandler.createTagProp(code, type, "onmousemove", vo.getOnmousemove());
			if(vo.getOnmouseout() != null && !vo.getOnmouseout().equals(""))
				TagHandler.createTagProp(code, type, "onmouseout", vo.getOnmouseout());
			if(vo.getOnmouseover() != null && !vo.getOnmouseover().equals(""))
				TagHandler.createTagProp(code, type, "onmouseover", vo.getOnmouseover());
			if(vo.getOnmouseup() != null && !vo.getOnmouseup().equals(""))
				TagHandler.createTagProp(code, type, "onmouseup", vo.getOnmouseup());
			// This call has no empty check. With no dictionary, nothing is appended, but a tag
			// type that requires gridid prints the stderr warning.
			TagHandler.createTagProp(code, type, "gridid", vo.getDict());
			code.append("/>\r\n");
		}
		return code.toString();
	}
	
	/**
	 * An attribute missing from the tag's property map is dropped silently, even when it has a
	 * value. A null or empty value appends nothing. If the map marks that attribute "true"
	 * (required), a warning goes to stderr and generation continues. Attributes appear in the
	 * order the callers invoke this method.
	 */
	private static void createTagProp(StringBuffer code, String tag, String attr, String value) {
		HashMap<String, String> props = TagUtil.getTagProps(tag);
		if(!props.containsKey(attr)) return;
		String prop = props.get(attr);
		if(value != null && !value.equals("")) {
			// Double quotes become single quotes so that the value cannot end the double-quoted
			// attribute early: say "hi" becomes say 'hi'. The pattern contains no regex
			// metacharacters, so replaceAll matches the quote literally.
			value = value.replaceAll("\"", "'");
			code.append(" " + attr + "=\"" + value + "\"");
		} else {
			if(prop.equals("true"))
				System.err.println("标签：" + tag + "的属性：" + attr + "不能为空！");
		}
	}
}
