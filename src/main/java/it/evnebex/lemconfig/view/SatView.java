/*
 * Displays one satellite input bound through setSat: whether its output section is shown, its
 * attenuation as negative dB, the short band name and a power LED. Clicking any of the three
 * sections opens a dialog with an attenuation wheel, a band wheel fed by the inner BandAdapter,
 * and a power supply switch, each preset from the Sat model. Pressing OK stores all three back
 * into the model and calls updateView, which looks each child view up again before setting it.
 */
package it.evnebex.lemconfig.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.AttenuationAdapter;
import it.evnebex.lemconfig.model.Sat;

import java.util.ArrayList;

public class SatView extends LinearLayout {

	private Sat mSat;
	private TextView attenuation, band;
	private ImageView led;
	private LinearLayout inLayout, outLayout, midLayout;

	private Context mContext;

	public SatView(final Context context, AttributeSet attrs) {
		super(context, attrs);

		View.inflate(context, R.layout.sat_view, this);
		mContext = context;
	}

	public SatView(final Context context) {
		super(context);

		View.inflate(context, R.layout.sat_view, this);
		mContext = context;

		// Only this constructor wires the three sections to open the edit dialog; setSat must have
		// been called before any click, since the dialog reads mSat.
		inLayout = (LinearLayout) findViewById(R.id.sat_in);
		midLayout = (LinearLayout) findViewById(R.id.sat_middle);
		outLayout = (LinearLayout) findViewById(R.id.sat_out);

		inLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createDialog();
			}
		});

		midLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createDialog();
			}
		});

		outLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createDialog();
			}
		});
	}
	private void createDialog() {

		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.dialog_sat_view);

		// Attenuation item
		final AbstractWheel attenuation = (AbstractWheel) dialog.findViewById(R.id.attenuation);
		attenuation.setVisibleItems(3); // Number of items
		attenuation.setViewAdapter(new AttenuationAdapter(mContext, mSat.getAttenuationList()));
		attenuation.setCyclic(false);
		// The stored attenuation value is used directly as the wheel's index.
		attenuation.setCurrentItem(mSat.getAttenuation());

		// Band item
		final AbstractWheel band = (AbstractWheel) dialog.findViewById(R.id.band);
		band.setVisibleItems(3); // Number of items
		band.setViewAdapter(new BandAdapter(mContext));
		band.setCyclic(false);
		band.setCurrentItem(mSat.getCurrentSatBandIndex());

		// Power supply switch
		final Switch switchPowerSupply = (Switch) dialog.findViewById(R.id.switchPowerSupply);
		// Without power supply support the switch is hidden; otherwise it starts at the current
		// state.
		if (!mSat.isPowerSupplySupport()) {
			switchPowerSupply.setVisibility(GONE);
		} else {
			switchPowerSupply.setChecked(mSat.getPowerSupplyState());
		}

		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(mContext.getString(R.string.dialog_sat_title));

		// Cancel_Ok buttons
		final Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
		final Button ok_button = (Button) dialog.findViewById(R.id.ok);
		cancel_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		ok_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// OK stores all three settings at once and redraws the row; Cancel leaves mSat
				// untouched.
				mSat.setAttenuation(attenuation.getCurrentItem());
				mSat.setCurrentSatBandIndex(band.getCurrentItem());
				mSat.setPowerSupplyState(switchPowerSupply.isChecked());

				updateView();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void setSat(Sat sat) {

		mSat = sat;
		updateView();
	}

	public void updateView() {

		outLayout = (LinearLayout) findViewById(R.id.sat_out);
		if (mSat.isOut()) {
			outLayout.setVisibility(VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the section's space, so the row layout does not
			// shift.
			outLayout.setVisibility(INVISIBLE);
		}

		attenuation = (TextView) findViewById(R.id.attenuation);
		attenuation.setText((mSat.getAttenuation() * (-1)) + " dB");

		band = (TextView) findViewById(R.id.band);
		final String satBand = mSat.getBandList().get(mSat.getCurrentSatBandIndex());
		// Only the text before the first " - " is shown: an entry "A - B" displays "A", and one
		// without the separator is shown whole.
		band.setText(satBand.split(" - ")[0]);

		led = (ImageView) findViewById(R.id.led);
		if (mSat.isPowerSupplySupport()) {
			if (mSat.getPowerSupplyState()) {
				led.setImageResource(R.drawable.led_on);
			} else {
				led.setImageResource(R.drawable.led_off);
			}
		}else {
			led.setVisibility(INVISIBLE);
		}
	}

	private class BandAdapter extends AbstractWheelTextAdapter {

		/**
		 * Read from mSat when the adapter is created in createDialog, so the wheel lists that
		 * satellite's bands.
		 */
		private ArrayList<String> band = mSat.getBandList();

		/**
		 * Constructor
		 */
		protected BandAdapter(final Context context) {
			// The wheel_item layout is used for every row, and setItemTextResource names the child
			// R.id.value that receives each band string.
			super(context, R.layout.wheel_item, NO_RESOURCE);

			setItemTextResource(R.id.value);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return band.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return band.get(index);
		}
	}
}
