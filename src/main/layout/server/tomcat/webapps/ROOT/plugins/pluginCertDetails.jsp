<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.plugins.*" %><%
    // PluginsHandleAction, mode showcert (a popup): the certificate the PluginDetailsBean's plug-in was signed with.
    String pageTitle = "Plug-in certificate";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PluginDetailsBean pb = (PluginDetailsBean) pageBean(request);
    if (pb != null) {
%>
<table>
<tr><td class="label">plug-in</td><td><%= h(pb.getPluginName()) %> <%= h(pb.getPluginVersion()) %></td></tr>
<tr><td class="label">issued by</td><td><%= h(pb.getPluginCertificateIssuer()) %></td></tr>
<tr><td class="label">subject</td><td><%= h(pb.getPluginCertificateSubject()) %></td></tr>
</table>
<pre><%= h(pb.getPluginCertificateText()) %></pre>
<p><a href="javascript:window.close(); void(0);">close</a></p>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
