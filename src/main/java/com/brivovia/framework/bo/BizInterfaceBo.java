/*
 * Manages interface scripts, the script text stored for each published interface code. The list of
 * published interfaces comes from the "interface" items of the "platform" dictionary, while the
 * scripts live in a map shared through AppData. Saving or clearing a script changes that shared
 * map and then writes the whole map to interfaces.xml. Both writers are static synchronized, so
 * two changes never write the file at the same time.
 */
package com.brivovia.framework.bo;

import com.brivovia.commons.XmlSerializer;
import com.brivovia.framework.AppData;
import com.brivovia.framework.biz.Dictionary;
import com.brivovia.framework.model.dict.ItemModel;

import java.util.HashMap;

/**
 * 接口功能对象
 */
public class BizInterfaceBo {
    /**
     * 返回所有已发布的接口数据清单
     * @return 接口数据清单项
     * @throws Exception
     */
    public static ItemModel[] getInterfaces() throws Exception
    {
        Dictionary dict = new Dictionary("platform",null);
        return dict.getDictItems("interface", null, null);
    }

    /**
     * 根据接口编码获取编写好的脚本
     * @param iCode 接口编码
     * @return 接口脚本代码
     * @throws Exception
     */
    public static String getScript(String iCode) throws Exception
    {
        // An empty or null code is rejected before lookup; an unknown code returns null from the
        // map.
        if ( iCode == null || iCode.equals("") )
            throw new Exception("接口编码不能为空！");
        HashMap<String,String> map = AppData.getInstance().getInterfaces();
        return map.get(iCode);
    }

    /**
     * 保存接口脚本代码
     * @param iCode 接口编码
     * @param script 脚本代码
     * @throws Exception
     */
    public static synchronized void saveScript(String iCode,String script) throws Exception
    {
        HashMap<String,String> map = AppData.getInstance().getInterfaces();
        map.put(iCode,script);
        // The whole map is serialized each time, so the file reflects every entry, not just the
        // changed one.
        String file = AppData.getInstance().getSystemPath() + "/WEB-INF/config/interfaces.xml";
        XmlSerializer.getInstance().toXMLFile(map,file);
    }

    /**
     * 清空接口脚本
     * @param iCode
     * @throws Exception
     */
    public static synchronized void clearScript(String iCode) throws Exception
    {
        HashMap<String,String> map = AppData.getInstance().getInterfaces();
        // Removing an absent code leaves the map unchanged, but the file is still rewritten.
        map.remove(iCode);
        String file = AppData.getInstance().getSystemPath() + "/WEB-INF/config/interfaces.xml";
        XmlSerializer.getInstance().toXMLFile(map,file);
    }
}
