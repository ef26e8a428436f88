package m.y;

/**
 * Stand-in for the shrunk name of kotlin.ranges.IntProgression: c is the first value, d_4 the
 * last one reached by the step, q the step.
 */
public class a extends kotlin.ranges.IntProgression {
    public final int c;
    public final int d_4;
    public final int q;

    public a(int first, int last, int step) {
        super(first, last, step);
        this.c = getFirst();
        this.d_4 = getLast();
        this.q = getStep();
    }
}
