/*
 * Stores, loads and downloads the product license as WEB-INF/license.xml and lists local network
 * details. Both saving and loading stamp the license with a fingerprint of the jar that contains
 * AppData. The fingerprint is an MD5 digest of that jar's bytes followed by the bytes of
 * "AppData", formatted as dashed hexadecimal. The host IP and MAC lists come from NetworkUtil with
 * a fixed entry put in front.
 */
package com.brivovia.framework.bo;

import com.brivovia.commons.PackageClass;
import com.brivovia.commons.XmlSerializer;
import com.brivovia.framework.AppData;
import com.brivovia.framework.attach.AttachUtil;
import com.brivovia.framework.model.LicenseModel;
import com.brivovia.framework.util.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.servlet.http.HttpServletResponse;

/**
 * 产品证书，包括产品相关信息
 */
public class LicenseBo
{
    /**
     * 保存产品授权证书
     * @param license LicenseModel
     * @throws Exception
     */
    public void saveLicense(LicenseModel license) throws Exception
    {
    	license.setServerInfo(getServerInfo());
        String file = AppData.getInstance().getSystemPath() + "WEB-INF/license.xml";
        XmlSerializer.getInstance().toXMLFile(license, file);
    }

    public LicenseModel getLicense() throws Exception
    {
        String file = AppData.getInstance().getSystemPath() + "WEB-INF/license.xml";
        LicenseModel license = (LicenseModel)XmlSerializer.getInstance().fromXMLFile(file);
        // The stored server info is replaced by the current fingerprint, so the loaded license
        // reflects the jar now deployed.
        license.setServerInfo(getServerInfo());
        return license;
    }

    /**
     * 下载产品授权证书
     * @param response HttpServletResponse
     * @throws Exception
     */
    public void download(HttpServletResponse response) throws Exception
    {
        String file = AppData.getInstance().getSystemPath() + "WEB-INF/license.xml";
        AttachUtil.download(response, file, "license.xml", false);
    }

    /**
     * 获取服务器计算机的信息:计算AppData类所在JAR文件的MD5散列值，用于判断软件相关的文件是否发生改变
     * @return MD5散列值
     * @throws Exception Exception
     */
    private String getServerInfo() throws Exception
    {
        String file = PackageClass.getJARByClass("com.brivovia.framework.AppData");
        InputStream fis = null;
        MessageDigest alg = MessageDigest.getInstance("MD5");
        File f = new File(file);
        // A missing jar file gives a null fingerprint instead of an exception.
        if ( !f.exists() )
            return null;
        fis = new FileInputStream(f);
        byte[] buffer = new byte[1024];
        int numRead;
        // Reads until read returns -1, hashing only the bytes actually read in each chunk.
        do
        {
            numRead = fis.read(buffer);
            if (numRead > 0)
            {
                alg.update(buffer, 0, numRead);
            }
        }while (numRead != -1);
        fis.close();
        alg.update("AppData".getBytes());
        byte[] bytes = alg.digest();
        String hexits = "0123456789ABCDEF";
        StringBuffer buf = new StringBuffer();
        // Only the first 15 of the 16 digest bytes are used, giving 30 hex digits. A dash follows
        // digit 5 (i=2, 6%5==1), digit 10 (i=4), 15, 20 and 25, giving six groups of five. The
        // last group has no trailing dash because of i<14.
        for ( int i = 0; i < 15; i++)
        {
            buf.append( hexits.charAt((bytes[i] >>>4) & 0x0f) );
            if ( (2*(i+1))%5 == 1 )
                buf.append("-");
            buf.append( hexits.charAt(bytes[i] & 0x0f) );
            if ( 2*(i+1)%10==0 && i < 14 )
                buf.append("-");
        }
        return String.valueOf(buf);
    }

    /**
     * 获取本地服务器的IP地址
     * @return String[]
     * @throws Exception Exception
     */
    public String[] getHostIp() throws Exception
    {
        String[] str = NetworkUtil.getHostIP();
        if ( str == null )
            return null;
        // The result is one longer than NetworkUtil's list, with the fixed address at index 0 and
        // the real addresses shifted up by one.
        String[] ipaddrs = new String[str.length+1];
        ipaddrs[0] = "255.255.255.255";
        for(int i=0;i<str.length;i++)
            ipaddrs[i+1] = str[i];
        return ipaddrs;
    }

    /**
     * 获取服务器MAC地址
     * @return String[]
     * @throws Exception Exception
     */
    public String[] getHostMac() throws Exception
    {
        String[] str = NetworkUtil.getMacAddr();
        if ( str == null )
            return null;
        // Same layout as the IP list: the fixed MAC string first, then each reported address.
        String[] mac = new String[str.length+1];
        mac[0] = "ff:ff:ff:ff:ff:ff";
        for(int i=0;i<str.length;i++)
            mac[i+1] = str[i];
        return mac;
    }
}
