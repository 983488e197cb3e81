/*
 * Shows each integer of a level list as text with a " dBuV" suffix in a spinner wheel. The row
 * comes from R.layout.wheel_item and the text goes into R.id.value; the count and labels come from
 * the list given at construction.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import it.evnebex.lemconfig.R;

import java.util.ArrayList;

public class LevelAdjustAdapter extends AbstractWheelTextAdapter{

	private ArrayList<Integer> listLevel=null;

	public LevelAdjustAdapter(Context context, ArrayList<Integer> list_level_p) {
		super(context, R.layout.wheel_item, NO_RESOURCE);
		listLevel=list_level_p;

		setItemTextResource(R.id.value);
	}
	
	@Override 
	public View getItem(int index, View cachedView, ViewGroup parent) { 
            return super.getItem(index, cachedView, parent); 
	} 
	
	@Override
	public int getItemsCount() {
		// The list is used as passed, so a null list throws here.
		return listLevel.size();
	}

	@Override
	protected CharSequence getItemText(int index) {		
		return listLevel.get(index).toString()+" dBuV";
	}

}
