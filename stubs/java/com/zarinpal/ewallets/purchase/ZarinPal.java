// Plain stand-in for the ZarinPal billing SDK, written for this project (billing is not rebuilt):
// it makes no payment requests and never reports a payment.
package com.zarinpal.ewallets.purchase;

import android.content.Context;

public class ZarinPal {
    private ZarinPal() {
    }

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    /** No payment request is made: the app stays unpaid. */
    public static void getPaymentRequest() {
    }
}
