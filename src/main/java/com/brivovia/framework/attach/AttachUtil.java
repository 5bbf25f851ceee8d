/*
 * Implements the attachment requests: sending a stored file by primary key, showing images inline,
 * reporting and cancelling uploads through the session's UPLOADINFO listener, listing and
 * soft-deleting rows of eap_attach, and handling per-session edit locks kept in AttachData. Most
 * methods catch exceptions and only log them through DebugService, so the client gets no error
 * status apart from the 404 for a missing attachment. Stored files live at savePath + "/" +
 * saveFile, while sourceFile is the name shown to users.
 */
package com.brivovia.framework.attach;

import com.brivovia.commons.CharacterUtil;
import com.brivovia.commons.DateTime;
import com.brivovia.commons.DebugService;
import com.brivovia.framework.AttachData;
import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.util.AttachmentUtil;
import com.brivovia.framework.util.KeyGenerator;
import com.brivovia.framework.util.TagUtil;
import com.brivovia.model.AttachModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.util.Streams;

/**
 * 附件处理：AttachServlet各请求的实现。附件记录在EAP_ATTACH表中，请求参数pk为附件主键(列表以逗号分隔)
 */
public class AttachUtil {

	/**
	 * The XML declaration put in front of each XML reply written to out.
	 */
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * 下载附件(参数pk)，并累加阅读次数
	 */
	public static void downAttach(HttpServletRequest req, HttpServletResponse res)
			throws IOException, ServletException {
		sendAttach(req, res, false);
	}

	/**
	 * 在页面中直接显示图片附件(参数pk)
	 */
	public static void showImage(HttpServletRequest req, HttpServletResponse res)
			throws IOException, ServletException {
		sendAttach(req, res, true);
	}

