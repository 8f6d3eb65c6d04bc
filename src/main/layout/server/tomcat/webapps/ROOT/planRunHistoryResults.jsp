<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlanRunResultsAction (render with phase preflightresults or runresults; its default page):
    // PlanRunResultsBean, the steps of a preflight or run that has ended.
    PlanRunResultsBean rb = (PlanRunResultsBean) pageBean(request);
    String pageTitle = rb != null && rb.getPhase().startsWith("preflight") ? "Preflight results" : "Plan run results";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    if (rb != null && !"".equals(rb.getPlanID())) {
%>
<p><a href="/PlanRunAllPlans">run history</a> &gt; <%= h(pageTitle.toLowerCase()) %></p>
<%@ include file="/WEB-INF/inc/planSteps.jspf" %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
