/*
 * Reads, soft-deletes and creates rows in the eap_attach table. A lookup maps the fetched row onto
 * an AttachModel. Deletion only sets status D and leaves the stored files alone. addOfficeAttach
 * builds a record for a work order and copies a Word template into a year-month folder under the
 * attachment root. It then inserts the row and returns the row's key as text.
 */
package com.brivovia.framework.util;

import com.brivovia.commons.DateTime;
import com.brivovia.commons.DateUtil;
import com.brivovia.commons.FileIO;
import com.brivovia.framework.AppData;
import com.brivovia.framework.attach.AttachUtil;
import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.view.FieldModel;
import com.brivovia.model.AttachModel;

import java.io.File;
import java.util.HashMap;

public class AttachmentUtil
{
    /**
     * 获取附件对象
     * @param pk
     * @return
     */
    public AttachModel getAttachById(String pk) throws Exception
    {
        DatabaseBo         dbo  = new DatabaseBo();
        HashMap<String, String> map  = dbo.getRowData("select * from eap_attach where pk=?",
                new String[] { pk });

        // When no row matches, the method returns null, not an empty model.
        if (map == null)
        {
            return null;
        }
        return (AttachModel) PojoMap.getPOJOByMap(map,"com.brivovia.model.AttachModel");
    }

    /**
     * 删除附件
     * @param pk
     */
    public void deleteAttachs(String pk) throws Exception
    {
        if (pk == null || pk.equals(""))
        {
            return;
        }

        // pk may hold several keys joined by commas. For example, "12,15" runs two separate
        // updates, one for each key.
        String[]    selected = pk.split(",");
        DatabaseBo  dbo      = new DatabaseBo();
         
        for (int i = 0; i < selected.length; i++)
        {
            dbo.prepareUpdate("update eap_attach set status='D' where pk=?",
                              new String[] { selected[i] });
        }
    }

    /**
     * 给指定的工单增加附件
     * @param login 
     * @param wid
     * @param field
     * @param pageCode
     * @return
     * @throws Exception
     */
    public static String addOfficeAttach(LoginModel login,
                                         String     wid,
                                         FieldModel field,
                                         String     pageCode)
        throws Exception
    {
        // Files are grouped in a folder named with the current year and month in yyyyMM form,
        // under the attachment root.
        String dir= AppData.getInstance().getAttachPath()+"/"+DateUtil.getCurrentTime("yyyyMM");

        String fileName = field.getName() + ".doc";

        AttachModel attach = new AttachModel();

        attach.setDsn("system");
        attach.setEncrypt("N");
        attach.setFileType("doc");
        attach.setFlagId(pageCode + "-" + field.getCode()); // 文件标志符
        attach.setIndexTag("N");
        attach.setOrgCode(login.getOrgCode());
        // wid must be a decimal integer string. Anything else throws NumberFormatException before
        // any folder or file is created.
        attach.setParentPK(Integer.parseInt(wid));
        attach.setPtable("");
        attach.setReadNum(0);
        attach.setReadRight("P");
        attach.setSaveFile(AttachUtil.getFileName(fileName));
        attach.setSavePath(dir);
        attach.setSourceFile(fileName);
        attach.setStatus("A");
        attach.setType("FLOW");
        attach.setUpTime(DateTime.getNow());
        attach.setUserCode(login.getUserCode());

        // 首先，创建文件路径
        File file = new File(dir);

        // mkdirs also creates any missing parent folders.
        if (!file.exists())
        {
            file.mkdirs();
        }

        // 第二步,创建文件，利用模板
        dir += ("/" + attach.getSaveFile());

        String src = AppData.getInstance().getSystemPath()+"/WEB-INF/templet/office/";

        // The field's dict value names the template file to copy. When it is null or empty,
        // null.doc is used.
        if (field.getDict() != null && !field.getDict().equals(""))
        {
            src += field.getDict();
        }
        else
        {
            src += "null.doc";
        }

        file = new File(src);
        // The size is read from the template, so it matches the copy. File.length gives 0 when the
        // template does not exist.
        attach.setFileSize((int) file.length());
        FileIO.copyFile(src, dir);

        // 第三步，记录到数据库
        DatabaseBo dbo = new DatabaseBo();

        // The row is inserted only after the copy has run. The returned key is read from the model
        // after the insert.
        dbo.insert(attach, "EAP_ATTACH");

        return Integer.toString(attach.getPK());
    }
}
