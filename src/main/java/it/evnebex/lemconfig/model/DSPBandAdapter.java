/*
 * Feeds a spinner wheel with two fixed text rows, VHF at index 0 and UHF at index 1. Each row is
 * inflated from the wheel_item layout, with its text set into the view with id value. Any index
 * outside 0 and 1 throws ArrayIndexOutOfBoundsException in getItemText.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import it.evnebex.lemconfig.R;

public class DSPBandAdapter extends AbstractWheelTextAdapter {

    private String[] listBand;

    public DSPBandAdapter(Context context) {    //il layout che c'è qui è quello di riferimento di tutta l'adapter
        super(context, R.layout.wheel_item, NO_RESOURCE);

        listBand=new String[2];
        listBand[0]="VHF";
        listBand[1]="UHF";

        setItemTextResource(R.id.value);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }

    @Override
    public int getItemsCount() {	//numero totale di elementi nella lista
        return listBand.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return listBand[index];
    }

}
