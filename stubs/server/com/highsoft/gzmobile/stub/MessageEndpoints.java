// Part of the stand-in for the app's backend server: online messages, fault reports, complaints, energy service, tariff calculations.
package com.highsoft.gzmobile.stub;

public class MessageEndpoints {
    static void register(StubServer s) {
    }
}
