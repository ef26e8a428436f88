/*
 * Payment screen variant that reports channel code KTUT and channel id 0.
 */
package com.quamevel.pay;

import k6.BaseActivity;

public final class KTUSDTActivity extends BaseActivity {
    @Override
    public String getChannelCode() {
        return "KTUT";
    }

    @Override
    public int getChannelId() {
        return 0;
    }
}
