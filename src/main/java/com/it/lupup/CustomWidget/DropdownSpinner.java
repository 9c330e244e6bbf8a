package com.it.lupup.CustomWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * A text view that shows the items given by setItems in a drop-down list when tapped. Picking an
 * item shows it and reports its position to the AdapterView.OnItemClickListener set with
 * setOnItemClickListener. (android.widget.Spinner is not used: its setOnItemClickListener throws.)
 */
public class DropdownSpinner extends TextView
{
	private String[] _arrItems = new String[0];
	private AdapterView.OnItemClickListener _listener;
	private ListPopupWindow _popup;

	public DropdownSpinner(Context context) {
		super(context);
		init();
	}

	public DropdownSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DropdownSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDropdown();
			}
		});
	}

	public void setItems(String[] items)
	{
		_arrItems = items == null ? new String[0] : items;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		_listener = listener;
	}

	private void showDropdown()
	{
		if (_arrItems.length == 0) {
			return;
		}
		_popup = new ListPopupWindow(getContext());
		_popup.setAnchorView(this);
		_popup.setModal(true);
		_popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, _arrItems));
		_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setText(_arrItems[position]);
				_popup.dismiss();
				if (_listener != null) {
					_listener.onItemClick(parent, view, position, id);
				}
			}
		});
		_popup.show();
	}
}
