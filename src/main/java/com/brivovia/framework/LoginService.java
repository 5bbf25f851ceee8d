/*
 * Issues short-lived, single-use login tokens that live only in memory, resolves them to an
 * account, and runs account lookups in the current time slice. createToken stores the creation
 * time, organization and account under a hashed random key. verifyAccount consumes a token,
 * records the login time and returns the account. Tokens older than 60 seconds are purged whenever
 * a new one is created. getDomain picks the configured domain whose address is the longest prefix
 * of a URL; getSwitchAccounts uses it to list the other active accounts of the same person.
 */
package com.brivovia.framework;

import com.brivovia.commons.DateTime;
import com.brivovia.commons.DebugService;
import com.brivovia.commons.EncryptUtil;
import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.DomainModel;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.util.KeyGenerator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 授权认证服务类,判断用户是否成功登陆到系统
 */
public class LoginService {

	/**
	 * verifyAccount splits the value on '#' and reads positions 1 and 2 as the organization and
	 * the account.
	 */
	private HashMap<String, String> mapTokens;// 存储登录标识 key=登录令牌;
												// value=创建时间毫秒#组织编码#帐号
	private static LoginService instance;

	private LoginService() {
		this.mapTokens = new HashMap<String, String>();
	}

	/**
	 * 静态方法
	 */
	public static synchronized LoginService getInstance() {
		if (instance == null) {
			System.out.println("创建授权认证对象实例.............");
			instance = new LoginService();
		}
		return instance;
	}

