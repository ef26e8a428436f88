/*
 * Adapter for the promo list. createLoader supplies an empty list, createView inflates
 * list_item_promo into a PromoViewHolder, and bindView fills that holder from its KTPromo item.
 * The discount, sale price and expiry come straight from promo fields, while the original price
 * and period text depend on the SKU prefix.
 */
package app.main.feature.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.device.ResourceUtils;
import app.list.PromoViewHolder;
import app.ui.list.adapter.BaseDataAdapter;
import app.list.holder.BaseViewHolder;

import com.quamevel.vpn.R;
import com.quamevel.vpn.global.bean.KTPromo;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import m.v.c.j_2;

public final class PromoAdapter extends BaseDataAdapter {

    @Override
    public Function0<ArrayList<KTPromo>> createLoader() {
        return EmptyPromoListFactory.instance;
    }

    @Override
    public BaseViewHolder createView(ViewGroup parent, int viewType) {
        View itemView;
        // A null parent ends in a thrown exception instead of an inflated view.
        if (parent == null) {
            j_2.k();
            throw null;
        }
        // attachToRoot is false, so the item gets the parent's layout params but is not added to
        // the parent here.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_promo, parent, false);
        j_2.b(itemView, "LayoutInflater.from(pare\u2026tem_promo, parent, false)");
        return new PromoViewHolder(itemView);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position) {
        String description;
        PromoViewHolder promoViewHolder = (PromoViewHolder) holder;
        j_2.f(promoViewHolder, "holder");

        Object kPromo = promoViewHolder.getItem();

        // A holder whose item is null keeps whatever text an earlier binding left in its views.
        if (kPromo != null) {
            KTPromo kPromo2 = (KTPromo) kPromo;
            TextView textView = promoViewHolder.discountView;
            j_2.b(textView, "holder.tv_promo_discount");

            StringBuilder sb = new StringBuilder();
            // The discount is shown as a negative percent; e.g. a discount of 30 gives "-30%".
            sb.append('-');
            sb.append(kPromo2.getDiscount());
            sb.append('%');
            textView.setText(sb.toString());

            TextView textView2 = promoViewHolder.titleView;
            j_2.b(textView2, "holder.tv_promo_title");

            // A SKU matching none of the three prefixes gets an empty title, and its
            // original-price view is not set, so it keeps its previous text.
            description = "";
            // The prefix match is case-sensitive; e.g. "vpn_weekly_promo" takes this branch and
            // shows "$1.99" with a seven-day period.
            if (StringsKt.startsWith(kPromo2.getSku(), "vpn_weekly", false)) {
                textView = promoViewHolder.srcPriceView;
                j_2.b(textView, "holder.tv_promo_src_price");
                textView.setText("$1.99");
                description = ResourceUtils.INSTANCE.getFormattedString(R.string.str_global_days, 7);
            } else if (StringsKt.startsWith(kPromo2.getSku(), "vpn_monthly", false)) {
                textView = promoViewHolder.srcPriceView;
                j_2.b(textView, "holder.tv_promo_src_price");
                textView.setText("$4.99");
                description = ResourceUtils.INSTANCE.getFormattedString(R.string.str_global_days, 30);
            } else if (StringsKt.startsWith(kPromo2.getSku(), "vpn_yearly", false)) {
                textView = promoViewHolder.srcPriceView;
                j_2.b(textView, "holder.tv_promo_src_price");
                textView.setText("$35.99");
                description = ResourceUtils.INSTANCE.getFormattedString(R.string.str_global_days, 365);
            }

            textView2.setText(description);

            textView = promoViewHolder.dstPriceView;
            j_2.b(textView, "holder.tv_promo_dst_price");
            // The amount is in hundredths; e.g. 1999 becomes 19.99 and is shown as "$19.99". %.2f
            // uses the default locale, so the decimal separator may be a comma.
            String format2 = String.format("%.2f", Arrays.copyOf(new Object[]{
                    Float.valueOf(((float) kPromo2.getAmount()) / ((float) 100))}, 1));
            j_2.d(format2, "java.lang.String.format(format, *args)");
            StringBuilder sb2 = new StringBuilder();
            sb2.append('$');
            sb2.append(format2);
            textView.setText(sb2.toString());

            TextView expireView = promoViewHolder.expireView;
            j_2.b(expireView, "holder.tv_promo_expire");
            // Only the text before the first space of the expiry time is shown. A value with no
            // space is shown whole.
            expireView.setText(
                    (String)StringsKt.split(kPromo2.getExpire_time(),
                            new String[]{" "}, false, 0).get(0));
        }
    }
}
