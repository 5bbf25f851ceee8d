<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>修改密码</title></head>
<body>
<form method="post" action="<%=request.getContextPath()%>/login.cmd">
<input type="hidden" name="cmdtype" value="updatepwd"/>
<p>原密码 <input type="password" name="oldpwd"/></p>
<p>新密码 <input type="password" name="pwd"/></p>
<p><button type="submit">确定</button></p>
</form>
</body>
</html>
