<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.plugins.*" %><%
    // PluginsHandleAction (import, and a failed importStart or import): the upload of a plug-in jar
    // file (pluginJAR), sent as multipart to importStart.
    String pageTitle = "Import a plug-in";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PluginDetailsBean pb = (PluginDetailsBean) pageBean(request);
    if (pb != null) {
%>
<p><a href="/Plugins">plug-ins</a> &gt; import</p>
<form name="mainForm" method="post" action="/PluginDetails" enctype="multipart/form-data">
<input type="hidden" name="mode" value="importStart">
<p><span class="label">plug-in file</span> <input type="file" name="pluginJAR" size="50">
<% if (pb.getPluginJARFilePath() != null && pb.getPluginJARFilePath().length() > 0) { %>(last tried: <%= h(pb.getPluginJARFilePath()) %>)<% } %></p>
<p><input type="submit" class="btn" value="import"> <input type="button" class="btn" value="cancel" onclick="location.href='/Plugins'"></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
