/*
 * Settings screen for an upstream parent proxy. initView sets the navigation bar switch from the
 * saved enabled flag and, when it is on, fills four inputs from DataStore.publicStore. The switch
 * controls whether those inputs are editable. The done button validates the host and port, saves
 * the fields and the flag, reloads the service if the VPN is running, and closes the screen. All
 * view lookups go through findCachedView, which stores findViewById results in viewCache.
 */
package com.quamevel.vpn;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevel.kutogroup.activity.KTActivityBase;
import com.quamevel.kutogroup.view.KTViewInput;
import com.quamevel.kutogroup.view.KTViewNavigation;
import com.quamevel.kutogroup.view.KTViewSwitch;

import app.lifecycle.AppContext;
import app.device.ResourceUtils;
import com.github.shadowsocks.bg.VpnService;

import com.github.shadowsocks.Core;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import com.github.shadowsocks.preference.DataStore;

public final class KTActivityParentProxy extends KTActivityBase {
	
	/**
	 * Maps a view id, autoboxed to Integer, to its View; it is created lazily on the first
	 * findCachedView call.
	 */
	public HashMap viewCache;

	@Override
	public int getLayoutId() {
		return R.layout.activity_parent_proxy;
	}

	@Override
	public void initView(View view) {
		KTViewNavigation navigation = (KTViewNavigation) this.findCachedView(R.id.nb_navigation_bar);
		boolean isEnabled = DataStore.isParentProxy();
		KTViewSwitch rightSwitch = (KTViewSwitch) navigation.findCachedView(R.id.vs_right_switch);
		// Both the drawn offset and the checked flag come from the saved value, so the switch's
		// position and its state agree.
		rightSwitch.setOffset(rightSwitch.offsetForState(isEnabled));
		rightSwitch.setChecked(isEnabled);

		if (((KTViewNavigation) this.findCachedView(R.id.nb_navigation_bar)).isRightSwitchChecked()) {
			EditText text = (KTViewInput) this.findCachedView(R.id.vi_parent_proxy_host);
			DataStore.Store preferences = DataStore.publicStore;
			String s = preferences.getString("parentHost");
			text.setText(s == null ? "192.168.3.18" : s);
			EditText text1 = (KTViewInput) this.findCachedView(R.id.vi_parent_proxy_port);
			text1.setText(preferences.getString("parentPort") == null ? "9090" : preferences.getString("parentPort"));
			EditText text2 = (KTViewInput) this.findCachedView(R.id.vi_parent_proxy_user);
			String str = preferences.getString("parentUser");
			text2.setText(str == null ? "" : str);
			EditText text3 = (KTViewInput) this.findCachedView(R.id.vi_parent_proxy_pwd);
			String str2 = preferences.getString("parentPassword");
			text3.setText(str2 == null ? "" : str2);
		}

		// Run once here so the inputs match the switch before any toggle; the listener below
		// repeats it on every change.
		this.updateInputsEnabled();
		KTViewNavigation kTViewNavigation = (KTViewNavigation) this.findCachedView(R.id.nb_navigation_bar);
		kTViewNavigation.setCheckListener(new Function2() {
			@Override
			public final Object invoke(Object obj, Object obj2) {
				KTActivityParentProxy.this.updateInputsEnabled();
				// The Kotlin Function2 callback must return a value, so Unit.INSTANCE is returned.
				return Unit.INSTANCE;
			}
		});
		EditText text3 = (KTViewInput) this.findCachedView(R.id.vi_parent_proxy_pwd);
		text3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Pressing Done on the password keyboard acts
				// like tapping the done button.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					((TextView) KTActivityParentProxy.this.findCachedView(R.id.tv_parent_proxy_done)).performClick();
					return true;
				} else {
					// Other editor actions return false so the default keyboard handling still
					// runs.
					return false;
				}
			}
		});
		TextView textView = (TextView) this.findCachedView(R.id.tv_parent_proxy_done);
		textView.setOnClickListener(new View.OnClickListener(){
			@Override
			public final void onClick(View view) {
				EditText text;
				boolean l;
				String host;
				// The fields are validated and saved only when the switch is on; when it is off,
				// the stored host, port, user and password stay as they were.
				if (((KTViewNavigation) KTActivityParentProxy.this.findCachedView(R.id.nb_navigation_bar)).isRightSwitchChecked()) {
					text = (KTViewInput) KTActivityParentProxy.this.findCachedView(R.id.vi_parent_proxy_host);
					CharSequence iMsg = text.getText();
					// An empty host or a port that is not a number of one to five digits shows the
					// warning and returns without saving anything or closing the screen.
					if (iMsg.length() == 0) {
						ResourceUtils resourceUtils = ResourceUtils.INSTANCE;
						iMsg = resourceUtils.getString(R.string.str_parent_proxy_warning);
						Toast.makeText(AppContext.getContext(), iMsg, Toast.LENGTH_SHORT).show();
						return;
					}
					EditText text2 = (KTViewInput) KTActivityParentProxy.this.findCachedView(R.id.vi_parent_proxy_port);
					iMsg = text2.getText();
					// The port must be one to five digits: "8080" and "99999" pass, while "",
					// "80a" and "123456" show the warning.
					if (iMsg.toString().matches("\\d{1,5}")) {
						l = false;
					} else {
						l = true;
					}
					if (l) {
						ResourceUtils resourceUtils = ResourceUtils.INSTANCE;
						iMsg = resourceUtils.getString(R.string.str_parent_proxy_warning);
						Toast.makeText(AppContext.getContext(), iMsg, Toast.LENGTH_SHORT).show();
						return;
					}
					text = (KTViewInput) KTActivityParentProxy.this.findCachedView(R.id.vi_parent_proxy_host);
					host = text.getText().toString();
					DataStore.publicStore.putString("parentHost", host);
					text2 = (KTViewInput) KTActivityParentProxy.this.findCachedView(R.id.vi_parent_proxy_port);
					// The check above lets only one to five digits through, so parseInt cannot throw.
					int port = Integer.parseInt(text2.getText().toString());
					// Parsing and re-formatting drops leading zeros, so an entry of "09090" is
					// stored as "9090".
					DataStore.publicStore.putString("parentPort", String.valueOf(port));
					EditText text3 = (KTViewInput) KTActivityParentProxy.this.findCachedView(R.id.vi_parent_proxy_user);
					String user = text3.getText().toString();
					DataStore.publicStore.putString("parentUser", user);

					EditText text4 = (KTViewInput) KTActivityParentProxy.this.findCachedView(R.id.vi_parent_proxy_pwd);
					String pwd = text4.getText().toString();
					DataStore.publicStore.putString("parentPassword", pwd);
				}

				l = ((KTViewNavigation) KTActivityParentProxy.this.findCachedView(R.id.nb_navigation_bar)).isRightSwitchChecked();
				// The flag is saved in both switch states, so turning the proxy off keeps the old
				// address for next time.
				DataStore.publicStore.putBoolean("isParentProxy", l);

				// The service is reloaded only while VpnService reports it is running; otherwise
				// only the stored values change.
				if (VpnService.isRunning) {
					Core.reloadService();
				}
				KTActivityParentProxy.this.finish();
			}
		});
	}

	/**
	 * Enables or disables all four inputs together to follow the switch state.
	 */
	public final void updateInputsEnabled() {
		boolean enabled = ((KTViewNavigation) this.findCachedView(R.id.nb_navigation_bar)).isRightSwitchChecked();
		EditText text = (KTViewInput) this.findCachedView(R.id.vi_parent_proxy_host);
		text.setEnabled(enabled);
		EditText text1 = (KTViewInput) this.findCachedView(R.id.vi_parent_proxy_port);
		text1.setEnabled(enabled);
		EditText text2 = (KTViewInput) this.findCachedView(R.id.vi_parent_proxy_user);
		text2.setEnabled(enabled);
		EditText text3 = (KTViewInput) this.findCachedView(R.id.vi_parent_proxy_pwd);
		text3.setEnabled(enabled);
	}

	// Looks up a view by id, caching the result for later calls.
	public View findCachedView(int viewId) {
		View view;
		// A null entry, whether never stored or stored because findViewById found nothing, is not
		// a cache hit, so the lookup is retried on the next call.
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
			view = null;
		} else {
			view = (View) this.viewCache.get(viewId);
		}
		if (view == null) {
			view = this.findViewById(viewId);
			this.viewCache.put(viewId, view);
		}

		return view;
	}

	public static final int DEFAULT_STATE = 0;

	@Override
	public String getLogTag() {
		return "KTActivityParentProxy";
	}
}
