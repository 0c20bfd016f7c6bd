package uk.taldazo.graphic.servlets;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.taldazo.graphic.classes.UploadedFile;

/**
 * Gets file from database based on uploads url
 */
public class GetUpload extends HttpServlet {

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            String uri = request.getRequestURI();
            uri = URLDecoder.decode(uri, "UTF-8");
            uri = uri.substring(("/uploads").length());

            //Get the file by the uri
            UploadedFile file = UploadedFile.getFileByURI(uri);

            if (file != null) {
                //Set file data as the content type for the page
                response.setContentType(file.getContentType());

                //Get the output stream and write the file to it
                OutputStream out = response.getOutputStream();
                file.write(out);
            } else {
                //File not found
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (SQLException ex) {
            throw new ServletException("Sql Exception: '" + ex.getMessage() + "'", ex);
        } catch (java.io.IOException ex) {
            try {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            } catch (IllegalStateException e) {
                //Response already committed, nothing more can be sent
            }
        }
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
