<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%@ include file="/WEB-INF/inc/hostsUtil.jspf" %><%
    // HostSearchesHandleAction with isPopup (a page picking target hosts opens it): the host search
    // form, and the hosts it finds to pick from (one when isSingle is true). The picked names go to
    // the opener's hostSearchDone(which, names) or, lacking it, into its main form's field "which".
    String pageTitle = "Find hosts";
    String pageKind = "popup";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    HostSearchesBean sb = (HostSearchesBean) pageBean(request);
    if (sb != null) {
        boolean single = "true".equals(sb.getIsSingle());
%><%@ include file="/WEB-INF/inc/hostSearchForm.jspf" %>
<h2>Hosts</h2>
<form name="pickForm">
<% for (int i = 0; i < hostNames.length; i++) { %>
<input type="<%= single ? "radio" : "checkbox" %>" name="pick" value="<%= h(hostNames[i]) %>"> <%= h(hostNames[i]) %><br>
<% } if (hostNames.length == 0) { %><p>No host matches.</p><% } %>
<p><input type="button" class="btn" value="use" onclick="pickDone()">
<input type="button" class="btn" value="close" onclick="window.close()"></p>
</form>
<script type="text/javascript">
function pickDone() {
    var p = document.pickForm.elements, names = [], which = '<%= js(sb.getWhich()) %>';
    for (var i = 0; i < p.length; i++) if (p[i].name == 'pick' && p[i].checked) names.push(p[i].value);
    var o = window.opener;
    if (o && !o.closed) {
        if (o.hostSearchDone) o.hostSearchDone(which, names.join(', '));
        else if (o.document.mainForm && o.document.mainForm[which]) o.document.mainForm[which].value = names.join(', ');
    }
    window.close();
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
