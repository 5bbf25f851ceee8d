<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.brivovia.framework.model.LoginModel"%>
<%
	LoginModel login = (LoginModel) session.getAttribute("LOGINMODEL");
	if (login == null) {
		response.sendRedirect(request.getContextPath() + "/login.jsp");
		return;
	}
	String ctx = request.getContextPath();
%>
<html>
<head><title>首页</title></head>
<body>
<p>欢迎 <%=login.getUserName() == null ? "" : login.getUserName().replace("<", "&lt;")%></p>
<p><a href="<%=ctx%>/TreeAction.cmd?$ACTION=system">系统菜单</a>
 | <a href="<%=ctx%>/updatepwd.jsp">修改密码</a>
 | <a href="<%=ctx%>/login.cmd?cmdtype=logout">退出</a></p>
</body>
</html>
