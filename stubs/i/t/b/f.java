package i.t.b;

import androidx.recyclerview.widget.ItemTouchHelper;

/** Shrunk name of androidx.recyclerview.widget.ItemTouchHelper: hands on to the real class. */
public class f extends ItemTouchHelper {
    public f(ItemTouchHelper.Callback callback) {
        super(callback);
    }
}
