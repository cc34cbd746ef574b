<html>
<head><title>DbMAP management</title></head>
<body>
<p><%= request.getAttribute("DbMAP_ADMIN_MSG") %></p>
<p><a href="DbMAPManagement?function=list">Map services</a></p>
</body>
</html>
