/*
 * Supplies drawer rows from a string array, inflating one label row per entry and giving exactly
 * one row the selected background. The label array and selected index can be swapped through
 * setters; none of them calls notifyDataSetChanged, so the list shows a change only once it is
 * refreshed some other way.
 */
package com.torvilin.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrimex.cricket.R;

public class DrawerListAdapter extends BaseAdapter {
	private Context context;
	private String[] data;
	/**
	 * Defaults to 0, so with the two-argument constructor the first row starts highlighted.
	 */
	private Integer selectedItem = 0;

	public DrawerListAdapter(Context context, String[] dataObjects) {
		this.context = context;
		this.data = dataObjects;
	}

	public DrawerListAdapter(Context context, String[] dataObjects,
			Integer selectedItemNumber) {
		this.context = context;
		this.data = dataObjects;
		this.selectedItem = selectedItemNumber;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row from the list is reused as is; only a fresh row is inflated, with
		// attachToRoot false so the parent's layout params apply without adding the view to the
		// parent here.
		if (convertView == null) {
			LayoutInflater vl = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = vl.inflate(R.layout.single_drawer_item, parent, false);
		}

		// With a null selection, row 0 is drawn as selected. Every row is set to exactly one of the
		// two backgrounds, so a recycled row cannot keep an old highlight.
		if (position == 0 && selectedItem == null)
			vi.setBackgroundResource(R.drawable.grid_selected);
		else if (selectedItem != null && position == selectedItem) {
			// position == selectedItem unboxes the Integer and compares values; with a selection
			// of 3 the fourth row gets the selected background.
			vi.setBackgroundResource(R.drawable.grid_selected);
		} else {
			vi.setBackgroundResource(R.drawable.grid);
		}

		TextView label = (TextView) vi.findViewById(R.id.drawerLabel);
		label.setText(data[position]);
		return vi;
	}

	public String[] getData() {
		return data;
	}

	/**
	 * getCount and getView read this array directly, so the new length and labels take effect on
	 * the next layout pass.
	 */
	public void setData(String[] data) {
		this.data = data;
	}

	public Integer getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(Integer selectedItem) {
		this.selectedItem = selectedItem;
	}

}
