/*
 * Supplies the entries of an Integer list as text to a spinner wheel, using the wheel_item layout
 * with the text placed in its value view.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import it.evnebex.lemconfig.R;

import java.util.ArrayList;

public class LTEAdjustAdapter extends AbstractWheelTextAdapter {
	
	private ArrayList<Integer> listLTE;
	
	public LTEAdjustAdapter(Context context, ArrayList<Integer> listLTE) {
		super(context, R.layout.wheel_item, NO_RESOURCE);
		this.listLTE = listLTE;
		setItemTextResource(R.id.value);
	}
	
	@Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }

	@Override
	public int getItemsCount() {
		return listLTE.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		// 0 is shown as "OFF", and any other number gets a G suffix, so 4 becomes "4G".
		Integer value = listLTE.get(index);
		
		if(value == 0) return "OFF";
		else return value.toString() + "G";
	}

}
