/*
 * Moves an uploaded file by rewriting its stored URI to the current folder, then a relative new
 * folder, then the file's own name, and redirects to /admin/ajax/get-files.jsp. A clash with an
 * existing URI or a database failure is reported as an err query parameter rather than thrown.
 * doGet and doPost share processRequest.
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
 * Moves a file into a new folder, built from the current folder and the
 * new folder path given in the request.
 */
public class MoveFile extends HttpServlet {

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String folder = request.getParameter("folder");
        String newFolder = request.getParameter("new");
        String fileId = request.getParameter("fileid");
        String error = null;

        try {
            UploadedFile file = UploadedFile.getFile(Integer.parseInt(fileId));

            // Both parts are made to end in '/' and the new part loses one leading '/'. So folder
            // 'docs' with new '/img' and file a.pdf gives 'docs/img/a.pdf'.
            if (!folder.endsWith("/")) {
                folder += "/";
            }

            if (!newFolder.endsWith("/")) {
                newFolder += "/";
            }

            if (newFolder.startsWith("/")) {
                newFolder = newFolder.substring(1);
            }

            String uri = folder + newFolder + file.getFilename();

            // The file is re-pointed only when no upload already holds that URI; otherwise its
            // stored record is left unchanged.
            if (!UploadedFile.uriExists(uri)) {
                file.setUri(uri);
                file.editFile();
            } else {
                error = "File with path '" + UploadedFile.cleanUri(uri) + "' already exists";
            }
        } catch (SQLException ex) {
            error = ex.getMessage();
        }

        String query = "";

        if (error != null) {
            query += "err=" + URLEncoder.encode(error, "UTF-8");
        }

        response.sendRedirect("/admin/ajax/get-files.jsp" + (query.length() > 0 ? "?" : "") + query);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    public String getServletInfo() {
        return "Short description";
    }
}
