<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // DiffTasksHandleAction, mode poll: the bottom frame of diffProgress.jsp: the DiffTasksBean's
    // progress, polled again every few seconds; once the job has ended (or a stop was asked) the
    // whole page is refreshed, which shows the results.
    String pageTitle = "Progress";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    DiffTasksBean tb = (DiffTasksBean) pageBean(request);
    if (tb != null) {
        int pct = tb.getCompletedPercentageValue();
        String job = Util.encodeURL(tb.getJobID());
        boolean ended = tb.getStatus() == DiffTasksBean.STATUS_COMPLETE || tb.getStatus() == DiffTasksBean.STATUS_ABORTED;
%>
<p><img src="/ellebexPouch/pfDoneMid.jpg" width="<%= pct * 3 %>" height="12" alt=""><img src="/ellebexPouch/pfDisMid.jpg" width="<%= (100 - pct) * 3 %>" height="12" alt="">
<%= pct %>% complete</p>
<script type="text/javascript">
<% if (ended || "true".equals(tb.getForceRefreshAsString())) { %>
top.location.href = '/DiffTaskDetails?mode=refresh&id=<%= js(job) %>';
<% } else { %>
setTimeout(function() { location.href = '/DiffTaskDetails?mode=poll&id=<%= js(job) %>'; }, 3000);
<% } %>
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
