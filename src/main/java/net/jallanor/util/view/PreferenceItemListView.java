/*
 * Preference row that shows a title and summary and, when tapped, opens a list dialog of the
 * XML-given entries with the current choice marked. Choosing an item stores the matching entry
 * value as a string under the key in the default shared preferences, remembers the index for the
 * next dialog, and then calls the outside click listener. It overrides the base loadAttributes,
 * which runs inside the base constructor, so it inflates its own labels and sets title and summary
 * through its own overrides. The outside click listener is kept apart from the view's real one,
 * which always opens the dialog.
 */
package net.jallanor.util.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dialog.ListDialog;
import net.jallanor.mapmemo.R;

public class PreferenceItemListView extends PreferenceItemView implements View.OnClickListener {

	OnClickListener clickListener;
	private CharSequence[] entries;
	private String listKey;
	private CharSequence[] entryValues;
	private SharedPreferences listPreferences;
	private int selectedIndex;
	private TextView listSummary;
	private TextView listTitle;

	@Override
	protected void loadAttributes(AttributeSet attrs) {
		listPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		setOrientation(VERTICAL);
		setClickable(true);
		// The view's own click handler is set through super because this class's
		// setOnClickListener only stores an outside listener, which then runs after a choice.
		super.setOnClickListener(this);
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final View v = inflater.inflate(R.layout.preference_item, null);
		listTitle = v.findViewById(R.id.preference_item_title);
		listSummary = v.findViewById(R.id.preference_item_summary);
		addView(v);
		if (null != attrs) {
			final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PreferenceItemListView, 0, 0);
			setTitle(a.getString(R.styleable.PreferenceItemListView_title));
			setSummary(a.getString(R.styleable.PreferenceItemListView_summary));
			listKey = a.getString(R.styleable.PreferenceItemListView_key);
			entries = a.getTextArray(R.styleable.PreferenceItemListView_entries);
			entryValues = a.getTextArray(R.styleable.PreferenceItemListView_entryValues);
			final String defValue = a.getString(R.styleable.PreferenceItemListView_defaultValue);
			// Index 0 is shown when nothing is stored and there is no default, or when the stored
			// value matches no entry value.
			selectedIndex = 0;
			if (null != defValue || null != listKey) {
				// The stored string is compared against entryValues by equals, so the first equal
				// value sets the index shown.
				final String curValue = listPreferences.getString(listKey, defValue);
				for (int i = 0; i < entryValues.length; i++) {
					if (entryValues[i].equals(curValue)) {
						selectedIndex = i;
						break;
					}
				}
			}
			a.recycle();
		}
	}

	@Override
	public void onClick(View view) {
		final ListDialog dialog = new ListDialog(getContext());
		dialog.setTitle(listTitle.getText().toString());
		dialog.setItems(entries);
		dialog.setOnItemSelectedListener(new ListDialog.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int which) {
				if (null != listKey) {
					final String value = entryValues[which].toString();
					final SharedPreferences.Editor editor = listPreferences.edit();
					editor.putString(listKey, value);
					// commit writes synchronously, so the value is stored before the outside
					// listener runs.
					editor.commit();
				}
				// Updated even with no key, so the next dialog opens at the last choice.
				selectedIndex = which;
				dialog.dismiss();
				if (null != clickListener) clickListener.onClick(PreferenceItemListView.this);
			}
		});
		dialog.show(selectedIndex);
	}

	public PreferenceItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}

	@Override
	public void setSummary(String text) {
		listSummary.setText(text);
	}

	@Override
	public void setTitle(String text) {
		listTitle.setText(text);
	}

}
