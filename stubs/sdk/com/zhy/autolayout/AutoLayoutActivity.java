package com.zhy.autolayout;

import android.support.v4.app.FragmentActivity;

/**
 * Small replacement for the AutoLayout library's base activity, which can't be had here: a support-v4
 * FragmentActivity; layouts keep their given sizes (no screen-size scaling).
 */
public class AutoLayoutActivity extends FragmentActivity {
}
