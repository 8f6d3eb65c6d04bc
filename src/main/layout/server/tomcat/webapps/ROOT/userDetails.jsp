<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // UsersHandleAction (add, edit, refresh, cancelsave, failed save): UsersBean as a form: name,
    // login configuration, password, flags and the groups (sent as newGroupIDs/newGroupNames).
    UsersBean ub = (UsersBean) pageBean(request);
    String pageTitle = ub != null && ub.getIsNew() ? "New user" : "Edit user";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    if (ub != null) {
        String[] gIDs = (String[]) com.ellebex.util.ArrayEdit.addMultiple(ub.getGroupIDs(), ub.getOtherGroupIDs());
        String[] gNames = (String[]) com.ellebex.util.ArrayEdit.addMultiple(ub.getGroupNames(), ub.getOtherGroupNames());
%>
<p><a href="/Users">users</a> &gt; <%= h(ub.getName()) %></p>
<form name="mainForm" method="post" action="/UserDetails">
<input type="hidden" name="mode" value="save">
<input type="hidden" name="id" value="<%= h(ub.getID()) %>">
<input type="hidden" name="newGroupIDs" value="<%= h(Util.commaSeparated(ub.getGroupIDs())) %>">
<input type="hidden" name="newGroupNames" value="<%= h(Util.commaSeparated(ub.getGroupNames())) %>">
<% if (ub.getSaveOverride()) { %><input type="hidden" name="saveOverride" value="true"><% } %>
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(ub.getName()) %>"<%= ub.getIsNew() ? "" : " readonly" %>>
<%= Util.staticCheckbox("isHidden", ub.getIsHidden(), "value=\"true\"") %> hidden
<% if (!ub.getIsAdmin()) { %><%= Util.staticCheckbox("isDeactivated", !ub.getIsActive(), "value=\"true\"") %> deactivated<% } %></td></tr>
<tr><td class="label">login configuration</td><td><select name="configuration"><%
    for (int i = 0; ub.getConfigurationValues() != null && i < ub.getConfigurationValues().length; i++) { String v = ub.getConfigurationValues()[i]; %>
<option value="<%= h(v) %>"<%= v.equals(ub.getConfiguration()) ? " selected" : "" %>><%= h(ub.getConfigurationNames()[i]) %></option><% } %></select>
(* = password kept by the server)</td></tr>
<tr><td class="label">password</td><td><input type="password" name="password1" size="20" value=""> again <input type="password" name="password2" size="20" value="">
<%= ub.getIsNew() ? "" : "(empty: unchanged)" %></td></tr>
<tr><td class="label">groups</td><td><% for (int i = 0; i < gIDs.length; i++) { %>
<input type="checkbox" name="grp<%= i %>" value="<%= h(gIDs[i]) %>"<%= i < ub.getGroupIDs().length ? " checked" : "" %> onclick="groups()"> <%= h(gNames[i]) %><br>
<% } %></td></tr>
</table>
<p><input type="button" class="btn" value="save" onclick="sendForm('save')">
<% if (!ub.getIsNew()) { %><input type="button" class="btn" value="save as" onclick="saveAs()"><% } %>
<input type="button" class="btn" value="show permissions" onclick="sendForm('refresh')">
<input type="button" class="btn" value="cancel" onclick="sendForm('cancel')"></p>
</form>
<%@ include file="/WEB-INF/inc/userPerms.jspf" %>
<script type="text/javascript">
var groupNames = [<% for (int i = 0; i < gNames.length; i++) { %><%= i > 0 ? "," : "" %>'<%= js(gNames[i]) %>'<% } %>];
function groups() {
    var f = document.mainForm, ids = [], names = [];
    for (var i = 0; i < groupNames.length; i++) if (f['grp' + i].checked) { ids.push(f['grp' + i].value); names.push(groupNames[i]); }
    f.newGroupIDs.value = ids.join(',');
    f.newGroupNames.value = names.join(',');
}
// save as reads both flags as fields whose value is empty when off.
function saveAs() {
    var f = document.mainForm, n = ['isHidden', 'isDeactivated'];
    for (var i = 0; i < n.length; i++) if (!f[n[i]] || !f[n[i]].checked) {
        var e = document.createElement('input'); e.type = 'hidden'; e.name = n[i]; e.value = ''; f.appendChild(e);
    }
    sendForm('saveas');
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
