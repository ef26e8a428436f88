/*
 * Guide activity that colours the status bar to match the header, then places a GuideFirstFragment
 * in the fl_guide_child container. The back key does nothing, and finish plays the same fade pair
 * as the fragment changes.
 */
package com.quamevel.vpn.guide;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.device.ResourceUtils;
import app.guide.GuideFirstFragment;

import com.quamevel.kutogroup.activity.KTActivityBase;
import com.quamevel.vpn.R;

public final class KTActivityGuide extends KTActivityBase {
    @Override
    public String getLogTag() {
        return "KTActivityGuide";
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_guide_root;
    }

    /**
     * Each call replaces whatever fragment is in fl_guide_child with a new one that carries index
     * in its arguments; a negative index skips the fade animations, as for the first page shown
     * from initView.
     */
    public final void showGuideFragment(int index) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (index >= 0) {
            transaction.setCustomAnimations(R.anim.guide_fade_in, R.anim.guide_fade_out);
        }

        Fragment fragment = new GuideFirstFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        transaction.replace(R.id.fl_guide_child, fragment);
        transaction.commit();
    }

    @Override
    public void initView(View view) {
        int color = ResourceUtils.INSTANCE.getColor(R.color.color_header_bg);
        int apiVersion = android.os.Build.VERSION.SDK_INT;

        // Any failure while styling the window is printed and ignored, so the guide fragment is
        // still shown.
        try {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is the flag that setStatusBarColor
            // needs to take effect.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            Window window = this.getWindow();
            window.setStatusBarColor(color);
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23.
            if (apiVersion >= android.os.Build.VERSION_CODES.M) {
                window = this.getWindow();
                View decorView = window.getDecorView();
                boolean isLightColor = ResourceUtils.INSTANCE.isLightColor(color);
                // When the header colour is not light, the light status bar flag is added;
                // otherwise it is cleared with XOR, but only after checking that the bit is set,
                // since XOR on a clear bit would set it.
                if (!isLightColor) {
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) > 0) {
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.showGuideFragment(-1);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the fade replaces the default exit transition.
        this.overridePendingTransition(R.anim.guide_fade_in, R.anim.guide_fade_out);
    }

}
