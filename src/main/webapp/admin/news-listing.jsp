<%@ page contentType="text/html; charset=UTF-8" import="uk.taldazo.graphic.classes.NewsItem" %>
<%@ include file="/WEB-INF/html.jspf" %>
<!DOCTYPE html>
<html>
<head><title>News</title></head>
<body>
<h1>News</h1>
<% if (request.getParameter("err") != null) { %><p class="error"><%= html(request.getParameter("err")) %></p><% } %>
<% for (NewsItem item : NewsItem.listNewsItems()) { %>
<form method="post" action="/admin/edit-news-item">
	<input type="hidden" name="news_item_id" value="<%= item.getId() %>">
	<p><%= item.getTimestamp() %> <input name="headline" value="<%= html(item.getHeadline()) %>"></p>
	<textarea name="textarea_edit_news_text" rows="6" cols="80"><%= html(item.getText()) %></textarea>
	<input type="submit" value="Save">
</form>
<% } %>
<h2>New item</h2>
<form method="post" action="/admin/edit-news-item">
	<p><input name="headline"></p>
	<textarea name="textarea_edit_news_text" rows="6" cols="80"></textarea>
	<input type="submit" value="Add">
</form>
</body>
</html>
