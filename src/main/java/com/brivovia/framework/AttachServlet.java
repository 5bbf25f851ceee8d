/*
 * Serves attachment requests, chosen by the $ACTION parameter. GET either hands the binary actions
 * (download, image, sign image) to AttachUtil, or sets an XML response and dispatches progress,
 * listing, deletion, Office edit marks and heartbeats. POST with action sign stores the raw
 * request body as a signature image for a work item. Any other POST is a multipart upload: each
 * file goes into a monthly folder, one AttachModel is filled from the form fields and file, then
 * saved, and its key or an error word is written back. An UploadProgressListener sits in the
 * session under UPLOADINFO while the upload runs.
 */
package com.brivovia.framework;

import com.brivovia.commons.DateTime;
import com.brivovia.commons.DateUtil;
import com.brivovia.commons.DebugService;
import com.brivovia.framework.attach.AttachUtil;
import com.brivovia.framework.attach.UploadProgressListener;
import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.AttachmentModel;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.util.LoginUtil;
import com.brivovia.model.AttachModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

/**
 * 附件处理接口类
 * 
 */
@SuppressWarnings("serial")
public class AttachServlet extends HttpServlet {

	/**
	 * The three binary actions return before any content type or writer is set, which leaves the
	 * whole response to AttachUtil.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		String action = req.getParameter("$ACTION");
		DebugService.getInstance().info(
				"附件处理请求：" + action + "，参数：" + req.getQueryString());

		if (action.equals("down")) {
			AttachUtil.downAttach(req, res);
			return;
		}
		if (action.equals("image")) {
			AttachUtil.showImage(req, res);
			return;
		}
		if (action.equals("showsign")) {
			AttachUtil.loadSignImage(res, req.getParameter("wid"));
			return;
		}
		// 以下都是XML的
		res.setContentType("text/xml");
		res.setCharacterEncoding("UTF-8");
		res.setHeader("Cache-Control", "no-cache ");
		PrintWriter out = res.getWriter();

		if (action.equals("cancel")) {
			AttachUtil.cancelUpload(req, out);
		} else if (action.equals("progress")) {
			AttachUtil.getProgress(req, out);// 获取进度信息
		} else if (action.equals("delete")) {
			AttachUtil.deleteAttach(req);// 删除文件
		} else if (action.equals("attach")) {
			AttachUtil.readAttachs(req, out);// 读取附件列表
		} else if (action.equals("modifyoffice")) {// 将office文件标记为编辑
			AttachUtil.setAttachEdited(req);
		} else if (action.equals("heartbeat")) {// 心跳信号
			AttachUtil.addAttachCache(req, out);
		} else if (action.equals("exitoffice")) {// 退出office文档编辑
			AttachUtil.exitOffice(req);
		}
	}

	/*
	 * 处理上传文件请求
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		// The encoding must be set before the first getParameter call, or parameters are already
		// decoded with the container default.
		req.setCharacterEncoding("UTF-8");
		String action = req.getParameter("$ACTION");
		// Any failure in the sign path is reported as HTTP 500 with the exception message.
		if (action != null && action.equals("sign")) {
			try {
				saveSignImage(req);
			} catch (Exception ex) {
				ex.printStackTrace();
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
			}
			return;
		}

		BufferedInputStream in = null;
		BufferedOutputStream outStr = null;
		File file = null;

		String acode = req.getParameter("attach");
		AttachmentModel am = null;
		// The loop does not break, so if several configurations share the code, the last one wins.
		// With no match, a default AttachmentModel is used.
		if (acode != null && !acode.equals("")) {
			AttachmentModel[] attachs = AppData.getInstance().getAttachs();
			if (attachs != null) {
				for (int i = 0; i < attachs.length; i++) {
					if (attachs[i].getCode().equals(acode)) {
						am = attachs[i];
					}
				}
			}
		}
		if (am == null)
			am = new AttachmentModel();

		String sourceName = "";
		String saveName = "";
		long fileSize = 0;// 记录文件大小
		// Expects an existing session; none is created here. Any listener left from an earlier
		// upload is cleared first.
		HttpSession session = req.getSession(false);
		session.removeAttribute("UPLOADINFO");
		session.setAttribute("UPLOADINFO", null);
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();

		String savePath = am.getSavePath();
		if (savePath == null || savePath.equals(""))
			savePath = AppData.getInstance().getAttachPath();
		AttachModel attach = new AttachModel();
		attach.setDsn(am.getDsn());
		attach.setEncrypt(am.getEncrypt());
		attach.setIndexTag("");
		attach.setPtable(am.getTable());
		attach.setReadNum(0);
		attach.setReadRight(am.getRightType());
		attach.setRights(am.getRights());
		attach.setStatus("N");
		// The second setIndexTag call decides the stored value, "N".
		attach.setIndexTag("N");
		attach.setType(am.getAttachType());
		attach.setUpTime(DateTime.getNow());
		LoginModel lg = LoginUtil.getLoginObject(req);
		if (lg != null) {
			attach.setOrgCode(lg.getOrgCode());
			attach.setUserCode(lg.getUserCode());
		}

		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Items up to 512 KB stay in memory; larger ones spill to temporary files.
			factory.setSizeThreshold(1024 * 512); // 设置缓存大小，即文件大小大于512K时，将生成临时文件存储到缓冲区
			ServletFileUpload sfu = new ServletFileUpload(factory);
			if (am.getMaxSize() > 0) {
				DebugService.getInstance().info(
						"设置上传文件的大小为：" + am.getMaxSize() + "MB");
				// Max size is in MB. For example, 5 gives 5 × 1024 × 1024 = 5242880 bytes, used as
				// both the per-file limit and the whole-request limit.
				sfu.setFileSizeMax(am.getMaxSize() * 1024 * 1024);
				sfu.setSizeMax(am.getMaxSize() * 1024 * 1024);
			}
			FileItemIterator fii;
			UploadProgressListener upload = new UploadProgressListener();
			sfu.setProgressListener(upload);
			// The listener is stored before parsing starts, so it is in the session for the whole
			// transfer.
			session.setAttribute("UPLOADINFO", upload);

			fii = sfu.getItemIterator(req);

			// Files go under a folder named by the six-digit year-month pattern. The folder is
			// created on first use.
			savePath = savePath + "/" + DateUtil.getCurrentTime("yyyyMM");
			File dir = new File(savePath);
			if(!dir.isDirectory()){
				dir.mkdirs();//创建月度存放目录
			}
			attach.setSavePath(savePath);
			while (fii.hasNext()) {
				FileItemStream item = fii.next();

				in = new BufferedInputStream(item.openStream());
				// Plain fields and file inputs with no chosen file land here. Only flag, wid and
				// formtype are kept. A wid that is not an integer throws, and the generic handler
				// answers "fail". Because saving happens after the loop, the field order in the
				// request does not matter.
				if (item.isFormField() || item.getName().length() <= 0) {// 如果是直接内容，就直接读取
					if (item.getFieldName() != null
							&& item.getFieldName().equals("flag")) {
						String flag = Streams.asString(in);
						attach.setFlagId(flag);
					}
					if (item.getFieldName() != null
							&& item.getFieldName().equals("wid")) {
						acode = Streams.asString(in);
						if (acode != null && !acode.equals("")) {
							attach.setParentPK(Integer.parseInt(acode));
						}
					}
					if(item.getFieldName()!=null&&item.getFieldName().equals("formtype")){
						attach.setType(Streams.asString(in));
					}

					in.close();
					continue;// 继续处理下一个内容
				}
				String fullName = item.getName();// 原文件全名
				fullName = fullName.replaceAll("&#", "");
				// A backslash past the first character means a Windows-style path. Example:
				// "C:\docs\a b.doc" gives "a b.doc", then "ab.doc" once spaces are removed.
				int iix = fullName.lastIndexOf("\\");
				String mark = "/";
				if (iix > 0) {
					mark = "\\";
				}
				iix = fullName.lastIndexOf(mark);// 去掉文件路径部分
				sourceName = fullName.substring(iix + 1, fullName.length());// 去掉文件路径之后的原文件名称
				sourceName = sourceName.replaceAll(" ", ""); // 去掉文件名中的空格
				saveName = AttachUtil.getFileName(sourceName);// 生成后台保存的文件名
				attach.setSourceFile(sourceName);
				attach.setSaveFile(saveName);
				// The type is the text after the last dot of the generated name. A name ending in
				// a dot gives "*".
				iix = saveName.lastIndexOf(".");
				String fType = saveName.substring(iix + 1);
				if (fType == null || fType.equals("")) {
					fType = "*";
				}
				attach.setFileType(fType);
				// file points to the latest item only, so the error handlers delete only that
				// file. When several files are sent, each is written, but the single AttachModel
				// keeps the last file's names and size.
				file = new File(savePath + "/" + saveName);
				outStr = new BufferedOutputStream(new FileOutputStream(file));

				upload.setInputStream(in);
				upload.setOutputStream(outStr);
				upload.setFileName(sourceName);

				// With true, Streams.copy closes the output stream, and it returns the number of
				// bytes copied.
				fileSize = Streams.copy(in, outStr, true);
				attach.setFileSize((int) fileSize);
				in.close();
				outStr.close();
				DebugService.getInstance().info(
						"上传文件：" + sourceName + "->" + saveName + "，大小："
								+ fileSize);
			}
			DebugService.getInstance().info("上传完毕..................");
			// The client receives the value of attach.getPK() read after the save.
			AttachUtil.saveAttach(attach);
			out.print(attach.getPK());
		} catch (FileUploadBase.SizeLimitExceededException e) {
			DebugService.getInstance().info(
					"SizeLimitExceededException:" + e.getMessage());
			if (file != null)
				file.delete();
			out.print("exceed");
		} catch (FileUploadException e) {
			DebugService.getInstance().info(
					"FileUploadException:" + e.getMessage());
			if (file != null)
				file.delete();
			out.print("fail");
		} catch (Exception e) {
			DebugService.getInstance().info("Exception:" + e.getMessage());
			e.printStackTrace();
			if (file != null)
				file.delete();
			out.print("fail");
		}
		// Every catch falls through, so the listener is cleared after success and after failure
		// alike.
		session.removeAttribute("UPLOADINFO");
		session.setAttribute("UPLOADINFO", null);
		out.flush();
		out.close();
	}

	/**
	 * @Description: 保存签名图片到数据库
	 * @param req
	 */
	private void saveSignImage(HttpServletRequest req) throws Exception {

		// The checks run in this order before anything is written: the user is logged in, the work
		// item exists, it is not DONE, and the current user is its ACTOR.
		LoginModel lg = LoginUtil.getLoginObject(req);// 加载用户
		if (lg == null)
			throw new Exception("没有登陆到系统!");
		String wid = req.getParameter("wid");
		DatabaseBo db = new DatabaseBo();
		String sql = "select WID,WORKTYPE,ACTOR from eap_vw_work where wid=?";
		HashMap<String, String> map = db.getRowData(sql, new String[] { wid });
		if (map == null || map.size() == 0)
			throw new Exception("工作号不存在!");
		String workType = map.get("WORKTYPE");
		if (workType.equals("DONE"))
			throw new Exception("工作已经办理,无法修改签注意见!");
		if (!lg.getUserCode().equals(map.get("ACTOR")))
			throw new Exception("只有：" + map.get("ACTOR") + "才能修改签注意见!");
		String tabname = "";
		// DRAFT work writes to EAP_DRAFT. Any other type writes to EAP_TODO.
		if (workType.equals("DRAFT"))
			tabname = "EAP_DRAFT";
		else
			tabname = "EAP_TODO";

		// The whole request body is taken as the image bytes and stored in SIGNIMAGE. The row is
		// then marked with issign='Y'.
		InputStream ins = req.getInputStream();
		db.updateBinary(tabname, "WID", wid, "SIGNIMAGE", ins);
		db
				.prepareUpdate("update " + tabname
						+ " set issign='Y' where wid=?", new String[] { wid });
		ins.close();
	}
}
