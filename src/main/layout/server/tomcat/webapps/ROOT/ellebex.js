// Functions that the console's pages, and the HTML the servlets write, call.
// Conventions: a page's main form is named "mainForm" and carries, as hidden fields, what its servlet
// reads (mode, id, objectType, sortName, isFindFiltered, currentPage, filePath, ...). A page may define
// any of these functions again after including this file.

function setStatus(text) { window.status = text; return true; }
function setClass(el, cls) { if (el.savedClass == null) el.savedClass = el.className; el.className = cls; return true; }
function restoreClass(el) { if (el.savedClass != null) el.className = el.savedClass; return true; }
function doClick(a) {
    if (a && a.href) { if (a.target == '_top') top.location.href = a.href; else location.href = a.href; }
}
function enc(s) { return encodeURIComponent(s == null ? '' : s); }

// Navigation bar (shown in a frame): marks the entry of the page shown in the top window.
function normalUri(u) {
    try { u = decodeURIComponent(u.replace(/\+/g, ' ')); } catch (e) {}
    return u.toLowerCase();
}
function isCurrentPage(uri) {
    var loc = top.location, u = normalUri(uri);
    return u == normalUri(loc.pathname + loc.search) || (uri.indexOf('?') < 0 && u == normalUri(loc.pathname));
}
function menuHighlightHover(uri) { return isCurrentPage(uri) ? 'menuHeadSel' : 'menuHeadHover'; }
function menuHighlight(id, uri) {
    var el = document.getElementById(id);
    if (el && isCurrentPage(uri)) el.className = 'menuHeadSel';
}
function menuLink(uri, tagRest, tagEnd) {
    var cur = isCurrentPage(uri);
    document.write('<td class="' + (cur ? 'menuSel' : 'menu') + '" ' + tagRest + (cur ? 'menuSel' : 'menuHover') + tagEnd);
}
function sendNavbarTree(treeID, action, path) {
    location.href = '/Navbar?mode=refresh&treeAction=' + enc(action) + '&treePath=' + enc(path);
}

// Trees drawn inside a page's main form: the servlet reads treeID, treeAction and treePath.
function submitTree(mode, treeID, action, path) {
    var f = document.mainForm;
    f.mode.value = mode;
    if (f.treeID) f.treeID.value = treeID;
    f.treeAction.value = action;
    f.treePath.value = path;
    f.submit();
}
function sendTree(treeID, action, path) { submitTree('refreshDetails', treeID, action, path); }
function sendFolderTree(treeID, action, path) { submitTree('refresh', treeID, action, path); }
function sendComponentTree(treeID, action, path) { submitTree('refresh', treeID, action, path); }
function sendDemoTree(treeID, action, path) { submitTree('refresh', treeID, action, path); }

// Forms and lists.
function sendForm(mode) {
    var f = document.mainForm;
    if (mode && f.mode) f.mode.value = mode;
    f.submit();
}
function sendHiddenForm(name) { document.forms[name ? name + 'HiddenForm' : 'hiddenForm'].submit(); }
function setSort(order) { document.mainForm.sortName.value = order; }
function setFind(flag) {
    var f = document.mainForm;
    f.isFindFiltered.value = flag;
    if (f.currentPage) f.currentPage.value = 1;
}
function checkboxes(prefix) {
    var all = document.mainForm.elements, list = [];
    for (var i = 0; i < all.length; i++) {
        var e = all[i];
        if (e.type == 'checkbox' && e.name.indexOf(prefix) == 0 && /^\d+$/.test(e.name.substring(prefix.length))) list.push(e);
    }
    return list;
}
function toggleAll(prefix) {
    var list = checkboxes(prefix), on = false;
    for (var i = 0; i < list.length; i++) if (!list[i].checked) on = true;
    for (var j = 0; j < list.length; j++) list[j].checked = on;
}
function changeFolder(folderID) {
    var f = document.mainForm;
    f.filePath.value = folderID;
    if (f.currentPage) f.currentPage.value = 1;
    f.submit();
}

// Popup windows.
function openPopup(url, name) {
    var w = window.open(url, name || 'popup', 'width=560,height=460,resizable=yes,scrollbars=yes');
    if (w) w.focus();
    return w;
}
function warningPopup(header, body) {
    openPopup('/popupWarning.jsp?msgHeader=' + enc(header) + '&msgBody=' + enc(body), 'warning');
}
function doRenamePopup() {
    var f = document.mainForm;
    openPopup('/Rename?mode=init&objectType=' + enc(f.objectType.value) + '&originalName=' + enc(f.originalName.value), 'rename');
}
// Called by the rename popup with the new, valid name.
function renameDone(name) {
    document.mainForm.newName.value = name;
    sendForm('rename');
}
function RJS_doChangePathPopup(calledFromPopup, url) {
    var f = document.mainForm;
    if (f && f.filePath && f.filePath.value) url += '&filePath=' + enc(f.filePath.value);
    if (calledFromPopup) location.href = url; else openPopup(url, 'changePath');
}
function doMovePopup() {
    RJS_doChangePathPopup(false, '/ChangePath?mode=init&launchMode=move&objectType=' + enc(document.mainForm.objectType.value));
}
function popupMovePrompt(prefix) {
    RJS_doChangePathPopup(false, '/ChangePath?mode=init&launchMode=move&objectType=' + enc(document.mainForm.objectType.value));
}
// Called by the change-path popup with the chosen folder; launchMode names what it was chosen for.
function changePathDone(folderID, filePath, launchMode) {
    var f = document.mainForm;
    if (launchMode == 'navigate') { changeFolder(folderID); return; }
    if (launchMode == 'move') { f.movePath.value = folderID; sendForm('move'); return; }
    if (f[launchMode]) f[launchMode].value = folderID;
    if (f[launchMode + 'Text']) f[launchMode + 'Text'].value = filePath;
}
function popupDeletePrompt(prefix) {
    var f = document.mainForm;
    if (!confirm('Delete the checked items?')) return;
    f.action = '/DeleteProgress';
    f.mode.value = 'delete';
    f.mcid.value = prefix;
    f.submit();
}
function doApplyCategoriesPopup(prefix, checkboxID) {
    openPopup('/CategoriesPicker?mode=list&categoryItemID=' + enc(checkboxID) +
              '&redirecturi=' + enc(location.pathname + location.search), 'categories');
}
// Bread crumbs written by the servlets' HTML.
function breadCrumbLink(href, title, name) {
    document.write('<a href="' + href + '" title="' + title + '">' + name + '</a>');
}
