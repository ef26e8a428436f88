/*
 * Adapts a SKU-details reply to one Function1: the callback always runs, receiving the list when
 * billingResult.a is 0 and null otherwise, so callers must treat null as failure.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import d.c.a.a.g;
import d.c.a.a.l_2;

import java.util.List;

import kotlin.jvm.functions.Function1;
import m.v.c.j_2;

public final class SkuDetailsCallbackAdapter implements l_2 {
    public final Function1 callback;

    @Override
    public final void e(g billingResult, List<SkuDetails> skuDetailsList) {
        j_2.f(billingResult, "billingResult");
        Function1 target;
        if (billingResult.a == 0) {
            target = this.callback;
        } else {
            target = this.callback;
            skuDetailsList = null;
        }

        target.invoke(skuDetailsList);
    }

    public SkuDetailsCallbackAdapter(Function1 callback) {
        this.callback = callback;
    }
}
