/*
 * Supplies grid cells for the slots of one output. Only slots of the device's slotList whose
 * output id equals mOutputIdRef appear, ordered by ascending output frequency. Every getItem call
 * rebuilds and sorts that filtered list and recomputes overlap alerts for the requested slot.
 * getView calls getItem before drawing, so each cell reflects those alerts. A cell shows the slot
 * name, a blinking alert icon when the slot is flagged, and the input's colour when the slot is
 * enabled or grey otherwise.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.evnebex.lemconfig.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SatIfSlotGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int mOutputIdRef;
	private LemDeviceIfSat mLemDevice;

	public SatIfSlotGridAdapter(Context context, LemDeviceIfSat lemDevice, int outputIdRef){
		this.mLemDevice  = lemDevice;
		this.mOutputIdRef = outputIdRef;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Applies the same filter as getItem, so positions 0..count-1 are valid there.
		int count = 0;
		for (SatIfSlot s: mLemDevice.slotList) {
			if (s.getOutputId() == this.mOutputIdRef) count++;
		}
		return count;
	}

	@Override
	public Object getItem(final int position) {
		ArrayList<SatIfSlot> tempList = new ArrayList<SatIfSlot>();

		for(SatIfSlot s: mLemDevice.slotList){

			if(s.getOutputId()==this.mOutputIdRef) {
				tempList.add(s);
			}
		}

		// Collections.sort is stable, so slots with equal freqOut keep their slotList order.
		Collections.sort(tempList, new Comparator<SatIfSlot>() {          
			@Override
			public int compare(SatIfSlot o1, SatIfSlot o2) {
				return Integer.compare(o1.getFreqOut(), o2.getFreqOut());
			}
		});

        SatIfSlot tempSlot = tempList.get(position);
        // Only the requested slot is cleared before checking; a neighbour flagged below keeps its
        // flag until its own getItem call clears and recomputes it.
        tempSlot.setAlertState(false);

        // A disabled slot raises no alert, and disabled neighbours are skipped in both loops.
        if (tempSlot.isEnabled()) {

            // The two loops together compare the slot with every other slot of this output, before
            // and after its position, skipping the slot itself.
            for (int i = 0; i < position; i++) {
                SatIfSlot loopSlot = tempList.get(i);

                //check enabled and overlap
                if (loopSlot.isEnabled() && tempSlot.isOverlap(loopSlot)) {
                    tempSlot.setAlertState(true);
                    loopSlot.setAlertState(true);
                }
            }

            for (int i = position + 1; i < tempList.size(); i++) {
                SatIfSlot loopSlot = tempList.get(i);

                //check enabled and overlap
                if (loopSlot.isEnabled() && tempSlot.isOverlap(loopSlot)) {
                    tempSlot.setAlertState(true);
                    loopSlot.setAlertState(true);
                }
            }
        }

		return tempList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions in the sorted list, not slot ids, so they shift when frequencies
		// change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent){
		ViewHolder holder;
		SatIfSlot item = (SatIfSlot)getItem(position);

		// View recycling: the child views are inflated and cached once, then the holder stored in
		// the tag is reused.
		if(convertView == null){
			convertView = this.inflater.inflate(R.layout.satif_slot_view, parent, false);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.outputName);
			holder.background = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.alertImageView = (ImageView) convertView.findViewById(R.id.alert);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.nameTextView.setText(item.getName());

        if (item.isAlertState()) {
            // Alpha runs from 1 to 0 over 500 ms and back, repeating forever, which makes the icon
            // blink.
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500); //You can manage the blinking time with this parameter
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);

            holder.alertImageView.setVisibility(View.VISIBLE);
            holder.alertImageView.startAnimation(anim);
        } else {
            // A recycled view may still carry another slot's blink, so the animation is cleared
            // before the icon is hidden.
            holder.alertImageView.clearAnimation();
            holder.alertImageView.setVisibility(View.INVISIBLE);
        }

         //create a color int
         int color = Color.GRAY;

         if (item.isEnabled()) {
            // Takes the colour of the slot's input from the device's inputSatIfList, indexed by
            // input id.
            color = this.mLemDevice.inputSatIfList.get(item.getInputId()).getColor();
         }
        //apply the color to a LinearLayout
        holder.background.setBackgroundColor(color);

		convertView.setPadding(1, 1, 1, 1);
		return convertView;
	}

	/**
	 * Caches the three child views of one cell.
	 */
	private static class ViewHolder{
		TextView 		nameTextView;
		LinearLayout 	background;
        ImageView       alertImageView;
	}
}
