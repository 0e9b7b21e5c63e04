// Part of the stand-in for the app's backend server: bills, charts, itemised bills, recharge cards, bank deduction, e-bills.
package com.highsoft.gzmobile.stub;

public class BillEndpoints {
    static void register(StubServer s) {
    }
}
