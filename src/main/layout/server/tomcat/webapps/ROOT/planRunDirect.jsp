<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlanRunDirectHandleAction (list, noneselected): PlanRunDirectBean, where a component is
    // installed; the installations chosen go to the run form of the procedure's generated plan
    // (PlanDetails rundetailsgen, hostNames and installPaths separated by commas).
    String pageTitle = "Run a component procedure";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlanRunDirectBean db = (PlanRunDirectBean) pageBean(request);
    if (db != null && !"".equals(db.getComponentName())) {
        String[] all = db.getAllHostPaths();
%>
<p><a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(db.getComponentID())) %>"><%= h(db.getComponentName()) %> <%= h(db.getComponentVersion()) %></a> &gt;
<%= h(db.getProcedureType()) %> <%= h(db.getProcedureName()) %></p>
<form name="mainForm" method="post" action="/PlanDetails">
<input type="hidden" name="mode" value="rundetailsgen">
<input type="hidden" name="componentID" value="<%= h(db.getComponentID()) %>">
<input type="hidden" name="procedureType" value="<%= h(db.getProcedureType()) %>">
<input type="hidden" name="procedureName" value="<%= h(db.getProcedureName()) %>">
<input type="hidden" name="componentName" value="<%= h(db.getComponentName()) %>">
<input type="hidden" name="componentVersion" value="<%= h(db.getComponentVersion()) %>">
<input type="hidden" name="hostNames" value="<%= h(Util.commaSeparated(db.getSelectedHostPaths())) %>">
<input type="hidden" name="installPaths" value="">
<table class="tblFrame">
<tr><th class="tblHead">&nbsp;</th><th class="tblHead">installed on</th></tr>
<% for (int i = 0; i < all.length; i++) { %>
<tr class="tblRow"><td><input type="checkbox" name="inst<%= i %>" value="true"></td><td><%= h(all[i]) %></td></tr>
<% } %>
</table>
<p><input type="button" class="btn" value="next" onclick="chosen()"></p>
</form>
<script type="text/javascript">
var hosts = [<% for (int i = 0; i < all.length; i++) { %><%= i > 0 ? "," : "" %>'<%= js(db.getHostNames()[i]) %>'<% } %>];
var paths = [<% for (int i = 0; i < all.length; i++) { %><%= i > 0 ? "," : "" %>'<%= js(db.getPaths()[i]) %>'<% } %>];
function chosen() {
    var f = document.mainForm, h = [], p = [];
    for (var i = 0; i < hosts.length; i++) if (f['inst' + i].checked) { h.push(hosts[i]); p.push(paths[i]); }
    if (h.length == 0) { f.action = '/PlanRunDirect'; sendForm('noneselected'); return; }
    f.hostNames.value = h.join(',');
    f.installPaths.value = p.join(',');
    sendForm('rundetailsgen');
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
