<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%@ include file="/WEB-INF/inc/hostsUtil.jspf" %><%
    // HostSearchesHandleAction (add, edit, addquery, removequery, changequery, notconfirmed, failed
    // save): HostSearchesBean as a form, with the hosts the search finds.
    HostSearchesBean sb = (HostSearchesBean) pageBean(request);
    String pageTitle = sb != null && sb.getIsNew() ? "New host search" : "Edit host search";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    if (sb != null) {
%>
<p><a href="/HostSearches">host searches</a> &gt; <%= h(sb.getName()) %></p>
<%@ include file="/WEB-INF/inc/hostSearchForm.jspf" %>
<%@ include file="/WEB-INF/inc/matchingHosts.jspf" %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
