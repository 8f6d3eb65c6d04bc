<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.*" %><%
    // ComponentsHandleAction (advancedEditCreate, advancededit, replace, and the check-in modes on
    // error): ComponentDetailsBean, the component's XML to edit, replace by an uploaded file, and
    // check in (as a new version, or as another component) through the multipart form.
    String pageTitle = "Edit component XML";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ComponentDetailsBean cb = (ComponentDetailsBean) pageBean(request);
    if (cb != null) {
%>
<p><a href="/Components?readfromsession=true">components</a> &gt; <%= h(cb.getComponentFolderPath()) %> &gt;
<% if (cb.getIsNew()) { %><%= h(cb.getComponentName()) %> (new)<% } else { %><a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(cb.getID())) %>"><%= h(cb.getComponentName()) %></a> <%= h(cb.getVersion()) %><% } %></p>
<form name="mainForm" method="post" action="/ComponentDetails" enctype="multipart/form-data">
<input type="hidden" name="mode" value="checkin">
<input type="hidden" name="id" value="<%= h(cb.getID()) %>">
<input type="hidden" name="isNew" value="<%= cb.getIsNew() %>">
<input type="hidden" name="destination" value="/compx/componentAdvancedEdit.jsp">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(cb.getComponentName()) %>"> in <%= h(cb.getComponentFolderPath()) %></td></tr>
<tr><td class="label">XML</td><td><textarea name="definition" rows="24" cols="100"><%= h(cb.getXML()) %></textarea></td></tr>
<tr><td class="label">replace by file</td><td><input type="file" name="uploadxml" size="40">
<input type="button" class="btn" value="load file" onclick="sendForm('replace')"></td></tr>
<tr><td></td><td><input type="button" class="btn" value="check in" onclick="sendForm('checkin')">
<% if (!cb.getIsNew()) { %><input type="button" class="btn" value="check in as" onclick="sendForm('checkinas')"><% } %>
<input type="button" class="btn" value="cancel" onclick="location.href='<%= cb.getIsNew() ? "/Components" : js(UriUtil.componentDetailsURI(Util.encodeURL(cb.getID()))) %>'"></td></tr>
</table>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
