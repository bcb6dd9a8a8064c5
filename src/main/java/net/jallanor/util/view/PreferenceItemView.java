/*
 * Vertical LinearLayout row that inflates the preference_item layout and fills its title and
 * summary from XML attributes, also reading a key. The constructor calls loadAttributes, which
 * subclasses override to inflate their own layout; since that runs inside this constructor,
 * subclass field initializers run after it.
 */
package net.jallanor.util.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jallanor.mapmemo.R;

public class PreferenceItemView extends LinearLayout {

	String key;
	TextView summaryView;
	TextView titleView;
	private SharedPreferences preferences;
	
	public PreferenceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This runs before any subclass constructor body, so overrides must not rely on subclass
		// field initializers.
		loadAttributes(attrs);
	}
	
	protected void loadAttributes(AttributeSet attrs) {
		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		setOrientation(VERTICAL);
		setClickable(true);
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final View v = inflater.inflate(R.layout.preference_item, null);
		titleView = v.findViewById(R.id.preference_item_title);
		summaryView = v.findViewById(R.id.preference_item_summary);
		addView(v);
		if (null != attrs) {
			// With no attributes, the title, summary and key stay unset.
			final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PreferenceItemView, 0, 0);
			setTitle(a.getString(R.styleable.PreferenceItemView_title));
			setSummary(a.getString(R.styleable.PreferenceItemView_summary));
			key = a.getString(R.styleable.PreferenceItemView_key);
			// TypedArray must be recycled after its values are read.
			a.recycle();
		}
	}

	public void setSummary(String text) {
		summaryView.setText(text);
	}

	public void setTitle(String text) {
		titleView.setText(text);
	}

}
