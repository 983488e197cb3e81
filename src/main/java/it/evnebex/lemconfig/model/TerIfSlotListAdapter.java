package it.evnebex.lemconfig.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evnebex.lemconfig.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists only the enabled slots on one input, ordered by output channel, and marks overlapping
 * slots for display.
 */
public class TerIfSlotListAdapter extends ArrayAdapter<TerIfSlot> {

    private ArrayList<TerIfSlot> mList;
    private LayoutInflater inflater;
    private int elementResource;

    /* only enabled slots on this input are shown, sorted by output channel */
    private int mInputNumber;

    private LemDeviceDSP mLemDevice;

    public TerIfSlotListAdapter(Context context, int resource, ArrayList<TerIfSlot> objects, int inputNbr) {
        super(context, resource, objects);
        this.inflater = LayoutInflater.from(context);
        this.mList = objects;
        this.mInputNumber = inputNbr;
        this.elementResource = resource;
    }

    @Override
    public int getCount() {
        // Must apply the same filter as getItem, or positions will index past the sorted sublist.
        int counter = 0;
        for (TerIfSlot ter: mList) {
            if (ter.getInputNbr() == mInputNumber && ter.getEnabled()) {
                counter++;
            }
        }
        return counter;
    }

    @Override
    public TerIfSlot getItem(int position)
    {
        // The filtered list is rebuilt and sorted on every call, so position always refers to the
        // current sorted order.
        ArrayList<TerIfSlot> sublist = new ArrayList<>();
        for (TerIfSlot ter: mList) {
            if (ter.getInputNbr() == mInputNumber && ter.getEnabled()) {
                sublist.add(ter);
            }
        }

        /* sort sublist by output channel */
        Collections.sort(sublist, new Comparator<TerIfSlot>() {
            @Override
            public int compare(TerIfSlot lhs, TerIfSlot rhs) {
                // Collections.sort is stable, so slots on the same output channel keep their order
                // in mList.
                return Integer.compare(lhs.getOutputCH(), rhs.getOutputCH());
            }
        });

        TerIfSlot tmp = sublist.get(position);
        // Only this slot's flag is cleared first. Flags on other slots are only ever set here, so
        // they stay set until their own row is fetched again.
        tmp.setAlertState(false);
        for (TerIfSlot ter: mList) {
            if (ter.getEnabled()) {
                // Checked against enabled slots on every input, not just this adapter's input.
                // isOverlap skips the slot itself by id.
                if (tmp.isOverlap(ter)) {
                    tmp.setAlertState(true);
                    ter.setAlertState(true);
                }
            }
        }

        return sublist.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getItem also refreshes alert flags, so a row drawn earlier may not show an alert set by
        // a later row.
        TerIfSlot ter = getItem(position);

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = inflater.inflate(this.elementResource, parent, false);
            // Creates a ViewHolder and store references to the three children views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.idTextView = (TextView) convertView.findViewById(R.id.textViewElementID);
            holder.chInTextView = (TextView) convertView.findViewById(R.id.textViewElementCHin);
            holder.chOutTextView = (TextView) convertView.findViewById(R.id.textViewElementCHout);

            // Bind the data efficiently with the holder.
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        /* CH input */
        if (ter.getBW() < 9000 ){
            // A DAB input replaces both labels, whatever the output channel is.
            if (ter.getInputCH() == TerIfSlot.DAB_VHF) {
                holder.chInTextView.setText(TerIfSlot.DAB_VHF_LABEL);
                holder.chOutTextView.setText(TerIfSlot.DAB_VHF_LABEL);
            } else {
                holder.chInTextView.setText(ter.getInputCH() + "");
                holder.chOutTextView.setText(ter.getOutputCH() + "");
            }
        } else {
            holder.chInTextView.setText(ter.getInputCH() + "-" + (ter.getInputCH() + 1));
            holder.chOutTextView.setText(ter.getOutputCH() + "-" + (ter.getOutputCH() + 1));
        }

        // Alternate rows are shaded. Alpha is set after each colour because setBackgroundColor
        // replaces the drawable. 128 of 255 is about 50 %.
        if (position%2==0) {
            convertView.setBackgroundColor(Color.LTGRAY);
            convertView.getBackground().setAlpha(128);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The red alert overrides the row shading. An alpha of 204 is 80 %.
        if (ter.isAlertState()) {
            convertView.setBackgroundColor(Color.RED);
            convertView.getBackground().setAlpha(204);
        }

        return convertView;
    }

    // ViewHolder used to provide fast access to viewstates
    private static class ViewHolder
    {
        TextView idTextView;
        TextView chInTextView;
        TextView chOutTextView;
    }
}
