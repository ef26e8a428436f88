/*
 * Creates a new WebHomeFragment on each call, returned typed as Any?.
 */
package com.quamevel.vpn.web

import app.web.home.WebHomeFragment

    object HomeFragmentFactory: () -> Any? {
        override fun invoke(): Any? {
            val fragment = WebHomeFragment()
            return fragment
        }
    }
