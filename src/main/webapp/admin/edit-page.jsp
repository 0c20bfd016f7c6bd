<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector, uk.taldazo.graphic.classes.*" %>
<%@ include file="/WEB-INF/html.jspf" %>
<% Page edited = (Page) request.getAttribute("page_to_edit"); %>
<!DOCTYPE html>
<html>
<head><title>Edit <%= html(edited.getUri()) %></title></head>
<body>
<h1>Edit <%= html(edited.getUri()) %></h1>
<% if (request.getParameter("err") != null) { %><p class="error"><%= html(request.getParameter("err")) %></p><% } %>
<form method="post" action="/admin/edit-page-blocks">
	<input type="hidden" name="page_id" value="<%= edited.getIdentifier() %>">
	<p>Title <input name="title" value="<%= html(edited.getTitle()) %>"></p>
<% for (Vector<TextBlock> blocks : edited.getTextBlocksInColumns().values()) {
	for (TextBlock block : blocks) { %>
	<p><%= html(block.getTitle()) %> (column <%= block.getColumn() %>, position <%= block.getPosition() %>)<br>
	<textarea name="textarea_<%= html(block.getKey()) %>" rows="8" cols="80"><%= html(block.getText()) %></textarea></p>
<% } } %>
	<input type="submit" value="Save">
</form>
<h2>Images</h2>
<ul>
<% for (UploadedImage image : (UploadedImage[]) request.getAttribute("images")) { %>
	<li>/uploads<%= html(image.getUri()) %> (<%= image.getWidth() %> x <%= image.getHeight() %>)</li>
<% } %>
</ul>
<h2>Files</h2>
<ul>
<% for (UploadedFile file : (UploadedFile[]) request.getAttribute("files")) { %>
	<li>/uploads<%= html(file.getUri()) %></li>
<% } %>
</ul>
<h2>Pages</h2>
<ul>
<% for (Page listed : (Page[]) request.getAttribute("pages")) { %>
	<li><%= html(listed.getUri()) %></li>
<% } %>
</ul>
</body>
</html>
