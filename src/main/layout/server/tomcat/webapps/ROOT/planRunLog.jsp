<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlanRunLogAction (refresh, render; displayMode stderr or stdout): PlanRunLogBean, the failed
    // steps of a run with the end of what their native calls wrote. Refresh only names the task:
    // the page then asks for render.
    String pageTitle = "Failed steps log";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlanRunLogBean lb = (PlanRunLogBean) pageBean(request);
    if (lb != null) {
        String task = Util.encodeURL(lb.getTaskID());
        String render = "/PlanRunLog?mode=render&id=" + task + (lb.getCancelling() ? "&cancelling=true" : "");
        if ("".equals(lb.getPlanID())) {
            if (!"render".equals(request.getParameter("mode"))) {
%><p><a href="<%= h(render) %>">show the log</a></p><script type="text/javascript">location.replace('<%= js(render) %>');</script><%
            }
        } else {
            String[] ids = lb.getStepIDs();
%>
<p><a href="/PlanRunAllPlans">run history</a> &gt; <a href="<%= UriUtil.planRunLink(task) %>"><%= h(lb.getPlanName()) %> <%= h(lb.getPlanVersion()) %></a> &gt; failed steps
(<%= lb.getPercentageComplete() %>% done)</p>
<p><%= "stdout".equals(lb.getDisplayMode()) ? "<a href=\"" + h(render) + "&amp;displayMode=stderr\">error output</a> | <b>standard output</b>"
    : "<b>error output</b> | <a href=\"" + h(render) + "&amp;displayMode=stdout\">standard output</a>" %></p>
<table class="tblFrame">
<tr><th class="tblHead">step</th><th class="tblHead">host</th><th class="tblHead">status</th><th class="tblHead">message</th><th class="tblHead">started</th><th class="tblHead">completed</th><th class="tblHead">output</th></tr>
<% for (int i = 0; i < ids.length; i++) { if (ids[i] == null) continue; %>
<tr class="tblRowError"><td><%= h(lb.getStepTypes()[i]) %> <%= h(lb.getStepDescriptions()[i]) %><%= lb.getStepIsPreflight()[i] ? " (preflight)" : "" %></td>
<td><%= h(lb.getStepLogicalHostsNamesString()[i]) %></td><td><%= h(lb.getStepStatuses()[i]) %></td><td><%= h(lb.getStepStatusMessageString()[i]) %></td>
<td><%= h(lb.getStepStarts()[i]) %></td><td><%= h(lb.getStepCompletes()[i]) %></td>
<td><pre><%= h(lb.getProcedureOutputs()[i]) %></pre><% if (lb.getStepHasDetails()[i]) { %>
<a href="javascript:openPopup('/PlanRunNative?mode=<%= "stdout".equals(lb.getDisplayMode()) ? "stdout" : "stderr" %>&amp;stepID=<%= js(Util.encodeURL(ids[i])) %>', 'native'); void(0);">all</a><% } %></td></tr>
<% } if (ids.length == 0) { %><tr><td colspan="7">No step failed.</td></tr><% } %>
</table>
<% } } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
