// Part of the stand-in for the app's backend server: log in and out, registration, passwords, customer record, linked accounts.
package com.highsoft.gzmobile.stub;

public class AccountEndpoints {
    static void register(StubServer s) {
    }
}
