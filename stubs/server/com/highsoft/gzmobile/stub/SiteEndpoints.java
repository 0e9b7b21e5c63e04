// Part of the stand-in for the app's backend server: service outlets, self-service terminals and EV chargers.
package com.highsoft.gzmobile.stub;

public class SiteEndpoints {
    static void register(StubServer s) {
    }
}
