package com.quamevel.vpn.web

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.lifecycle.AppContext as AppContext2

    // Shows the soft keyboard when the view gains focus and hides it when focus is lost.
    object SoftInputFocusListener: View.OnFocusChangeListener {
        /**
         * A null view is ignored in both branches; uses the application context, so no activity is
         * referenced.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
             v?.let { (AppContext2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(it, 0) }
            } else {
             // Hiding is addressed by the view's window token.
             v?.let { (AppContext2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.getWindowToken(), 0) }
            }
        }
    }
