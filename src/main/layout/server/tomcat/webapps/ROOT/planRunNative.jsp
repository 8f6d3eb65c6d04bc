<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // PlanRunNativeHandleAction (popup; mode stdout or stderr): PlanRunNativeBean, what a native
    // call step wrote, its exit code and where it ran.
    String pageTitle = "Native call output";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    PlanRunNativeBean nb = (PlanRunNativeBean) pageBean(request);
    if (nb != null && !"".equals(nb.getStepID())) {
        String step = Util.encodeURL(nb.getStepID());
%>
<table>
<tr><td class="label">plan</td><td><%= h(nb.getPlanName()) %> <%= h(nb.getPlanVersion()) %></td></tr>
<tr><td class="label">step</td><td><%= h(nb.getStepType()) %> <%= h(nb.getStepDescription()) %></td></tr>
<tr><td class="label">host</td><td><%= h(nb.getLogicalHostName()) %><%= "".equals(nb.getPhysicalHostName()) ? "" : " (on " + h(nb.getPhysicalHostName()) + ")" %></td></tr>
<tr><td class="label">ran</td><td><%= h(nb.getStepStart()) %> - <%= h(nb.getStepComplete()) %>: <%= h(nb.getStepStatus()) %></td></tr>
<tr><td class="label">exit code</td><td><%= h(nb.getExitCode()) %></td></tr>
</table>
<p><%= "stdout".equals(nb.getMode()) ? "<b>output</b>" : "<a href=\"/PlanRunNative?mode=stdout&amp;stepID=" + step + "\">output</a>" %> |
<%= "stderr".equals(nb.getMode()) ? "<b>errors</b>" : "<a href=\"/PlanRunNative?mode=stderr&amp;stepID=" + step + "\">errors</a>" %> |
<a href="javascript:window.close(); void(0);">close</a></p>
<% if (nb.getTruncation() > 0) { %><p>Only the last <%= nb.getTruncation() %> characters were kept.</p><% } %>
<pre><%= h(nb.getOutput()) %></pre>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
