<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib uri="/WEB-INF/systags.tld" prefix="htm"%>
<html>
<head><title>登录</title></head>
<body>
<form method="post" action="<%=request.getContextPath()%>/login.cmd">
<htm:loginparam/>
<p>用户名 <input type="text" name="usercode"/></p>
<p>密码 <input type="password" name="pwd"/></p>
<p><button type="submit">登录</button></p>
</form>
</body>
</html>
