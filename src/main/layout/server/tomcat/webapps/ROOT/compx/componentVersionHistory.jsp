<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.*" %><%
    // ComponentsHandleAction (versionhistory, updatevisibility, updatevisibilityofall):
    // ComponentDetailsBean with its ComponentVersionHistoryBean, every version of the component,
    // each hidden or shown on its own (updateID) or all at once.
    String pageTitle = "Component version history";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ComponentDetailsBean cb = (ComponentDetailsBean) pageBean(request);
    if (cb != null && cb.getComponentID() != null && !"".equals(cb.getComponentID())) {
        ComponentVersionHistoryBean vb = cb.getVersionHistoryBean();
        String[] ids = vb.getComponentIDs() == null ? new String[0] : vb.getComponentIDs();
        boolean canWrite = cb.getWriteOnFolder() && cb.getWriteOnPlugin();
%>
<p><a href="/Components?readfromsession=true">components</a> &gt; <a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(cb.getID())) %>"><%= h(cb.getComponentName()) %></a> &gt; version history</p>
<form name="mainForm" method="post" action="/ComponentDetails">
<input type="hidden" name="mode" value="updatevisibility">
<input type="hidden" name="id" value="<%= h(cb.getID()) %>">
<input type="hidden" name="updateID" value="">
<input type="hidden" name="isHidden" value="true">
<input type="hidden" name="destination" value="/compx/componentVersionHistory.jsp">
<input type="hidden" name="doneCount" value="<%= cb.getDoneCount() %>">
</form>
<table class="tblFrame">
<tr><th class="tblHead">version</th><th class="tblHead">label</th><th class="tblHead">checked in</th><th class="tblHead">by</th><th class="tblHead">hidden</th></tr>
<% for (int i = 0; i < ids.length; i++) { %>
<tr class="<%= vb.getIsHidden()[i] ? "tblRowRetire" : i % 2 == 0 ? "tblRow" : "tblRowAlt" %>">
<td><a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(ids[i])) %>"><%= h(vb.getVersions()[i]) %></a></td><td><%= h(vb.getLabels()[i]) %></td>
<td><%= h(vb.getCheckedInDates()[i]) %></td><td><%= h(vb.getCheckedInBys()[i]) %></td>
<td><%= vb.getIsHidden()[i] ? "yes" : "no" %><% if (canWrite) { %> <a href="javascript:setVisibility('<%= js(ids[i]) %>', <%= !vb.getIsHidden()[i] %>); void(0);"><%= vb.getIsHidden()[i] ? "un-hide" : "hide" %></a><% } %></td></tr>
<% } %>
</table>
<% if (canWrite) { %><p><a href="/ComponentDetails?mode=updatevisibilityofall&amp;isHidden=true&amp;doneCount=<%= cb.getDoneCount() %>&amp;id=<%= Util.encodeURL(cb.getID()) %>">hide all versions</a> |
<a href="/ComponentDetails?mode=updatevisibilityofall&amp;isHidden=false&amp;doneCount=<%= cb.getDoneCount() %>&amp;id=<%= Util.encodeURL(cb.getID()) %>">un-hide all versions</a></p><% } %>
<script type="text/javascript">
function setVisibility(id, hide) {
    var f = document.mainForm;
    f.updateID.value = id;
    f.isHidden.value = hide ? 'true' : 'false';
    f.submit();
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
