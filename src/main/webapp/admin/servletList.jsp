<%@ page import="java.util.Iterator,java.util.Map,java.net.URLEncoder,DbMAP.GE.management.InitParam,DbMAP.GE.management.ServletDef" %>
<%
    Map servlets = (Map) request.getAttribute("servlets");
    Map otherServlets = (Map) request.getAttribute("otherServlets");
%>
<html>
<head><title>DbMAP map services</title></head>
<body>
<h1>Map services</h1>
<table border="1">
<tr><th>Name</th><th>URL</th><th>Project name</th><th>Project URL</th><th>Not saved</th></tr>
<%
    Iterator iter = servlets.values().iterator();
    while (iter.hasNext()) {
        ServletDef def = (ServletDef) iter.next();
        InitParam projectName = (InitParam) def.getInitParams().get("project_name");
        InitParam projectUrl = (InitParam) def.getInitParams().get("project_url");
%>
<tr><td><a href="DbMAPManagement?function=edit&name=<%= URLEncoder.encode(def.getServletName(), "UTF-8") %>"><%= def.getName() %></a></td>
<td><%= def.getUrlPattern() %></td>
<td><%= projectName == null ? "" : projectName.value %></td>
<td><%= projectUrl == null ? "" : projectUrl.value %></td>
<td><%= def.isDeleted() ? "deleted" : def.isChanged() ? "changed" : "" %></td></tr>
<% } %>
</table>
<p><a href="DbMAPManagement?function=edit">New service</a> | <a href="DbMAPManagement?function=saveAll">Save all changes</a></p>
<h2>Other servlets</h2>
<table border="1">
<tr><th>Name</th><th>Class</th></tr>
<%
    iter = otherServlets.values().iterator();
    while (iter.hasNext()) {
        ServletDef def = (ServletDef) iter.next();
%>
<tr><td><%= def.getName() %></td><td><%= def.getClazz() %></td></tr>
<% } %>
</table>
</body>
</html>
