<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlanRunResultsAction (refresh, phase preflightlive): PlanRunResultsBean with the task; the page holds
    // the frames of planPreflightTop.jsp and planPreflightBottom.jsp.
    String pageTitle = "Preflight in progress";
    String pageKind = "full";
    String phase = "preflightlive";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%@ include file="/WEB-INF/inc/planLive.jspf" %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
