/*
 * Shows one slope value from a LevelAdjustDSP as a labelled row and lets the user change it in a
 * dialog with a scroll wheel. setSlopeAdjust attaches the model and calls updateView; a tap on the
 * row opens the dialog, where OK writes the wheel position back with setSlope and refreshes the
 * row, while Cancel discards it.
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
import it.evnebex.lemconfig.model.SlopeAdjustAdapter;

public class SlopeAdjustViewDSP extends LinearLayout {

    private Context mContext;
    private LevelAdjustDSP mSlopeAdjust;

    private TextView slopeadjustName;
    private TextView slopeset;
    private LinearLayout layout;

    public SlopeAdjustViewDSP(Context context) {
        super(context);
        View.inflate(context, R.layout.leveladjust_view, this);
        mContext = context;

        // The whole row is the tap target for the edit dialog.
        layout = (LinearLayout) findViewById(R.id.layout);

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(mContext);
                dialog.setContentView(R.layout.dialog_slopeadjust_view);
                // This local wheel shadows the slopeset TextView field and lives only inside the
                // dialog.
                final AbstractWheel slopeset = (AbstractWheel) dialog.findViewById(R.id.slopeset);
                slopeset.setVisibleItems(3);
                slopeset.setViewAdapter(new SlopeAdjustAdapter(mContext,
                        mSlopeAdjust.getSlopeList()));
                slopeset.setCyclic(false);
                // The wheel starts at getSlope itself and OK stores the position unchanged, so
                // slope value and wheel index are treated as the same number.
                slopeset.setCurrentItem(mSlopeAdjust.getSlope());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(mContext.getString(R.string.dialog_slopeadjust_title));
                Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
                Button ok_button = (Button) dialog.findViewById(R.id.ok);

                cancel_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                ok_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mSlopeAdjust.setSlope(slopeset.getCurrentItem());
                        updateView();
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });
    }

    /**
     * Inflates and keeps the context only; the tap handler is attached by the single-argument
     * constructor.
     */
    public SlopeAdjustViewDSP(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.leveladjust_view, this);
        mContext = context;

    }

    public void setSlopeAdjust(LevelAdjustDSP slopeadjust) {
        mSlopeAdjust = slopeadjust;
        updateView();
    }


    /**
     * Needs setSlopeAdjust first; shows the slope when it lies within min to max inclusive, else
     * the minimum, e.g. range 0 to 10 with slope 12 shows "0 dB".
     */
    public void updateView() {
        // These ids come from the leveladjust_view layout that both constructors inflate.
        slopeadjustName = (TextView) findViewById(R.id.leveladjustName);
        slopeset = (TextView) findViewById(R.id.levelset);

        if (mSlopeAdjust.getSlope() <= mSlopeAdjust.getMaxSlope() && mSlopeAdjust.getSlope() >= mSlopeAdjust.getMinLSlope()) {
            slopeset.setText(mSlopeAdjust.getSlope() + " dB");
        } else {
            slopeset.setText(mSlopeAdjust.getMinLSlope() + " dB");
        }

        slopeadjustName.setText(mContext.getText(R.string.slopeadjust_label));
    }


}
