/*
 * Shows a threshold from a ThresAdjustDSP in dBuV and edits it in a scroll-wheel dialog opened by
 * tapping the row. The wheel works in offsets from the minimum threshold: opening subtracts
 * getMinThres, and OK adds it back before setThres and redraws the row. resetView resets the model
 * and redraws.
 */
package it.evnebex.lemconfig.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.ThresAdjustAdapter;
import it.evnebex.lemconfig.model.ThresAdjustDSP;

public class ThresAdjustViewDSP extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private ThresAdjustDSP mThresAdjust;

    private TextView thresadjustName;
    private TextView thresset;
    private LinearLayout layout;
    static String TAG = "[ThresAdjustViewDSP]";

    /**
     * setThresAdjust must be called before the first tap, since onClick reads the model.
     */
    public ThresAdjustViewDSP(Context context) {

        super(context);
        View.inflate(context, R.layout.thresadjust_view, this);
        mContext = context;

        layout = (LinearLayout) findViewById(R.id.layout);

        layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_thresadjust_view);
        final AbstractWheel thresset = (AbstractWheel) dialog.findViewById(R.id.thresset);
        thresset.setVisibleItems(3);
        thresset.setViewAdapter(new ThresAdjustAdapter(mContext,
                mThresAdjust.getThresList()));
        thresset.setCyclic(false);
        // Offset from the minimum, e.g. min 40 and threshold 55 put the wheel at item 15.
        thresset.setCurrentItem(mThresAdjust.getThres() - mThresAdjust.getMinThres());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(mContext.getString(R.string.dialog_thresadjust_title));
        Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        Button ok_button = (Button) dialog.findViewById(R.id.ok);

        cancel_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reverses the offset: item 20 with min 40 stores 60.
                mThresAdjust.setThres(thresset.getCurrentItem() + mThresAdjust.getMinThres());
                updateView();
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    public void setThresAdjust(ThresAdjustDSP thresadjust) {
        mThresAdjust = thresadjust;
        updateView();
    }


    /**
     * Out-of-range values show the minimum instead, with inclusive bounds on both ends.
     */
    public void updateView() {
        thresadjustName = (TextView) findViewById(R.id.thresadjustName);
        thresset = (TextView) findViewById(R.id.thresset);

        // Debug log of bounds and current value on every refresh.
        Log.d(TAG, "THRES: max(" + mThresAdjust.getMaxThres() + ")min(" + mThresAdjust.getMinThres() + ")val(" + mThresAdjust.getThres() + ")");

        if (mThresAdjust.getThres() <= mThresAdjust.getMaxThres() && mThresAdjust.getThres() >= mThresAdjust.getMinThres()) {
            thresset.setText(mThresAdjust.getThres() + " dBuV");
        } else {
            thresset.setText(mThresAdjust.getMinThres() + " dBuV");
        }

        thresadjustName.setText(mContext.getText(R.string.thresdadjust_label));
    }

    /**
     * The model is reset first so the redraw shows the reset value.
     */
    public void resetView() {
        mThresAdjust.reset();
        updateView();
    }
}
