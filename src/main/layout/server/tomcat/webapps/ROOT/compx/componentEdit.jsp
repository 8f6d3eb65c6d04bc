<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.*,com.ellebex.rolloutexpress.ui.web.compx.*" %><%@ include file="/WEB-INF/inc/webadminUtil.jspf" %><%
    // ComponentsHandleAction (create, edit and the edit modes): ComponentDetailsBean with its
    // ComponentEditBean, a component edited field by field: platform, the components it contains
    // (chosen in the picker, checked in from a host, re-ordered, versions changed), their variable
    // overrides (detailed view) and the component's own variables; then checked in (checkinx).
    String pageTitle = "Edit component";
    String pageKind = "full";
%><%@ include file="/WEB-INF/inc/top.jspf" %><%
    ComponentDetailsBean cb = (ComponentDetailsBean) pageBean(request);
    ComponentEditBean eb = cb == null ? null : cb.getEditBean();
    if (eb != null && eb.getComponentName() != null) {
        boolean simple = eb.isSimpleComponent(), ro = simple || eb.isReadOnlyResourceList();
        String[] rids = simple || eb.getResourceIDs() == null ? new String[0] : eb.getResourceIDs();
        String[] vars = eb.getComponentVarName();
        String[] modeValues = ComponentEditBean.getInstallModeValues();
        com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypesListBean rt = eb.getResourceTypesListBean();
        String id = js(Util.encodeURL(cb.getID()));
%>
<p><a href="/Components?readfromsession=true">components</a> &gt; <%= h(eb.getComponentFolderPath()) %> &gt;
<%= h(eb.getComponentName()) %> <%= eb.isNewComponent() ? "(new)" : h(eb.getComponentVersion()) %></p>
<form name="mainForm" method="post" action="/ComponentDetails">
<input type="hidden" name="mode" value="refresh">
<input type="hidden" name="id" value="<%= h(cb.getID()) %>">
<input type="hidden" name="isNew" value="<%= eb.isNewComponent() %>">
<input type="hidden" name="destination" value="/compx/componentEdit.jsp">
<input type="hidden" name="selected" value="">
<input type="hidden" name="index" value="">
<input type="hidden" name="direction" value="">
<input type="hidden" name="variableName" value="">
<input type="hidden" name="variableValue" value="">
<input type="hidden" name="redirecturi" value="">
<input type="hidden" name="showingTree" value="<%= eb.isTreeShowing() %>">
<input type="hidden" name="treeID" value=""><input type="hidden" name="treeAction" value=""><input type="hidden" name="treePath" value="">
<table>
<tr><td class="label">name</td><td><input type="text" name="name" size="40" value="<%= h(eb.getComponentName()) %>"></td></tr>
<tr><td class="label">type</td><td><%= h(eb.getComponentType()) %></td></tr>
<tr><td class="label">platform</td><td><%= select("selectedplatform", eb.getHostSetsListBean().getNames(), eb.getHostSetsListBean().getNames(), eb.getComponentPlatform()) %></td></tr>
<tr><td class="label">label</td><td><input type="text" name="label" size="20" value="<%= h(eb.getComponentLabel()) %>"></td></tr>
<tr><td class="label">description</td><td><input type="text" name="description" size="60" value="<%= h(eb.getComponentDescription()) %>"></td></tr>
</table>
<% if (!simple) { %>
<h2>Contains</h2>
<p><%= Util.staticCheckbox("showInstalled", eb.isDetailedView(), "onclick=\"sendForm('refresh')\"") %> show variable overrides
| <a href="javascript:showTrees(<%= !eb.isTreeShowing() %>); void(0);"><%= eb.isTreeShowing() ? "hide" : "show" %> contents</a></p>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('resourceID'); void(0);">all</a></td><th class="tblHead">component</th><th class="tblHead">version</th>
<th class="tblHead">type</th><th class="tblHead">local name</th><th class="tblHead">install</th><th class="tblHead">&nbsp;</th></tr>
<% for (int i = 0; i < rids.length; i++) { boolean fixed = eb.isInheritedResources()[i] || eb.isReadOnlyResources()[i]; %>
<tr class="<%= eb.isNewResources()[i] ? "tblRowCompDif" : i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= fixed ? "" : Util.dynamicCheckbox(eb.getResourcesMCB(), i) %></td>
<td><% if (!"".equals(rids[i])) { %><a href="<%= UriUtil.componentDetailsURI(Util.encodeURL(rids[i])) %>"><%= h(eb.getResourceFullNames()[i]) %></a><% } else { %>(empty)<% } %>
<%= eb.isInheritedResources()[i] ? " (inherited)" : "" %></td>
<td><select name="selectedResource<%= i %>"<%= fixed ? " disabled" : "" %>><% for (int j = 0; j < eb.getVersionArrays(i).length; j++) { String v = eb.getVersionArrays(i)[j]; %>
<option value="<%= h(v) %>"<%= v.equals(eb.getResourceVersions()[i]) ? " selected" : "" %>><%= eb.getResourceVersionArrays(i)[j] %></option><% } %></select><%= eb.isMostRecentResources()[i] ? "" : " (newer exists)" %></td>
<td><%= h(eb.getResourceTypes()[i]) %></td>
<td><input type="text" name="localName<%= i %>" size="12" value="<%= h(eb.getResourceLocalNames()[i]) %>"></td>
<td><%= select("installMode" + i, modeValues, ComponentEditBean.getInstallModeLabels(), eb.getResourceInstallModes()[i]) %></td>
<td><% if (!eb.isReadOnlyResources()[i]) { %><a href="javascript:openPopup('/Components?mode=picker&amp;category=any%20category&amp;filePath=<%= Util.encodeURL(ServletListBean.DEFAULT_FOLDER_FILTER.toString()) %>&amp;flatView=true&amp;typeFixed=<%= eb.getResourceTypeFamilies()[i] == 3 %>&amp;family=<%= eb.getResourceTypeFamilies()[i] %>&amp;componentType=<%= js(Util.encodeURL(eb.getResourceTypeFamilies()[i] == 3 ? eb.getResourceTypes()[i] : "")) %>&amp;componentID=<%= id %>&amp;index=<%= i %>', 'picker'); void(0);">choose</a><% } %>
<% if (eb.getHasCheckinNewVersionResources()[i]) { %><a href="/ResourceDetails?mode=componentcheckinnewversion&amp;componentID=<%= id %>&amp;resourceID=<%= Util.encodeURL(rids[i]) %>&amp;index=<%= i %>">check in new version</a><% } %></td></tr>
<% if (eb.isDetailedView() && eb.getResourceVarsMCBs()[i] != null) { MultiCheckbox vm = eb.getResourceVarsMCBs()[i]; %>
<%= Util.multiCheckboxSize(vm) %>
<% for (int j = 0; j < eb.getResourceVarNames(i).length; j++) { %>
<tr class="tblRow"><td></td><td colspan="6"><%= Util.dynamicCheckbox(vm, j) %> override <%= h(eb.getResourceVarNames(i)[j]) %> (default <%= h(eb.getResourceVarDefVals(i)[j]) %>)
<input type="text" name="<%= i %>varOverrideValue<%= j %>" size="30" value="<%= h(eb.getResourceVarOvrVals(i)[j]) %>"></td></tr>
<% } } if (eb.isTreeShowing() && eb.getResourceTrees() != null && eb.getResourceTrees()[i] != null) { %>
<tr class="tblRow"><td></td><td colspan="6"><%= eb.getResourceTrees()[i].traverse() %></td></tr>
<% } } %>
</table>
<%= eb.getResourcesMCB() == null ? "" : Util.multiCheckboxSize(eb.getResourcesMCB()) %>
<p><% if (!ro) { %><a href="javascript:openPopup('/Components?mode=picker&amp;category=any%20category&amp;filePath=<%= Util.encodeURL(ServletListBean.DEFAULT_FOLDER_FILTER.toString()) %>&amp;flatView=true&amp;typeFixed=false&amp;componentID=<%= id %>&amp;index=', 'picker'); void(0);">add components</a> |
<span class="label">check in new from a host, of type</span> <select name="selectedresourcetype"><% for (int i = 0; rt != null && i < rt.getComponentTypeNames().length; i++) { %>
<option value="<%= h(rt.getComponentTypeNames()[i]) %>"><%= rt.getComponentTypeLabels()[i] %></option><% } %></select>
<a href="javascript:checkInNew(); void(0);">check in</a> |<% } %>
checked: <a href="javascript:withChecked('resourceID', 'updateVersions'); void(0);">use the versions chosen</a> |
<a href="javascript:withChecked('resourceID', 'settomostrecent'); void(0);">use the most recent</a>
<% if (!ro) { %>| <a href="javascript:moveChecked('resourceID', 'moveRef', 'up'); void(0);">up</a> | <a href="javascript:moveChecked('resourceID', 'moveRef', 'down'); void(0);">down</a>
| <a href="javascript:withChecked('resourceID', 'remove'); void(0);">remove</a><% } %></p>
<% } %>
<h2>Variables</h2>
<table class="tblFrame">
<tr><td class="tblHead"><a href="javascript:toggleAll('variableName'); void(0);">all</a></td><th class="tblHead">variable</th><th class="tblHead">override</th><th class="tblHead">value</th><th class="tblHead">prompt</th></tr>
<% for (int i = 0; i < vars.length; i++) { boolean inh = eb.isComponentVarInherited()[i], fin = eb.isComponentVarReadOnly()[i]; %>
<tr class="<%= i % 2 == 0 ? "tblRow" : "tblRowAlt" %>"><td><%= inh ? "" : Util.dynamicCheckbox(eb.getComponentVarsMCB(), i) %></td>
<td><%= h(vars[i]) %><%= inh ? " (inherited, default " + h(eb.getComponentVarDefVal()[i]) + ")" : "" %><%= fin ? " (final)" : "" %><%= eb.isComponentVarAbstract()[i] ? " (no default)" : "" %></td>
<td><%= fin ? "" : Util.dynamicCheckbox(eb.getComponentVarsOvrValMCB(), i) %></td>
<td><input type="text" name="variableValue<%= i %>" size="30" value="<%= h(eb.getComponentVarOvrVal()[i]) %>"<%= fin ? " disabled" : "" %>></td>
<td><input type="text" name="variablePrompt<%= i %>" size="30" value="<%= h(eb.getComponentPromptOvrs()[i]) %>"<%= fin ? " disabled" : "" %>></td></tr>
<% } %>
<tr class="tblRowAlt"><td></td><td><input type="text" name="newVariableName" size="16"></td><td></td><td><input type="text" name="newVariableValue" size="30"></td>
<td><input type="text" name="newVariableOveridePrompt" size="30"> <a href="javascript:sendForm('createVariable'); void(0);">add</a></td></tr>
</table>
<%= Util.multiCheckboxSize(eb.getComponentVarsMCB()) %>
<p>checked: <a href="javascript:moveChecked('variableName', 'moveVariables', 'up'); void(0);">up</a> | <a href="javascript:moveChecked('variableName', 'moveVariables', 'down'); void(0);">down</a>
| <a href="javascript:withChecked('variableName', 'deleteVariables'); void(0);">delete</a></p>
<p><input type="button" class="btn" value="apply" onclick="sendForm('refresh')">
<input type="button" class="btn" value="check in" onclick="checkIn('checkinx')">
<% if (!eb.isNewComponent()) { %><input type="button" class="btn" value="check in as" onclick="checkIn('checkinasx')">
<input type="button" class="btn" value="cancel" onclick="location.href='<%= js(UriUtil.componentDetailsURI(Util.encodeURL(cb.getID()))) %>'"><% } else { %>
<input type="button" class="btn" value="cancel" onclick="location.href='/Components'"><% } %></p>
</form>
<script type="text/javascript">
function checkedIndexes(prefix) {
    var list = checkboxes(prefix), sel = [];
    for (var i = 0; i < list.length; i++) if (list[i].checked) sel.push(list[i].name.substring(prefix.length));
    return sel.join(',');
}
function withChecked(prefix, mode) { document.mainForm.selected.value = checkedIndexes(prefix); sendForm(mode); }
function moveChecked(prefix, mode, dir) { document.mainForm.direction.value = dir; withChecked(prefix, mode); }
function showTrees(on) { document.mainForm.showingTree.value = on ? 'true' : 'false'; sendForm('refresh'); }
// Applies the fields, then checks in what they make (checkinx and checkinasx read the edited component).
function checkIn(mode) {
    document.mainForm.redirecturi.value = '/ComponentDetails?mode=' + mode + '&id=<%= id %>&isNew=<%= eb.isNewComponent() %>&destination=/compx/componentEdit.jsp';
    sendForm('redirect');
}
// Called by the picker and variables popups with the components chosen (comma separated IDs), the
// slot they fill ('' to add) and the container variables they need.
function componentsPicked(ids, index, names, values) {
    var f = document.mainForm;
    f.selected.value = ids; f.index.value = index; f.variableName.value = names; f.variableValue.value = values;
    sendForm(index === '' ? 'add' : 'addtoslot');
}
function checkInNew() {
    var s = document.mainForm.selectedresourcetype, fam = [<% for (int i = 0; rt != null && i < rt.getComponentTypeFamilies().length; i++) { %><%= i > 0 ? "," : "" %>'<%= js(rt.getComponentTypeFamilies()[i]) %>'<% } %>];
    document.mainForm.redirecturi.value = '/ResourceDetails?mode=componentcheckinnew&componentID=<%= id %>&typeFixed=false&family='
        + fam[s.selectedIndex] + '&selectedresourcetype=' + enc(s.value) + '&selectedplatform=' + enc(document.mainForm.selectedplatform.value);
    sendForm('redirect');
}
</script>
<% } %>
<%@ include file="/WEB-INF/inc/bottom.jspf" %>
