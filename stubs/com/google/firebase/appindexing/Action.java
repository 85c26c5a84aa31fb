/*
 * Stand-in for Firebase App Indexing: a user action on an indexed page.
 */
package com.google.firebase.appindexing;

public class Action {
    public final String type, name, url;

    public Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }
}
