package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit at any depth below it (a RadioGroup only sees its direct
 * children). Checking one button unchecks the others and reports the checked button's id.
 */
public class RecursiveRadioGroup extends LinearLayout {

    private OnCheckedChangeListener listener;

    /**
     * One listener is shared by every button found below the group.
     */
    private final CompoundButton.OnCheckedChangeListener buttonListener = (button, isChecked) -> {
        // Unchecking the others also calls this with false. Those calls are ignored, so only the
        // newly checked button is reported.
        if (isChecked) {
            // Others are unchecked before the report, so the listener sees a single checked
            // button.
            uncheckOthers(this, button);
            if (listener != null) {
                // A button without an id reports View.NO_ID (-1).
                listener.onCheckedChanged(this, button.getId());
            }
        }
    };

    public RecursiveRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An inflated child arrives with its own children already in it, so the whole branch is
     * searched for buttons here.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only views added directly to this group pass through here. A button added later inside
        // an already added child is not tracked.
        track(child);
    }

    private void track(View view) {
        // This replaces any checked-change listener the button already had.
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(buttonListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                track(group.getChildAt(i));
            }
        }
    }

    private void uncheckOthers(View view, CompoundButton checked) {
        // The checked button is left as it is. Groups are searched to any depth.
        if (view instanceof RadioButton && view != checked) {
            ((RadioButton) view).setChecked(false);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheckOthers(group.getChildAt(i), checked);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RecursiveRadioGroup group, int checkedId);
    }
}
