/*
 * Preference row with a switch that mirrors a boolean in the default shared preferences under the
 * key from XML, and shows the summaryOn or summaryOff text for its state. Each toggle stores the
 * new value, swaps the summary and tells the outside listener. The change listener is removed on
 * detach and added back on attach, after the saved state is put back first, so changes made while
 * detached do not save or notify. loadAttributes runs from the base constructor, so all fields are
 * set there.
 */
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

import net.jallanor.mapmemo.R;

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
    String switchKey;
    private SharedPreferences switchPreferences;
    // Made in loadAttributes: an initializer here would run only after the super constructor.
    CheckedChangeListener checkedListener;

    class CheckedChangeListener implements Switch.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // Without a key nothing is stored; the summary and the outside listener are still
            // updated.
            if (null != switchKey) {
                final SharedPreferences.Editor editor = switchPreferences.edit();
                editor.putBoolean(switchKey, isChecked);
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
        switchPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        setOrientation(VERTICAL);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View v = inflater.inflate(R.layout.preference_item_switch, null);
        titleLabel = v.findViewById(R.id.preference_item_switch_title);
        summaryLabel = v.findViewById(R.id.preference_item_switch_summary);
        switchView = v.findViewById(R.id.preference_item_switch_button);
        addView(v);
        // No listener is set while the stored value is loaded, so loading neither writes it back
        // nor notifies.
        switchView.setOnCheckedChangeListener(null);
        if (null != attrs) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PreferenceItemSwitchView, 0, 0);
            setTitle(a.getString(R.styleable.PreferenceItemSwitchView_title));
            switchKey = a.getString(R.styleable.PreferenceItemSwitchView_key);
            if (null != switchKey) {
                // Default false, so a missing preference shows the switch off.
                final boolean defValue = a.getBoolean(R.styleable.PreferenceItemSwitchView_defaultValue, false);
                final boolean curValue = switchPreferences.getBoolean(switchKey, defValue);
                switchView.setChecked(curValue);
            }
            // This snapshot is the state that the first attach puts back.
            checkedState = switchView.isChecked();
            onSummary = a.getString(R.styleable.PreferenceItemSwitchView_summaryOn);
            offSummary = a.getString(R.styleable.PreferenceItemSwitchView_summaryOff);
            if (switchView.isChecked()) {
                setSummary(onSummary);
            } else {
                setSummary(offSummary);
            }
            a.recycle();
        }
        // Set only after the initial state, so only later toggles save and notify.
        checkedListener = new CheckedChangeListener();
        switchView.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The state is put back while no listener is set, then the listener is added, so the
        // restore does not fire a save.
        switchView.setChecked(checkedState);
        switchView.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The state is saved before the listener is removed, and it is put back on the next
        // attach.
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
