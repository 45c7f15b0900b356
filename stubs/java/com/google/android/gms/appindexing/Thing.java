// Stand-in for Play services' App Indexing Thing: the named page an Action is about.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {
    private final String name;
    private final Uri url;

    Thing(String name, Uri url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return "Thing{name=" + name + ", url=" + url + "}";
    }

    public static final class Builder {
        private String name;
        private Uri url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(name, url);
        }
    }
}
