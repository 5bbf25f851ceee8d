<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib uri="/WEB-INF/systags.tld" prefix="htm"%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<htm:header type="form"/>
<htm:javascript name="jsfile" value="JAVASCRIPT-TAG "/>
</head>
<body>
<htm:form name="form1">
<table width="TEMPLET-WIDTH" align="center"><tr><td>
PAGE-CONTENT
</td></tr></table>
</htm:form>
<script type="text/javascript">
window.onload = function() {
<htm:write name="VALUEOBJECT" property="$JSONLOAD"/>
};
function checkForm(obj) {
<htm:write name="VALUEOBJECT" property="$JSONSUBMIT"/>
	return true;
}
</script>
</body>
</html>
