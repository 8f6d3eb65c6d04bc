<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlanRunResultsAction (poll, phase runlive): PlanRunResultsBean, the progress frame of planRun.jsp.
    String pageTitle = "Progress";
    String pageKind = "popup";
    String phase = "runlive";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%@ include file="/WEB-INF/inc/planProgress.jspf" %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
