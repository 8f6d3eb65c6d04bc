<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%
    // DiffTasksHandleAction (view, flatview, refresh, stop, expand) once the job has ended: the
    // DiffTasksBean's results, as a tree of the differences (expand: directoryName, node keys joined
    // by "*", a trailing "*" for a directory) with the selected file's differences, or as a flat list
    // sorted by path or type; and the download of the results.
    String pageTitle = "Comparison results";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    DiffTasksBean tb = (DiffTasksBean) pageBean(request);
    if (tb != null) {
        String job = Util.encodeURL(tb.getJobID());
        String[] path = tb.getPath();
%>
<p><a href="/Diffs">comparisons</a> &gt; <a href="<%= UriUtil.diffDetailsURI(Util.encodeURL(tb.getSettingsID())) %>"><%= h(tb.getName()) %></a> &gt; results</p>
<table>
<tr><td class="label">compares</td><td><%= h(tb.getStyle()) %>: <%= h(tb.getSrcHostName()) %><%= h(tb.getSrcHostSetName()) %> <%= h(tb.getSrcDir()) %>
<%= h(tb.getSrcComponentName()) %> <%= h(tb.getSrcInstallPath()) %> / <%= h(tb.getDestHostName()) %> <%= h(tb.getDestDir()) %></td></tr>
<tr><td class="label">differences</td><td><%= h(tb.getTotalDifferenceCount()) %></td></tr>
</table>
<p><a href="/ComparisonDownload?mode=download&amp;diffjobsid=<%= job %>">download the results</a>
| <a href="/DiffTaskDetails?mode=flatview&amp;sortName=<%= h(tb.getSelectedSort()) %>&amp;jobid=<%= job %>">flat list</a>
| <a href="/DiffTaskDetails?mode=expand&amp;id=<%= job %>&amp;directoryName=">tree</a></p>
<% if (tb.getIsFlatView()) { %>
<form name="mainForm" method="get" action="/DiffTaskDetails">
<input type="hidden" name="mode" value="flatview">
<input type="hidden" name="jobid" value="<%= h(tb.getJobID()) %>">
<p><span class="label">sort by</span> <%= select("sortName", tb.getSortValues(), tb.getSortLabels(), tb.getSelectedSort()) %> <input type="submit" class="btn" value="sort"></p>
</form>
<table class="tblFrame">
<% String[] paths = tb.getAllDifferencePaths(), diffs = tb.getAllCurrentDifferences();
   for (int i = 0; i < paths.length; i++) { %>
<tr><td class="tblHead" colspan="3"><%= h(paths[i]) %></td></tr><%= diffs[i] == null ? "" : diffs[i] %>
<% } %>
</table>
<% } else {
    String prefix = "";
%>
<p><span class="label">path</span> <a href="/DiffTaskDetails?mode=expand&amp;id=<%= job %>&amp;directoryName=">top</a>
<% for (int i = 0; i < path.length; i++) { prefix += path[i] + "*"; %>
/ <a href="/DiffTaskDetails?mode=expand&amp;id=<%= job %>&amp;directoryName=<%= Util.encodeURL(prefix) %>"><%= h(path[i]) %></a><% } %>
(<%= h(tb.getDifferenceCount()) %> differences)</p>
<table class="tblFrame">
<tr><td class="tblHead">name</td><td class="tblHead">differences</td></tr>
<% String[] dirs = tb.getSubdirectories();
   for (int i = 0; i < dirs.length; i++) { %>
<tr class="tblRow"><td><img src="/ellebexPouch/dir.gif" alt=""> <a href="/DiffTaskDetails?mode=expand&amp;id=<%= job %>&amp;directoryName=<%= Util.encodeURL(prefix + dirs[i] + "*") %>"><%= h(dirs[i]) %></a></td>
<td><%= h(tb.getSubdirectoryCounts()[i]) %></td></tr>
<% } String[] files = tb.getDifferenceFilenames();
   for (int i = 0; i < files.length; i++) { %>
<tr class="<%= i == tb.getCurrentDifferenceIndex() ? "tblRowAlt" : "tblRow" %>"><td><img src="/ellebexPouch/leaf.gif" alt=""> <a href="/DiffTaskDetails?mode=expand&amp;id=<%= job %>&amp;directoryName=<%= Util.encodeURL(prefix + files[i]) %>"><%= h(files[i]) %></a></td>
<td><%= h(tb.getFileCounts()[i]) %></td></tr>
<% } %>
</table>
<% if (tb.getCurrentDifference() != null) { %>
<h2><%= h(files[tb.getCurrentDifferenceIndex()]) %></h2>
<table class="tblFrame"><%= tb.getCurrentDifference() %></table>
<% } } %>
<form name="backForm" method="post" action="/DiffTaskDetails">
<input type="hidden" name="mode" value="cancel">
<input type="hidden" name="id" value="<%= h(tb.getJobID()) %>">
<p><input type="submit" class="btn" value="back to comparisons"></p>
</form>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
