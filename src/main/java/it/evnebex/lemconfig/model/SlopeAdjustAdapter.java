/*
 * Adapts an integer list to a wheel widget, reporting the list's size as the item count and
 * showing each entry as its value plus " dB" in the wheel_item layout's R.id.value view. The
 * getItem override only delegates to the superclass.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import it.evnebex.lemconfig.R;

import java.util.ArrayList;

public class SlopeAdjustAdapter extends AbstractWheelTextAdapter {

    private ArrayList<Integer> listSlope;

    public SlopeAdjustAdapter(Context context, ArrayList<Integer> listSlope){
        super(context, R.layout.wheel_item, NO_RESOURCE);
        this.listSlope = listSlope;
        setItemTextResource(R.id.value);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return  super.getItem(index, cachedView, parent);
    }

    @Override
    public int getItemsCount() {
        return listSlope.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // An entry of -2 is shown as "-2 dB"; the index comes from the wheel and must be below
        // getItemsCount.
        return listSlope.get(index).toString() + " dB";
    }

}
