<jsp:useBean id="service" class="DbMAP.GE.management.beans.ServiceBean" scope="request"/>
<%
    String msg = (String) request.getAttribute("DbMAP_ADMIN_MSG");
    // Save keeps the operation the form was opened for, NEW or EDIT, across tests and errors.
    String saveOp = service.getOperation();
    if (!"NEW".equals(saveOp) && !"EDIT".equals(saveOp)) {
        saveOp = request.getParameter("saveOp");
    }
    String[][] fields = {
        {"servletName", "Name", service.getServletName()},
        {"serverURL", "URL", service.getServerURL()},
        {"projectName", "Project name", service.getProjectName()},
        {"projectDescription", "Project description", service.getProjectDescription()},
        {"projectUrl", "Project URL", service.getProjectUrl()},
        {"externalServletUrl", "External servlet URL", service.getExternalServletUrl()},
        {"resourceUrl", "Resource URL", service.getResourceUrl()},
        {"conversionClass", "Conversion class", service.getConversionClass()}
    };
%>
<html>
<head><title>DbMAP map service</title></head>
<body>
<h1>Map service</h1>
<% if (msg != null) { %><p><%= msg %></p><% } %>
<form method="post" action="save.jsp">
<input type="hidden" name="saveOp" value="<%= saveOp %>">
<table>
<% for (int i = 0; i < fields.length; i++) { %>
<tr><td><%= fields[i][1] %></td>
<td><input name="<%= fields[i][0] %>" size="60" value="<%= fields[i][2] == null ? "" : fields[i][2] %>"></td></tr>
<% } %>
</table>
<button type="submit" name="operation" value="<%= saveOp %>">Save</button>
<button type="submit" name="operation" value="DELETE">Delete</button>
<button type="submit" name="operation" value="TESTCONNECTION">Test connection</button>
</form>
<p><a href="DbMAPManagement?function=list">Map services</a></p>
</body>
</html>
