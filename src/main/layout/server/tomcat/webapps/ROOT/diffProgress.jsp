<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // DiffTasksHandleAction (view, flatview, refresh, stop) while the comparison runs: DiffTasksBean
    // of the job, drawn by its top frame (render: what is compared, stop) and its bottom frame
    // (poll: the progress, polled until the job ends and the results replace this page).
    String pageTitle = "Comparison in progress";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    DiffTasksBean tb = (DiffTasksBean) pageBean(request);
    if (tb != null) {
        String job = Util.encodeURL(tb.getJobID());
%>
<p><a href="/Diffs">comparisons</a> &gt; <a href="<%= UriUtil.diffDetailsURI(Util.encodeURL(tb.getSettingsID())) %>"><%= h(tb.getName()) %></a> &gt; progress</p>
<iframe name="progressTop" src="/DiffTaskDetails?mode=render&amp;id=<%= job %>" width="100%" height="160" frameborder="0"></iframe>
<iframe name="progressBottom" src="/DiffTaskDetails?mode=poll&amp;id=<%= job %>" width="100%" height="60" frameborder="0"></iframe>
<form name="mainForm" method="post" action="/DiffTaskDetails">
<input type="hidden" name="mode" value="refresh">
<input type="hidden" name="id" value="<%= h(tb.getJobID()) %>">
<p><%= tb.getPercentageComplete() %>% complete when this page was drawn.
<input type="button" class="btn" value="refresh" onclick="sendForm('refresh')">
<input type="button" class="btn" value="back to comparisons" onclick="sendForm('cancel')"></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
