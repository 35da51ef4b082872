package com.pingplusplus.android;

/**
 * Stand-in for the Ping++ billing SDK, which is not rebuilt (see PaymentActivity): the request code
 * a payment is started for.
 */
public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 1;
}
