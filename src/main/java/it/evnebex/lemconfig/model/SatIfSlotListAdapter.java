/*
 * Shows each SatIfSlot of a device's slot list as one list row, filling in its name, frequencies,
 * bandwidth and enabled state. Input and output ids are resolved against the device's input and
 * output lists to show their names, and the bandwidth id is resolved against SatIfSlot.BW_ARRAY.
 * Row views are recycled through a ViewHolder kept in the view tag. Rows alternate between two
 * background colours by the parity of the slot id.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import it.evnebex.lemconfig.R;

public class SatIfSlotListAdapter extends ArrayAdapter<SatIfSlot> {

    private LayoutInflater inflater;
    private LemDeviceIfSat mLemDevice;

    public SatIfSlotListAdapter(Context context,LemDeviceIfSat device) {
        // The device's slotList becomes the adapter's data, so rows follow that list's order and
        // size; the device is also kept so names can be resolved at render time.
        super(context, R.layout.slot_satif_list_item, device.slotList);
        inflater = LayoutInflater.from(context);
        mLemDevice = device;
    }


    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        SatIfSlot item = getItem(pos);
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; the holder stored in the
        // tag lets recycled rows skip the findViewById calls.
        if (view == null) {
            view = inflater.inflate(R.layout.slot_satif_list_item, parent, false);
            holder = new ViewHolder();
            holder.idTextView = (TextView) view.findViewById(R.id.id);
            holder.inputTextView = (TextView) view.findViewById(R.id.inputId);
            holder.freqSatTextView = (TextView) view.findViewById(R.id.freqSat);
            holder.freqIfTextView = (TextView) view.findViewById(R.id.freqIf);
            holder.bwTextView = (TextView) view.findViewById(R.id.bwId);
            holder.freqOutTextView = (TextView) view.findViewById(R.id.freqOut);
            holder.outputTextView = (TextView) view.findViewById(R.id.outputId);
            holder.enableCheckBox = (CheckBox) view.findViewById(R.id.enabled);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.idTextView.setText(item.getName());
        // The slot's input id is used directly as an index into the device's input list, so it
        // must be within that list's range.
        holder.inputTextView.setText(mLemDevice.inputSatIfList.get(item.getInputId()).getName());
        holder.freqSatTextView.setText(item.getFreqSat() + "");
        holder.freqIfTextView.setText(item.getFreqIf()  + "");
        holder.bwTextView.setText(SatIfSlot.BW_ARRAY[item.getBwId()] + "");
        holder.freqOutTextView.setText(item.getFreqOut() + "");
        // With exactly one output the output column is hidden; otherwise the output id indexes the
        // device's output list to get its name.
        if (mLemDevice.outputSatIfList.size() == 1){
            holder.outputTextView.setVisibility(View.GONE);
        }else {
            holder.outputTextView.setText(mLemDevice.outputSatIfList.get(item.getOutputId()).getName());
        }
        holder.enableCheckBox.setChecked(item.isEnabled());
        // Shading follows the slot id, not the row position: id 4 gives light grey and id 5 gives
        // white. Both branches set a colour so a recycled row never keeps the previous slot's
        // background.
        if(item.getId() % 2 == 0) {
            view.setBackgroundColor(Color.LTGRAY);
        }
        else {
            view.setBackgroundColor(Color.WHITE);
        }

        return view;
    }

    private static class ViewHolder {
        TextView idTextView;
        TextView inputTextView;
        TextView freqSatTextView;
        TextView freqIfTextView;
        TextView bwTextView;
        TextView freqOutTextView;
        TextView outputTextView;
        CheckBox enableCheckBox;
    }
}
