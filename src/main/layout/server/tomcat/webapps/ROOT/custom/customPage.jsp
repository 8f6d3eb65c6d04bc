<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.custom.CustomPageBean" %><%
    // CustomPageAction: CustomPageBean with a page of <home>/custom/tasks (the title and the HTML).
    CustomPageBean cpb = (CustomPageBean) pageBean(request);
    String pageTitle = cpb == null ? "" : cpb.getTitle();
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %>
<%= cpb == null ? "" : cpb.getContents() %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
