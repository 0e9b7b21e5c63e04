// Part of the stand-in for the app's backend server: outage notices, service promise, news, tips, FAQ.
package com.highsoft.gzmobile.stub;

public class InfoEndpoints {
    static void register(StubServer s) {
    }
}
