<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlanRunOneHostAction (render): PlanRunOneHostBean, one step of a run on one host with all the
    // steps inside it (a call, an install, a subplan).
    String pageTitle = "Step on one host";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlanRunOneHostBean ob = (PlanRunOneHostBean) pageBean(request);
    if (ob != null && !"".equals(ob.getTaskID())) {
        String task = Util.encodeURL(ob.getTaskID());
%>
<p><a href="/PlanRunAllPlans">run history</a> &gt; <a href="<%= UriUtil.planRunLink(task) %>"><%= h(ob.getPlanName()) %> <%= h(ob.getPlanVersion()) %></a> &gt;
<a href="/PlanRunAllHosts?id=<%= task %>&amp;stepmapID=<%= Util.encodeURL(ob.getStepMapID()) %>&amp;phase=<%= Util.encodeURL(ob.getPhase()) %>"><%= h(ob.getStepType()) %> <%= h(ob.getStepDescription()) %></a>
&gt; <%= h(ob.getLogicalHostName()) %><%= "".equals(ob.getPhysicalHostName()) ? "" : " (on " + h(ob.getPhysicalHostName()) + ")" %> (<%= ob.getPercentageComplete() %>% done)</p>
<table class="tblFrame">
<tr><th class="tblHead">step</th><th class="tblHead">type</th><th class="tblHead">status</th><th class="tblHead">message</th><th class="tblHead">started</th><th class="tblHead">completed</th></tr>
<% for (int i = 0; i < ob.getStepIDs().length; i++) { String t = ob.getStepTypes()[i]; %>
<tr class="<%= ob.getStepStatusMessages()[i] == null ? "tblRow" : "tblRowError" %>"><td style="padding-left:<%= ob.getStepIndents()[i] * 16 %>px">
<% if ("execNative".equals(t)) { %><a href="javascript:openPopup('/PlanRunNative?mode=stdout&amp;stepID=<%= js(Util.encodeURL(ob.getStepIDs()[i])) %>', 'native'); void(0);"><%= h(ob.getStepDescriptions()[i]) %></a>
<% } else { %><%= h(ob.getStepDescriptions()[i]) %><% } %></td><td><%= h(t) %></td><td><%= h(ob.getStepStatuses()[i]) %></td>
<td><%= h(ob.getStepStatusMessages()[i]) %></td><td><%= h(ob.getStepStartDates()[i]) %></td><td><%= h(ob.getStepCompleteDates()[i]) %></td></tr>
<% } if (ob.getStepIDs().length == 0) { %><tr><td colspan="6">The step has no inner steps.</td></tr><% } %>
</table>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
