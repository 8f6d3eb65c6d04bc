<%-- The address of the console: the common tasks page, which sends a visitor not logged in to /Login. --%><%
    response.sendRedirect("/CustomPage?name=commonTasks.html&title=common%20tasks");
%>
