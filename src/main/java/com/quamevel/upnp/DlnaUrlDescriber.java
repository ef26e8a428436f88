/*
 * Produces a one-line description of a media url taken from a KTActivityDLNA's launching intent.
 * Variant 0 describes the intent's data Uri, and variant 1 describes the extra_audio string extra.
 */
package com.quamevel.upnp;

import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Variant 0 describes the video url, variant 1 the audio url.
public final class DlnaUrlDescriber extends Lambda<Object> implements Function0<Object> {
    public DlnaUrlDescriber(int variant, Object owner) {
        super(0);
        this.variant = variant;
        this.owner = owner;
    }

    public final int variant;
    public final Object owner;

    @Override
    public final Object invoke() {
        if (variant != 0) {
            if (variant != 1) {
                throw null;
            }
            StringBuilder builder = new StringBuilder().append("audio url is: ");
            Intent intent = ((KTActivityDLNA) owner).getIntent();
            Intrinsics.checkNotNullExpressionValue(intent, "intent");
            Bundle extras = intent.getExtras();
            // A missing bundle or key appends null, giving "audio url is: null". In the same way,
            // a null data Uri in variant 0 gives "video url is: null".
            return builder.append(extras != null ? extras.getString("extra_audio") : null).toString();
        }
        Intent intent = ((KTActivityDLNA) owner).getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        return "video url is: " + intent.getData();
    }
}
