/*
 * Works out paging windows on a `PagingModel`: current page, rows per page, 1-based inclusive
 * from/to row numbers, row count and page count. `initPageControl` reads the page number and page
 * size from request data under the keys "$<field>-pageno" and "$<field>-pagerows". The calc
 * methods run once the row totals are known. Page count is a ceiling division by `pageRows`, so
 * `pageRows` must be nonzero before those methods are called.
 */
package com.brivovia.framework.util;

import com.brivovia.framework.model.PagingModel;

import java.util.HashMap;

public class PageControl {

	/**
	 * 根据输入数据计算页码
	 */
	public static PagingModel createPageCtrl(String fieldset, HashMap mapData) {
		PagingModel pageCtl = new PagingModel();
		PageControl.initPageControl(pageCtl, fieldset, mapData);
		return pageCtl;
	}

	/**
	 * Page number defaults to 1 and page size to 20. The size from the data applies only while the
	 * model's `pageRows` is still 0. For example, pageno "3" and pagerows "10" give from 21 and to
	 * 30.
	 */
	public static void initPageControl(PagingModel pageCtl, String fieldid, HashMap mapData) {
		if (pageCtl == null)
			return;
		String str;
		str = (String) mapData.get("$" + fieldid + "-pageno");
		if (str == null || str.equals(""))
			str = "1";

		// A non-numeric page number makes `parseInt` throw `NumberFormatException`.
		pageCtl.setCurPage(Integer.parseInt(str));
		str = (String) mapData.get("$" + fieldid + "-pagerows");
		if (str == null || str.equals("") || str.equals("0")) {
			str = "20";
		}

		if (pageCtl.getCurPage() < 1) {
			pageCtl.setCurPage(1);
		}

		if (pageCtl.getPageRows() == 0)
			pageCtl.setPageRows(Integer.parseInt(str));
		pageCtl.setFrom((pageCtl.getCurPage() - 1) * pageCtl.getPageRows() + 1);
		pageCtl.setTo(pageCtl.getCurPage() * pageCtl.getPageRows());
	}

	/*
	 * 根据范围重新计算总页数等
	 */
	public static void calcPage(PagingModel pageCtl, int rowsNum, int lastIndex) {
		if (pageCtl == null)
			return;
			
		pageCtl.setTo(lastIndex);
		pageCtl.setRowsCount(rowsNum);

		// Ceiling division: 45 rows at 20 per page gives 2 with remainder 5, so 3 pages.
		int nCount = pageCtl.getRowsCount() / pageCtl.getPageRows();
		if ((pageCtl.getRowsCount() % pageCtl.getPageRows()) > 0)
			nCount++;

		pageCtl.setPageCount(nCount);
	}

	/*
	 * 重新计算总页数 fetchRows--当页显示记录数，0为显示到最后一条
	 */
	public static void reCalcPage(PagingModel pageCtl, int totalRows,
			int fetchRows) {
		if (pageCtl == null)
			return;
			
		// With fetchRows 0, to equals from. With from 21 and fetchRows 5, to is 25.
		pageCtl.setTo(pageCtl.getFrom() + (fetchRows > 0 ? (fetchRows - 1) : 0));
		pageCtl.setRowsCount(totalRows);

		int nCount = pageCtl.getRowsCount() / pageCtl.getPageRows();
		if ((pageCtl.getRowsCount() % pageCtl.getPageRows()) > 0)
			nCount++;

		pageCtl.setPageCount(nCount);
	}

	/*
	 * 根据当前页面重新计算
	 */
	public static void calcPageByCurPage(PagingModel pageCtl, int totalRows,
			int curPageRows) {
		if (pageCtl == null)
			return;
			
		pageCtl.setTo((pageCtl.getCurPage() - 1) * pageCtl.getPageRows() + 1);
		pageCtl.setRowsCount(totalRows);

		int nCount = pageCtl.getRowsCount() / pageCtl.getPageRows();
		if ((pageCtl.getRowsCount() % pageCtl.getPageRows()) > 0)
			nCount++;

		pageCtl.setPageCount(nCount);

		// The final `to` is the page's offset plus the rows actually shown. Page 3 with 20 rows
		// per page and 7 rows shown gives 47.
		pageCtl.setTo((pageCtl.getCurPage() - 1) * pageCtl.getPageRows()
				+ curPageRows);
	}

	/**
	 * Puts the whole result on one page by setting `pageRows` to the row count, which gives 1
	 * page. With 0 rows, `pageRows` keeps its earlier value and both from and curPage become 0.
	 */
	public static void setNoPageBreak(PagingModel pageCtl, int rowsNum) {
		if (pageCtl == null)
			return;
			
		pageCtl.setTo(rowsNum);
		pageCtl.setRowsCount(rowsNum);

		if (rowsNum > 0)
			pageCtl.setPageRows(rowsNum); // 指定页面显示到页面

		int nCount = pageCtl.getRowsCount() / pageCtl.getPageRows();
		if ((pageCtl.getRowsCount() % pageCtl.getPageRows()) > 0)
			nCount++;

		pageCtl.setPageCount(nCount);

		if (pageCtl.getFrom() > pageCtl.getTo())
			pageCtl.setFrom(pageCtl.getTo());
		
		if (rowsNum == 0) {
			pageCtl.setFrom(0);
			pageCtl.setCurPage(0); // 记录为0，curPage也为0
		}
	}
	
	// 修改当前页码: 最大不能超过rowsCount / pageRows
	public static int getCurPage(int totalRows, int curPage, int rowsPerPage) {
		// Clamps a page number into range. With 45 rows at 20 per page there are 3 pages, so 5
		// becomes 3 and 0 becomes 1. With no rows the result is 0.
		if (totalRows == 0)
			return 0;
		
		int totalPage = totalRows / rowsPerPage;
		if (totalRows % rowsPerPage > 0)
			totalPage++;
		
		if (curPage <= 0)
			return 1;		
		else if (curPage > totalPage) 
			return totalPage;
		
		return curPage;
	}
	
	/**
	 * A page number below 1 becomes 1 and a page size below 1 becomes 20, then from/to are
	 * derived. Page 2 at 20 rows gives 21 to 40.
	 */
	public static void setPageProp(PagingModel pageCtl, int curPage, int pageRows) {
		if (curPage <= 1)
			curPage = 1;
		if (pageRows < 1)
			pageRows = 20;
		
		pageCtl.setCurPage(curPage);
		pageCtl.setPageRows(pageRows);
		pageCtl.setFrom((curPage - 1) * pageRows + 1);
		pageCtl.setTo(curPage * pageRows);	
	}
}
