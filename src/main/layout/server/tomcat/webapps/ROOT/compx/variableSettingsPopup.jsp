<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.*" %><%
    // VariableSettingsAction (asinstalled, planrunview), a popup: VariableSettingsBean, the values a
    // component was installed (or a plan run) with; planrunview highlights those the settings held.
    String pageTitle = "Variable settings";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    VariableSettingsBean vb = (VariableSettingsBean) pageBean(request);
    if (vb != null) {
        String[] names = vb.getNames();
%>
<table>
<tr><td class="label">component</td><td><%= h(vb.getComponentName()) %> <%= h(vb.getVersion()) %> <%= h(vb.getLabel()) %></td></tr>
<% if (!"".equals(vb.getHostName())) { %><tr><td class="label">host</td><td><%= h(vb.getHostName()) %></td></tr><% } %>
<tr><td class="label">settings</td><td><%= h(vb.getVariableSetName()) %></td></tr>
</table>
<table class="tblFrame">
<tr><th class="tblHead">variable</th><th class="tblHead">value</th><th class="tblHead">prompt</th></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= vb.getHighlights()[i] ? "tblRowCompDif" : "tblRow" %>"><td><%= h(names[i]) %></td><td><%= h(vb.getValues()[i]) %></td><td><%= h(vb.getPrompts()[i]) %></td></tr>
<% } %>
</table>
<p><a href="javascript:window.close(); void(0);">close</a></p>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
