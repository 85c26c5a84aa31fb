/*
 * Stand-in for Firebase App Indexing: a page the app offers to the device's search.
 */
package com.google.firebase.appindexing;

public class Indexable {
    public final String name, url, description;

    Indexable(String name, String url, String description) {
        this.name = name;
        this.url = url;
        this.description = description;
    }

    public static class Builder {
        private String name, url, description;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Indexable build() {
            return new Indexable(name, url, description);
        }
    }
}
