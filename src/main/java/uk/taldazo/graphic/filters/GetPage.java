package uk.taldazo.graphic.filters;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.taldazo.graphic.classes.Page;

/**
 * Filter to get the page the user is viewing, should be run on all pages that
 * call for a page (excluding admin pages) - such as index.jsp.
 * 
 */
public class GetPage implements Filter {

    /**
     * Debug to log the filter initialisation
     */
    private static final boolean debug = true;
    // The filter configuration object we are associated with.  If
    // this value is null, this filter instance is not currently
    // configured.
    /**
     * The filter configuration
     */
    private FilterConfig filterConfig = null;

    /**
     * Process the given request, getting the data from the database and placing
     * it in the request.
     * @param request A ServletRequest read-write object
     * @param response A ServletResponse read-only object
     * @param chain Filter - used to pass data on
     * @throws IOException if sending the response fails
     * @throws ServletException if the page can't be loaded or the rest of the chain fails
     */
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain)
            throws IOException, ServletException {

        //To hold the URI of the page requested
        String pageUri = "";

        //Check it is an HttpRequest
        if (request instanceof HttpServletRequest) {
            HttpServletRequest httpRequest = (HttpServletRequest) request;

            //Get the URI of the page requested
            pageUri = httpRequest.getRequestURI();

            //Only run on actual pages (with a uri ending .jsp or /)
            //Has a little inbuilt exclusion for some pages that we know we don't want to run on
            if (!pageUri.matches("^/admin/.*$") && !pageUri.matches("^/assets/.*$") && !pageUri.matches("^/news.jsp$")) {
                if (pageUri.matches("^.*\\.jsp$") || pageUri.matches("^.*/$")) {
                    if (pageUri.endsWith("/")) {
                        pageUri = pageUri + "index.jsp";
                    }
                    try {
                        //Get the page from the database
                        Page thispage = Page.getPage(pageUri);

                        if (thispage == null) {
                            //Page doesn't exist
                            ((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
                            return;
                        }

                        Calendar lastUpdated = thispage.getLastUpdated();

                        //Triggers the blocks loading
                        thispage.getTextBlocks();

                        //Sets the extra items as attributes
                        request.setAttribute("current_page", thispage);
                        request.setAttribute("last_updated", lastUpdated);
                        request.setAttribute("last_updated_str", prettyDate(lastUpdated));
                    } catch (SQLException ex) {
                        throw new ServletException(ex);
                    }
                }
            }
        }

        //Carry on processing request
        chain.doFilter(request, response);
    }

    /**
     * Convert the given calendar to a readable date string.
     * @param date the date to format
     * @return String representing the date
     */
    public String prettyDate(Calendar date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        return formatter.format(date.getTime());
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
                log("GetPage:Initializing filter");
            }
        }
    }

    /**
     * Return a String representation of this object.
     */
    @Override
    public String toString() {
        if (filterConfig == null) {
            return ("GetPage()");
        }
        StringBuffer sb = new StringBuffer("GetPage(");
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
