package com.lanviza.j.b.a.a.n;

import com.lanviza.j.b.a.a.l.j;
import com.lanviza.j.b.a.a.v;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AaTest {

    /** A request with a list of headers and a map of parameters. */
    private static final class Request implements v {
        final List<String[]> headers = new ArrayList<>();
        final Map<String, Object> params = new HashMap<>();

        @Override
        public boolean a(String name) {
            for (String[] header : headers) {
                if (header[0].equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void a(String name, String value) {
            headers.add(new String[]{name, value});
        }

        @Override
        public j f() {
            return new j() {
                @Override
                public Object a(String name) {
                    return params.get(name);
                }
            };
        }

        String userAgents() {
            StringBuilder values = new StringBuilder();
            for (String[] header : headers) {
                if (header[0].equals("User-Agent")) {
                    values.append(values.length() > 0 ? "|" : "").append(header[1]);
                }
            }
            return values.toString();
        }
    }

    @Test
    public void userAgentComesFromTheParamsElseFromTheConstructor() {
        Request withParam = new Request();
        withParam.params.put("http.useragent", "from-params");
        new aa("from-constructor").a(withParam, null);
        assertEquals("from-params", withParam.userAgents());

        Request withoutParam = new Request();
        new aa("from-constructor").a(withoutParam, null);
        assertEquals("from-constructor", withoutParam.userAgents());
    }

    @Test
    public void existingUserAgentIsKeptAndNoneIsAddedWithoutAValue() {
        Request present = new Request();
        present.a("User-Agent", "already-there");
        present.params.put("http.useragent", "from-params");
        new aa("from-constructor").a(present, null);
        assertEquals("already-there", present.userAgents());

        Request neither = new Request();
        new aa().a(neither, null);
        assertTrue(neither.headers.isEmpty());
    }

    @Test
    public void nullRequestIsRejected() {
        try {
            new aa("agent").a(null, null);
            fail("a null request must be rejected");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("HTTP request"));
        }
    }
}
