<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.hosts.*" %><%@ include file="/WEB-INF/inc/hostsUtil.jspf" %><%!
    // The fields of one application (LD or RA) on the host: p is the parameter prefix.
    static String appRows(HostsBean hb, String p, String label, boolean is, String conn, String ip, String port,
                          String parentType, String parentHost, String params) {
        String[] hosts = "Master Server".equals(parentType) ? hb.getAllMSHostNames() : hb.getAllLDHostNames();
        return "<tr><td class=\"label\">" + label + "</td><td>" + Util.staticCheckbox("is" + Character.toUpperCase(p.charAt(0)) + p.substring(1), is, "")
            + " on this host, connected by <select name=\"" + p + "ConnectionType\">"
            + options(hb.getAllConnectionTypes(), hb.getAllConnectionTypeLabels(), conn) + "</select>"
            + " address <input type=\"text\" name=\"" + p + "IPAddress\" size=\"16\" value=\"" + Util.escapeHTML(ip) + "\">"
            + " port <input type=\"text\" name=\"" + p + "Port\" size=\"6\" value=\"" + Util.escapeHTML(port) + "\"><br>"
            + "parent <select name=\"" + p + "ParentType\" onchange=\"hostSubmit('refresh')\">"
            + options(hb.getAllParentTypes(), hb.getAllParentTypeLabels(), parentType) + "</select>"
            + " on <select name=\"" + p + "ParentHost\">" + options(hosts, hosts, parentHost) + "</select>"
            + " parameters <input type=\"text\" name=\"" + p + "Params\" size=\"30\" value=\"" + Util.escapeHTML(params) + "\"></td></tr>\n";
    }
%><%
    // HostsHandleAction, modes add, edit, save (failed), changetype, notconfirmed and refresh:
    // HostsBean as a form. Every post sends the whole host back (the servlet keeps no bean).
    HostsBean hb = (HostsBean) pageBean(request);
    String pageTitle = hb != null && hb.getIsNew() ? "New host" : "Edit host";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    if (hb != null) {
        String[] attrNames = hb.getAttrNames();
        boolean system = hb.getInstalledComponentID() != null;
%>
<p><a href="/Hosts">hosts</a> &gt; <%= h(hb.getName()) %></p>
<form name="mainForm" method="post" action="/HostDetails">
<%= hostHidden(hb, "mode name description isHidden typeID hostPhysicality parentHostName prepareHost newHostSetIDs attr"
    + " isLocalDistributor localDistributorConnectionType localDistributorIPAddress localDistributorPort localDistributorParentType localDistributorParentHost localDistributorParams"
    + " isRemoteAgent remoteAgentConnectionType remoteAgentIPAddress remoteAgentPort remoteAgentParentType remoteAgentParentHost remoteAgentParams") %>
<input type="hidden" name="mode" value="save">
<input type="hidden" name="newHostSetIDs" value="<%= h(Util.commaSeparated(hb.getHostSetIDs())) %>">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(hb.getName()) %>"<%= system ? " readonly" : "" %>>
<%= Util.staticCheckbox("isHidden", hb.getIsHidden(), "") %> hidden</td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60" value="<%= h(hb.getDescription()) %>"></td></tr>
<% if (hb.getComponentName() != null) { %><tr><td class="label">installed by</td><td><%= h(hb.getComponentName()) %></td></tr><% } %>
<tr><td class="label">host type</td><td><select name="typeID" onchange="hostSubmit('changetype')"><%= options(hb.getHostTypeIDs(), hb.getHostTypeNames(), hb.getTypeID()) %></select></td></tr>
<tr><td class="label">host</td><td><input type="radio" name="hostPhysicality" value="physical"<%= "physical".equals(hb.getHostPhysicality()) ? " checked" : "" %>> physical
<input type="radio" name="hostPhysicality" value="virtual"<%= "virtual".equals(hb.getHostPhysicality()) ? " checked" : "" %>> virtual, on host
<input type="text" name="parentHostName" size="30" value="<%= h(hb.getParentHostName()) %>"></td></tr>
<% if (hb.getIsMasterServer()) { %>
<tr><td class="label">master server</td><td><%= h(hb.getMasterServerIPAddress()) %>:<%= h(hb.getMasterServerPort()) %></td></tr>
<% } %>
<%= appRows(hb, "localDistributor", "local distributor", hb.getIsLocalDistributor(), hb.getLocalDistributorConnectionType(), hb.getLocalDistributorIPAddress(),
        hb.getLocalDistributorPort(), hb.getLocalDistributorParentType(), hb.getLocalDistributorParentHost(), hb.getLocalDistributorParams()) %>
<%= appRows(hb, "remoteAgent", "remote agent", hb.getIsRemoteAgent(), hb.getRemoteAgentConnectionType(), hb.getRemoteAgentIPAddress(),
        hb.getRemoteAgentPort(), hb.getRemoteAgentParentType(), hb.getRemoteAgentParentHost(), hb.getRemoteAgentParams()) %>
<tr><td class="label">prepare</td><td><%= Util.staticCheckbox("prepareHost", hb.getPrepareHost(), "") %> prepare the host after saving (last prepared: <%= h(hb.getLastPrepared()) %>)</td></tr>
<tr><td class="label">host sets</td><td><select name="hostSetPick" multiple size="6">
<% for (int i = 0; i < hb.getHostSetIDs().length; i++) { %><option value="<%= h(hb.getHostSetIDs()[i]) %>" selected><%= h(hb.getHostSetNames()[i]) %></option><% } %>
<%= options(hb.getOtherHostSetIDs(), hb.getOtherHostSetNames(), null) %></select></td></tr>
</table>
<h2>Attributes</h2>
<table class="tblFrame">
<tr><th class="tblHead">attribute</th><th class="tblHead">set here</th><th class="tblHead">value</th><th class="tblHead">host type default</th></tr>
<% for (int i = 0; i < attrNames.length; i++) { %>
<tr class="tblRow"><td><%= h(attrNames[i]) %><input type="hidden" name="attrname<%= i %>" value="<%= h(attrNames[i]) %>"></td>
<td><%= Util.dynamicCheckbox("attrHighlights", i, hb.getAttrHighlights()[i]) %></td>
<td><input type="text" name="attrvalue<%= i %>" size="40" value="<%= h(hb.getAttrValues()[i]) %>"></td><td><%= h(hb.getAttrDefaults()[i]) %></td></tr>
<% } if (attrNames.length == 0) { %><tr><td colspan="4">The host type has no attributes.</td></tr><% } %>
</table>
<p><input type="button" class="btn" value="save" onclick="hostSubmit('save')">
<% if (!hb.getIsNew() && !system) { %><input type="button" class="btn" value="save as" onclick="hostSubmit('saveas')"><% } %>
<input type="button" class="btn" value="cancel" onclick="sendForm('cancel')"></p>
</form>
<script type="text/javascript">
function hostSubmit(mode) {
    var o = document.mainForm.hostSetPick.options, ids = [];
    for (var i = 0; i < o.length; i++) if (o[i].selected) ids.push(o[i].value);
    document.mainForm.newHostSetIDs.value = ids.join(',');
    sendForm(mode);
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
