/*
 * Writes audit rows to EAP_LOG for startup, login and password-change events. Each public writer
 * fills a LogModel with fixed type, system and module codes, the current time and a zero duration.
 * It then passes the model to writeLog, which inserts it. writeLog catches any insert failure and
 * prints it, so the failure never reaches the caller.
 */
package com.brivovia.framework.util;

import com.brivovia.commons.DateTime;
import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.LogModel;
import com.brivovia.framework.model.LoginModel;

import javax.servlet.http.HttpServletRequest;

public class LogUtil
{
    public static void writeLog(LogModel log)
    {
        DatabaseBo dbo = new DatabaseBo();

        try
        {
            // On failure the stack trace is printed and the method returns normally, so callers
            // cannot tell whether the row was written.
            dbo.insert(log, "EAP_LOG");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void writeBootLog()
    {
        LogModel log = new LogModel();

        log.setType("STARTUP");
        log.setSystemId("SYSTEM");
        log.setModuleId("SETUP");
        log.setActionId("STARTUP");
        log.setReqTime(DateTime.getNow());
        log.setDuration(0);
        log.setResults("SUCCESS");
        
        LogUtil.writeLog(log);
    }

    /**
     * 记录用户登录日志
     * @param request
     * @param orgCode
     * @param userId
     * @param cmdType
     * @param result
     * 
     */
    public static void writeLoginLog(HttpServletRequest request,
                                     String             orgCode,
                                     String             userId,
                                     String             cmdType,
                                     String             result)
    {
        LogModel log = new LogModel();

        log.setType("LOGIN");
        log.setSystemId("SYSTEM");
        log.setModuleId("LOGIN");
        // cmdType becomes the action id and result is stored as given, so the caller chooses the
        // outcome text.
        log.setActionId(cmdType);
        log.setReqTime(DateTime.getNow());
        log.setDuration(0);
        log.setResults(result);
        log.setOrgCode(orgCode);
        log.setUserId(userId);
        // This is the address of the direct peer as the servlet container sees it, which is a
        // proxy's address when one is in front.
        log.setIpAddr(request.getRemoteAddr());

        writeLog(log);
    }

    /**
     * 记录用户修改口令日志
     * @param request
     */
    public static void writeUpdatePwd(HttpServletRequest request)
    {
        // The user and org codes come from the session's login object, which must be non-null
        // here, so this is meant to run for a logged-in user. No action id is set for this event.
        LoginModel login = LoginUtil.getLoginObject(request);
        
        LogModel  log   = new LogModel();

        log.setType("UPDATEPWD");
        log.setSystemId("SYSTEM");
        log.setModuleId("PASSWORD");
        log.setReqTime(DateTime.getNow());
        log.setDuration(0);
        log.setResults("SUCCESS");
        log.setOrgCode(login.getOrgCode());
        log.setUserId(login.getUserCode());
        log.setIpAddr(request.getRemoteAddr());

        writeLog(log);
    }
}
