<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.resources.*" %><%
    // ResourcesHandleAction (checkinconfirmed, prepare while the job runs): ResourceDetailsBean, a
    // check-in job in progress; the page asks again (prepare) every few seconds until the job ends
    // and the servlet moves on, and can cancel the job (cancelcheckinjobs).
    String pageTitle = "Checking in";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ResourceDetailsBean rb = (ResourceDetailsBean) pageBean(request);
    if (rb != null) {
%>
<form name="mainForm" method="post" action="/ResourceDetails">
<input type="hidden" name="mode" value="prepare">
<input type="hidden" name="id" value="<%= h(rb.getID()) %>">
<p>Checking in <%= h(rb.getComponentName()) %> from <%= h(rb.getBrowseHost()) %>: <%= h(rb.getBrowsePath()) %> ...
<img src="/ellebexPouch/babyProg.gif" alt=""></p>
<p><input type="submit" class="btn" value="refresh"> <input type="button" class="btn" value="cancel" onclick="sendForm('cancelcheckinjobs')">
<a href="javascript:openPopup('/ResourceCheckinJobs?mode=display', 'jobs'); void(0);">check-in jobs</a></p>
</form>
<script type="text/javascript">
setTimeout(function () { sendForm('prepare'); }, 3000);
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
