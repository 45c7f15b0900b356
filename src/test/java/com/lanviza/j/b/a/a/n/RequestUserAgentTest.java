/*
 * Checks RequestUserAgent.process on a fresh Apache BasicHttpRequest. The http.useragent parameter
 * takes precedence over the constructor value, an existing User-Agent header is kept, no header is
 * added when neither value exists, and a null request throws IllegalArgumentException naming the
 * HTTP request.
 */
package com.lanviza.j.b.a.a.n;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.message.BasicHttpRequest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RequestUserAgentTest {

    /** A request with no headers and its own empty parameters. */
    private static HttpRequest request() {
        return new BasicHttpRequest("GET", "/");
    }

    private static String userAgents(HttpRequest request) {
        StringBuilder values = new StringBuilder();
        // Every User-Agent header is joined with "|", so a second header would show as
        // "already-there|from-params" and fail the single-value checks.
        for (Header header : request.getHeaders("User-Agent")) {
            values.append(values.length() > 0 ? "|" : "").append(header.getValue());
        }
        return values.toString();
    }

    @Test
    public void userAgentComesFromTheParamsElseFromTheConstructor() {
        HttpRequest withParam = request();
        // "http.useragent" is the HttpCore parameter key for the user agent.
        withParam.getParams().setParameter("http.useragent", "from-params");
        new RequestUserAgent("from-constructor").process(withParam, null);
        assertEquals("from-params", userAgents(withParam));

        HttpRequest withoutParam = request();
        new RequestUserAgent("from-constructor").process(withoutParam, null);
        assertEquals("from-constructor", userAgents(withoutParam));
    }

    @Test
    public void existingUserAgentIsKeptAndNoneIsAddedWithoutAValue() {
        HttpRequest present = request();
        present.addHeader("User-Agent", "already-there");
        present.getParams().setParameter("http.useragent", "from-params");
        new RequestUserAgent("from-constructor").process(present, null);
        // An existing header must be neither replaced nor joined by a second one.
        assertEquals("already-there", userAgents(present));

        HttpRequest neither = request();
        // With the no-argument constructor and no parameter, there is no value to send.
        new RequestUserAgent().process(neither, null);
        assertTrue(neither.getAllHeaders().length == 0);
    }

    @Test
    public void nullRequestIsRejected() {
        try {
            new RequestUserAgent("agent").process(null, null);
            fail("a null request must be rejected");
        } catch (IllegalArgumentException expected) {
            // Only the message's mention of the HTTP request is checked, not its full text.
            assertTrue(expected.getMessage().contains("HTTP request"));
        }
    }
}
