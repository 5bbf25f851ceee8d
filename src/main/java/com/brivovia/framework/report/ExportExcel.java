/*
 * Builds a single-sheet .xls workbook with POI from an ExcelModel. Row 0 holds the title, merged
 * across every header column; row 1 holds the header names; and each element of the model's data
 * becomes one row from index 2 on. Each column gets its own bordered style, cloned from a common
 * one and given that header's alignment. Cell text comes from PojoMap.getBeanProp, read from the
 * row object using the header's code. download sets attachment headers on a servlet response and
 * streams the workbook into it, and main builds a sample model and exports it.
 */
package com.brivovia.framework.report;

import com.brivovia.commons.CharacterUtil;
import com.brivovia.commons.DebugService;
import com.brivovia.framework.model.excel.ExcelModel;
import com.brivovia.framework.model.excel.HeaderModel;
import com.brivovia.framework.util.PojoMap;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;

public class ExportExcel {
	/**
	 * 导出excel数据文件
	 * 
	 * @param excel 导出内容
	 * @return 生成的工作簿
	 * @throws Exception 标题或表头为空时
	 */
	public static HSSFWorkbook exportExcelFile(ExcelModel excel)
			throws Exception {
		// Both checks run before any workbook is created, so an invalid model produces no output
		// at all.
		if (excel.getTitle() == null || excel.getTitle().equals("")) {
			throw new Exception("标题不能为空!");
		}
		if (excel.getHeader() == null) {
			throw new Exception("表头不能为空!");
		}
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("sheet1");
		HSSFFont fontTitle = wb.createFont();
		fontTitle.setFontHeightInPoints((short) 18);
		fontTitle.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		HSSFFont fontHeader = wb.createFont();
		fontHeader.setFontHeightInPoints((short) 12);
		HSSFCellStyle styleTitle = wb.createCellStyle();
		styleTitle.setAlignment(HSSFCellStyle.ALIGN_CENTER);// 创建一个居中格式
		styleTitle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		styleTitle.setFont(fontTitle);
		styleTitle.setWrapText(true);

		HSSFCellStyle styleHeader = wb.createCellStyle();
		styleHeader.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		styleHeader.setBorderTop(HSSFCellStyle.BORDER_THIN);
		styleHeader.setBorderRight(HSSFCellStyle.BORDER_THIN);
		styleHeader.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		styleHeader.setAlignment(HSSFCellStyle.ALIGN_CENTER);// 创建一个居中格式
		styleHeader.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		styleHeader.setFont(fontHeader);
		styleHeader.setWrapText(true);

		HSSFCellStyle normalStyle = wb.createCellStyle();
		normalStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		normalStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
		normalStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		normalStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		normalStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);// 创建一个居中格式
		normalStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		normalStyle.setWrapText(true);

