/*
 * Supplies a String extra from a KTUnionPayActivity's launching intent as a lazy initializer, with
 * the variant choosing the key. Neither a missing bundle nor a missing key produces null: both
 * give an empty string, so callers can use the result without a null check.
 */
package com.quamevel.pay;

import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Variant 0 reads the "sku" extra, variant 1 the "uid" extra; missing values become "".
public final class IntentStringExtra extends Lambda<String> implements Function0<String> {
    public IntentStringExtra(int variant, Object owner) {
        super(0);
        this.variant = variant;
        this.owner = owner;
    }

    public final int variant;
    public final Object owner;

    @Override
    public final String invoke() {
        String value;
        if (variant != 0) {
            if (variant != 1) {
                throw null;
            }
            Intent intent = ((KTUnionPayActivity) owner).getIntent();
            Intrinsics.checkNotNullExpressionValue(intent, "intent");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                value = extras.getString("uid");
                // getString returns null for an absent key, and the empty-string fallback keeps
                // the result non-null. A caller that parses it as a number will still reject the
                // empty value.
                if (value == null) {
                    value = "";
                }
                return value;
            }
            return "";
        }
        Intent intent = ((KTUnionPayActivity) owner).getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String string = extras.getString("sku");
            if (string == null) {
                string = "";
            }
            return string;
        }
        return "";
    }
}
