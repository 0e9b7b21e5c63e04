// Part of the stand-in for the app's backend server: the start-up calls (function switches, version check, update download).
package com.highsoft.gzmobile.stub;

public class StartEndpoints {
    static void register(StubServer s) {
    }
}
