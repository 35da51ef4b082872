package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Ping++ billing SDK's payment screen, which is not rebuilt: a billing stand-in
 * answers unpaid. Started for result with the extra "com.pingplusplus.android.PaymentActivity.CHARGE",
 * it finishes at once with RESULT_OK and pay_result "fail" (no charge given) or "cancel" (nothing here
 * can pay it); it never answers paid.
 */
public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
        setResult(RESULT_OK, new Intent().putExtra("pay_result", charge == null ? "fail" : "cancel"));
        finish();
    }
}
