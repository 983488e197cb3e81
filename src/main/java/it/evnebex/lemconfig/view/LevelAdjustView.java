/*
 * Shows a signal level in dBuV and edits it through a non-cyclic wheel dialog whose items come
 * from the model's level list. The wheel position is the level offset from the minimum level: OK
 * adds the minimum back and stores the result, and cancel discards the choice. Only the
 * one-argument constructor wires the click handler. setLevelAdjust must run before a click,
 * because the dialog reads mLevelAdjust.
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
import it.evnebex.lemconfig.model.LevelAdjust;
import it.evnebex.lemconfig.model.LevelAdjustAdapter;

public class LevelAdjustView extends LinearLayout {

	private Context mContext;
	private LevelAdjust mLevelAdjust;

	private LinearLayout layout;

	private TextView leveladjustName;
	private TextView levelset;

	/**
	 * This constructor only inflates the layout: no click handler is attached and layout stays
	 * null, so the row does not open the dialog.
	 */
	public LevelAdjustView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.leveladjust_view, this);
		mContext = context;
	}

	public LevelAdjustView(Context context) {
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
				// Maps the level to a wheel index by its offset from the minimum: with minimum 70
				// and level 80, item 10 is selected.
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
						// Reverses the offset: item 10 with minimum 70 stores level 80.
						mLevelAdjust.setLevel(levelset.getCurrentItem() + mLevelAdjust.getMinLevel());
						updateView();
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

	}

	public void setLevelAdjust(LevelAdjust levelAdjust) {

		mLevelAdjust = levelAdjust;
		updateView();
	}

	public void updateView() {

		leveladjustName = (TextView) findViewById(R.id.leveladjustName);
		levelset = (TextView) findViewById(R.id.levelset);

		// An out-of-range level is shown as the maximum level, but the model keeps its stored
		// value.
		if (mLevelAdjust.getLevel() <= mLevelAdjust.getMaxLevel() && mLevelAdjust.getLevel() >= mLevelAdjust.getMinLevel())
			levelset.setText(mLevelAdjust.getLevel() + " dBuV");
		else
			levelset.setText(mLevelAdjust.getMaxLevel() + " dBuV");

		leveladjustName.setText(mContext.getText(R.string.leveladjust_label));
	}

}
