// Part of the stand-in for the app's backend server: application progress, re-upload, change of service and of details.
package com.highsoft.gzmobile.stub;

public class ProgressEndpoints {
    static void register(StubServer s) {
    }
}
