<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlansHandleAction (checkin, checkinas, movecheckin; failed checkinconfirmed): PlansBean with a
    // verified definition: its name, folder and version, to confirm (checkinconfirmed), to move to
    // another folder (movecheckin, from the folder popup) or to take back to editing (checkincancel).
    String pageTitle = "Check in plan";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlansBean pb = (PlansBean) pageBean(request);
    if (pb != null) {
        boolean previous = !"".equals(pb.getPreviousName());
%>
<p><a href="/Plans">plans</a> &gt; check in</p>
<form name="mainForm" method="post" action="/PlanDetails">
<input type="hidden" name="mode" value="checkinconfirmed">
<input type="hidden" name="id" value="<%= h(pb.getID()) %>">
<input type="hidden" name="planPath" value="<%= h(pb.getFolderID()) %>">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(pb.getName()) %>"></td></tr>
<tr><td class="label">folder</td><td><%= h(pb.getFolderPath()) %> <a href="javascript:choosePath(); void(0);">change</a>
<%= pb.getWriteOnFolder() && pb.getWriteOnPlugin() ? "" : "<span class=\"msgHeadError\">(no write permission here)</span>" %></td></tr>
<tr><td class="label">description</td><td><%= h(pb.getDescription()) %></td></tr>
<% if (previous) { %><tr><td class="label">replaces</td><td><%= h(pb.getPreviousName()) %> version <%= h(pb.getPreviousVersion()) %></td></tr><% } %>
<% if (!pb.getIsNew() && "checkin".equals(pb.getMode())) { %><tr><td class="label">new version</td><td><input type="radio" name="isMajorVersion" value="false"<%= pb.getIsMajorVersion() ? "" : " checked" %>> <%= h(pb.getNextMinorVersion()) %>
<input type="radio" name="isMajorVersion" value="true"<%= pb.getIsMajorVersion() ? " checked" : "" %>> <%= h(pb.getNextMajorVersion()) %></td></tr><% } %>
<% if (previous) { %><tr><td></td><td><%= Util.staticCheckbox("isHidingPrevious", pb.getIsHidingPrevious(), "value=\"true\"") %> hide the previous version</td></tr><% } %>
</table>
<p><input type="button" class="btn" value="check in" onclick="sendForm('checkinconfirmed')">
<input type="button" class="btn" value="back to editing" onclick="sendForm('checkincancel')"></p>
</form>
<script type="text/javascript">
function choosePath() { RJS_doChangePathPopup(false, '/ChangePath?mode=init&launchMode=planPath&objectType=plan&filePath=' + enc(document.mainForm.planPath.value)); }
function changePathDone(folderID, filePath, launchMode) { document.mainForm.planPath.value = folderID; sendForm('movecheckin'); }
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
