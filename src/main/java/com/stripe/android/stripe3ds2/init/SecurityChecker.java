/*
 * Reports device security warnings. Default runs a list of SecurityCheck objects and returns the
 * warning of each check whose check() returns true. Callers can pass their own checks to the
 * constructor. The no-argument constructor uses the five built-in checks: rooted, tampered,
 * emulator, debugger attached and unsupported OS.
 */
package com.stripe.android.stripe3ds2.init;

import common.util.LazyUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public interface SecurityChecker {

    public final class Default implements SecurityChecker {
        private static final Companion Companion = new Companion(null);
        @Deprecated
        private static final List<SecurityCheck> DEFAULT_CHECKS = CollectionsKt.listOf(new SecurityCheck[]{new SecurityCheck.RootedCheck(), new SecurityCheck.Tampered(), new SecurityCheck.Emulator(), new SecurityCheck.DebuggerAttached(false, 1, null), new SecurityCheck.UnsupportedOS()});
        private final List<SecurityCheck> securityChecks;

        public static final class Companion {
            private Companion() {
            }

            // Kotlin default-argument constructor
            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            public final List<SecurityCheck> getDEFAULT_CHECKS() {
                return Default.DEFAULT_CHECKS;
            }
        }

        public Default() {
            // Mask 1 selects DEFAULT_CHECKS, so the null list is ignored.
            this(null, 1, null);
        }

        public Default(List<? extends SecurityCheck> securityChecks) {
            this.securityChecks = (List<SecurityCheck>) securityChecks;
        }

        // Kotlin default-argument constructor: bit 0 of the mask selects the default checks
        public Default(List list, int mask, DefaultConstructorMarker marker) {
            // With mask 0, the given list is used unchanged.
            this((mask & 1) != 0 ? DEFAULT_CHECKS : list);
        }

        @Override
        public List<Warning> getWarnings() {
            Iterable<SecurityCheck> checks = this.securityChecks;
            ArrayList<SecurityCheck> failedChecks = new ArrayList<>();
            for (SecurityCheck check : checks) {
                // A true result marks the check as failed. Warnings keep the order of
                // securityChecks.
                if (check.check()) {
                    failedChecks.add(check);
                }
            }
            // The argument only sets the initial capacity. The list's contents come from the loop
            // below.
            ArrayList<Warning> warnings = new ArrayList<>(LazyUtils.collectionSizeOrDefault(failedChecks, 10));
            Iterator iterator = failedChecks.iterator();
            while (iterator.hasNext()) {
                warnings.add(((SecurityCheck) iterator.next()).getWarning());
            }
            return warnings;
        }
    }

    List<Warning> getWarnings();
}
