<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%
    // HostTypesHandleAction (add, edit, addattr, remove, move, notconfirmed, failed save):
    // HostTypesBean as a form, with the type's attributes and their default values.
    HostTypesBean tb = (HostTypesBean) pageBean(request);
    String pageTitle = tb != null && tb.getIsNew() ? "New host type" : "Edit host type";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    if (tb != null) {
        String[] names = tb.getAttrNames();
        boolean canWrite = tb.getWriteOnPlugin() && tb.getHasWriteOnHostTypes();
%>
<p><a href="/HostTypes">host types</a> &gt; <%= h(tb.getName()) %></p>
<form name="mainForm" method="post" action="/HostTypeDetails">
<input type="hidden" name="mode" value="save">
<input type="hidden" name="swap1" value="0">
<input type="hidden" name="swap2" value="0">
<%@ include file="/WEB-INF/inc/hostTypeHidden.jspf" %>
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(tb.getName()) %>"<%= tb.getIsBaseClass() ? " readonly" : "" %>>
<%= Util.staticCheckbox("isHidden", tb.getIsHidden(), "") %> hidden</td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60" value="<%= h(tb.getDescription()) %>"></td></tr>
<% if (tb.getPluginName() != null) { %><tr><td class="label">plug-in</td><td><%= h(tb.getPluginName()) %></td></tr><% } %>
</table>
<h2>Attributes</h2>
<table class="tblFrame">
<tr><th class="tblHead">attribute</th><th class="tblHead">default value</th><th class="tblHead">&nbsp;</th></tr>
<% for (int i = 0; i < names.length; i++) { %>
<tr class="tblRow"><td><input type="text" name="attrname<%= i %>" size="30" value="<%= h(names[i]) %>"></td>
<td><input type="text" name="attrdefault<%= i %>" size="40" value="<%= h(tb.getDefaults()[i]) %>"></td>
<td><a href="javascript:attr('remove', <%= i %>, 0); void(0);">remove</a>
<% if (i > 0) { %>| <a href="javascript:attr('move', <%= i %>, <%= i - 1 %>); void(0);">up</a><% } %>
<% if (i < names.length - 1) { %>| <a href="javascript:attr('move', <%= i %>, <%= i + 1 %>); void(0);">down</a><% } %></td></tr>
<% } %>
<tr class="tblRowAlt"><td><input type="text" name="newName" size="30" value="<%= h(tb.getNewName()) %>"></td>
<td><input type="text" name="newDefault" size="40" value="<%= h(tb.getNewDefault()) %>"></td>
<td><a href="javascript:sendForm('addattr'); void(0);">add</a></td></tr>
</table>
<p><% if (canWrite) { %><input type="button" class="btn" value="save" onclick="sendForm('save')"><% } %>
<% if (!tb.getIsNew()) { %><input type="button" class="btn" value="save as" onclick="sendForm('saveas')"><% } %>
<input type="button" class="btn" value="cancel" onclick="sendForm('cancel')">
<% if (!tb.getIsNew() && !tb.getIsBaseClass() && canWrite) { %>
<a href="<%= UriUtil.deleteProgressPageURI("delete", "hostType", Util.encodeURL(tb.getID())) %>">delete</a><% } %></p>
</form>
<script type="text/javascript">
function attr(mode, i, j) {
    document.mainForm.swap1.value = i;
    document.mainForm.swap2.value = j;
    sendForm(mode);
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
