package com.lanviza.j.b.a.a.n;

/**
 * Sets the User-Agent header on requests that have none, taken from the request
 * parameters or else from the value given here.
 */
public class aa implements com.lanviza.j.b.a.a.x {
    private final String a_3;

    public aa(String userAgent) {
        this.a_3 = userAgent;
    }

    public aa() {
        this(null);
    }

    @Override
    public void a(com.lanviza.j.b.a.a.v request, g context) {
        // Done first, before any header is read or written.
        com.lanviza.j.b.a.a.p.a.a(request, "HTTP request");
        // A User-Agent header already on the request is never replaced.
        if (!request.a("User-Agent")) {
            com.lanviza.j.b.a.a.l.j httpParams = request.f();
            String useragent = null;
            if (httpParams != null) {
                useragent = (String) httpParams.a("http.useragent");
            }
            // The request parameter wins over the constructor value. If both are null, no header
            // is added.
            if (useragent == null) {
                useragent = a_3;
            }
            if (useragent != null) {
                request.a("User-Agent", useragent);
            }
        }
    }
}
