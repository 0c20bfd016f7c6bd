package uk.taldazo.graphic.servlets.admin;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.taldazo.graphic.classes.Page;
import uk.taldazo.graphic.classes.TextBlock;

/**
 * Edits the text and title for the page.
 * Identified by the given hidden input
 */
public class EditPageBlocks extends HttpServlet {

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String error = null;

        //Get the identifier given in the URL as a hidden attribute in the form
        String page_identifier = request.getParameter("page_id");
        String page_title = request.getParameter("title");

        try {
            Page page = Page.getPageByIdentifier(Integer.parseInt(page_identifier));
            if (page == null) {
                error = "No page has the id given";
            } else {
                page.setTitle(page_title);
                page.editPage();

                //Get the text blocks for the page with the identifier
                HashMap<String, TextBlock> textblocks = page.getTextBlocks();

                for (String key : textblocks.keySet()) {
                    //Get the content for the block with the identifier
                    String content = request.getParameter("textarea_" + key);

                    TextBlock block = textblocks.get(key);
                    block.setText(content);
                    block.editTextBlock();
                }
            }
        } catch (SQLException ex) {
            error = "SQL Exception: '" + ex.getMessage() + "'";
        } catch (java.lang.NumberFormatException ex) {
            error = "Page id given is not a valid number";
        }

        //Redirect back to the edit page, with an error message if one occurred
        String encodedIdentifier = page_identifier != null ? URLEncoder.encode(page_identifier, "UTF-8") : null;
        response.sendRedirect("/admin/edit-page.jsp?p=" + encodedIdentifier + (error != null ? "&err=" + URLEncoder.encode(error, "UTF-8") : ""));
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
