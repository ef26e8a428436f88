/*
 * Adapter for the server list built from a ProfileSelector's profiles. Its loader puts a blank
 * ServerConfig at row 0 as the auto-select entry, followed by the profiles in order, and
 * hasServerListChanged compares against the selector using that same one-row offset. bindView
 * highlights the row whose position equals the selector's index. The auto-select row is drawn with
 * fixed strings. Other rows get a flag, a display name and a translated description, plus either a
 * signal icon or, when real_time_monitor is on, a coloured latency readout. Every row then hides
 * its description view when the text is empty.
 */
package app.main.feature.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.ResourceUtils;
import app.guard.ProfileManager;
import app.guard.ServerPinger;
import app.guard.Translations;
import model.ServerConfig;
import app.list.ServerItemViewHolder;
import app.dns.ProfileSelector;
import app.config.ConfigManager;
import app.ui.list.adapter.BaseDataAdapter;
import app.list.holder.BaseViewHolder;

import com.quamevel.vpn.KTActivityMain;
import com.quamevel.vpn.R;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;
import com.github.shadowsocks.bg.BaseService;

public final class ServerListAdapter extends BaseDataAdapter {

    /**
     * Supplies both the profiles and the selected index. index is compared directly with row
     * positions, so it counts the auto-select row at 0.
     */
    public final ProfileSelector server;

    public ServerListAdapter(ProfileSelector server) {
        super();
        j_2.f(server, "server");
        this.server = server;
    }

    /**
     * Returns false when nothing has been loaded yet. It returns true when the row count is not
     * profiles plus one, or at the first profile whose hashCode differs from the row one below it;
     * otherwise it returns false.
     */
    public final boolean hasServerListChanged() {
        if (getItems() == null) {
            return false;
        }
        ArrayList<ServerConfig> arrayList = getItems();
        if (arrayList == null) {
            j_2.k();
            throw null;
        } else if (arrayList.size() != this.server.getProfiles().size() + 1) {
            return true;
        } else {
            int size = this.server.getProfiles().size();
            int i = 0;
            while (i < size) {
                ArrayList<ServerConfig> arrayList2 = getItems();
                if (arrayList2 != null) {
                    // the first item is the auto-select entry, so profiles are shifted by one
                    ServerConfig serverConfig = arrayList2.get(i + 1);
                    ServerConfig serverConfig2 = (ServerConfig) this.server.getProfiles().get(i);
                    // Only hashCodes are compared, so two configs with equal hashCodes count as
                    // unchanged.
                    if (serverConfig.hashCode() != serverConfig2.hashCode()) {
                        return true;
                    }
                    i++;
                } else {
                    j_2.k();
                    throw null;
                }
            }
            return false;
        }
    }


