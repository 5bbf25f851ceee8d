/*
 * Renders JSP tag output according to a per-field permission code and resolves the values and
 * dictionary text those tags show. A tag handler typically asks getTagRight for the code from the
 * request attribute RIGHTOBJECT, gets its value from getTagValue (VALUEOBJECT data or an expanded
 * default), then calls drawTag or drawDictTag, which print nothing for N, a hidden input for H and
 * read-only text for R. Dictionary lookups take the dictionary name from the first URI segment and
 * build parameters from constants, login properties or VALUEOBJECT fields. Tag attribute
 * descriptions are parsed once from WEB-INF/systags.tld into the static mapTagLib and served by
 * getTagProps.
 */
package com.brivovia.framework.util;

import com.brivovia.framework.AppData;
import com.brivovia.framework.biz.Dictionary;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.dict.ItemModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.framework.model.view.PageModel;
import com.brivovia.framework.model.view.RightModel;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TagUtil {
	
	/**
	 * Cache of tag name to (attribute name to the text of its required element), filled on the
	 * first getTagProps call; a null load leaves it null, so loading is tried again on the next
	 * call.
	 */
	private static HashMap<String, HashMap<String, String>> mapTagLib = null;
	
	/**
	 * 标签输出
	 * @param pageContext 
	 * @param content 内容
	 */
	public static void printOut(PageContext pageContext, String content) {
		// A failed write is only logged, so the calling tag carries on as if the text had been
		// printed.
		try {
			pageContext.getOut().print(content);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 得到标签权限
	 * @param request 
	 * @param id 标签ID
	 * @param type 类型
	 * @return 权限编码
	 */
	public static String getTagRight(HttpServletRequest request, String id, String type) {
		
		//得到权限对象
		RightModel right = (RightModel) request.getAttribute("RIGHTOBJECT");
		// With no permission object in the request every tag is writable.
		if(right == null){
			return "W";
		}

		// Actions are looked up by id alone; a missing or empty entry also means W.
		if (type.equals("ACTION")){
			String str = right.getActions().get(id);
			if(str == null || str.equals("")) {str = "W";}
			return str;
		}
		
		String fieldset = null;
		String fieldid = id;
		// An id such as "EXT$AGE" names field AGE inside field set EXT; only the first $ splits,
		// so "A$B$C" gives set A and field "B$C".
		int nPos = id.indexOf("$");
		
		if(nPos != -1){
			fieldset = id.substring(0, nPos);
			fieldid = id.substring(nPos + 1);
		}
		
		// Without a $ the id is a plain page field.
		if(fieldset == null){
			String str = right.getFields().get(fieldid);
			if(str == null || str.equals("")) {str = "W";}
			return str;
		}
		
		//扩展属性分割
		if(right.getFieldset() == null || right.getFieldset().get(fieldset) == null) {return "W";}
		// A missing field set map, field set or field entry each falls back to W.
		String str = right.getFieldset().get(fieldset).get(fieldid);
		if(str == null || str.equals("")){
			str = "W";
		}
		return str;
	}
	
	/**
	 * 画出标签，根据权限
	 * @param pageContext 
	 * @param right 权限
	 * @param name 标签名称
	 * @param v 标签值
	 * @param unbitted 解绑
	 * @param height 高度
	 * @return
	 */
	public static int drawTag(PageContext pageContext, String right, String name, String v, String unbitted, String height){
		// Built from the untouched input before v is rewritten, so the posted value keeps real
		// newlines and is only escaped; a null v yields value="".
		String hiddenTag = "<input type=\"hidden\" id=\"" + name + "\" name=\"" + name + "\" value=\"" + convertValue(v) + "\">\n";
		// Escaping first and then restoring the escaped break tag lets literal <br> in stored text
		// still break lines: "a<br>b\nc" becomes "a&lt;br&gt;b\nc" and then "a<br>b<br>c".
		if (v != null) { v = convertValue(v); }
		if (v == null) { v = ""; }
		v = v.replaceAll("\r\n", "<br>");
		v = v.replaceAll("\n", "<br>");
		v = v.replaceAll("&lt;br&gt;", "<br>");
		//解绑属性，则不受权限控制
		if(unbitted != null && unbitted.equals("true") && (right.equals("N") || right.equals("R"))) {
			if(right.equals("N")){
				v = hiddenTag;
			}
			else if(right.equals("R")){
				v = v + hiddenTag;
			}
			try {
				pageContext.getOut().print(v);
			}
			catch(Exception e){}
			return TagSupport.SKIP_BODY;
		}
		
		// 无权限，不输出
		if (right.equals("N")) {
			return TagSupport.SKIP_BODY;
		}
		// 隐藏域
		if (right.equals("H")){
			try {
				pageContext.getOut().print(hiddenTag);
			}
			catch(Exception e){}
		}
		// 仅显示
		if (right.equals("R")){
			try {
				//修改文本区高度
				if(height != null && !height.equals("") && !height.equals("0")) {
					pageContext.getOut().print("<span style=\"height:" + height + "\">" + v + "</span>");
				}
				else {	
					pageContext.getOut().print(v);
				}
			}
			catch(Exception e){}
		}
		return TagSupport.SKIP_BODY;
	}
	
	/**
	 * 画出标签，根据权限
	 * @param pageContext 
	 * @param right 权限
	 * @param name 标签名称
	 * @param dictid 字典ID
	 * @param parents 参照父值
	 * @param v 标签值
	 * @param unbitted 解绑
	 * @return
	 */
	public static int drawDictTag(PageContext pageContext, String right, String name, 
			String dictid, String parents, String v, String unbitted) {
		
		// The hidden input carries the raw dictionary key, not the displayed text.
		String hiddenTag = "<input type=\"hidden\" id=\"" + name + "\" name=\"" + name + "\" value=\"" + convertValue(v) + "\">\n";
		//解绑属性，则不受权限控制
		if(unbitted != null && unbitted.equals("true") && right.equals("N")) {
			try {
				pageContext.getOut().print(hiddenTag);
			}
			catch(Exception e){}
			return TagSupport.SKIP_BODY;
		}
		
		// 无权限，不输出
		if (right.equals("N")) {
			return TagSupport.SKIP_BODY;
		}
		// 隐藏域
		if (right.equals("H")){
			try {
				pageContext.getOut().print(hiddenTag);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return TagSupport.SKIP_BODY;
		}
		// 仅显示
		if (right.equals("R")) {
			// v must be non-null here; an empty key prints nothing, or only the hidden input when
			// unbitted is "true".
			if (v.equals("")) { 
				if(unbitted != null && unbitted.equals("true")) {
					try {
						pageContext.getOut().print(hiddenTag);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				return TagSupport.SKIP_BODY;
			}
			// Read-only display needs a dictionary; without dictid not even the raw key is shown.
			if (dictid == null || dictid.equals("")) {
				return TagSupport.SKIP_BODY;
			}
			else {
				HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
				ItemModel[] dicts =getDictItems(request, dictid, parents);
				// With no dictionary items the escaped key itself is shown.
				if (dicts == null){
					v = convertValue(v);
					if(unbitted != null && unbitted.equals("true")) {
						v = v + hiddenTag;
					}
					try {
						pageContext.getOut().print(v);
					}
					catch(Exception e){
						e.printStackTrace();
					}
					return TagSupport.SKIP_BODY;
				}
				// The stored value may hold several comma-separated keys, each replaced by its
				// dictionary text; empty segments are dropped and unknown keys kept escaped, so
				// "1,,3" with item 1 = "Male" prints "Male,3". Dictionary text is appended
				// unescaped, and the inner loop does not stop at a match, so duplicate keys
				// concatenate all their texts.
				String[] str = v.split(",");
				v = "";
				for(int n = 0; n < str.length; n++) {
					if(str[n] == null || str[n].equals("")) { continue; }
					if(!v.equals("")) {
						v = v + ",";
					}
					boolean b = false;
					for(int i = 0; i < dicts.length; i++){
						if (str[n].equals(dicts[i].getKey())){
							v = v + dicts[i].getValue();
							b = true;
						}
					}
					if (!b) {
						v = v + convertValue(str[n]);
					}
				}
			}
			// Appended after the whole joined text, so exactly one hidden input follows it.
			if(unbitted != null && unbitted.equals("true")) {
				v = v + hiddenTag;
			}
			try {
				pageContext.getOut().print(v);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return TagSupport.SKIP_BODY;
	}
	
	/**
	 * 得到标签库的描述
	 */
	private static HashMap<String, HashMap<String, String>> getTagLib() {
		
		// Parses the TLD into tag name to attribute map; parse failures are only printed to the
		// error stream.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document doc = null;
		Element e = null;
		NodeList tags = null;
		InputStream is = null;
		
		//禁止解析外部实体
		try {
			// External entity resolution is switched off before the builder is created; if a
			// feature is unsupported the error is logged and parsing goes ahead anyway.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		try {
			is = new FileInputStream(AppData.getInstance().getSystemPath() + "/WEB-INF/systags.tld");
			builder = factory.newDocumentBuilder();
			doc = builder.parse(is);
			is.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
			// The inner catch also absorbs the failure of closing a stream that was never opened.
			try {
				is.close();
			}
			catch(Exception e1){}
		}
		
		// Every tag element contributes one entry; a repeated tag name replaces the earlier entry.
		tags = doc.getElementsByTagName("tag");
		if(tags == null) {return null;}
		
		HashMap<String, HashMap<String, String>> mapLib = new HashMap<String, HashMap<String, String>>();
		for(int i = 0; i < tags.getLength(); i++) {
			e = (Element) tags.item(i);
			// The lookup searches all descendants, so this is the first name element under the tag
			// in document order.
			String str = getValue(e, "name", 0);
			// The map is registered before its attributes are read, so a tag without attributes
			// still maps to an empty map.
			HashMap<String, String> map = new HashMap<String, String>();
			mapLib.put(str, map);
			NodeList nodes = e.getElementsByTagName("attribute");
			if(nodes == null || nodes.getLength() == 0) {continue;}
			for(int n = 0; n < nodes.getLength(); n++) {
				// e now points at the attribute element; the outer loop reassigns it from tags on
				// the next pass. A missing required element stores "", and a repeated attribute
				// name keeps the last value.
				e = (Element) nodes.item(n);
				str = getValue(e, "name", 0);
				String v = getValue(e, "required", 0);
				map.put(str, v);
			}
		}
		
		return mapLib;
	}
	
	/**
	 * 得到标签值
	 * @param e
	 * @param tag
	 * @param n
	 * @return
	 */
	private static String getValue(Element e, String tag, int n) {
		// Returns the text of the first child of the n-th descendant named tag, or "" when any
		// step is missing; the text is not trimmed, so "<name> x </name>" yields " x ".
		String sRet = "";
		if(e.getElementsByTagName(tag) == null) {return sRet;}
		if(e.getElementsByTagName(tag).item(n) == null) {return sRet;}
		if(e.getElementsByTagName(tag).item(n).getFirstChild() == null) {return sRet;}
		sRet = e.getElementsByTagName(tag).item(n).getFirstChild().getNodeValue();
		if(sRet == null) {sRet = "";}
		return sRet;
	}
	
	/**
	 * 得到指定标签的属性集
	 * @param tagId
	 * @return
	 */
	public static HashMap<String, String> getTagProps(String tagId) {
		// Loaded lazily on first use and then reused for every later call.
		if(mapTagLib == null) {
			mapTagLib = getTagLib();
		}
		if(mapTagLib == null) {return null;}
		return mapTagLib.get(tagId);
	}
	
	/**
	 * 得到标签当前属性
	 * @param tag
	 * @return
	 */
	public static String getTagProperty(TagSupport tag) {
		
		// Builds an HTML attribute string in which each attribute starts with a space; values pass
		// through getPropValue, which escapes only double quotes, while title is fully escaped
		// through convertValue.
		StringBuffer sb = new StringBuffer();
		//必填
		String str = getPropValue(tag, "required");
		// Only the exact text "true" adds required; any other value omits it.
		if(str != null && str.equals("true")) {
			sb.append(" required=\"true\"");
		}
		//事件
		str = getPropValue(tag, "onblur");
		if(str != null && !str.equals("")) {
			sb.append(" onblur=\"" + str + "\"");
		}
		str = getPropValue(tag, "onchange");
		if(str != null && !str.equals("")) {
			sb.append(" onchange=\"" + str + "\"");
		}
		str = getPropValue(tag, "onclick");
		if(str != null && !str.equals("")) {
			sb.append(" onclick=\"" + str + "\"");
		}
		str = getPropValue(tag, "ondblclick");
		if(str != null && !str.equals("")) {
			sb.append(" ondblclick=\"" + str + "\"");
		}
		str = getPropValue(tag, "onfocus");
		if(str != null && !str.equals("")) {
			sb.append(" onfocus=\"" + str + "\"");
		}
		str = getPropValue(tag, "onkeydown");
		if(str != null && !str.equals("")) {
			sb.append(" onkeydown=\"" + str + "\"");
		}
		str = getPropValue(tag, "onkeypress");
		if(str != null && !str.equals("")) {
			sb.append(" onkeypress=\"" + str + "\"");
		}
		str = getPropValue(tag, "onkeyup");
		if(str != null && !str.equals("")) {
			sb.append(" onkeyup=\"" + str + "\"");
		}
		str = getPropValue(tag, "onmousedown");
		if(str != null && !str.equals("")) {
			sb.append(" onmousedown=\"" + str + "\"");
		}
		str = getPropValue(tag, "onmousemove");
		if(str != null && !str.equals("")) {
			sb.append(" onmousemove=\"" + str + "\"");
		}
		str = getPropValue(tag, "onmouseout");
		if(str != null && !str.equals("")) {
			sb.append(" onmouseout=\"" + str + "\"");
		}
		str = getPropValue(tag, "onmouseover");
		if(str != null && !str.equals("")) {
			sb.append(" onmouseover=\"" + str + "\"");
		}
		str = getPropValue(tag, "onmouseup");
		if(str != null && !str.equals("")) {
			sb.append(" onmouseup=\"" + str + "\"");
		}
		str = getPropValue(tag, "multiple");
		if(str != null && !str.equals("")) {
			sb.append(" multiple=\"" + str + "\"");
		}
		str = getPropValue(tag, "dictid");
		if(str != null && !str.equals("")) {
			sb.append(" dictid=\"" + str + "\"");
		}
		str = getPropValue(tag, "parents");
		if(str != null && !str.equals("")) {
			sb.append(" parents=\"" + str + "\"");
		}
		//字段掩码
		str = getPropValue(tag, "format");
		if(str != null && !str.equals("")) {
			sb.append(" mask=\"" + str + "\"");
		}
		//最大长度
		str = getPropValue(tag, "maxlength");
		// A maxlength of "0" is treated as unset.
		if(str != null && !str.equals("") && !str.equals("0")) {
			sb.append(" maxlength=\"" + str + "\"");
		}
		//最大值
		str = getPropValue(tag, "maxvalue");
		if(str != null && !str.equals("")) {
			sb.append(" max=\"" + str + "\"");
		}
		//最小值
		str = getPropValue(tag, "minvalue");
		if(str != null && !str.equals("")) {
			sb.append(" min=\"" + str + "\"");
		}
		//标题
		str = PojoMap.getBeanProp(tag, "title");
		if(str != null && !str.equals("")) {
			sb.append(" title=\"" + convertValue(str) + "\"");
		}
		// Checkbox and radio tags, matched by class name suffix, stop here and never receive
		// width, height or style.
		str = tag.getClass().getName();
		if(str.endsWith("CheckboxTag") || str.endsWith("RadioTag")) {
			return sb.toString();
		}
		// Width and height are prepended to the tag's own style, height last, so width 200, height
		// 30 and style "color:red" give "height:30px;width:200px;color:red".
		String style = getPropValue(tag, "style");
		if(style == null) { style = ""; }
		//宽度
		str = getPropValue(tag, "width");
		if(str != null && !str.equals("") && !str.equals("0")) {
			str = "width:" + str + "px;";
			style = str + style;
		}
		else { 
			str = tag.getClass().getName();
			// For these input-like tags with no width, the tag's own style is replaced entirely by
			// full width rather than extended.
			if(str.endsWith("TextTag") ||
					str.endsWith("TextareaTag") ||
					str.endsWith("AttachTag") ||
					str.endsWith("GridTag") ||
					str.endsWith("PasswordTag") ||
					str.endsWith("ReadonlyTag") ||
					str.endsWith("WebEditorTag") ||
					str.endsWith("WorkTitleTag") ||
					str.endsWith("WorkCommentTag")
					) {
				style = "width:100%;";
			}
		}
		//高度
		str = getPropValue(tag, "height");
		if(str != null && !str.equals("")) {
			str = "height:" + str + "px;";
			style = str + style;
		}
		// The style attribute is written only when something ended up in it.
		if(!style.equals("")) {sb.append(" style=\"" + style + "\""); }
		return sb.toString();
	}
	
	/**
	 * 取得属性值
	 * @param tag
	 * @param key
	 * @return
	 */
	public static String getPropValue(TagSupport tag, String key) {
		// Null and empty results come back unchanged; otherwise only double quotes are escaped, so
		// the value fits inside a quoted attribute.
		String str = PojoMap.getBeanProp(tag, key);
		if(str == null || str.equals("")) {return str;}
		str = str.replaceAll("\"", "&quot;");
		return str;
	}
	
	/**
	 * 转换标签值中的特殊字符，主要是双引号
	 */
	public static String convertValue(String value) {
		// Null becomes "", so callers can concatenate the result directly.
		if (value == null){
			return "";
		}
		if (value.equals("")){
			return value;
		}
		
		String str = value;
		// & is replaced first so the entities added by the later replacements are not escaped
		// again: a"<b becomes a&quot;&lt;b.
		str = str.replaceAll("&", "&amp;");
		str = str.replaceAll("\"", "&quot;");
		str = str.replaceAll("<", "&lt;");
		str = str.replaceAll(">", "&gt;");
		
		return str;
	}
	
	/**
	 * @param sb
	 * @param tag
	 * @param dicts
	 * @param box
	 * @param value
	 * @param req
	 */
	public static void createBox(StringBuffer sb, TagSupport tag, ItemModel[] dicts, String box, String value, RequestModel req) {
		
		//得到标签值
		String v = PojoMap.getBeanProp(tag, "value");
		// The tag's own value attribute wins over the value passed in.
		if(v == null || v.equals("")) {v = value;}
		//得到表格列数
		String num = getPropValue(tag, "width");
		int nCol = 0;
		// Here the width property is the number of columns, not pixels; a non-numeric width makes
		// parseInt throw.
		if(num != null && !num.equals("")) {nCol = Integer.parseInt(num);}
		// Mobile mode always uses the plain span layout.
		if(req.getMobile()) { nCol = 0; }	//如果移动模式，则不使用table标记
		//没有结果时，只定义空的span
		if (dicts == null || dicts.length == 0) {
			// Even with no items the container keeps its NAME_BOX id and dictid and parents
			// attributes, so the markup has the same shape as a filled box.
			sb.append("<span id=\"" + getPropValue(tag, "name") + "_BOX\" colnum=\"" + nCol + "\" box=\"" + box + "\" dictid=\"" + getPropValue(tag, "dictid") + "\" parents=\"" + getPropValue(tag, "parents") + "\">\n");
			sb.append("</span>\n");
			return;
		}
		
		int i = 0;
		if(nCol == 0) {
			sb.append("<span id=\"" + getPropValue(tag, "name") + "_BOX\" colnum=\"" + nCol + "\" box=\"" + box + "\" dictid=\"" + getPropValue(tag, "dictid") + "\" parents=\"" + getPropValue(tag, "parents") + "\">\n");
		}
		else {
			sb.append("<table width=\"100%\" border=\"0\" id=\"" + getPropValue(tag, "name") + "_BOX\" colnum=\"" + nCol + "\" box=\"" + box + "\" dictid=\"" + getPropValue(tag, "dictid") + "\" parents=\"" + getPropValue(tag, "parents") + "\">\n");
		}
		for (i = 0; i < dicts.length; i++) {
			// A row is opened before every nCol-th item and closed right after the item that
			// completes it.
			if(nCol>0 && i%nCol == 0) {
				sb.append("\t<tr>\n");
			}
			if(nCol > 0) {
				sb.append("\t\t<td style=\"border:0px;\">");
			}
			sb.append(createBoxItem(tag, dicts[i], box, v));
			if(nCol > 0) {
				sb.append("</td>\n");
			}
			if(nCol > 0 && (i+1)%nCol == 0) {
				sb.append("\t</tr>\n");
			}
		}
		// Padding cells start at the remainder column and are added only when the items outnumber
		// the columns.
		if(dicts.length > nCol && nCol > 0) {
			for(i=dicts.length%nCol; i<nCol; i++) {
				sb.append("<td style=\"border:0px;\"></td>");
			}
		}
		// With fewer items than columns the single row is still open: 2 items in 3 columns leave i
		// at 2, so it is closed here; nCol 1 never reaches this because each row closes in the
		// loop.
		if(nCol > 1 && i%nCol != 0) {
			sb.append("\t</tr>\n");
		}
		
		//如果表格列等于0，则使用span标记
		if(nCol == 0) {
			sb.append("</span>\n");
		}
		else {
			sb.append("</table>\n");
		}
	}
	
	/**
	 * 构造一个项目
	 * 
	 * @param item
	 * @return
	 */
	private static String createBoxItem(TagSupport tag, ItemModel item, String box, String value) {
		
		// The stored value is split on commas and an item is checked when its key equals one part
		// exactly; parts are not trimmed, so "1, 2" does not match key "2".
		String[] v = null;
		
		if (value == null || value.equals("")) {
			// 如果标签值为空
		} else {
			v = value.split(",");
		}
		
		// CheckBox有名称和值字段组成
		String str = "<input type=\"" + box + "\" id=\"" + getPropValue(tag, "name") + "\" name=\"" + getPropValue(tag, "name") + "\" value=\"" + convertValue(item.getKey()) + "\"";
		//加入属性
		str = str + getTagProperty(tag);
		
		if (v != null) {
			for (int i = 0; i < v.length; i++) {
				if (item.getKey().equals(v[i])) {
					str = str + " checked";
					break;
				}
			}
		}
		
		str = str + ">";
		// CheckBox后带有一个说明，说明后接两个空格
		str = str + item.getValue() + "&nbsp;&nbsp;\n";
		return str;
	}
	
	/**
	 * 得到标签值
	 * @param request
	 * @param name
	 * @param value
	 * @param defaultv
	 * @param right
	 * @return
	 */
	public static String getTagValue(HttpServletRequest request, String name, String value, String defaultv, String right) {
		// A non-empty explicit value wins over every other source.
		if(value != null && !value.equals("")) {return value;}
		
		RequestModel v = (RequestModel) request.getAttribute("VALUEOBJECT");
		// Without a value object only writable fields get a default; any other permission shows
		// "".
		if(v == null){
			if(!right.equals("W")) { return ""; }
			return getDefaultValue(request, name, defaultv);
		}
		
		// Names beginning with $ are read from the request model's own fields and are checked
		// before the data map, so a data entry named $ID is never used.
		if(name.equals("$SYSTEM")) { return v.getSystem();}
		if(name.equals("$MODULE")) { return v.getModule(); }
		if(name.equals("$ACTION")) { return v.getAction(); }
		if(name.equals("$MESSAGE")) { return v.getMessage(); }
		if(name.equals("$RESULT")) { return v.getResult(); }
		if(name.equals("$JSONLOAD")) { return v.getJsOnload(); }
		if(name.equals("$ID")) { return v.getPid();	}
		if(name.equals("$BOX")) { return v.getBox(); }
		if(name.equals("$TABLE")) { return v.getTable(); }
		if(name.equals("$WID")) { return v.getWid(); }
		if(name.equals("$PAGEID")) { return v.getPageId(); }
		if(name.equals("$INSTANCEID")) { return v.getInstanceId(); }
		if(name.equals("$WORDTEXT")) { return v.getWordText();}
		if(name.equals("$VERSION")) { return v.getVersion() == null ? "" : v.getVersion();	}
		
		// The boolean mobile flag is rendered as "Y" or "N".
		if(name.equals("$MOBILE")) { return v.getMobile() ? "Y" : "N"; }
		
		HashMap map = v.getData();
		if(map == null){
			if(!right.equals("W")) {return "";}
			return getDefaultValue(request, name, defaultv);
		}
		
		Object obj = map.get(name);
		// Only non-empty String entries count as values; any other type is treated as missing and
		// falls through to the default logic.
		if(obj instanceof String) {
			if(obj != null && !obj.equals("")) {
				return obj.toString();
			}
		}
		
		if(!right.equals("W")){
			return "";
		}
		
		return getDefaultValue(request, name, defaultv);
	}
	
	/**
	 * 获得默认值
	 * @param request
	 * @param defaultv
	 * @return
	 */
	public static String getDefaultValue(HttpServletRequest request, String key, String defaultv) {
		// Defaults of at most two characters or without a brace are literal: "0", "Y" and even
		// "{}" are returned as they are.
		if(defaultv == null || defaultv.equals("")) {
			return "";
		}
		
		String str = defaultv;
		if(str.length() <= 2){
			return str;
		}
		
		if(str.indexOf("{") == -1){
			return str;
		}
			
		LoginModel login = LoginUtil.getLoginObject(request);
			
		// Expansion is delegated to the login-based overload below.
		str = getDefaultValue(login, defaultv);
		
		if(str == null || str.equals("")){
			return str;
		}
		
		//设置默认值
		RequestModel v = (RequestModel) request.getAttribute("VALUEOBJECT");
		// A non-empty expanded default is stored back into the request data under key, so later
		// lookups for the same field find it as an ordinary value.
		if(v != null && v.getData() != null) {
			v.getData().put(key, str);
		}
		
		return str;
	}
	
	/**
	 * 获得默认值
	 * @param login
	 * @param defaultv
	 * @return
	 */
	public static String getDefaultValue(LoginModel login, String defaultv) {
		
		// Same literal rules as the request overload; otherwise the text is resolved through
		// Utilities.getPropValue against the login object, and a null result becomes "".
		if(defaultv == null || defaultv.equals("")) {return "";}
		String str = defaultv;
		if(str.length() <= 2){return str;}
		if(str.indexOf("{") == -1){return str;}
		str = Utilities.getPropValue(login, str);
		if(str == null){return "";}
		return str;
	}
	
	
	/**
	 * 得到字段属性，如果是扩展属性的话 ，这里不缓存 属性页面，或扩展属性
	 * @param request
	 * @param fieldid
	 */
	public static FieldModel getFieldProp(HttpServletRequest request, String fieldid) {
		// Returns null for an empty id or a page without fields.
		if(fieldid == null || fieldid.equals("")) {
			return null;
		}
		PageModel page = (PageModel) request.getAttribute("PAGEOBJECT");
		if(page == null || page.getFields() == null) {
			return null;
		}
		
		//如果是页面属性
		for(int i = 0; i < page.getFields().length; i++){
			// An exact code match among the page's own fields wins before any $ splitting.
			if(page.getFields()[i].getCode().equals(fieldid)) {
				return page.getFields()[i];
			}
		}
		
		//扩展属性
		FieldModel[] fields = null;
		String fieldset = "SYSTEM";
		String field = fieldid;
		// "EXT$AGE" looks for field AGE in field set EXT; without a $ the field set defaults to
		// SYSTEM. The pattern [$] treats the dollar sign literally.
		if(fieldid.indexOf("$") != -1) {
			String[] str = fieldid.split("[$]");
			fieldset = str[0];
			field = str[1];

		}
		
		//查扩展属性
		if(page.getFieldSet() != null){
			for(int i = 0; i < page.getFieldSet().length; i++){
				if(page.getFieldSet()[i].getCode().equals(fieldset)) {
					fields = page.getFieldSet()[i].getFields();
					break;
				}
			}
		}
		// An unknown field set, or a field missing from it, gives null.
		if(fields == null){
			return null;
		}
		for(int i = 0; i < fields.length; i++) {
			if(fields[i].getCode().equals(field)){
				return fields[i];
			}
		}
		return null;
	}
	
	/**
	 * 得到标签字典数据
	 * @param request
	 * @param dictid
	 * @param params
	 * @return
	 */
	public static ItemModel[] getDictItems(HttpServletRequest request, String dictid, String params) {
		
		LoginModel login = LoginUtil.getLoginObject(request);
		
		//得到系统名称
		String actionurl = request.getRequestURI().substring(request.getContextPath().length() + 1);
		String dictname;
		int nPos = actionurl.indexOf("/");
		if(nPos == -1){
			dictname = "SYSTEM";
		}
		else {
			dictname = actionurl.substring(0, nPos);
		}
		
		Dictionary dict = new Dictionary(dictname, login);
		
		//处理特殊参数
		if(params == null || params.equals("")){
			return dict.getDictItems(dictid, null, null);
		}
		
		//设置自定义参数,包括常量: [ ]，当前登录: { }，字段
		RequestModel v = (RequestModel) request.getAttribute("VALUEOBJECT");
		HashMap<String, String> map = new HashMap<String, String>();
		// params is a comma list of key or key:alias entries; a key starting with [ is a constant
		// with every bracket removed, one starting with { is resolved against the login object,
		// and any other key is read from the request data. "[01]:type,status" maps type to "01"
		// and status to the data value of status.
		String[] str = params.split(",");
		for(int i = 0; i < str.length; i++) {
			if(str[i] == null || str[i].equals("")) {
				continue;
			}
			nPos = str[i].indexOf(":");
			String key;
			String alias;
			if(nPos != -1){
				key = str[i].substring(0, nPos);
				alias = str[i].substring(nPos + 1);
			}
			else {
				key = str[i];
				alias = str[i];
			}
			if(key.indexOf("[") == 0) {
				key = key.replaceAll("\\[", "");
				key = key.replaceAll("\\]", "");
				map.put(alias, key);
				continue;
			}
			if(key.indexOf("{") == 0) {
				map.put(alias, Utilities.getPropValue(login, key));
				continue;
			}
			// Field references need VALUEOBJECT and its data; a key absent from the data maps its
			// alias to null.
			map.put(alias, (String) v.getData().get(key));
		}
		return dict.getDictItems(dictid, map, null);
	}
	
	/**
	 * 得到字典值
	 * @param request
	 * @param dictid
	 * @param params
	 * @param keyvalue
	 * @return
	 */
	public static String getDictItemValue(HttpServletRequest request, String dictid, String params, String keyvalue) {
		
		// An empty key has no text, so the dictionary is not consulted.
		if(keyvalue == null || keyvalue.equals("")) {
			return "";
		}
		LoginModel login = LoginUtil.getLoginObject(request);
		//得到系统名称
		String actionurl = request.getRequestURI().substring(request.getContextPath().length() + 1);
		String dictname;
		int nPos = actionurl.indexOf("/");
		if(nPos == -1){
			dictname = "SYSTEM";
		}
		else {
			dictname = actionurl.substring(0, nPos);
		}
		
		Dictionary dict = new Dictionary(dictname, login);
		
		//处理特殊参数
		if(params == null || params.equals("")){
			// The key is passed to the dictionary as well, and the first item whose key matches
			// exactly supplies the text; no match gives "".
			ItemModel[] items = dict.getDictItems(dictid, null, keyvalue);
			if(items == null) {return "";}
			for(int i = 0; i < items.length; i++){
				if(items[i].getKey().equals(keyvalue)){
					return items[i].getValue();
				}
			}
			return "";
		}
		
		//设置自定义参数
		RequestModel v = (RequestModel) request.getAttribute("VALUEOBJECT");
		HashMap<String, String> map = new HashMap<String, String>();
		String[] str = params.split(",");
		for(int i = 0; i < str.length; i++){
			if(str[i] == null || str[i].equals("")) {
				continue;
			}
			nPos = str[i].indexOf(":");
			String key;
			String alias;
			if(nPos != -1){
				key = str[i].substring(0, nPos);
				alias = str[i].substring(nPos + 1);
			}
			else {
				key = str[i];
				alias = str[i];
			}
			if(key.indexOf("[") == 0) {
				// Same parameter rules as getDictItems, written as a single if-else chain.
				map.put(alias, key.replaceAll("\\[", "").replaceAll("\\]", ""));
			}
			else if(key.indexOf("{") == 0) {
				map.put(alias, Utilities.getPropValue(login, key));
			}
			else {
				map.put(alias, (String) v.getData().get(key));
			}
		}
		ItemModel[] items = dict.getDictItems(dictid, map, keyvalue);
		if(items == null) {
			return "";
		}
		for(int i = 0; i < items.length; i++){
			if(items[i].getKey().equals(keyvalue)) {
				return items[i].getValue();
			}
		}
		return "";
	}
	
	/**
	 * 通过字段得到请求中对应的值
	 * @param request
	 * @param fieldid
	 * @return
	 */
	public static Object getFieldValue(HttpServletRequest request, String fieldid) {
		RequestModel v = (RequestModel) request.getAttribute("VALUEOBJECT");
		// Returns the raw stored object without conversion; VALUEOBJECT and its data must be
		// present.
		return v.getData().get(fieldid);
	}
	
	/**
	 * Prints "fdsfd=fddd", showing that the pattern [$] splits on a literal dollar sign as
	 * getFieldProp relies on.
	 */
	public static void main(String[] args) throws Exception{
		String str = "fdsfd$fddd";
		String[] s = str.split("[$]");
		System.out.println(s[0] + "=" + s[1]);
	}
	
}
