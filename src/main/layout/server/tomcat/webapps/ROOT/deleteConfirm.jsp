<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%
    // DeleteProgressAction: DeleteProgressBean with what the delete would remove; confirm or cancel.
    String pageTitle = "Confirm delete";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    DeleteProgressBean db = (DeleteProgressBean) pageBean(request);
    if (db != null) {
        String type = db.getObjectType();
        // The rows of the trees start with a cell of their own, before the labelled columns.
        String[] labels = db.getHeaderRowLabels(type);
%>
<p><a href="<%= db.getBreadCrumbAction(type) %>" title="<%= h(db.getBreadCrumbTooltip(type)) %>"><%= h(db.getBreadCrumbName(type)) %></a></p>
<p><%= db.getNumDeleteCandidates() %> <%= h(db.getNumDeleteCandidates() == 1 ? db.getSingularSuffix(type) : db.getPluralSuffix(type)) %> to delete,
<%= db.getNumUndeletableCandidates() %> of them can't be deleted;
<%= db.getNumDeletableRelatedItems() %> related items are deleted with them.</p>
<form name="mainForm" method="post" action="/DeleteProgress">
<input type="hidden" name="mode" value="deleteconfirmed">
<input type="hidden" name="id" value="<%= h(db.getID()) %>">
<input type="hidden" name="objectType" value="<%= h(type) %>">
<input type="hidden" name="deleteSessionID" value="<%= h(db.getDeleteSessionID()) %>">
<input type="hidden" name="singleDelete" value="<%= h(db.getSingleDeleteID()) %>">
<input type="hidden" name="referrerURL" value="<%= h(db.getReferrerURL()) %>">
<input type="hidden" name="treeID" value="">
<input type="hidden" name="treeAction" value="">
<input type="hidden" name="treePath" value="">
<table class="tblFrame">
<% if (labels != null) { %>
<tr><% if (!"categories".equals(type)) { %><th class="tblHead">&nbsp;</th><% } %><% for (int i = 0; i < labels.length; i++) { %><th class="tblHead"><%= h(labels[i]) %></th><% } %></tr>
<% } %>
<% if ("categories".equals(type)) {
       String[] names = db.getCategoryNames();
       for (int i = 0; i < names.length; i++) { %>
<tr class="tblRow"><td><%= h(names[i]) %></td><td><%= h(db.getCategoryDescriptions()[i]) %></td></tr>
<%     }
   } else {
       UITree[] trees = db.getDeleteConfirmTrees();
       for (int i = 0; i < trees.length; i++) { %>
<%= trees[i].traverse() %>
<%     }
   } %>
</table>
<p>
<input type="button" class="btn" value="delete"<%= db.getNumUndeletableCandidates() > 0 && db.getNumUndeletableCandidates() >= db.getNumDeleteCandidates() ? " disabled" : "" %> onclick="sendForm('deleteconfirmed')">
<input type="button" class="btn" value="cancel" onclick="sendForm('deletenotconfirmed')">
</p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
