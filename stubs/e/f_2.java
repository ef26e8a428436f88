package e;

import kotlin.NoWhenBranchMatchedException;

/** Stand-in for a shrunk name of kotlin.NoWhenBranchMatchedException. */
public final class f_2 extends NoWhenBranchMatchedException {
}
