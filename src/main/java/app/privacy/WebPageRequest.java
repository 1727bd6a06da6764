/*
 * Serializable carrier of a page title and URL for a web view screen.
 */
package app.privacy;

import java.io.Serializable;

public class WebPageRequest implements Serializable {
    public String title;
    public String url;

    public WebPageRequest() {
    }
}