	/**
	 * Shared by download and image display; only downloads add to readnum.
	 */
	private static void sendAttach(HttpServletRequest req, HttpServletResponse res, boolean inline) {
		String pk = req.getParameter("pk");
		try {
			AttachModel attach = new AttachmentUtil().getAttachById(pk);
			if (attach == null) {
				DebugService.getInstance().warn("附件" + pk + "不存在!");
				res.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			download(res, attach.getSavePath() + "/" + attach.getSaveFile(), attach.getSourceFile(), inline);
			// The read count is raised only after download returns, so a failed copy, which throws
			// into the catch, leaves it unchanged.
			if (!inline)
				new DatabaseBo().prepareUpdate("update eap_attach set readnum=readnum+1 where pk=?", new String[] { pk });
		} catch (Exception e) {
			DebugService.getInstance().error(e);
		}
	}

	/**
	 * 输出签名图片：工作wid为草稿时读EAP_DRAFT，否则读EAP_TODO的SIGNIMAGE字段
	 */
	public static void loadSignImage(HttpServletResponse res, String wid)
			throws IOException, ServletException {
		try {
			DatabaseBo db = new DatabaseBo();
			// A null row ends the request with nothing written.
			HashMap<String, String> map = db.getRowData("select WORKTYPE from eap_vw_work where wid=?", new String[] { wid });
			if (map == null)
				return;
			// Any WORKTYPE other than "DRAFT", null included, is read from EAP_TODO.
			String tabname = "DRAFT".equals(map.get("WORKTYPE")) ? "EAP_DRAFT" : "EAP_TODO";
			// The content type is set before readBinary writes to the output stream, because
			// headers cannot change once the body has started.
			res.setContentType("image/png");
			db.readBinary(tabname, "WID", wid, "SIGNIMAGE", res.getOutputStream());
		} catch (Exception e) {
			DebugService.getInstance().error(e);
		}
	}

	/**
	 * 取消上传：关闭会话中UPLOADINFO上传对象的输出流，上传线程在下次写入时出错结束
	 */
	public static void cancelUpload(HttpServletRequest req, PrintWriter out)
			throws IOException, ServletException {
		UploadProgressListener upload = getUploadInfo(req);
		if (upload != null) {
			// Closing the stream is the only cancel signal. The session attribute is kept, so
			// getProgress goes on reporting the last counts.
			if (upload.getOutputStream() != null)
				upload.getOutputStream().close();
		}
		// The reply is "cancel" even when there was no upload to cancel.
		out.print(XML_HEAD + "<result>cancel</result>");
	}

	/**
	 * 输出上传进度：已读和总长度，单位KB，总长度至少为1
	 */
	public static void getProgress(HttpServletRequest req, PrintWriter out)
			throws IOException, ServletException {
		UploadProgressListener upload = getUploadInfo(req);
		// The defaults give read 0 and total 1 when there is no upload, and max keeps total at 1
		// or more, so read/total is always defined.
		long read = 0, total = 1;
		if (upload != null) {
			read = upload.getBytesRead();
			total = Math.max(1, upload.getContentLength());
		}
		out.print(XML_HEAD + "<progress><read>" + read + "</read><total>" + total + "</total></progress>");
	}

	private static UploadProgressListener getUploadInfo(HttpServletRequest req) {
		// getSession(false) avoids creating a session only to read progress.
		HttpSession session = req.getSession(false);
		if (session == null)
			return null;
		return (UploadProgressListener) session.getAttribute("UPLOADINFO");
	}

	/**
	 * 删除附件(参数pk，可为逗号分隔的列表)，只将状态置为D
	 */
	public static void deleteAttach(HttpServletRequest req) throws IOException, ServletException {
		try {
			new AttachmentUtil().deleteAttachs(req.getParameter("pk"));
		} catch (Exception e) {
			DebugService.getInstance().error(e);
		}
	}

	/**
	 * 输出附件列表XML(参数pk为逗号分隔的附件主键列表，已删除的不列出)
	 */
	public static void readAttachs(HttpServletRequest req, PrintWriter out)
			throws IOException, ServletException {
		StringBuffer sb = new StringBuffer(XML_HEAD + "<attachs>\n");
		String pk = req.getParameter("pk");
		// A missing or empty pk gives an empty attachs element without running a query.
		if (pk != null && !pk.equals("")) {
			// Each comma-separated key becomes one bound parameter; "3,7" builds "pk in (?,?)".
			String[] pks = pk.split(",");
			StringBuffer sql = new StringBuffer("select * from eap_attach where status<>'D' and pk in (");
			for (int i = 0; i < pks.length; i++)
				sql.append(i == 0 ? "?" : ",?");
			sql.append(") order by pk");
			try {
				ArrayList<HashMap<String, String>> list = new DatabaseBo().prepareQuery(sql.toString(), pks);
				for (HashMap<String, String> row : list) {
					sb.append("<attach pk=\"" + row.get("PK") + "\" name=\"" + TagUtil.convertValue(row.get("SOURCEFILE"))
							+ "\" filetype=\"" + TagUtil.convertValue(row.get("FILETYPE")) + "\" size=\"" + row.get("FILESIZE")
							+ "\" time=\"" + TagUtil.convertValue(row.get("UPTIME")) + "\"/>\n");
				}
			} catch (Exception e) {
				// The reply still closes the list after an error, so the client gets whatever rows
				// were appended before it.
				DebugService.getInstance().error(e);
			}
		}
		sb.append("</attachs>");
		out.print(sb.toString());
	}

	/**
	 * 标记office文档为编辑：当前会话取得附件pk的编辑锁(锁被其他会话持有时不处理)，更新上传时间和文件大小，并置为未索引
	 */
	public static void setAttachEdited(HttpServletRequest req) throws IOException, ServletException {
		String pk = req.getParameter("pk");
		// req.getSession() creates a session when none exists, so a session id is always there to
		// act as the lock owner.
		if (!AttachData.getInstance().AddFile(pk, req.getSession().getId()))
			return;
		try {
			AttachModel attach = new AttachmentUtil().getAttachById(pk);
			if (attach == null)
				return;
			// File.length gives 0 for a missing file, so the stored size becomes 0 instead of
			// failing.
			long size = new File(attach.getSavePath() + "/" + attach.getSaveFile()).length();
			// The three bound values follow the order of the placeholders: time, size, then pk.
			new DatabaseBo().prepareUpdate("update eap_attach set uptime=?,filesize=?,indextag='N' where pk=?",
					new String[] { DateTime.getNow(), String.valueOf(size), pk });
		} catch (Exception e) {
			DebugService.getInstance().error(e);
		}
	}

	/**
	 * office编辑心跳：输出当前会话是否持有附件pk的编辑锁(true/false)
	 */
	public static void addAttachCache(HttpServletRequest req, PrintWriter out)
			throws IOException, ServletException {
		// Prints the boolean as the text true or false.
		out.print(AttachData.getInstance().AddFile(req.getParameter("pk"), req.getSession().getId()));
	}

	/**
	 * 退出office编辑，释放附件pk的编辑锁
	 */
	public static void exitOffice(HttpServletRequest req) throws IOException, ServletException {
		AttachData.getInstance().clearFile(req.getParameter("pk"));
	}

	/**
	 * 生成后台保存的唯一文件名，保留原文件的扩展名
	 * @param sourceName 原文件名
	 * @return 保存文件名
	 */
	public static String getFileName(String sourceName) {
		// lastIndexOf keeps only the last extension, so "a.tar.gz" keeps ".gz". A name with no dot
		// gives the key alone.
		int nPos = sourceName.lastIndexOf(".");
		return KeyGenerator.getKey() + (nPos == -1 ? "" : sourceName.substring(nPos));
	}

	/**
	 * 保存附件记录到EAP_ATTACH，生成的主键写回attach
	 */
	public static void saveAttach(AttachModel attach) throws Exception {
		new DatabaseBo().insert(attach, "EAP_ATTACH");
	}

	/**
	 * 输出服务器文件
	 * @param response
	 * @param filePath 文件路径
	 * @param downloadName 文件名
	 * @param inline true:在页面中直接显示(按文件名确定类型)，false:作为附件下载
	 * @throws Exception
	 */
	public static void download(HttpServletResponse response, String filePath, String downloadName, boolean inline)
			throws Exception {
		File file = new File(filePath);
		// The file is opened before any header is set, so a missing file throws
		// FileNotFoundException before the response is touched.
		InputStream in = new FileInputStream(file);
		if (inline) {
			// The type is guessed from the extension of the shown name; an unknown extension falls
			// back to application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(downloadName);
			response.setContentType(type == null ? "application/octet-stream" : type);
		} else {
			response.setContentType("application/x-download");
			// The whole header value goes through GB2ISO, so each GBK byte of a Chinese file name
			// becomes one header character.
			response.setHeader("Content-Disposition", CharacterUtil.GB2ISO("Attachment;Filename=" + downloadName));
		}
		// The length comes from the file on disk.
		response.setHeader("Content-Length", String.valueOf(file.length()));
		// The true flag closes the response output stream after copying, and Streams.copy also
		// closes the input stream.
		Streams.copy(in, response.getOutputStream(), true);
	}
}
