<%@ page contentType="text/html; charset=UTF-8" import="com.ellebex.rolloutexpress.ui.web.UITree" %><%--
  NavbarAction: the navigation bar (the tree in session.navbar), shown in a frame of every page.
--%><html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<link rel="stylesheet" type="text/css" href="/ellebex.css">
<script type="text/javascript" src="/ellebex.js"></script>
</head>
<body class="menu">
<table width="100%" cellspacing="0" cellpadding="2">
<%= ((UITree) session.getAttribute("session.navbar")).traverse() %>
</table>
</body>
</html>
