<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.plugins.*" %><%
    // PluginsHandleAction (importStart, importRefresh, importCancelRequest): the PluginDetailsBean's
    // import session, refreshed every few seconds until it ends (the plug-in's details then), with cancel.
    String pageTitle = "Importing a plug-in";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PluginDetailsBean pb = (PluginDetailsBean) pageBean(request);
    if (pb != null) {
        String status;
        try {
            status = String.valueOf(pb.getImportSessionInfo().getStatus());
        } catch (com.ellebex.rolloutexpress.EllebexException e) {
            status = e.getMessage();
        }
%>
<p><a href="/Plugins">plug-ins</a> &gt; import</p>
<form name="mainForm" method="post" action="/PluginDetails">
<input type="hidden" name="mode" value="importRefresh">
<input type="hidden" name="id" value="<%= h(pb.getPluginImportSessionID()) %>">
<input type="hidden" name="filePath" value="<%= h(pb.getPluginJARFilePath()) %>">
<p><span class="label">file</span> <%= h(pb.getPluginJARFilePath()) %></p>
<p><span class="label">status</span> <%= h(status) %></p>
<p><input type="button" class="btn" value="refresh" onclick="sendForm('importRefresh')">
<input type="button" class="btn" value="cancel the import" onclick="sendForm('importCancelRequest')"></p>
</form>
<script type="text/javascript">setTimeout(function() { sendForm('importRefresh'); }, 2000);</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
