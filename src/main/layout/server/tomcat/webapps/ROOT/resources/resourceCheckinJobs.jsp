<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.resources.*" %><%
    // ResourceCheckinJobsAction (display, checkincurrent, cancelcheckinjobs), a popup:
    // ResourceCheckinJobsBean, the check-in jobs asked for (or the recent ones) with their status;
    // running ones can be stopped, and the list refreshes while any runs.
    String pageTitle = "Check-in jobs";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ResourceCheckinJobsBean jb = (ResourceCheckinJobsBean) pageBean(request);
    if (jb != null && jb.getCheckinJobIDs() != null) {
        String[] ids = jb.getCheckinJobIDs();
        MultiCheckbox mc = jb.getMultiCheckbox();
%>
<form name="mainForm" method="post" action="/ResourceCheckinJobs">
<input type="hidden" name="mode" value="display">
<input type="hidden" name="multiLocation" value="<%= h(mc.getID()) %>">
<input type="hidden" name="selected" value="">
<% if (jb.getIsRunning()) { %><input type="hidden" name="previousRunning" value="true"><% } %>
<%= Util.multiCheckboxSize(mc) %>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('<%= js(mc.getName()) %>'); void(0);">all</a></td><th class="tblHead">job</th><th class="tblHead">host</th>
<th class="tblHead">component</th><th class="tblHead">type</th><th class="tblHead">ended</th><th class="tblHead">status</th></tr>
<% for (int i = 0; i < ids.length; i++) { %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= jb.getIsJobRunnings()[i] ? Util.dynamicCheckbox(mc, i) : "" %></td><td><%= h(ids[i]) %></td>
<td><%= h(jb.getHostNames()[i]) %></td><td><%= h(jb.getResourceNames()[i]) %></td><td><%= h(jb.getResourceTypes()[i]) %></td>
<td><%= h(jb.getCheckinEndTimes()[i]) %></td><td><%= h(jb.getCheckinStatuses()[i]) %></td></tr>
<% } %>
</table>
<p><input type="submit" class="btn" value="refresh">
<% if (jb.getIsRunning()) { %><input type="button" class="btn" value="stop the checked jobs" onclick="stopChecked()"><% } %>
<a href="javascript:window.close(); void(0);">close</a></p>
</form>
<script type="text/javascript">
function stopChecked() {
    var list = checkboxes('<%= js(mc.getName()) %>'), sel = [];
    for (var i = 0; i < list.length; i++) if (list[i].checked) sel.push(list[i].name.substring(<%= mc.getName().length() %>));
    document.mainForm.selected.value = sel.join(',');
    sendForm('cancelcheckinjobs');
}
<% if (jb.getIsRunning()) { %>setTimeout(function () { sendForm('display'); }, 5000);<% } %>
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
