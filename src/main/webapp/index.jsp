<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector, uk.taldazo.graphic.classes.Page, uk.taldazo.graphic.classes.TextBlock, uk.taldazo.graphic.classes.NewsItem, uk.taldazo.graphic.classes.UploadedImage" %>
<%@ include file="/WEB-INF/html.jspf" %>
<% Page current = (Page) request.getAttribute("current_page"); %>
<!DOCTYPE html>
<html>
<head><title><%= html(current.getTitle()) %></title></head>
<body>
<h1><%= html(current.getTitle()) %></h1>
<div class="slideshow">
<% for (String src : UploadedImage.getUploadedImagesForSlideshow()) { %>
	<img src="<%= html(src) %>">
<% } %>
</div>
<% for (int column = 1; column <= current.getColumns(); column++) { %>
<div class="column">
<% Vector<TextBlock> blocks = current.getTextBlocksColumn(column);
   if (blocks != null) for (TextBlock block : blocks) { %>
	<h2><%= html(block.getTitle()) %></h2>
	<div><%= block.getText() %></div>
<% } %>
</div>
<% } %>
<div class="news">
<% for (NewsItem item : NewsItem.listRecentNewsItems()) { %>
	<h2><%= html(item.getHeadline()) %></h2>
	<p><%= item.getTimestamp() %></p>
	<div><%= item.getText() %></div>
<% } %>
</div>
<p>Last updated <%= request.getAttribute("last_updated_str") %></p>
</body>
</html>
