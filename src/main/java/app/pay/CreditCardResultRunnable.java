/*
 * Runnable that ends the CreditCardHost activity with RESULT_OK and an Intent holding sku, amount,
 * the type "credit_card" and a fresh order token from generateOrderNo, then finishes it.
 */
package app.pay;

import android.app.Activity;
import android.content.Intent;

import com.quamevel.pay.KTCreditCardActivity.CreditCardHost;

public final class CreditCardResultRunnable implements Runnable {
    public final CreditCardHost host;

    @Override
    public final void run() {
        host.activity.setResult(Activity.RESULT_OK, (
                new Intent()).putExtra("sku", host.activity.getSku()).putExtra("amount", host.activity.getAmount())
                .putExtra("type", "credit_card")
                .putExtra("sec", PaymentUtils.instance.generateOrderNo()));
        host.activity.finish();
    }

    public CreditCardResultRunnable(CreditCardHost host) {
        this.host = host;
    }

}
