<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.*" %><%
    // ComponentVariablesAction (list, refreshDetails, and lookahead when variables are missing):
    // ComponentVariablesBean, the variables a container needs for the components checked in for it.
    String pageTitle = "Container variables";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ComponentVariablesBean vb = (ComponentVariablesBean) pageBean(request);
    if (vb != null) {
%><%@ include file="/WEB-INF/inc/compxVariables.jspf" %><%
    }
%>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
