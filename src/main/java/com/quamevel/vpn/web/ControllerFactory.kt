/*
 * Creates a new WebVideoController on each call, returned typed as Any?.
 */
package com.quamevel.vpn.web

import app.web.home.WebVideoController

    object ControllerFactory: () -> Any? {
        override fun invoke(): Any? {
            val controller = WebVideoController()
            return controller
        }
    }
