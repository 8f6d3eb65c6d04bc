<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%
    // HostSetsHandleAction, mode saveas (and a failed saveconfirmed): the name of the copy of the
    // HostSetsBean to save.
    String pageTitle = "Save host set as";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    HostSetsBean sb = (HostSetsBean) pageBean(request);
    if (sb != null) {
        String[] hostNames = sb.getCurrentHostNames(), highlighted = {};
        int physical = sb.getPhysicalCount(), virtual = sb.getVirtualCount(), ras = sb.getRemoteAgentCount(), lds = sb.getLocalDistributorCount();
%>
<p><a href="/HostSets">host sets</a> &gt; <%= h(sb.getName()) %></p>
<form name="mainForm" method="post" action="/HostSetDetails">
<input type="hidden" name="mode" value="saveconfirmed">
<%@ include file="/WEB-INF/inc/hostSetHidden.jspf" %>
<input type="hidden" name="description" value="<%= h(sb.getDescription()) %>">
<% if (sb.getIsHidden()) { %><input type="hidden" name="isHidden" value="true"><% } %>
<p>Save as a new host set named <input type="text" name="name" size="40" value="<%= h(sb.getName()) %>">
<input type="button" class="btn" value="save" onclick="sendForm('saveconfirmed')">
<input type="button" class="btn" value="cancel" onclick="sendForm('notconfirmed')"></p>
</form>
<%@ include file="/WEB-INF/inc/matchingHosts.jspf" %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
