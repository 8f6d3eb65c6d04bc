<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%
    // HostSearchesHandleAction with isPopup, mode saveas: the save-as form of the host search popup.
    String pageTitle = "Save host search as";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    HostSearchesBean sb = (HostSearchesBean) pageBean(request);
    if (sb != null) {
%><%@ include file="/WEB-INF/inc/hostSearchConfirmForm.jspf" %>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
