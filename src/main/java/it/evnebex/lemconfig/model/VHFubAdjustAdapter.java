/*
 * Supplies the text of each row in a spinner wheel built from a list of integers, each shown as a
 * negative dB value. Row count and row text both come from the list held by reference, so changes
 * to it show on the next redraw.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import it.evnebex.lemconfig.R;

import java.util.ArrayList;

public class VHFubAdjustAdapter extends AbstractWheelTextAdapter {

    private ArrayList<Integer> listVHFub;

    public VHFubAdjustAdapter(Context context, ArrayList<Integer> listVHFub) {
        super(context, R.layout.wheel_item, NO_RESOURCE);
        this.listVHFub = listVHFub;
        setItemTextResource(R.id.value);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }

    @Override
    public int getItemsCount() {
        return listVHFub.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // A minus sign is added in front of the stored value, so a stored 6 is shown as "-6 dB".
        return "-" + listVHFub.get(index).toString() + " dB";
    }
}
