// Part of the stand-in for the app's backend server: new-connection applications.
package com.highsoft.gzmobile.stub;

public class ApplicationEndpoints {
    static void register(StubServer s) {
    }
}
