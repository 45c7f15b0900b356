package com.lanviza.j.b.a.a.n;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.Args;

/**
 * Sets the User-Agent header on requests that have none, taken from the request
 * parameters or else from the value given here.
 */
public class RequestUserAgent implements HttpRequestInterceptor {
    private final String userAgent;

    public RequestUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public RequestUserAgent() {
        this(null);
    }

    @Override
    public void process(HttpRequest request, HttpContext context) {
        // Done first, before any header is read or written.
        Args.notNull(request, "HTTP request");
        // A User-Agent header already on the request is never replaced.
        if (!request.containsHeader("User-Agent")) {
            HttpParams httpParams = request.getParams();
            String useragent = null;
            if (httpParams != null) {
                useragent = (String) httpParams.getParameter("http.useragent");
            }
            // The request parameter wins over the constructor value. If both are null, no header
            // is added.
            if (useragent == null) {
                useragent = userAgent;
            }
            if (useragent != null) {
                request.addHeader("User-Agent", useragent);
            }
        }
    }
}
