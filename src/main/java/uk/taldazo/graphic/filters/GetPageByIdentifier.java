package uk.taldazo.graphic.filters;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.taldazo.graphic.classes.Page;
import uk.taldazo.graphic.classes.UploadedFile;
import uk.taldazo.graphic.classes.UploadedImage;

/**
 * Filter to get the page determined by the GET request's id - for use on the
 * admin edit page page
 */
public class GetPageByIdentifier
        implements Filter {

    private static final boolean debug = true;
    // The filter configuration object we are associated with.  If
    // this value is null, this filter instance is not currently
    // configured.
    private FilterConfig filterConfig = null;

    public GetPageByIdentifier() {
    }

    /**
     * Processes the request - retrieves page text blocks and all
     * pages, files and images. Also checks the id given in the URL is
     * valid.
     * @param request the request holding the page id
     * @param response the response to redirect on failure
     * @param chain the rest of the filter chain
     * @throws IOException if redirecting fails
     * @throws ServletException if the rest of the chain fails
     */
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain)
            throws IOException, ServletException {

        boolean gotPage = false;

        if (request instanceof HttpServletRequest && request.getParameter("p") != null) {
            try {
                int identifier = Integer.parseInt(request.getParameter("p"));

                //Get the page with the given identifier from the database
                Page pageToEdit = Page.getPageByIdentifier(identifier);

                //All the images available
                UploadedImage[] images = UploadedImage.getImages();

                //All of the files available
                UploadedFile[] files = UploadedFile.getFiles();

                //All pages available
                Page[] pages = Page.getPages();

                //Set all of them as attributes in the request
                request.setAttribute("images", images);
                request.setAttribute("files", files);
                request.setAttribute("pages", pages);
                
                if (pageToEdit != null) {
                    //Add the text blocks for the page
                    pageToEdit.getTextBlocks();
                    request.setAttribute("page_to_edit", pageToEdit);

                    gotPage = true;
                } else {
                    //No page with the given identifier
                    request.setAttribute("error", "Page with id " + identifier + " not found");
                }
            } catch (SQLException ex) {
                //Database error
                request.setAttribute("error", "SQL Error: '" + ex.getMessage() + "'");
            } catch (NumberFormatException ex) {
                //Id given is not a valid number
                request.setAttribute("error", "Page id given is not a valid number");
            }
        }

        if (gotPage) {
            //If we've got the page then write it to the page and carry on
            chain.doFilter(request, response);
            return;
        } else if (response instanceof HttpServletResponse) {
            //If not redirect them to the page listing with an error, if there is one
            String error = (String) request.getAttribute("error");
            ((HttpServletResponse) response).sendRedirect("/admin/page-listing.jsp" + (error != null ? "?err=" + URLEncoder.encode(error, "UTF-8") : ""));
            return;
        } else {
            //Not an HTTP response, so just carry on
            chain.doFilter(request, response);
        }
    }

    /**
     * Allows fetching of the config
     */
    public FilterConfig getFilterConfig() {
        return (this.filterConfig);
    }

    /**
     * Allow setting of the config
     */
    public void setFilterConfig(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    /**
     * Destroy method for this filter 
     */
    public void destroy() {
    }

    /**
     * Init method for this filter 
     */
    public void init(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
        if (filterConfig != null) {
            if (debug) {
                log("GetPageByIdentifier:Initializing filter");
            }
        }
    }

    /**
     * Return a String representation of this object.
     */
    @Override
    public String toString() {
        if (filterConfig == null) {
            return ("GetPageByIdentifier()");
        }
        StringBuffer sb = new StringBuffer("GetPageByIdentifier(");
        sb.append(filterConfig);
        sb.append(")");
        return (sb.toString());
    }

    /**
     * Out put text to the log
     */
    public void log(String msg) {
        filterConfig.getServletContext().log(msg);
    }
}
