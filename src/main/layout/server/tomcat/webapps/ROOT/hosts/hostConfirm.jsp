<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%@ include file="/WEB-INF/inc/hostsUtil.jspf" %><%
    // HostsHandleAction: HostsBean read only. Mode view shows the host; modes saveas and
    // saveasconfirmed (failed) ask for the name of the copy to save.
    HostsBean hb = (HostsBean) pageBean(request);
    boolean view = hb == null || "view".equals(hb.getMode());
    String pageTitle = view ? "Host" : "Save host as";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    if (hb != null) {
%>
<p><a href="/Hosts">hosts</a> &gt; <%= h(hb.getName()) %></p>
<% if (view) { %>
<p><a href="<%= UriUtil.hostDetailsURI(Util.encodeURL(hb.getID())) %>">details</a>
<% if (hb.getHasWriteOnHosts()) { %>| <a href="/HostDetails?mode=edit&amp;id=<%= Util.encodeURL(hb.getID()) %>">edit</a><% } %></p>
<% } else { %>
<form name="mainForm" method="post" action="/HostDetails">
<%= hostHidden(hb, "name mode") %>
<input type="hidden" name="mode" value="saveasconfirmed">
<p>Save as a new host named <input type="text" name="name" size="40" value="<%= h(hb.getName()) %>">
<input type="button" class="btn" value="save" onclick="sendForm('saveasconfirmed')">
<input type="button" class="btn" value="cancel" onclick="sendForm('notconfirmed')"></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/hostSummary.jspf" %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
