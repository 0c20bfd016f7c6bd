/*
 * Creates or updates a news item from the posted headline and textarea_edit_news_text fields, then
 * redirects to /admin/news-listing.jsp. Whether news_item_id is present decides between insert and
 * edit. Database and number errors are caught and passed along as an err query parameter. doGet
 * and doPost share processRequest.
 */
package uk.taldazo.graphic.servlets.admin;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.taldazo.graphic.classes.NewsItem;

/**
 * Edits the news item text and title for the news item with the id
 * given or creates a new item if no id given.
 */
public class EditNewsItem extends HttpServlet {

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String error = null;
        String newsItemId = request.getParameter("news_item_id");
        String headline = request.getParameter("headline");
        String newsText = request.getParameter("textarea_edit_news_text");

        NewsItem newsItem = null;

        // A missing news_item_id means a new item; an empty string is not null, so it takes the
        // edit branch and fails parsing there.
        if (newsItemId == null) {
            try {
                newsItem = NewsItem.insertNewsItem(newsText, headline);
            } catch (SQLException ex) {
                error = "SQL Exception: '" + ex.getMessage() + "'";
            } catch (java.lang.NumberFormatException ex) {
                error = "Page id given is not a valid number";
            }
        } else {
            try {
                // The edit builds a fresh NewsItem from the request values and stamps it with the
                // current time, rather than loading the stored item first.
                newsItem = new NewsItem(Integer.parseInt(newsItemId), newsText, new Timestamp(System.currentTimeMillis()), headline);
                newsItem.editNewsItem();
            } catch (SQLException ex) {
                error = "SQL Exception: '" + ex.getMessage() + "'";
            } catch (java.lang.NumberFormatException ex) {
                // Reached when news_item_id is present but not an integer, such as 'abc'.
                error = "News item id given is not a valid number";
            }
        }

        //Redirect to the news listing, with an error message if one occurred
        response.sendRedirect("/admin/news-listing.jsp" + (error != null ? "?err=" + URLEncoder.encode(error, "UTF-8") : ""));
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    public String getServletInfo() {
        return "Short description";
    }
}
