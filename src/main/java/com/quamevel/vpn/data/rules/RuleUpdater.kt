package com.quamevel.vpn.data.rules

import com.filter.core.rules.HostRules
import proxy.acl.RouteAcl

object RuleUpdater {
    /** Hands the saved site rules to the VPN core, as its custom-rules ACL. */
    fun update() {
        RouteAcl.getFile("custom-rules").writeText(HostRules.get().toString())
    }
}
