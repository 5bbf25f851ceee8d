<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib uri="/WEB-INF/systags.tld" prefix="htm"%>
<html>
<head><title>提示信息</title></head>
<body>
<p id="message"><htm:write name="VALUEOBJECT" property="$MESSAGE"/></p>
<%
	String forward = request.getParameter("forward");
	if (forward != null && !forward.equals("")) {
%>
<p><a href="<%=forward.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")%>">返回</a></p>
<%
	}
%>
</body>
</html>
