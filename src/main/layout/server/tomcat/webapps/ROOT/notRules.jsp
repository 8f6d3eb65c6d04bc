<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // NotRulesAction: NotRulesBean as a list of the notification rules, with bulk delete and the
    // form that starts a new rule.
    String pageTitle = "Notification rules";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    NotRulesBean lb = (NotRulesBean) pageBean(request);
    if (lb != null) {
        String[] names = lb.getNames();
        MultiCheckbox mc = lb.getMultiCheckbox();
        String listAction = "/NotificationRules", objectType = "notificationRule", what = "notification rules";
%><%@ include file="/WEB-INF/inc/listTop.jspf" %>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('bulk'); void(0);">all</a></td>
<%= Util.sortableTableHeaderCell(lb, "name", "name") %><td class="tblHead">description</td></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= Util.dynamicCheckbox(mc, i) %></td>
<td><a href="<%= UriUtil.ruleDetailsURI(Util.encodeURL(lb.getRuleID(i))) %>"><%= h(names[i]) %></a></td><td><%= h(lb.getDescriptions()[i]) %></td></tr>
<% } %>
<tr><td colspan="3"><%= Util.tablePagination(lb, "notification rule", "notification rules", null) %></td></tr>
</table>
<% if (names.length > 0 && lb.getHasWriteOnRules()) { %><p>checked rules: <a href="javascript:popupDeletePrompt('bulk'); void(0);">delete</a></p><% } %>
</form>
<% if (lb.getHasWriteOnRules()) { %>
<h2>New notification rule</h2>
<form name="addForm" method="post" action="/NotificationRulesDetails">
<input type="hidden" name="mode" value="add">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60"></td></tr>
<tr><td></td><td><input type="submit" class="btn" value="add"></td></tr>
</table>
</form>
<% } %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
