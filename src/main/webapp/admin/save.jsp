<%-- The edit form posts here: its fields fill the request attribute "service", which ManagementServlet saves. --%>
<jsp:useBean id="service" class="DbMAP.GE.management.beans.ServiceBean" scope="request"/>
<jsp:setProperty name="service" property="*"/>
<jsp:forward page="DbMAPManagement">
  <jsp:param name="function" value="save"/>
</jsp:forward>
