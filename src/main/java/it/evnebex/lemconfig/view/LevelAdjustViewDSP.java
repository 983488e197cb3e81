/*
 * Shows a DSP level as the model's reference minus its stored level, in dBuV, and edits the stored
 * level through a wheel dialog. The dialog maps the stored level to and from a wheel index by its
 * offset from the minimum level, as the plain level view does. resetView lets the model restore
 * its default and then redraws. Only the one-argument constructor attaches the click handler, and
 * setLevelAdjust must run before any click.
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
import it.evnebex.lemconfig.model.LevelAdjustAdapter;
import it.evnebex.lemconfig.model.LevelAdjustDSP;

public class LevelAdjustViewDSP extends LinearLayout {

	private Context mContext;
	private LevelAdjustDSP mLevelAdjust;

	private LinearLayout layout;

	private TextView leveladjustName;
	private TextView levelset;

	/**
	 * This constructor only inflates the layout; without the click handler and the layout field,
	 * the row stays inert.
	 */
	public LevelAdjustViewDSP(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.leveladjust_view, this);
		mContext = context;
	}

	public LevelAdjustViewDSP(Context context) {
		super(context);
		View.inflate(context, R.layout.leveladjust_view, this);
		mContext = context;
		layout = (LinearLayout) findViewById(R.id.layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(mContext);
				dialog.setContentView(R.layout.dialog_leveladjust_view);

				final AbstractWheel levelset = (AbstractWheel) dialog.findViewById(R.id.levelset);
				levelset.setVisibleItems(3);
				levelset.setViewAdapter(new LevelAdjustAdapter(mContext, mLevelAdjust.getLevelList()));
				levelset.setCyclic(false);
				// The wheel works on the stored level, not on the displayed value: with minimum 0
				// and stored level 6, item 6 is selected.
				levelset.setCurrentItem(mLevelAdjust.getLevel() - mLevelAdjust.getMinLevel());

				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(mContext.getString(R.string.dialog_leveladjust_title));

				Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
				Button okButton = (Button) dialog.findViewById(R.id.ok);

				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mLevelAdjust.setLevel(levelset.getCurrentItem() + mLevelAdjust.getMinLevel());
						updateView();
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

	}

	public void setLevelAdjust(LevelAdjustDSP levelAdjust) {

		mLevelAdjust = levelAdjust;
		updateView();
	}

	public void updateView() {

		leveladjustName = (TextView) findViewById(R.id.leveladjustName);
		levelset = (TextView) findViewById(R.id.levelset);

		// The displayed value is the difference: with reference 100 and stored level 10, the view
		// shows 90 dBuV. Out of range, it shows the reference itself, the same as a stored level
		// of 0, without changing the model.
		if (mLevelAdjust.getLevel() <= mLevelAdjust.getMaxLevel() && mLevelAdjust.getLevel() >= mLevelAdjust.getMinLevel())
			levelset.setText((mLevelAdjust.getLevelReference()-mLevelAdjust.getLevel()) + " dBuV");
		else
			levelset.setText(mLevelAdjust.getLevelReference() + " dBuV");

		leveladjustName.setText(mContext.getText(R.string.leveladjust_label));
	}
	
	/**
	 * Whatever default reset() sets is shown through the same reference-minus-level formula.
	 */
	public void resetView(){
		mLevelAdjust.reset();
		updateView();
	}

}
