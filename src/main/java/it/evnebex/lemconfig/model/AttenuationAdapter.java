/*
 * Feeds a spinner wheel with one text row per integer in the given attenuation list, shown negated
 * with a dB suffix. Each row is inflated from the wheel_item layout and its text goes into the
 * view with id value. The list is kept by reference, so getItemsCount follows later changes to it.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import it.evnebex.lemconfig.R;

import java.util.ArrayList;

public class AttenuationAdapter extends AbstractWheelTextAdapter {

	private ArrayList<Integer> listAttenuation;

	public AttenuationAdapter(Context context,ArrayList<Integer> listAttenuation) {	//il layout che c'è qui è quello di riferimento di tutta l'adapter
		super(context, R.layout.wheel_item, NO_RESOURCE);
		this.listAttenuation=listAttenuation;
		setItemTextResource(R.id.value);
	}
	
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		return super.getItem(index, cachedView, parent);
	}
	
	@Override
	public int getItemsCount() {	//numero totale di elementi nella lista
		return listAttenuation.size();
	}
	
	@Override
	protected CharSequence getItemText(int index) {
		// Negates the stored value for display, so 6 shows as -6 dB and -3 shows as 3 dB.
		return (Integer.valueOf(listAttenuation.get(index)*(-1)).toString()) + " dB";
	}

}
