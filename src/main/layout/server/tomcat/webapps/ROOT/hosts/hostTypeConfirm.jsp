<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%
    // HostTypesHandleAction, mode saveas (and a failed saveconfirmed): the name of the copy of the
    // HostTypesBean to save.
    String pageTitle = "Save host type as";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    HostTypesBean tb = (HostTypesBean) pageBean(request);
    if (tb != null) {
        String[] names = tb.getAttrNames();
%>
<p><a href="/HostTypes">host types</a> &gt; <%= h(tb.getName()) %></p>
<form name="mainForm" method="post" action="/HostTypeDetails">
<input type="hidden" name="mode" value="saveconfirmed">
<%@ include file="/WEB-INF/inc/hostTypeHidden.jspf" %>
<input type="hidden" name="description" value="<%= h(tb.getDescription()) %>">
<% if (tb.getIsHidden()) { %><input type="hidden" name="isHidden" value="true"><% } %>
<p>Save as a new host type named <input type="text" name="name" size="40" value="<%= h(tb.getName()) %>">
<input type="button" class="btn" value="save" onclick="sendForm('saveconfirmed')">
<input type="button" class="btn" value="cancel" onclick="sendForm('notconfirmed')"></p>
<table class="tblFrame">
<tr><th class="tblHead">attribute</th><th class="tblHead">default value</th></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="tblRow"><td><%= h(names[i]) %><input type="hidden" name="attrname<%= i %>" value="<%= h(names[i]) %>"></td>
<td><%= h(tb.getDefaults()[i]) %><input type="hidden" name="attrdefault<%= i %>" value="<%= h(tb.getDefaults()[i]) %>"></td></tr>
<% } %>
</table>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
