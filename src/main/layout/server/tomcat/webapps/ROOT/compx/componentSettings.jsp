<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.*" %><%
    // ComponentSettingsHandleAction: ComponentDetailsBean and its ComponentSettingsBean, the
    // component's variable settings, viewed, created, copied, edited, deleted, imported and downloaded.
    String pageTitle = "Variable settings";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ComponentDetailsBean cb = (ComponentDetailsBean) pageBean(request);
    ComponentSettingsBean sb = cb == null ? null : cb.getSettingsBean();
    if (sb != null && sb.getVariableSetIDs() != null) {
%><%@ include file="/WEB-INF/inc/compxSettings.jspf" %><%
    }
%>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
