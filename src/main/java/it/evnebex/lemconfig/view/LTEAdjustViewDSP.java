/*
 * Shows one LTE setting as a clickable row and lets the user pick a new one from a non-cyclic
 * wheel dialog built from the model's LTE list. When scrolling stops, the wheel skips entries the
 * model reports as unsupported. OK applies a lower or equal index at once, but a higher index goes
 * through a confirmation alert first. Every refresh rewrites the label and disables each enabled
 * slot from the device's UB list whose input channel lies past the model's LTE end. setLTEAdjust
 * must run before a click or updateView, since both read mLTEAdjust.
 */
package it.evnebex.lemconfig.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.LTEAdjustAdapter;
import it.evnebex.lemconfig.model.LTEAdjustDSP;
import it.evnebex.lemconfig.model.LemDeviceDSP;
import it.evnebex.lemconfig.model.TerIfSlot;
import it.evnebex.lemconfig.model.TerIfSlotListAdapter;

public class LTEAdjustViewDSP extends LinearLayout implements View.OnClickListener {
	static String TAG = "[LTEAdjustViewDSP]";
	private Context mContext;
	private LinearLayout layout;
	private LTEAdjustDSP mLTEAdjust;
	/**
	 * Held as a field so the alert's OK handler can close the wheel dialog after applying the
	 * value; each click on the row replaces it with a new dialog.
	 */
	private Dialog dialog;

	private LemDeviceDSP lemDeviceDSP; // model

	private TextView LTEadjustName;
	private TextView LTEset;

	public LTEAdjustViewDSP(Context context, LemDeviceDSP lemDeviceDSP) {
		super(context);

		View.inflate(context, R.layout.lteadjust_view, this);
		mContext = context;

		this.lemDeviceDSP = lemDeviceDSP; // model

		layout = (LinearLayout) findViewById(R.id.layout);
		layout.setOnClickListener(this);

	}

	/**
	 * Only OK applies lteSetting, refreshes and closes the wheel dialog. Cancel or back closes
	 * just the alert and leaves the wheel dialog open with its selection.
	 */
	private void showAlert(final int lteSetting) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this.mContext);
		alert.setTitle("Alert");
		alert.setMessage(mContext.getString(R.string.alert_dsp_lte_cutoff));

		alert.setCancelable(true);

		alert.setNegativeButton(android.R.string.cancel, null);

		alert.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mLTEAdjust.setIndex(lteSetting);
				updateView();
				LTEAdjustViewDSP.this.dialog.dismiss();
			}
		});

		alert.create().show();
	}

	@Override
	public void onClick(View v) {
		dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.dialog_lteadjust_view);

		final AbstractWheel lteset = (AbstractWheel) dialog.findViewById(R.id.lteset);
		lteset.setVisibleItems(3);
		lteset.setViewAdapter(new LTEAdjustAdapter(mContext, mLTEAdjust.getLTEList()));
		lteset.setCyclic(false);
		lteset.setCurrentItem(mLTEAdjust.getIndex());

		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(mContext.getString(R.string.dialog_lteadjust_title));

		Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
		Button okButton = (Button) dialog.findViewById(R.id.ok);

		lteset.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}

			// The checks run in sequence, so one pass can skip several entries: landing on 0 with
			// 0G and 4G both unsupported goes 0 to 1 to 2, and if 5G is unsupported too it falls
			// back to the default index. Items above 2 are left unchanged.
			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				// skip settings the device doesn't support
				int curr = lteset.getCurrentItem();
				if (curr == 0 && !mLTEAdjust.get0Gsupport()) {
					curr++;
				}
				if (curr == 1 && !mLTEAdjust.get4Gsupport()) {
					curr++;
				}
				if (curr == 2 && !mLTEAdjust.get5Gsupport()) {
					curr = mLTEAdjust.getDefaultIndex();
				}
				lteset.setCurrentItem(curr);
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Raising the index needs confirmation through showAlert; an equal or lower one is
				// applied directly. For example, with current index 1, choosing 2 opens the alert
				// while choosing 0 applies at once.
				if (mLTEAdjust.getIndex() < lteset.getCurrentItem())
					showAlert(lteset.getCurrentItem());
				else {
					mLTEAdjust.setIndex(lteset.getCurrentItem());
					updateView();
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	public void setLTEAdjust(LTEAdjustDSP lteAdjust) {
		mLTEAdjust = lteAdjust;
		updateView();
	}

	/**
	 * The TextViews are looked up again on every call, so this works no matter which setter ran
	 * first.
	 */
	public void updateView() {
		LTEadjustName = (TextView) findViewById(R.id.lteadjustName);
		LTEset = (TextView) findViewById(R.id.lteset);
		LTEset.setText(mLTEAdjust.getLTEString());

		// disable slots whose input channel is beyond the LTE cutoff
		int lteEnd = mLTEAdjust.getLTEEnd();
		// Adapters are notified only if at least one slot changed. For example, with LTE end 40,
		// an enabled slot on input 45 is disabled, while one on input 40 stays enabled.
		boolean update = false;
		// Slots are only ever disabled here; raising the cutoff later does not enable them again.
		for (TerIfSlot slot : lemDeviceDSP.GetUBlist()) {
			if (slot.getEnabled() && slot.getInputCH() > lteEnd) {
				slot.setEnabled(false);
				update = true;
			}
		}
		if (update) {
			for (TerIfSlotListAdapter adap : lemDeviceDSP.adapterSlotListArray)
				adap.notifyDataSetChanged();
		}

		LTEadjustName.setText(mContext.getText(R.string.lteadjust_label));

	}

	/**
	 * Lets the model restore its own default, then redraws and reapplies the slot cutoff for that
	 * value.
	 */
	public void resetView() {
		mLTEAdjust.reset();
		updateView();
	}

}
