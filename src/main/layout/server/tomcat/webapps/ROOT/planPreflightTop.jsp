<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlanRunResultsAction (render, phase preflightlive): PlanRunResultsBean, the steps frame of planPreflight.jsp.
    String pageTitle = "Steps";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlanRunResultsBean rb = (PlanRunResultsBean) pageBean(request);
    if (rb != null) {
%><%@ include file="/WEB-INF/inc/planSteps.jspf" %><% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
