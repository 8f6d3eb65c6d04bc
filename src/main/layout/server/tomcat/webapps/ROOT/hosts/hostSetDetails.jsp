<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%@ include file="/WEB-INF/inc/hostsUtil.jspf" %><%
    // HostSetsHandleAction (add, edit, addmember, removemember, viewmember, refresh, notconfirmed,
    // failed save): HostSetsBean as a form, with its members (hosts, host sets, host searches) and
    // the hosts they come to.
    HostSetsBean sb = (HostSetsBean) pageBean(request);
    String pageTitle = sb != null && sb.getIsNew() ? "New host set" : "Edit host set";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    if (sb != null) {
        String[] types = sb.getMemberTypes();
        boolean canWrite = sb.getWriteOnPlugin() && sb.getHasWriteOnHostSets();
        String[] hostNames = sb.getCurrentHostNames(), highlighted = sb.getCurrentlyHighlightedHosts();
        int physical = sb.getPhysicalCount(), virtual = sb.getVirtualCount(), ras = sb.getRemoteAgentCount(), lds = sb.getLocalDistributorCount();
%>
<p><a href="/HostSets">host sets</a> &gt; <%= h(sb.getName()) %></p>
<form name="mainForm" method="post" action="/HostSetDetails">
<input type="hidden" name="mode" value="save">
<%@ include file="/WEB-INF/inc/hostSetHidden.jspf" %>
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(sb.getName()) %>">
<%= Util.staticCheckbox("isHidden", sb.getIsHidden(), "") %> hidden</td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60" value="<%= h(sb.getDescription()) %>"></td></tr>
<% if (sb.getPluginName() != null) { %><tr><td class="label">plug-in</td><td><%= h(sb.getPluginName()) %></td></tr><% } %>
</table>
<h2>Members</h2>
<table class="tblFrame">
<tr><th class="tblHead">member</th><th class="tblHead">kind</th><th class="tblHead">&nbsp;</th></tr>
<% for (int i = 0; i < types.length; i++) { %>
<tr class="tblRow"><td><%= h(sb.getMemberNames()[i]) %></td><td><%= h(types[i]) %></td>
<td><% if (!HostSetsBean.TYPE_HOST.equals(types[i])) { %><a href="javascript:member('viewmember', <%= i %>); void(0);">show its hosts</a> | <% } %>
<a href="javascript:member('removemember', <%= i %>); void(0);">remove</a></td></tr>
<% } %>
<tr class="tblRowAlt"><td colspan="3">
<input type="radio" name="newMemberType" value="host" checked> host(s) <input type="text" name="newHostValue" size="30" value="<%= h(sb.getNewHostValue()) %>">
<input type="radio" name="newMemberType" value="host set"> host set <select name="newHostSetValue"><%= options(sb.getHostSetIDs(), sb.getHostSetNames(), sb.getNewHostSetValue()) %></select>
<input type="radio" name="newMemberType" value="host search"> host search <select name="newHostSearchValue"><%= options(sb.getHostSearchIDs(), sb.getHostSearchNames(), sb.getNewHostSearchValue()) %></select>
<a href="javascript:sendForm('addmember'); void(0);">add</a></td></tr>
</table>
<p><% if (canWrite) { %><input type="button" class="btn" value="save" onclick="sendForm('save')"><% } %>
<% if (!sb.getIsNew()) { %><input type="button" class="btn" value="save as" onclick="sendForm('saveas')"><% } %>
<input type="button" class="btn" value="cancel" onclick="sendForm('cancel')">
<% if (!sb.getIsNew() && canWrite) { %>
<a href="<%= UriUtil.deleteProgressPageURI("delete", "hostset", Util.encodeURL(sb.getID())) %>">delete</a><% } %></p>
</form>
<%@ include file="/WEB-INF/inc/matchingHosts.jspf" %>
<script type="text/javascript">
function member(mode, i) {
    document.mainForm.editIndex.value = i;
    sendForm(mode);
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
