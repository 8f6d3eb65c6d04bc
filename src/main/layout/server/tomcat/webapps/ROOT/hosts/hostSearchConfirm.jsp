<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%
    // HostSearchesHandleAction, mode saveas (and a failed saveconfirmed): the name of the copy of
    // the HostSearchesBean to save.
    String pageTitle = "Save host search as";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    HostSearchesBean sb = (HostSearchesBean) pageBean(request);
    if (sb != null) {
%>
<p><a href="/HostSearches">host searches</a> &gt; <%= h(sb.getName()) %></p>
<%@ include file="/WEB-INF/inc/hostSearchConfirmForm.jspf" %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