		// The title merge spans column 0 to the header count minus one, for example columns 0 to 2
		// for three headers.
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, excel.getHeader().length - 1));
		// excel的标题
		HSSFRow row = sheet.createRow(0);
		row.setHeightInPoints(48);
		HSSFCell cell = row.createCell((short) 0);
		cell.setCellValue(new HSSFRichTextString(excel.getTitle()));
		cell.setCellStyle(styleTitle);
		// 创建全部的单元格，不然边框会出现缺失
		for (int i = 1; i < excel.getHeader().length; i++) {
			cell = row.createCell(i);
			cell.setCellStyle(styleTitle);
		}
		// 导出excel数据的表头
		row = sheet.createRow(1);
		row.setHeightInPoints(28);
		// 创建各列数据的样式
		HSSFCellStyle[] styles = new HSSFCellStyle[excel.getHeader().length];
		for (int i = 0; i < excel.getHeader().length; i++) {
			// The defaults are written back into the caller's HeaderModel objects, so after export
			// a blank header reads width "64" and align "center".
			if (excel.getHeader()[i].getWidth() == null
					|| excel.getHeader()[i].getWidth().equals("")) {
				excel.getHeader()[i].setWidth("64");
			}
			if (excel.getHeader()[i].getAlign() == null
					|| excel.getHeader()[i].getAlign().equals("")) {
				excel.getHeader()[i].setAlign("center");
			}
			styles[i] = wb.createCellStyle();
			// cloneStyleFrom copies the borders, wrapping and vertical centring from normalStyle,
			// so column styles differ only in horizontal alignment.
			styles[i].cloneStyleFrom(normalStyle);
			// The comparison is case-sensitive, so "Left" or any unknown value falls through to
			// centred.
			if (excel.getHeader()[i].getAlign().equals("left")) {
				styles[i].setAlignment(HSSFCellStyle.ALIGN_LEFT);// 创建一个居左格式
			} else if (excel.getHeader()[i].getAlign().equals("right")) {
				styles[i].setAlignment(HSSFCellStyle.ALIGN_RIGHT);// 创建一个居右格式
			} else {
				styles[i].setAlignment(HSSFCellStyle.ALIGN_CENTER);// 创建一个居中格式
			}
			cell = row.createCell(i);
			// 40 units a pixel, at most the 255 characters (65280 units) a column can take
			sheet.setColumnWidth(i,Math.min(Integer.parseInt(excel.getHeader()[i].getWidth()) * 40, 255 * 256));
			cell.setCellStyle(styleHeader);
			cell.setCellValue(excel.getHeader()[i].getName());
		}
		Object obj = excel.getData();
		// Without data, the workbook still holds the title row and the header row.
		if (obj == null)
			return wb;
		// Data rows start at index 2, after the title row and the header row.
		int index = 2;
		if (obj instanceof Object[]) {
			Object[] data = (Object[]) obj;
			for (int i = 0; i < data.length; i++) {
				row = sheet.createRow(index++);
				for (int n = 0; n < excel.getHeader().length; n++) {
					cell = row.createCell(n);
					// Cells are filled in header order, so header n always fills cell n, whatever
					// order the row object holds its properties in.
					String str = PojoMap.getBeanProp(data[i], excel.getHeader()[n].getCode());
					cell.setCellStyle(styles[n]);
					// A null or empty value leaves the cell without a value but still styled, so
					// its borders are drawn.
					if (str != null && !str.equals("")) {
						cell.setCellValue(new HSSFRichTextString(str));
					}
				}
			}
		} else if ((obj instanceof ArrayList) || (obj instanceof List)) {
			// The List path mirrors the array path above, with the same styles, row numbering and
			// empty-cell handling.
			List data = (List) obj;
			for (int i = 0; i < data.size(); i++) {
				row = sheet.createRow(index++);
				for (int n = 0; n < excel.getHeader().length; n++) {
					cell = row.createCell(n);
					String str = PojoMap.getBeanProp(data.get(i),excel.getHeader()[n].getCode());
					cell.setCellStyle(styles[n]);
					if (str != null && !str.equals("")) {
						cell.setCellValue(new HSSFRichTextString(str));
					}
				}
			}
		} else {
			// Any other data type is only logged, and the workbook is returned with its title and
			// header rows but no data.
			DebugService.getInstance().info("不能识别的数据格式!");
		}
		return wb;
	}

	/**
	 * 将导出的excel文件写入响应供下载
	 * @param response
	 * @param excel
	 * @throws Exception
	 */
	public static void download(HttpServletResponse response, ExcelModel excel)
			throws Exception {
		String header = "Attachment;Filename=" + excel.getTitle() + ".xls";
		// reset clears headers and buffered content already on the response, so it has to come
		// before the header calls below.
		response.reset();
		response.setHeader("Content-Disposition", CharacterUtil.GB2ISO(header));     
		response.setContentType("application/x-download");     
		response.setDateHeader("Expires", 0); // Proxies do not cache the file
		// The workbook is built after the headers are set, so a missing title or header throws
		// with the response already reset but no body written.
		HSSFWorkbook wb = exportExcelFile(excel);
		OutputStream os = response.getOutputStream();
		// The whole workbook is serialised into the servlet output stream, which is then flushed
		// and closed, ending the response body.
		wb.write(os);
		os.flush();
		os.close();
	}

	/**
	 * 导出EXCEL
	 * @param args
	 * @throws Exception
	 */
	public static void main(String args[]) throws Exception {
		ExcelModel excel = new ExcelModel();
		excel.setTitle("工资一览表");
		// The sample has three columns; header[0] sets no alignment, so it defaults to centred.
		HeaderModel[] header = new HeaderModel[3];
		header[0] = new HeaderModel();
		header[0].setCode("id");
		header[0].setName("记录号");
		// With the factor of 40, widths 3000, 4000 and 5000 give 120000, 160000 and 200000 units,
		// all above 65280, so every sample column is capped at 255 characters.
		header[0].setWidth("3000");
		
		header[1] = new HeaderModel();
		header[1].setCode("name");
		header[1].setName("名称");
		header[1].setAlign("left");
		header[1].setWidth("4000");

		header[2] = new HeaderModel();
		header[2].setCode("comment");
		header[2].setName("说明");
		header[2].setAlign("right");
		header[2].setWidth("5000");
		excel.setHeader(header);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		excel.setData(list);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", "000333");
		map.put("name", "示例商贸有限公司");
		map.put("comment", "北京市公司");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("id", "000343");
		map.put("name", "样例科技有限公司");
		map.put("comment", "北京市公司");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("id", "000335");
		map.put("name", "示例商贸有限公司");
		map.put("comment", "北京市公司");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("id", "000343");
		map.put("name", "样例科技有限公司");
		map.put("comment", "北京市公司");
		list.add(map);
		// This fifth row puts no "comment" key, so its comment cell is the one the export looks up
		// without a stored value.
		map = new HashMap<String, String>();
		map.put("id", "000335");
		map.put("name", "示例商贸有限公司");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("id", "000343");
		map.put("name", "样例科技有限公司");
		map.put("comment", "北京市公司");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("id", "000335");
		map.put("name", "示例商贸有限公司");
		map.put("comment", "北京市公司");
		list.add(map);
		// The workbook is built in memory only; nothing is written to a file or stream.
		ExportExcel.exportExcelFile(excel);
	}

}
