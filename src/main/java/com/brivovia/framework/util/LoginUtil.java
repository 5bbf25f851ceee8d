/*
 * Tracks the logged-in user of a servlet request: loginCheck and switchAccount build a LoginModel
 * and store it in the HTTP session under "LOGINMODEL", and getLoginObject reads it back for
 * checkAuthority, the related-account helpers and the password updates. Account data comes from
 * DatabaseBo queries on the person, account, department and user-role tables, with every account,
 * department and role lookup limited to AppData's current time slice. getLogin is the shared step
 * that turns one account row into a LoginModel with its department name and role codes. Passwords
 * are encoded with the configured algorithm in loginCheck and getEncryptPwd, so stored values and
 * compared values must come from the same setting.
 */
package com.brivovia.framework.util;

import com.brivovia.commons.DateTime;
import com.brivovia.commons.DebugService;
import com.brivovia.commons.EncryptUtil;
import com.brivovia.commons.StringUtil;
import com.brivovia.framework.AppData;
import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.RequestModel;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Holds only static helpers and keeps no fields; all state shared between calls lives in the HTTP
 * session and the database.
 */
public class LoginUtil {

    /**
     * 获取登录用户对象
     */
    public static LoginModel getLoginObject(HttpServletRequest request) {
        // getSession(false) keeps a plain lookup from creating a session for anonymous requests;
        // the result is null when there is no session or no stored login.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return null;
        } else {
            return (LoginModel) session.getAttribute("LOGINMODEL");
        }
    }

    /**
     * 检查权限
     *
     * @param request
     * @param response
     * @param authority
     * @param roles
     * @throws Exception
     */
    public static void checkAuthority(HttpServletRequest request, HttpServletResponse response, String authority, String roles) throws Exception {
        LoginModel login = getLoginObject(request);
        String loginUrl = AppData.getInstance().getConfigItem("SYSTEM", "global-page", "login");
        // The comparisons are case-sensitive and run before the login check, so an "anonymous"
        // resource passes even when no session exists.
        if (authority != null && authority.equals("anonymous")) { // 匿名用户不需要处理
            return;
        }
        if (authority != null && authority.equals("server")) { //只能是服务器用户访问
            String str = request.getRemoteAddr();
            if (str.equals("127.0.0.1")) {
                return;
            }
            String[] s = NetworkUtil.getHostIP();
            if (s != null) {
                for (int i = 0; i < s.length; i++) {
                    if (s[i].equals(str)) {
                        return;
                    }
                }
            }
            // A refused request is forwarded to the configured result page with the message in the
            // "$MESSAGE" request attribute, and the method then returns normally, so denial shows
            // only through the forward.
            str = AppData.getInstance().getConfigItem("SYSTEM", "global-page", "result");
            request.setAttribute("$MESSAGE", "你只能在服务器上进行本项操作！");
            request.getRequestDispatcher(str).forward(request, response);
            return;
        }
        // Any authority other than "anonymous" or "server" needs a stored login, and without one
        // the request goes to the configured login page.
        if (login == null) { //用户未登陆
            request.getRequestDispatcher(loginUrl).forward(request, response);
            return;
        }
        //登陆用户，但需要LOGIN权限，不做其他处理.
        if (authority != null && !authority.equals("") && !authority.equals("login")) {
            if (roles != null && !roles.equals("")) { //如果要求了角色列表，检查
                String str = AppData.getInstance().getConfigItem("SYSTEM", "global-page", "result");
                if (login.getRoles() == null || login.getRoles().equals("")) { //当前用户没有任何角色，直接返回出错
                    request.setAttribute("$MESSAGE", "您没有操作本请求的权限！");
                    request.getRequestDispatcher(str).forward(request, response);
                } else {
                    // The list is split on commas without trimming, so for roles "admin, audit"
                    // the second entry is " audit" and does not match a user role "audit".
                    String[] s = roles.split(",");
                    for (int i = 0; i < s.length; i++) {
                        if (login.getRoles() != null) {
                            for (int j = 0; j < login.getRoles().length; j++) {
                                if (s[i].equals(login.getRoles()[j])) {
                                    return;
                                }
                            }
                        }
                    }
                    request.setAttribute("$MESSAGE", "您没有操作本请求的权限！");
                    request.getRequestDispatcher(str).forward(request, response);
                }
            }
        }
    }

    /**
     * 执行登陆
     *
     * @param request
     * @param response
     * @param req
     * @return
     * @throws Exception
     */
    public static LoginModel loginCheck(HttpServletRequest request, HttpServletResponse response, RequestModel req) throws Exception {
        // Reads usercode, pwd and orgcode from the request data, checks the person row and its
        // status, picks an active account, stamps the sign-in times, builds the LoginModel through
        // getLogin and stores it in the session.
        String now = DateTime.getNow();
        DatabaseBo dbo = new DatabaseBo();
        String personCode = (String) req.getData().get("usercode");
        String pwd = (String) req.getData().get("pwd");
        String orgCode = (String) req.getData().get("orgcode");
        if (personCode == null || personCode.equals("")) {
            throw (new Exception("用户号不能为空！"));
        }
        if (pwd == null || pwd.equals("")) {
            throw (new Exception("密码不能为空！"));
        }
        // The code is lower-cased before the person query and both updates, so a request with
        // "Alice" looks up "alice" and stored person codes must be lower case to be found.
        personCode = personCode.toLowerCase();
        String encrypt = AppData.getInstance().getConfigItem("SYSTEM", "security", "password-encrype");
        // An empty or missing setting falls back to MD5, and any value other than BASE64, SHA-1 or
        // SHA-256 also takes the MD5 branch; getEncryptPwd repeats the same choice and the two
        // must stay in step.
        if (encrypt == null || encrypt.equals("")) {
            encrypt = "MD5";
        }

        //按配置的方式对密码进行编码，默认MD5
        if (encrypt.equalsIgnoreCase("BASE64")) {
            pwd = EncryptUtil.encodeBASE64(pwd);
        } else if (encrypt.equalsIgnoreCase("SHA-1")) {
            pwd = EncryptUtil.encodeSHA1(pwd);
        } else if (encrypt.equalsIgnoreCase("SHA-256")) {
            pwd = EncryptUtil.encodeSHA256(pwd);
        } else {
            pwd = EncryptUtil.encodeMD5(pwd);
        }
        // The encoded password is compared in the query itself, so an unknown code and a wrong
        // password both give the same error.
        ArrayList<HashMap<String, String>> list = dbo.prepareQuery("Select * from eap_person where code=? and pwd=?", new String[]{personCode, pwd});
        if (list.size() == 0) {
            throw new Exception("登陆帐号不存在或密码错误!");
        }
        HashMap<String, String> map = list.get(0);
        // An org code sent with the request takes priority; otherwise the person row's ORGCODE
        // column chooses the organisation whose accounts are searched.
        if (orgCode == null || orgCode.equals("")) {
            orgCode = map.get("ORGCODE");
        }
        String str = map.get("STATUS");
        // Only the exact status "A" counts as active; a null status is refused as well.
        if (str == null || !str.equals("A")) {
            throw (new Exception("账号" + personCode + "的当前状态不是有效状态！"));
        }
        //检查并取出当前所处的合法账号
        list = dbo.prepareQuery("select * from eap_account where timeslice=? and personcode=? and status='A' and orgcode=? order by logintime desc", new String[]{AppData.getInstance().getCurTimeSlice(), personCode, orgCode});
        // The query orders by logintime descending, so when a person has several active accounts
        // in the organisation the most recently used one is taken.
        if (list.size() == 0) {
            throw (new Exception("用户" + personCode + "没有有效的账号，无法登陆到系统！"));
        }
        // The nickname must be read from the person row here, because the next line replaces map
        // with the account row.
        str = map.get("NICKNAME");
        map = list.get(0);
        //更改登陆时间
        dbo.prepareUpdate("update eap_person set signtime=?,signip=? where code=?", new String[]{now, request.getRemoteAddr(), personCode});
        // The account row in map was fetched before this update, so the LoginModel built next
        // carries the previous LOGINTIME as its last sign-in, not the current time.
        dbo.prepareUpdate("update eap_account set logintime=? where timeslice=? and orgcode=? and code=? and status='A'", new String[]{now, AppData.getInstance().getCurTimeSlice(), orgCode, map.get("CODE")});
        LoginModel login = getLogin(map);
        if (login == null) {
            throw new Exception("登陆帐号不存在或密码错误!");
        }
        //设定当前登陆客户端类型
        if (Utilities.isMobile(request)) {
            login.setClientType("mobile");
        } else {
            login.setClientType("pc");
        }
        login.setNickName(str);
        login.setIp(request.getRemoteAddr());
        str = AppData.getInstance().getConfigItem("SYSTEM", "config", "session-duration");
        if (str == null || str.equals("") || !StringUtil.isInteger(str)) {
            str = "480";
        }
        //保存session: a new session id at login, so an id known before the login does not share it
        HttpSession session = request.getSession(true);
        // changeSessionId needs an existing session, which is why getSession(true) comes first;
        // the session object keeps its attributes under the new id.
        request.changeSessionId();
        session.setAttribute("LOGINMODEL", login);
        session.setMaxInactiveInterval(Integer.parseInt(str) * 60);
        return login;
    }

    /**
     * 判断当前用户是否存在关联帐户
     *
     * @param request
     * @return
     * @throws Exception
     */
    public static boolean existRelatedAccount(HttpServletRequest request) throws Exception {
        // Returns true only when a login is stored and getRelatedAccount finds at least one other
        // account; a missing login or no related accounts gives false.
        LoginModel login = getLoginObject(request);
        if (login == null) {
            return false;
        }
        ArrayList<HashMap<String, String>> list = getRelatedAccount(login);
        if (list == null) {
            return false;
        }
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取相管帐户集合
     *
     * @param login
     * @return
     * @throws Exception
     */
    public static ArrayList<HashMap<String, String>> getRelatedAccount(LoginModel login) throws Exception {
        if (login == null) {
            return null;
        }
        // Finds the other active accounts of the same person in the same organisation and time
        // slice, excluding the current user code and ordered by sn; an empty result is returned as
        // null, not as an empty list.
        DatabaseBo dbo = new DatabaseBo();
        //只能获取相同组织内的相同人员关联的帐号
        ArrayList<HashMap<String, String>> list = dbo.prepareQuery("select * from eap_account where orgcode=? and timeslice=? and personcode=? and code!=? and status='A' order by sn",
                new String[]{login.getOrgCode(), AppData.getInstance().getCurTimeSlice(), login.getPersonCode(), login.getUserCode()});
        if (list.size() == 0) {
            return null;
        }
        // Each row gets a DEPTNAME entry: "GUEST" gets the fixed visitor label, a known department
        // gets its NAME, and an unknown code such as "D01" is used as its own name.
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> map = list.get(i);
            String str = map.get("DEPTCODE");
            if (str.equals("GUEST")) {
                map.put("DEPTNAME", "访客");
                continue;
            }
            //组部门名称
            HashMap<String, String> m = dbo.getRowData("select CODE,NAME from eap_department where timeslice=? and orgcode=? and code=?",
                    new String[]{AppData.getInstance().getCurTimeSlice(), login.getOrgCode(), str});
            if (m == null || m.size() == 0) { //部门编号不存在
                map.put("DEPTNAME", str);
                continue;
            }
            map.put("DEPTNAME", m.get("NAME"));
        }
        return list;
    }

    /**
     * 获取当前用户的相关帐户
     *
     * @param request
     * @return
     * @throws Exception
     */
    public static ArrayList<HashMap<String, String>> getRelatedAccount(HttpServletRequest request) throws Exception {
        // Returns null when nobody is logged in, because the overload taking a LoginModel returns
        // null for a null login.
        LoginModel login = getLoginObject(request);
        return getRelatedAccount(login);
    }

    /**
     * 切换到其他的帐号
     *
     * @param request
     * @throws Exception
     */
    public static LoginModel switchAccount(HttpServletRequest request) throws Exception {
        LoginModel login = getLoginObject(request);
        if (login == null) {
            throw (new Exception("切换账号失败!你没有登陆到系统!"));
        }
        // The target account must be active, belong to the same person code and sit in the current
        // time slice; unlike getRelatedAccount, this query does not filter on organisation.
        String account = request.getParameter("account");
        DatabaseBo dbo = new DatabaseBo();
        HashMap<String, String> map = dbo.getRowData("select * from eap_account where timeslice=? and status='A' and personcode=? and code=?",
                new String[]{AppData.getInstance().getCurTimeSlice(), login.getPersonCode(), account});
        if (map == null || map.size() == 0) {
            throw (new Exception("切换到账号" + account + "时,账号不存在或无效!"));
        }
        // The new model comes fresh from getLogin, so its nickname is empty and its client type is
        // "pc" rather than values carried over from the previous login.
        login = getLogin(map);
        if (login == null) {
            throw new Exception("登陆帐号不存在或密码错误!");
        }
        login.setIp(request.getRemoteAddr());
        String str = AppData.getInstance().getConfigItem("SYSTEM", "config", "session-duration");
        if (str == null || str.equals("") || !StringUtil.isInteger(str)) {
            str = "480";
        }
        // The existing session keeps its id here; only the LOGINMODEL attribute and the inactivity
        // timeout are replaced, using the same 480-minute default as loginCheck.
        HttpSession session = request.getSession(true);
        session.setAttribute("LOGINMODEL", login);
        session.setMaxInactiveInterval(Integer.parseInt(str) * 60);

        DebugService.getInstance().info("当前账号已经成功切换到账号:" + login.getUserName());
        return login;
    }

    /**
     * 根据用户号获取登陆帐号
     *
     * @param orgCode
     * @param userCode
     * @return
     * @throws Exception
     */
    public static LoginModel getLoginByUserCode(String orgCode, String userCode) throws Exception {
        DatabaseBo dbo = new DatabaseBo();
        // The query has no status filter, so a found but inactive account makes getLogin throw
        // instead of returning null; null comes back only when no row matches.
        ArrayList<HashMap<String, String>> list = dbo.prepareQuery("select * from EAP_ACCOUNT where orgcode=? and code=? and timeslice=?", new String[]{orgCode, userCode, AppData.getInstance().getCurTimeSlice()});
        if (list.size() == 0) {
            return null;
        }
        HashMap<String, String> map = list.get(0);
        return getLogin(map);
    }

    /**
     * 通过帐号信息生成登陆对象
     *
     * @param map
     * @return
     * @throws Exception
     */
    private static LoginModel getLogin(HashMap<String, String> map) throws Exception {
        // The row must carry the status "A"; any other value raises an exception before a model is
        // built.
        String str = map.get("STATUS");
        if (!str.equals("A")) {
            throw new Exception("帐号不是有效状态,无法使用系统!");
        }
        // Column values are copied into the model, while ip and nickname start empty and client
        // type starts as "pc" for callers to overwrite.
        LoginModel login = new LoginModel();
        login.setDeptCode(map.get("DEPTCODE"));
        login.setHomePage(map.get("WELCOMEPAGE"));
        login.setIp("");
        login.setLanguage(map.get("LANGID"));
        login.setLastSignIn(map.get("LOGINTIME"));
        login.setOrgCode(map.get("ORGCODE"));
        login.setPersonCode(map.get("PERSONCODE"));
        login.setSkin(map.get("SKINID"));
        login.setTimeSlice(map.get("TIMESLICE"));
        login.setType(map.get("TYPE"));
        login.setUserCode(map.get("CODE"));
        login.setUserName(map.get("NAME"));
        login.setNickName("");
        login.setRank(map.get("RANK"));
        login.setClientType("pc");
        DatabaseBo dbo = new DatabaseBo();
        //获取当前帐号所在的部门名称
        if (login.getDeptCode() != null && !login.getDeptCode().equals("")) {
            ArrayList<HashMap<String, String>> list = dbo.prepareQuery("select NAME from eap_department where orgcode=? and timeslice=? and code=?", new String[]{login.getOrgCode(), AppData.getInstance().getCurTimeSlice(), login.getDeptCode()});
            if (list.size() > 0) {
                map = list.get(0);
                login.setDeptName(map.get("NAME"));
            }
        }
        //加载当前帐号的所有相关角色
        ArrayList<HashMap<String, String>> list = dbo.prepareQuery("select * from eap_userrole where orgcode=? and usercode=? and timeslice=?", new String[]{login.getOrgCode(), login.getUserCode(), AppData.getInstance().getCurTimeSlice()});
        // The role array is sized to the user-role rows and filled with their ROLECODE values;
        // when there are no rows setRoles is not called at all.
        if (list.size() > 0) {
            login.setRoles(new String[list.size()]);
            for (int i = 0; i < list.size(); i++) {
                map = list.get(i);
                login.getRoles()[i] = map.get("ROLECODE");
            }
        }
        return login;
    }

    public static String getEncryptPwd(String password) throws Exception {
        // Null or empty input is returned unchanged, which is why both updatePwd methods reject an
        // empty new password before calling this.
        if (password == null || password.equals("")) {
            return password;
        }
        String pwd = password;
        //按配置的方式对密码进行编码，默认MD5
        String encrypt = AppData.getInstance().getConfigItem("SYSTEM", "security", "password-encrype");
        if (encrypt == null || encrypt.equals("")) {
            encrypt = "MD5";
        }

        if (encrypt.equalsIgnoreCase("BASE64")) {
            pwd = EncryptUtil.encodeBASE64(pwd);
        } else if (encrypt.equalsIgnoreCase("SHA-1")) {
            pwd = EncryptUtil.encodeSHA1(pwd);
        } else if (encrypt.equalsIgnoreCase("SHA-256")) {
            pwd = EncryptUtil.encodeSHA256(pwd);
        } else {
            pwd = EncryptUtil.encodeMD5(pwd);
        }
        return pwd;
    }

    /**
     * 修改自己的登陆密码
     *
     * @param request
     * @param req
     * @throws Exception
     */
    public static void updatePwd(HttpServletRequest request, RequestModel req) throws Exception {
        LoginModel login = getLoginObject(request);
        if (login == null) {
            throw new Exception("用户未登录!");
        }
        DatabaseBo dbo = new DatabaseBo();
        String pwd = (String) req.getData().get("pwd");
        String oldpwd = (String) req.getData().get("oldpwd");
        if (oldpwd == null || oldpwd.equals("")) {
            throw (new Exception("请输入原始密码！"));
        }
        if (pwd == null || pwd.equals("")) {
            throw (new Exception("密码不能为空！"));
        }
        // The old password must be encoded the same way as the stored value, or the check below
        // fails even when the password is right.
        oldpwd = getEncryptPwd(oldpwd);
        ArrayList<HashMap<String, String>> list = dbo.prepareQuery("select PK from eap_person where code=? and pwd=?", new String[]{login.getPersonCode(), oldpwd});
        if (list.size() == 0) {
            throw new Exception("原始密码错误，无法修改密码！");
        }
        //对接口updatepwd进行检测，如果有，调用之
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("orgcode", login.getOrgCode());
        map.put("usercode", login.getUserCode());
        map.put("personcode", login.getPersonCode());
        map.put("password", pwd);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("data", map);
        if (AppData.getInstance().existInterface("updatepwd")) {
            Utilities.invokeInterface("updatepwd", params);
        }
        // Utilities.duplicate runs whether or not the interface exists, and because both calls
        // come before the update, an exception from either leaves the stored password unchanged.
        Utilities.duplicate(login.getOrgCode(), "updatepwd", params);
        pwd = getEncryptPwd(pwd);
        dbo.prepareUpdate("update eap_person set pwd=? where code=?", new String[]{pwd, login.getPersonCode()});
    }

    /**
     * 修改指定用户的密码
     *
     * @param personCode
     * @param password
     * @throws Exception
     */
    public static void updatePwd(String personCode, String password) throws Exception {
        // Sets a password for any person code without an old-password check; the interface data
        // here carries only personcode and password, without org or user code.
        if (password == null || password.equals("")) {
            throw (new Exception("密码不能为空！"));
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("personcode", personCode);
        map.put("password", password);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("data", map);
        if (AppData.getInstance().existInterface("updatepwd")) {
            Utilities.invokeInterface("updatepwd", params);
        }
        DatabaseBo dbo = new DatabaseBo();
        // The org code needed by Utilities.duplicate is read from the person row, because this
        // overload gets no logged-in user.
        HashMap<String, String> m = dbo.getRowData("select ORGCODE from eap_person where code=?", new String[]{personCode});
        Utilities.duplicate(m.get("ORGCODE"), "updatepwd", params);
        String pwd = getEncryptPwd(password);
        dbo.prepareUpdate("update eap_person set pwd=? where code=?", new String[]{pwd, personCode});
    }

    /**
     * 判断当前用户是否属于某个角色
     */
    public static boolean isRole(LoginModel login, String role) {
        if (role == null || role.equals("")) {
            return false;
        }
        // With no roles and no virtual roles the answer is false, even when the wanted list
        // contains "ANONYMOUS" or "LOGIN".
        if (login.getRoles() == null && login.getVRoles() == null) {
            return false;
        }
        // The list is comma-separated and matched case-sensitively; "ANONYMOUS" or "LOGIN" matches
        // once a loop runs, so "LOGIN" with roles ["r1"] gives true, but an empty roles array and
        // null virtual roles give false.
        String[] roles = role.split(",");
        if (login.getRoles() != null) {
            for (int i = 0; i < login.getRoles().length; i++) {
                for (int n = 0; n < roles.length; n++) {
                    if (roles[n].equals("ANONYMOUS") || roles[n].equals("LOGIN")) {
                        return true;
                    }
                    if (login.getRoles()[i].equals(roles[n])) {
                        return true;
                    }
                }
            }
        }
        if (login.getVRoles() != null) {
            for (int i = 0; i < login.getVRoles().length; i++) {
                // Null or empty virtual-role entries are skipped so they cannot match.
                if (login.getVRoles()[i] == null || login.getVRoles()[i].equals("")) {
                    continue;
                }
                for (int n = 0; n < roles.length; n++) {
                    if (roles[n].equals("ANONYMOUS") || roles[n].equals("LOGIN")) {
                        return true;
                    }
                    if (login.getVRoles()[i].equals(roles[n])) {
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * 判断当前用户是否属于某个职务
     */
    public static boolean isPosition(LoginModel login, String position) {
        if (login == null) {
            return false;
        }
        if (position == null || position.equals("")) {
            return false;
        }
        if (login.getPositions() == null) {
            return false;
        }
        // A user matches only through one of the position codes in the LoginModel; a null or empty
        // position never matches.
        for (int i = 0; i < login.getPositions().length; i++) {
            if (login.getPositions()[i].equals(position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前用户是否属于某个用户组
     */
    public static boolean isGroup(LoginModel login, String group) {
        if (login == null || login.getGroups() == null) {
            return false;
        }
        if (group == null || group.equals("")) {
            return false;
        }
        // Group codes are compared exactly and case-sensitively; a null login, null groups or an
        // empty group gives false.
        for (int i = 0; i < login.getGroups().length; i++) {
            if (login.getGroups()[i].equals(group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前用户是否属于某个部门
     */
    public static boolean isDept(LoginModel login, String dept) {
        if (login == null) {
            return false;
        }
        if (dept == null || dept.equals("")) {
            return false;
        }
        // The primary department code is checked first, then the additional department list;
        // either match gives true.
        if (login.getDeptCode() != null && login.getDeptCode().equals(dept)) {
            return true;
        }
        if (login.getDepts() == null) {
            return false;
        }
        for (int i = 0; i < login.getDepts().length; i++) {
            if (login.getDepts()[i].equals(dept)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前用户的帐号是否属于特定的用户
     */
    public static boolean isUser(LoginModel login, String user) {
        if (login == null) {
            return false;
        }
        if (user == null || user.equals("")) {
            return false;
        }
        // The account's own user code is checked before the list of further accounts held in the
        // LoginModel.
        if (login.getUserCode().equals(user)) {
            return true;
        }
        if (login.getAccounts() == null) {
            return false;
        }
        for (int i = 0; i < login.getAccounts().length; i++) {
            if (login.getAccounts()[i].equals(user)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prints the index of "?" in a sample string, which is 4, and uses no other member of the
     * class.
     */
    public static void main(String[] args) throws Exception {
        String str = "fdfd?fdfd";
        System.out.println(str.indexOf("?"));
    }
}
