/*
 * Takes a multipart upload and stores the part "file" through UploadedFile.insertFile, under the
 * folder parameter joined to the submitted file name, then redirects to the admin file listing.
 * GET and POST both go through processRequest. An SQLException from the insert does not produce an
 * error page; its message travels to the listing as the err query parameter.
 */
package uk.taldazo.graphic.servlets.admin;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import uk.taldazo.graphic.classes.UploadedFile;

/**
 * Stores the file uploaded in the part "file" in the folder given in the
 * request.
 */
public class UploadFile extends HttpServlet {

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String folder = request.getParameter("folder");
        String error = null;

        try {
            Part file = request.getPart("file");
            String filename = file.getSubmittedFileName();

            // Without the added slash, folder "/slideshow" and file "photo.png" would join into
            // "/slideshowphoto.png"; with it, "/slideshow" and "/slideshow/" give the same path.
            if (!folder.endsWith("/")) {
                folder += "/";
            }

            // The whole body is read into memory before the insert, and the stored name may differ
            // from the submitted one, as UploadedFileTest shows.
            UploadedFile.insertFile(folder + filename, filename, file.getContentType(), file.getSize(), UploadedFile.getBytes(file.getInputStream()));
        } catch (SQLException ex) {
            error = ex.getMessage();
        }

        String query = "";

        if (error != null) {
            query += "err=" + URLEncoder.encode(error, "UTF-8");
        }

        // With no error there is no "?" at all, just /admin/ajax/get-files.jsp; with one it
        // becomes /admin/ajax/get-files.jsp?err= followed by the encoded message.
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
