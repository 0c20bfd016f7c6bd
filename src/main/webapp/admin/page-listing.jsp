<%@ page contentType="text/html; charset=UTF-8" import="uk.taldazo.graphic.classes.Page, uk.taldazo.graphic.classes.PageFolder" %>
<%@ include file="/WEB-INF/html.jspf" %>
<!DOCTYPE html>
<html>
<head><title>Pages</title></head>
<body>
<h1>Pages</h1>
<% if (request.getParameter("err") != null) { %><p class="error"><%= html(request.getParameter("err")) %></p><% } %>
<% for (PageFolder folder : Page.getSortedPages().getAllFolders()) { %>
<h2><%= html(folder.getFullUri()) %></h2>
<ul>
<% for (Page listed : folder.getFiles()) { %>
	<li><a href="/admin/edit-page.jsp?p=<%= listed.getIdentifier() %>"><%= html(listed.getUri()) %></a> <%= html(listed.getTitle()) %></li>
<% } %>
</ul>
<% } %>
</body>
</html>
