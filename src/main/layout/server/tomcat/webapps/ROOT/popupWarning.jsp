<%@ page contentType="text/html; charset=UTF-8" %><%
    // A warning in a popup window: the parameters msgHeader and msgBody.
    String pageTitle = "Warning";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %>
<p class="msgHeadWarn"><%= h(request.getParameter("msgHeader")) %></p>
<p class="msg"><%= h(request.getParameter("msgBody")) %></p>
<p><input type="button" class="btn" value="close" onclick="window.close()"></p>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
