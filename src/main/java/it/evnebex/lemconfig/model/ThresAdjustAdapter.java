/*
 * Supplies the text of each row in a spinner wheel built from a list of threshold values, shown
 * with a dBuV suffix. Row count and row text both come from the list held by reference, so changes
 * to it show on the next redraw.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import it.evnebex.lemconfig.R;

import java.util.ArrayList;

public class ThresAdjustAdapter extends AbstractWheelTextAdapter {

    private ArrayList<Integer> listThres;

    public ThresAdjustAdapter(Context context, ArrayList<Integer> listThres) {
        super(context, R.layout.wheel_item, NO_RESOURCE);
        this.listThres = listThres;
        setItemTextResource(R.id.value);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }

    @Override
    public int getItemsCount() {
        return listThres.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Each value is shown as its decimal text plus the unit, so 45 becomes "45 dBuV".
        return listThres.get(index).toString() + " dBuV";
    }
}
