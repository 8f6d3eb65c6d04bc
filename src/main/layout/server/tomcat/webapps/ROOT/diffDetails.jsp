<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%
    // DiffsHandleAction (add, edit, refresh, addignore, removeignore, notconfirmed and failed save
    // or run): DiffsBean as a form: the style (repository to repository, repository to installed
    // files, installed to installed), its hosts, scope, folders and steps, the paths ignored and the
    // time limit; save, save as, run and the last results.
    DiffsBean db = (DiffsBean) pageBean(request);
    String pageTitle = db != null && db.getIsNew() ? "New comparison" : "Edit comparison";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%!
    static String radio(String name, String value, String current, String label) {
        return "<input type=\"radio\" name=\"" + name + "\" value=\"" + value + "\"" + (value.equals(current) ? " checked" : "")
            + " onclick=\"sendForm('refresh')\"> " + label;
    }
    static String box(String name, boolean checked) {
        return "<input type=\"checkbox\" name=\"" + name + "\"" + (checked ? " checked" : "") + ">";
    }
%><%
    if (db != null) {
        String style = db.getStyle(), scope = db.getScope();
        String[] ignores = db.getIgnoreSpecs();
%>
<p><a href="/Diffs">comparisons</a> &gt; <%= h(db.getName()) %></p>
<% if (db.getIsJobRunning()) { %><p class="msg">This comparison is running: <a href="/DiffDetails?mode=previousresults&amp;id=<%= Util.encodeURL(db.getID()) %>">see its progress</a>.</p><% } %>
<form name="mainForm" method="post" action="/DiffDetails">
<input type="hidden" name="mode" value="save">
<input type="hidden" name="id" value="<%= h(db.getID()) %>">
<input type="hidden" name="ruleIndex" value="">
<% if (!"inst2inst".equals(style) && db.getInst2InstRecurse()) { %><input type="hidden" name="inst2InstRecurse" value="on"><% } %>
<% for (int i = 0; i < ignores.length; i++) { %><input type="hidden" name="ignoreSpecs<%= i %>" value="<%= h(ignores[i]) %>">
<% } %>
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(db.getName()) %>"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60" value="<%= h(db.getDescription()) %>"></td></tr>
<% if (!db.getIsNew()) { %><tr><td class="label">categories</td><td><%= h(db.getCatNamesString()) %></td></tr><% } %>
<tr><td class="label">compare</td><td><%= radio("style", "repo2repo", style, "the repository's models of two hosts") %><br>
<%= radio("style", "repo2inst", style, "the repository's model of a host with its installed files") %><br>
<%= radio("style", "inst2inst", style, "the installed files of two hosts") %></td></tr>
<% if ("repo2inst".equals(style)) { %>
<tr><td class="label">scope</td><td><%= radio("scope", "host", scope, "a host") %> <%= radio("scope", "hostset", scope, "a host set") %>
<%= radio("scope", "component", scope, "an installed component") %></td></tr>
<% if ("hostset".equals(scope)) { %>
<tr><td class="label">host set</td><td><%= select("srcHostSetID", db.getHostSetIDs(), db.getHostSetNames(), db.getSrcHostSetID()) %></td></tr>
<% } else { %>
<tr><td class="label">host</td><td><input type="text" name="srcHostName" size="40" value="<%= h(db.getSrcHostName()) %>">
<% if ("component".equals(scope)) { %><input type="button" class="btn" value="list its components" onclick="sendForm('refresh')"><% } %></td></tr>
<% } if ("component".equals(scope) && db.getInstalledComponentIDs() != null) { %>
<tr><td class="label">component</td><td><%= select("srcInstalledComponentID", db.getInstalledComponentIDs(), db.getComponentNames(), db.getSrcInstalledComponentID()) %></td></tr>
<% } %>
<tr><td class="label">detail</td><td><select name="repo2InstLevelOfDetail"><option value="dircontent">directory contents</option>
<option value="filecontent"<%= "filecontent".equals(db.getRepo2InstLevelOfDetail()) ? " selected" : "" %>>file contents</option></select></td></tr>
<% } else { %>
<tr><td class="label">source host</td><td><input type="text" name="srcHostName" size="40" value="<%= h(db.getSrcHostName()) %>"></td></tr>
<tr><td class="label">target host</td><td><input type="text" name="destHostName" size="40" value="<%= h(db.getDestHostName()) %>"></td></tr>
<% } if ("inst2inst".equals(style)) { %>
<tr><td class="label">source directory</td><td><input type="text" name="srcDir" size="60" value="<%= h(db.getSrcDir()) %>"></td></tr>
<tr><td class="label">target directory</td><td><input type="text" name="destDir" size="60" value="<%= h(db.getDestDir()) %>"></td></tr>
<tr><td class="label">detail</td><td><select name="inst2InstLevelOfDetail"><option value="dircontent">directory contents</option>
<option value="filecontent"<%= "filecontent".equals(db.getInst2InstLevelOfDetail()) ? " selected" : "" %>>file contents</option></select>
<%= box("inst2InstRecurse", db.getInst2InstRecurse()) %> include subdirectories
<%= box("followSymbolicLinks", db.getFollowSymbolicLinks()) %> follow symbolic links</td></tr>
<tr><td class="label">steps</td><td><%= box("useSteps", db.getUseSteps()) %> run steps before and after the comparison (plan XML)<br>
prepare source <textarea name="srcPrepareSteps" rows="3" cols="60"><%= h(db.getSrcPrepareSteps()) %></textarea><br>
<%= box("useSamePrepareSteps", db.getUseSamePrepareSteps()) %> the same on the target, or <textarea name="dstPrepareSteps" rows="3" cols="60"><%= h(db.getDstPrepareSteps()) %></textarea><br>
clean up source <textarea name="srcCleanupSteps" rows="3" cols="60"><%= h(db.getSrcCleanupSteps()) %></textarea><br>
<%= box("useSameCleanupSteps", db.getUseSameCleanupSteps()) %> the same on the target, or <textarea name="dstCleanupSteps" rows="3" cols="60"><%= h(db.getDstCleanupSteps()) %></textarea></td></tr>
<% } %>
<tr><td class="label">time limit</td><td><input type="text" name="timeLimitValue" size="5" value="<%= h(db.getTimeLimitValue()) %>">
<%= select("timeLimitUnits", db.getTimeUnits(), db.getTimeLabels(), db.getTimeLimitUnits()) %></td></tr>
<tr><td class="label">ignored paths</td><td><table>
<% for (int i = 0; i < db.getStaticIgnoreSpecs().length; i++) { %><tr><td><%= h(db.getStaticIgnoreSpecs()[i]) %></td><td>(<%= h(db.getStaticIgnoreSources()[i]) %>)</td></tr>
<% } for (int i = 0; i < ignores.length; i++) { %><tr><td><%= h(ignores[i]) %></td><td><a href="javascript:removeIgnore(<%= i %>); void(0);">remove</a></td></tr>
<% } %><tr><td><input type="text" name="newIgnoreSpec" size="40" value="<%= h(db.getNewIgnoreSpec()) %>"></td>
<td><input type="button" class="btn" value="add" onclick="sendForm('addignore')"></td></tr></table></td></tr>
</table>
<p><% if (db.getHasWriteOnDiffs()) { %><input type="button" class="btn" value="save" onclick="sendForm('save')">
<% if (!db.getIsNew()) { %><input type="button" class="btn" value="save as" onclick="sendForm('saveas')"><% } } %>
<% if (db.getHasDiffRun()) { %><input type="button" class="btn" value="run" onclick="sendForm('run')"><% } %>
<% if (!db.getIsNew()) { %><input type="button" class="btn" value="last results" onclick="sendForm('previousresults')"><% } %>
<input type="button" class="btn" value="cancel" onclick="sendForm('cancel')">
<% if (!db.getIsNew() && db.getHasWriteOnDiffs()) { %>
<a href="<%= UriUtil.deleteProgressPageURI("delete", "diff", Util.encodeURL(db.getID())) %>">delete</a><% } %></p>
</form>
<script type="text/javascript">
function removeIgnore(i) { document.mainForm.ruleIndex.value = i; sendForm('removeignore'); }
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
