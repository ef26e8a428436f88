package i.m.b;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** Shrunk name of androidx.fragment.app.FragmentPagerAdapter: hands on to the real class. */
public abstract class f0 extends FragmentPagerAdapter {
    public f0(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }
}
