<%@ page contentType="text/html; charset=UTF-8" import="uk.taldazo.graphic.classes.*" %>
<%@ include file="/WEB-INF/html.jspf" %>
<% FileFolder[] folders = UploadedFile.getSortedFiles().getAllFolders(); %>
<!DOCTYPE html>
<html>
<head><title>Files</title></head>
<body>
<h1>Files</h1>
<% if (request.getParameter("err") != null) { %><p class="error"><%= html(request.getParameter("err")) %></p><% } %>
<form method="post" action="/admin/upload-file" enctype="multipart/form-data">
	Folder <input name="folder" value="/"> <input type="file" name="file"> <input type="submit" value="Upload">
</form>
<% for (FileFolder folder : folders) { %>
<h2><%= html(folder.getFullUri()) %></h2>
<ul>
<% for (UploadedFile file : folder.getFiles()) { %>
	<li><a href="/uploads<%= html(file.getUri()) %>"><%= html(file.getFilename()) %></a> <%= file.getFilesize() %> bytes<%
		if (file.isImage()) { %>, <%= ((UploadedImage) file).getWidth() %> x <%= ((UploadedImage) file).getHeight() %><% } %>
		<form method="post" action="/admin/move-file">
			<input type="hidden" name="fileid" value="<%= file.getId() %>">
			<select name="folder"><% for (FileFolder target : folders) { %><option><%= html(target.getFullUri()) %></option><% } %></select>
			<input name="new"> <input type="submit" value="Move">
		</form>
		<form method="post" action="/admin/delete-file">
			<input type="hidden" name="fileid" value="<%= file.getId() %>"> <input type="submit" value="Delete">
		</form>
	</li>
<% } %>
</ul>
<% } %>
</body>
</html>
