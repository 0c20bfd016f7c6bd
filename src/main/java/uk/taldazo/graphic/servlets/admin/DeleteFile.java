/*
 * Deletes the uploaded file whose numeric id arrives in the fileid parameter, then redirects to
 * the file-listing fragment at /admin/ajax/get-files.jsp. A bad id or a database failure is turned
 * into an err query parameter on that redirect instead of an exception. doGet and doPost both go
 * through processRequest.
 */
package uk.taldazo.graphic.servlets.admin;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.taldazo.graphic.classes.UploadedFile;

/**
 *
 * Deletes a file based on a fileid provided in the request
 * 
 */
public class DeleteFile extends HttpServlet {

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String error = null;

        try {
            String fileId = request.getParameter("fileid");
            // Integer.parseInt also throws NumberFormatException for a missing parameter, so a
            // null fileid lands in the first catch.
            UploadedFile file = UploadedFile.getFile(Integer.parseInt(fileId));

            file.deleteFile();
        } catch (NumberFormatException ex) {
            error = "File Id given is not a number";
        } catch (SQLException ex) {
            error = ex.getMessage();
        }

        String query = "";

        if (error != null) {
            query += "err=" + URLEncoder.encode(error, "UTF-8");
        }

        // With no error the query stays empty and no '?' is added; a failed parse redirects to
        // get-files.jsp?err=File+Id+given+is+not+a+number.
        response.sendRedirect("/admin/ajax/get-files.jsp" + (query.length() > 0 ? "?" : "") + query);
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