	/**
	 * 创建令牌 参数:@param userCode 用户帐号 @param orgCode 组织编码
	 * 
	 * @return：String
	 */
	public synchronized String createToken(String userCode, String orgCode) {
		// The global key is hashed with MD5 together with the class string. If hashing throws, the
		// raw global key is used as the token.
		String token = KeyGenerator.getGlobalKey();
		try {
			token = EncryptUtil.encodeMD5(token + this.getClass());// 作为登陆标识，此标识仅存在于服务器内存，超过60秒未使用即在清理时删除
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		refreshQueue();// 清理无效数据
		this.mapTokens.put(token, new Date().getTime() + "#" + orgCode + "#"
				+ userCode);
		return token;
	}

	/**
	 * @Description: 清理过期的登陆唯一标识
	 */
	private void refreshQueue() {
		// Expired keys are collected first and removed afterwards, to avoid modifying the map
		// while iterating it. Only the time prefix before the first '#' is parsed.
		Iterator<String> it = this.mapTokens.keySet().iterator();
		long cur = new Date().getTime();
		ArrayList<String> arr = new ArrayList<String>();
		while (it.hasNext()) {
			String key = it.next();
			String value = this.mapTokens.get(key);
			value = value.substring(0, value.indexOf("#"));
			long lastTime = Long.parseLong(value);
			// Example: a token created at 1000 ms is dropped by a purge at 61001 ms, since the gap
			// of 60001 exceeds 60000.
			if ((cur - lastTime) > 60000) {// 登陆标识存在与缓存中的超过 60秒，认为无效
				arr.add(key);
			}
		}
		if (arr.size() == 0)
			return;
		for (int i = 0; i < arr.size(); i++) {
			this.mapTokens.remove(arr.get(i));
		}
	}

	/**
	 * 获取应用域对象 参数:@param url
	 * 
	 * @return：DomainModel
	 */
	public DomainModel getDomain(String url) {
		// The trailing "/" keeps "/app" from matching "/application". For "/app/sub/x", both
		// "/app" and "/app/sub" match, and the longer "/app/sub" (8 > 4) wins. Returns null when
		// no domain matches or none are configured.
		DomainModel dm = null;
		HashMap<String, DomainModel> doms = AppData.getInstance().getDomains();
		if (doms.size() == 0)
			return null;
		int maxLen = -1;
		Iterator<String> it = doms.keySet().iterator();
		DomainModel matched = null;
		while (it.hasNext()) {
			String doname = it.next();
			dm = doms.get(doname);

			if (url.indexOf(dm.getAddr() + "/") == 0) {
				if (dm.getAddr().length() > maxLen) {
					maxLen = dm.getAddr().length();
					matched = dm;
				}
			}
		}
		return matched;
	}

	/**
	 * 根据用户和组织，获取对应的帐号 参数:@param lg 登录信息 @param dm 域对象
	 * 
	 * @return：String 返回帐号编码
	 * @throws Exception
	 */
	public String getMapAccounts(LoginModel lg, DomainModel dm)
			throws Exception {

		// When several accounts match, the first row's CODE is returned. When none match, it
		// throws.
		DatabaseBo db = new DatabaseBo();
		ArrayList<HashMap<String, String>> alist = db
				.prepareQuery(
						"select CODE from eap_account where timeslice=? and orgcode=? and personcode=? and status='A'",
						new String[] { AppData.getInstance().getCurTimeSlice(),
								dm.getOrgCode(), lg.getPersonCode() });
		if (alist.size() == 0)
			throw new Exception("组织:" + dm.getOrgCode() + "中没有"
					+ lg.getPersonCode() + "可用的帐号!");
		return alist.get(0).get("CODE");

	}

	/**
	 * 判断指定账户是否存在 参数:@param lg @param dm @param code
	 * 
	 * @return：boolean
	 */
	public boolean existAccount(LoginModel lg, DomainModel dm, String code)
			throws Exception {

		DatabaseBo db = new DatabaseBo();
		ArrayList<HashMap<String, String>> alist = db
				.prepareQuery(
						"select CODE from eap_account where timeslice=? and status='A' and orgcode=? and personcode=? and code=?",
						new String[] { AppData.getInstance().getCurTimeSlice(),
								dm.getOrgCode(), lg.getPersonCode(),code });
		if (alist.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * 验证登陆的人员帐号 参数:@param token 登录标识
	 * 
	 * @return：String 返回帐号编码
	 * @throws Exception
	 */
	public synchronized String verifyAccount(String token) throws Exception {

		// Synchronized lookup plus removal means each token is accepted exactly once. It is
		// removed before the database update, so it is spent even if that update throws.
		if (token == null || token.equals("")
				|| !this.mapTokens.containsKey(token)) {
			DebugService.getInstance().error(
					"验证令牌：" + token + "不存在！");
			return null;
		}
		String info = this.mapTokens.get(token);// 返回创建时间#组织编码#帐号
		this.mapTokens.remove(token);// 从队列中移除该唯一标识
		String[] ss = info.split("#");
		// 更新登陆时间
		DatabaseBo db = new DatabaseBo();
		db
				.prepareUpdate(
						"update eap_account set logintime=? where timeslice=? and status='A' and orgcode=? and code=?",
						new String[] { DateTime.getNow(),
								AppData.getInstance().getCurTimeSlice(),
								ss[1], ss[2] });

		// Returns the account code stored with the token, whatever the update affected.
		return ss[2];
	}

	/**
	 * 获取用户可以切换的帐号 参数:@param uid 用户ID @param toUrl
	 * 
	 * @return：String[][]
	 */

	public String[][] getSwitchAccounts(String uid, String toUrl)
			throws Exception {
		// 获取应用域对象
		DomainModel dm = this.getDomain(toUrl);
		// uid is first resolved to a person. That person's other active accounts in the same
		// organization are then listed as rows of code, name and department name. Null is returned
		// instead of an empty array when nothing is found. The department name stays null when no
		// active department matches.
		if (dm == null) {
			DebugService.getInstance().error(
					"请求:" + toUrl + "没有对应的应用域!");
			return null;
		}
		DatabaseBo db = new DatabaseBo();
		ArrayList<HashMap<String, String>> alist = db
				.prepareQuery(
						"select * from eap_account where timeslice=? and status='A' and orgcode=? and code=?",
						new String[] { AppData.getInstance().getCurTimeSlice(),
								dm.getOrgCode(), uid });
		if (alist.size() == 0)
			return null;
		String personCode = alist.get(0).get("PERSONCODE");
		alist = db
				.prepareQuery(
						"select CODE,NAME,DEPTCODE from eap_account where timeslice=? and status='A' and orgcode=? and code!=? and personcode=?",
						new String[] { AppData.getInstance().getCurTimeSlice(),
								dm.getOrgCode(), uid, personCode });
		if (alist.size() == 0)
			return null;

		String[][] accounts = new String[alist.size()][3];
		for (int i = 0; i < alist.size(); i++) {
			HashMap<String, String> ma = alist.get(i);
			accounts[i][0] = ma.get("CODE");
			accounts[i][1] = ma.get("NAME");
			ma = db
					.getRowData(
							"select NAME from eap_department where timeslice=? and orgcode=? and status='A' and code=?",
							new String[] {
									AppData.getInstance().getCurTimeSlice(),
									dm.getOrgCode(), ma.get("DEPTCODE") });
			if (ma != null && ma.size() > 0)
				accounts[i][2] = ma.get("NAME");
		}
		return accounts;
	}
}
