package com.pingplusplus.android;

/**
 * Stand-in for the Ping++ billing SDK (see PaymentActivity): its log switch.
 */
public class PingppLog {
    public static boolean DEBUG = true;
}
