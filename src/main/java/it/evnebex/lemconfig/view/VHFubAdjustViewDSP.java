/*
 * Shows a LevelAdjustDSP's VHFub value as a "-N dB" label and lets the user change it in a dialog
 * with a non-cyclic wheel. Each tap on the layout builds a new dialog and loads the wheel from the
 * model's list and current value. OK writes the chosen index back to the model and refreshes the
 * label, while Cancel discards it. setVHFubAdjust must run before a tap, updateView or resetView,
 * since each of them reads the model.
 */
package it.evnebex.lemconfig.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.LevelAdjustDSP;
import it.evnebex.lemconfig.model.VHFubAdjustAdapter;

public class VHFubAdjustViewDSP extends LinearLayout {

	private LevelAdjustDSP mVHFubAdjust;
	private LinearLayout layout;
	private Context mContext;
	private TextView VHFubAdjustName;
	private TextView vhfubset;

	public VHFubAdjustViewDSP(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating into this view is what lets the later findViewById calls find the layout and
		// its labels.
		View.inflate(context, R.layout.leveladjust_view, this);
		mContext = context;
		
		layout = (LinearLayout) findViewById(R.id.layout);
		// Un tocco apre il dialog di selezione del valore
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(mContext);
				dialog.setContentView(R.layout.dialog_vhfubadjust_view);
				final AbstractWheel vhfubset = (AbstractWheel) dialog.findViewById(R.id.vhfubset);
				vhfubset.setVisibleItems(3);
				vhfubset.setViewAdapter(new VHFubAdjustAdapter(mContext, mVHFubAdjust.getVHFubList()));
				vhfubset.setCyclic(false);
				// The wheel index and the stored value are treated as the same number, so the
				// value must be a valid index into getVHFubList.
				vhfubset.setCurrentItem(mVHFubAdjust.getVHFub());
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(mContext.getString(R.string.dialog_vhfubadjust_title));
				Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
				Button ok = (Button) dialog.findViewById(R.id.ok);
				
				cancel_button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				ok.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						// The wheel position is stored as the value itself.
						mVHFubAdjust.setVHFub(vhfubset.getCurrentItem());
						updateView();
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	public VHFubAdjustViewDSP(Context context) {
		this(context, null);
	}
	

	/**
	 * Sottoscrive il vhfubAdjust mediante questa vista.
	 */
	public void setVHFubAdjust(LevelAdjustDSP vhfubAdjust){
		mVHFubAdjust = vhfubAdjust;
		updateView();
	}
	
	/**
	 * Aggiorna la vista recependo i dati da {@link LevelAdjustDSP}
	 */
	public void updateView(){
		VHFubAdjustName = (TextView) findViewById(R.id.leveladjustName);
		vhfubset = (TextView) findViewById(R.id.levelset);
		// An out-of-range value changes only what is shown, never the model: with min 3, max 20
		// and value 25, the label reads "-3 dB".
		if (mVHFubAdjust.getVHFub()<=mVHFubAdjust.getMaxVHFub() && mVHFubAdjust.getVHFub()>=mVHFubAdjust.getMinVHFub()  ){
			vhfubset.setText("-"+mVHFubAdjust.getVHFub()+" dB");
		}else{
			vhfubset.setText("-"+mVHFubAdjust.getMinVHFub()+" dB");
		}
		VHFubAdjustName.setText(mContext.getText(R.string.vhfubadjust_label));
	}

	/**
	 * Resetta i valori impostati per levelAdjust.
	 */
	public void resetView(){
		// The model is reset first so that the redraw shows the reset value.
		mVHFubAdjust.reset();
		updateView();
	}
}
