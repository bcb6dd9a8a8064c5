package net.jallanor.util.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import resources.Id;
import resources.Layout;
import resources.Styleable;

/**
 * Preference row with a switch whose state is saved as a boolean under its key, and whose summary
 * follows the on or off text.
 */
public class PreferenceItemSwitchView extends PreferenceItemView {

    public interface SwitchChangeListener {
        void onSwitched(boolean checked);
    }

    String offSummary;
    String onSummary;
    Switch switchView;
    TextView titleLabel;
    TextView summaryLabel;
    SwitchChangeListener switchListener;
    private boolean checkedState;
    String key3;
    private SharedPreferences preferences3;
    // Made in loadAttributes: an initializer here would run only after the super constructor.
    CheckedChangeListener checkedListener;

    class CheckedChangeListener implements Switch.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // Order is persist, then summary, then notify; this runs on every change made while
            // the listener is attached, including setCheck.
            if (null != key3) {
                final SharedPreferences.Editor editor = preferences3.edit();
                editor.putBoolean(key3, isChecked);
                editor.commit();
            }
            if (isChecked) {
                setSummary(onSummary);
            } else {
                setSummary(offSummary);
            }
            if (null != switchListener) {
                switchListener.onSwitched(isChecked);
            }
        }

    }

    @Override
    protected void loadAttributes(AttributeSet attrs) {
        preferences3 = PreferenceManager.getDefaultSharedPreferences(getContext());
        setOrientation(VERTICAL);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View v = inflater.inflate(Layout.preference_item_switch, null);
        titleLabel = (TextView) v.findViewById(Id.switch_title);
        summaryLabel = (TextView) v.findViewById(Id.switch_summary);
        switchView = (Switch) v.findViewById(Id.switch_button);
        addView(v);
        // The listener is detached while the stored value is applied, so setChecked neither writes
        // it back nor notifies.
        switchView.setOnCheckedChangeListener(null);
        if (null != attrs) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.PreferenceItemSwitchView, 0, 0);
            setTitle(a.getString(Styleable.PreferenceItemSwitchView_title));
            key3 = a.getString(Styleable.PreferenceItemSwitchView_key);
            if (null != key3) {
                // A missing default attribute counts as false. Without a key, the switch keeps its
                // state from the layout.
                final boolean defValue = a.getBoolean(Styleable.PreferenceItemSwitchView_defaultValue, false);
                final boolean curValue = preferences3.getBoolean(key3, defValue);
                switchView.setChecked(curValue);
            }
            checkedState = switchView.isChecked();
            // A missing summaryOn or summaryOff yields null, which leaves the label empty for that
            // state.
            onSummary = a.getString(Styleable.PreferenceItemSwitchView_summaryOn);
            offSummary = a.getString(Styleable.PreferenceItemSwitchView_summaryOff);
            if (switchView.isChecked()) {
                setSummary(onSummary);
            } else {
                setSummary(offSummary);
            }
            a.recycle();
        }
        checkedListener = new CheckedChangeListener();
        switchView.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        switchView.setChecked(checkedState);
        switchView.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saves the state and drops the listener, so nothing fires while the view is off the
        // window.
        checkedState = switchView.isChecked();
        switchView.setOnCheckedChangeListener(null);
    }

    public PreferenceItemSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheck(boolean isChecked) {
        // While the listener is set this also saves and notifies. The state is kept for
        // onAttachedToWindow, so a first attach does not put the old state back.
        switchView.setChecked(isChecked);
        checkedState = isChecked;
    }

    public void setOnChangeSwitchListener(SwitchChangeListener l) {
        switchListener = l;
    }

    @Override
    public void setSummary(String text) {
        summaryLabel.setText(text);
    }

    @Override
    public void setTitle(String text) {
        titleLabel.setText(text);
    }

}