    @Override
    public BaseViewHolder createView(ViewGroup parent, int viewType) {
        View itemView;
        // A null parent ends in a thrown exception instead of an inflated view.
        if (parent == null) {
            j_2.k();
            throw null;
        }
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home, parent, false);
        j_2.b(itemView, "LayoutInflater.from(pare\u2026item_home, parent, false)");
        return new ServerItemViewHolder(itemView);
    }

    @Override
    public void bindView(BaseViewHolder holder, int position) {
        BaseViewHolder viewHolder = holder;
        ServerItemViewHolder htaHolder = (ServerItemViewHolder) viewHolder;
        j_2.f(htaHolder, "holder");
        // The selected row gets the tinted select background. Every other row gets transparent,
        // which also clears a highlight left on the holder by an earlier binding.
        if (position == this.server.index) {
            View view = htaHolder.getItemView();
            ResourceUtils resourceUtils = ResourceUtils.INSTANCE;
            view.setBackground(resourceUtils.getTintedDrawable(R.color.color_select_item_bg, -1));
        } else {
            View view2 = htaHolder.getItemView();
            ResourceUtils resourceUtils2 = ResourceUtils.INSTANCE;
            view2.setBackground(resourceUtils2.getTintedDrawable(android.R.color.transparent, -1));
        }
        // Position 0 is the auto-select row. It shows the thunder icon, hides the flag, real-time
        // block and signal icon, and uses fixed title and description strings. The placeholder
        // item is never read.
        if (position == 0) {
            ImageView iv = htaHolder.thunderIcon;
            j_2.b(iv, "holder.iv_list_thunder");
            iv.setVisibility(View.VISIBLE);
            ImageView listFlagIv = htaHolder.flagIcon;
            j_2.b(listFlagIv, "holder.iv_list_flag");
            listFlagIv.setVisibility(View.GONE);
            LinearLayout linearLayout = htaHolder.realTimeLayout;
            j_2.b(linearLayout, "holder.ly_real_time");
            linearLayout.setVisibility(View.GONE);
            ImageView ivSignalLevel = htaHolder.signalLevelView;
            j_2.b(ivSignalLevel, "holder.iv_signal_level");
            ivSignalLevel.setVisibility(View.GONE);
            TextView tvTitle = htaHolder.titleView;
            j_2.b(tvTitle, "holder.tv_home_title");
            ResourceUtils resourceUtils5 = ResourceUtils.INSTANCE;
            tvTitle.setText(resourceUtils5.getString(R.string.str_home_auto_select));
            TextView tvDesc = htaHolder.descView;
            j_2.b(tvDesc, "holder.tv_home_desc");
            tvDesc.setText(resourceUtils5.getString(R.string.str_home_fastest_server));
        } else {
            ConfigManager configManager;

            // For a profile row with a null item, only the background above and the description
            // check at the end are applied.
            Object serverItem = htaHolder.getItem();
            if (serverItem != null) {
                ServerConfig item = (ServerConfig) serverItem;
                ImageView iv = htaHolder.thunderIcon;
                j_2.b(iv, "holder.iv_list_thunder");
                iv.setVisibility(View.GONE);
                ImageView listFlagIv = htaHolder.flagIcon;
                j_2.b(listFlagIv, "holder.iv_list_flag");
                listFlagIv.setVisibility(View.VISIBLE);
                configManager = ConfigManager.INSTANCE;
                // real_time_monitor, default false, chooses between the latency readout and the
                // static signal-level icon.
                if (configManager.getBoolean("real_time_monitor", false)) {
                    ImageView ivSignalLevel = htaHolder.signalLevelView;
                    j_2.b(ivSignalLevel, "holder.iv_signal_level");
                    ivSignalLevel.setVisibility(View.GONE);
                    LinearLayout linearLayout = htaHolder.realTimeLayout;
                    j_2.b(linearLayout, "holder.ly_real_time");
                    linearLayout.setVisibility(View.VISIBLE);
                    TextView tvDelayTicks = htaHolder.delayTicksView;
                    j_2.b(tvDelayTicks, "holder.tv_delay_ticks");
                    tvDelayTicks.setVisibility(View.VISIBLE);
                    View vDelayPoint = htaHolder.delayPointView;
                    j_2.b(vDelayPoint, "holder.v_delay_point");
                    vDelayPoint.setVisibility(View.VISIBLE);
                    // While the connection state is Connecting, the dot and latency text are
                    // hidden and the connecting indicator is shown. In any other state a latency
                    // is read and displayed.
                    if (KTActivityMain.Companion.getConnectionState() != BaseService.State.Connecting) {
                        ServerPinger serverPinger = ServerPinger.INSTANCE;
                        // A latency is shown only when it is at least 0 and below 3000; e.g. 120
                        // gives "120ms", while -1 or 3500 give "-".
                        long latency = serverPinger.getLatency(item, false);
                        if (latency < 0 || latency >= 3000) {
                            j_2.b(tvDelayTicks, "holder.tv_delay_ticks");
                            tvDelayTicks.setText("-");
                        } else {
                            j_2.b(tvDelayTicks, "holder.tv_delay_ticks");
                            tvDelayTicks.setText(latency + "ms");
                        }
                        // The level's ordinal picks one colour resource: 0 gives good, 1 gives
                        // general, and any other value gives bad. That same resource tints the dot
                        // and colours the latency text, so the two always match.
                        int level = serverPinger.getLevel(item).ordinal();
                        Drawable delayPointDrawable;
                        int colorRes;

                        if (level != 0) {
                            if (level != 1) {
                                vDelayPoint = htaHolder.delayPointView;
                                j_2.b(vDelayPoint, "holder.v_delay_point");
                                ResourceUtils resourceUtils4 = ResourceUtils.INSTANCE;
                                colorRes = R.color.color_bad_server;
                                delayPointDrawable = resourceUtils4.getTintedDrawable(colorRes, -1);
                            } else {
                                vDelayPoint = htaHolder.delayPointView;
                                j_2.b(vDelayPoint, "holder.v_delay_point");
                                ResourceUtils resourceUtils3 = ResourceUtils.INSTANCE;
                                colorRes = R.color.color_general_server;
                                delayPointDrawable = resourceUtils3.getTintedDrawable(colorRes, -1);
                            }
                        } else {
                            vDelayPoint = htaHolder.delayPointView;
                            j_2.b(vDelayPoint, "holder.v_delay_point");
                            ResourceUtils resourceUtils2 = ResourceUtils.INSTANCE;
                            colorRes = R.color.color_good_server;
                            delayPointDrawable = resourceUtils2.getTintedDrawable(colorRes, -1);
                        }
                        // Each branch re-reads vDelayPoint from the holder, so this sets the
                        // background of the same dot view.
                        vDelayPoint.setBackground(delayPointDrawable);

                        tvDelayTicks.setTextColor(ResourceUtils.INSTANCE.getColor(colorRes));
                        // Re-shows the dot and text and hides the connecting indicator. This
                        // undoes a Connecting layout left on the holder by an earlier binding.
                        View vDelayPoint2 = htaHolder.delayPointView;
                        j_2.b(vDelayPoint2, "holder.v_delay_point");
                        vDelayPoint2.setVisibility(View.VISIBLE);
                        j_2.b(tvDelayTicks, "holder.tv_delay_ticks");
                        tvDelayTicks.setVisibility(View.VISIBLE);
                        ImageView ivDelayConnecting = htaHolder.delayConnectingView;
                        j_2.b(ivDelayConnecting, "holder.iv_delay_connecting");
                        ivDelayConnecting.setVisibility(View.GONE);
                    } else {
                        View vDelayPoint2 = htaHolder.delayPointView;
                        j_2.b(vDelayPoint2, "holder.v_delay_point");
                        vDelayPoint2.setVisibility(View.GONE);
                        j_2.b(tvDelayTicks, "holder.tv_delay_ticks");
                        tvDelayTicks.setVisibility(View.GONE);
                        ImageView ivDelayConnecting = htaHolder.delayConnectingView;
                        j_2.b(ivDelayConnecting, "holder.iv_delay_connecting");
                        ivDelayConnecting.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With monitoring off, the signal-level icon is the only indicator shown. The
                    // real-time group, its dot and text, and the connecting indicator are all
                    // hidden.
                    ImageView ivSignalLevel = htaHolder.signalLevelView;
                    j_2.b(ivSignalLevel, "holder.iv_signal_level");
                    ivSignalLevel.setVisibility(View.VISIBLE);
                    ImageView ivDelayConnecting = htaHolder.delayConnectingView;
                    j_2.b(ivDelayConnecting, "holder.iv_delay_connecting");
                    ivDelayConnecting.setVisibility(View.GONE);
                    LinearLayout linearLayout = htaHolder.realTimeLayout;
                    j_2.b(linearLayout, "holder.ly_real_time");
                    linearLayout.setVisibility(View.GONE);
                    TextView tvDelayTicks = htaHolder.delayTicksView;
                    j_2.b(tvDelayTicks, "holder.tv_delay_ticks");
                    tvDelayTicks.setVisibility(View.GONE);
                    View vDelayPoint = htaHolder.delayPointView;
                    j_2.b(vDelayPoint, "holder.v_delay_point");
                    vDelayPoint.setVisibility(View.GONE);
                }
                // The flag image, display name and translated desc are filled the same way whether
                // monitoring is on or off.
                ProfileManager profileManager = ProfileManager.INSTANCE;
                ImageView listFlagIv2 = htaHolder.flagIcon;
                j_2.b(listFlagIv2, "holder.iv_list_flag");
                profileManager.loadFlag(item, listFlagIv2);
                TextView tvTitle2 = htaHolder.titleView;
                j_2.b(tvTitle2, "holder.tv_home_title");
                tvTitle2.setText(profileManager.buildDisplayName(item));
                TextView tvDesc2 = htaHolder.descView;
                j_2.b(tvDesc2, "holder.tv_home_desc");
                Translations translations = Translations.INSTANCE;
                String str = item.desc;
                j_2.b(str, "item.desc");
                tvDesc2.setText(Translations.translate(str));
            }
        }

        // This check runs for every row, including auto-select and rows with a null item. The
        // description view is visible only when its current text is non-empty; e.g. an empty
        // translation hides it.
        TextView tvDesc3 = htaHolder.descView;
        j_2.b(tvDesc3, "holder.tv_home_desc");
        CharSequence text = tvDesc3.getText();
        j_2.b(text, "holder.tv_home_desc.text");
        boolean hasText = text.length() > 0;
        int visibility3 = View.GONE;
        if (hasText) {
            tvDesc3 = htaHolder.descView;
            j_2.b(tvDesc3, "holder.tv_home_desc");
            visibility3 = View.VISIBLE;
        } else {
            tvDesc3 = htaHolder.descView;
            j_2.b(tvDesc3, "holder.tv_home_desc");
        }
        tvDesc3.setVisibility(visibility3);
    }

    @Override
    public Function0<ArrayList<ServerConfig>> createLoader() {
        // A new loader is built on each call, and it reads the selector's profiles when it is
        // invoked, not when it is created.
        return new ServerListLoader();
    }

    /**
     * Inner class, so invoke reaches the enclosing adapter's server field.
     */
    final class ServerListLoader extends Lambda implements Function0 {

        public ServerListLoader() {
            super(0);
        }

        @Override
        public Object invoke() {

            // auto-select entry first, then all profiles
            ArrayList<ServerConfig> profileList = new ArrayList<>();
            // The placeholder is a default-constructed ServerConfig, which bindView never reads.
            // It makes the list size profiles plus one, the count hasServerListChanged expects.
            profileList.add(new ServerConfig());
            profileList.addAll(server.getProfiles());

            return profileList;
        }
    }
}
