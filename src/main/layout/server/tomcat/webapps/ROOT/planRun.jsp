<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlanRunResultsAction (refresh, phase runlive): PlanRunResultsBean with the task; the page holds
    // the frames of planRunTop.jsp and planRunBottom.jsp.
    String pageTitle = "Plan run in progress";
    String pageKind = "full";
    String phase = "runlive";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%@ include file="/WEB-INF/inc/planLive.jspf" %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
