/*
 * Shows the input's close drawable at the end of the field while it holds any text. It removes
 * every compound drawable once the field is empty, rechecking on each text change.
 */
package app.ui.dragpopup;

import android.text.Editable;
import android.text.TextWatcher;

import com.quamevel.kutogroup.view.KTViewInput;

public final class ClearButtonTextWatcher implements TextWatcher {
    public final KTViewInput input;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the widget's current text rather than s; getText must not return null here.
        Editable text = this.input.getText();
        boolean hasText;
        if (text.length() > 0) {
            hasText = true;
        } else {
            hasText = false;
        }

        if (hasText) {
            // Relative placement puts the drawable on the end side, which is the left in
            // right-to-left layouts. The drawable needs bounds already set, since the relative
            // setter does not set them.
            this.input.setCompoundDrawablesRelative(null, null, this.input.getCloseDrawable(), null);
        } else {
            // Clearing all four slots also removes any start, top or bottom drawable the input
            // had.
            this.input.setCompoundDrawablesRelative(null, null, null, null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public ClearButtonTextWatcher(KTViewInput input) {
        this.input = input;
    }
}
