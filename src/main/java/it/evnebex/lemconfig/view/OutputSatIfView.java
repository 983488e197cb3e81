/*
 * Shows one output row with its name, attenuation and slope, and edits or transfers that output
 * through two dialogs driven by a GestureDetector. A single tap opens a dialog whose two wheels,
 * backed by the output's attenuation and slope lists, start at the stored ids; OK writes the
 * chosen positions back into the OutputSatIf and redraws the values. A long press opens a
 * read/send menu whose buttons call back into the hosting context, which also serves as the click
 * listener. setView binds the data and must run before any touch is handled.
 */
package it.evnebex.lemconfig.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import it.evnebex.lemconfig.OnViewSatIfClickListener;
import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.AttenuationAdapter;
import it.evnebex.lemconfig.model.OutputSatIf;
import it.evnebex.lemconfig.model.SlopeAdapter;

public class OutputSatIfView extends LinearLayout implements GestureDetector.OnGestureListener {

	private Context mContext;
	private GestureDetector detector;
	private OnViewSatIfClickListener onViewClickListener;

	private LinearLayout layout;
	private TextView outputName;
	private TextView attenuationText, slopeText;

	private OutputSatIf mData;

	public OutputSatIfView(Context context) {
		super(context);
		mContext = context;
		// The hosting context must implement OnViewSatIfClickListener; any other context makes
		// this cast throw ClassCastException during construction.
		onViewClickListener = (OnViewSatIfClickListener) context;
		initView(context);
	}

	public OutputSatIfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		onViewClickListener = (OnViewSatIfClickListener) context;
		initView(context);
	}

	private void initView(Context context) {
		// Inflates the row layout into this view itself, so the lookups in setView search these
		// inflated children.
		View.inflate(context, R.layout.output_satif_view, this);

		// Gesture detector for single taps and long presses
        detector = new GestureDetector(context, this);
        detector.setIsLongpressEnabled(true);
	}

	/**
	 * Sets mData and the two value TextViews that updateView and both dialogs rely on, so it must
	 * precede them.
	 */
	public void setView(OutputSatIf data) {
		mData = data;
		layout = (LinearLayout) findViewById(R.id.layout);
		outputName = (TextView) layout.findViewById(R.id.outputName);
		outputName.setText(mData.getName());

		attenuationText = (TextView) layout.findViewById(R.id.attenuationValue);
		slopeText = (TextView) layout.findViewById(R.id.slopeValue);

		updateView();
	}

	public void updateView() {
		// Attenuation is shown negated, so a stored value of 6 appears as -6 dB; slope is shown as
		// stored.
		attenuationText.setText((mData.getAttenuationValue() * (-1)) + " dB");
		slopeText.setText(mData.getSlopeValue() + " dB");
	}

	private void simpleClickAction() {

		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.dialog_output_satif_view);
		// Outside taps do not close the dialog, so editing ends only through Cancel, OK or the
		// back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("Set " + mData.getName());

		// Attenuation item
		final AbstractWheel attenuation = (AbstractWheel) dialog.findViewById(R.id.attenuation);
		attenuation.setVisibleItems(3); // Number of items
		attenuation.setViewAdapter(new AttenuationAdapter(mContext, mData.getAttenuationList()));
		attenuation.setCyclic(false);
		// Both wheels open at the stored list indices, so pressing OK without scrolling writes the
		// same values back.
		attenuation.setCurrentItem(mData.getAttenuationId());

		// Slope item
		final AbstractWheel slope = (AbstractWheel) dialog.findViewById(R.id.slope);
		slope.setVisibleItems(3); // Number of items
		slope.setViewAdapter(new SlopeAdapter(mContext, mData.getSlopeList()));
		slope.setCyclic(false);
		slope.setCurrentItem(mData.getSlopeId());

		Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		Button ok_button = (Button) dialog.findViewById(R.id.ok);
		ok_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only OK commits: the selected wheel positions are stored as ids and the row text
				// is refreshed before the dialog closes.
				mData.setAttenuationId(attenuation.getCurrentItem());
				mData.setSlopeId(slope.getCurrentItem());

				updateView();

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void longClickAction() {
		final Dialog onLongDialog = new Dialog(mContext);
		onLongDialog.setContentView(R.layout.dialog_read_send_satif);

		final Button readButton = (Button) onLongDialog.findViewById(R.id.readButton);
		final Button sendButton = (Button) onLongDialog.findViewById(R.id.writeButton);
		onLongDialog.setTitle(mData.getName());

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the listener a label, code 8 here or 7 for read below, and this output's
				// id, then closes the menu.
				onViewClickListener.onViewButtonClick("SEND: " + mData.getName(), (byte) 8, mData.getId());
				onLongDialog.dismiss();
			}
		});

		readButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onViewClickListener.onViewButtonClick("READ: " + mData.getName(), (byte) 7, mData.getId());
				onLongDialog.dismiss();
			}
		});

		onLongDialog.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Events the detector does not consume, such as scrolls and flings that return false, fall
		// through to the default View handling.
		if (detector.onTouchEvent(event)) {
			return true;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Claiming the down event keeps the rest of the gesture coming to this view; returning
		// false here would stop taps and long presses from being detected.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		longClickAction();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		simpleClickAction();
		return true;
	}
}
