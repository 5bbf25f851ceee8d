/*
 * Hands out millisecond timestamps as keys, each at least one second after the previous, and
 * formats one as a cluster-prefixed string to the second.
 */
package com.brivovia.framework.util;

import com.brivovia.framework.AppData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KeyGenerator
{
    private static long lCur = 0; // 上次生成的毫秒数

    /**
     * 全局唯一的key
     *
     * @return
     */
    public synchronized static long getKey()
    {
        if (lCur == 0)
        {
            lCur = new Date().getTime();

            return lCur;
        }

        // Calls less than a second apart get the previous key plus 1000, so keys can run ahead of
        // the clock. Three calls in the same millisecond t return t, t+1000 and t+2000.
        long lRet = new Date().getTime();

        // 比上次大一秒，即可
        if ((lRet - lCur) > 1000)
        {
            lCur = lRet;

            return lRet;
        }

        // 在一秒之内，就增加一秒
        lCur += 1000;

        return lCur;
    }

    /**
     * clusterid-年月日时分秒
     *
     * @return
     */
    public static String getGlobalKey()
    {
        long         time = getKey();
        java.util.Date date = new java.util.Date();

        date.setTime(time);

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

        String key = AppData.getInstance().getClusterId();

        // An empty cluster id drops the dash, so the key is just the timestamp.
        if (!key.equals(""))
        {
            key += "-";
        }

        key += df.format(date);

        return key;
    }
}
