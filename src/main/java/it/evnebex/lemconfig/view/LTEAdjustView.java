/*
 * Shows the chosen LTE band as a tile and pushes the matching channel limits to a filter device.
 * The view handles its own taps. Each tap opens a wheel dialog that snaps away from unsupported
 * bands when scrolling stops, and OK stores the wheel position in LTEAdjust. updateView runs from
 * setLTEAdjust and after OK. It maps the stored band to a top channel, sends that and an off
 * channel to the LemDeviceFilter, and has the device refresh its filter views, so a band change
 * here also redraws those views.
 */
package it.evnebex.lemconfig.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;

import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.LTEAdjust;
import it.evnebex.lemconfig.model.LTEAdjustAdapter;
import it.evnebex.lemconfig.model.LemDeviceFilter;

public class LTEAdjustView extends LinearLayout implements View.OnClickListener{

    static String TAG = "LTEAdjustView";

    private TextView LTEadjustName;
    private TextView LTEset;
    private Context mContext;
    private LTEAdjust mLTEAdjust;
    private LinearLayout layout;
    private LemDeviceFilter lemDevice;

    /**
     * The filter device passed in must not be null, since every redraw calls into it.
     */
    public LTEAdjustView(Context context, LemDeviceFilter lemDeviceFilter) {
        super(context);
        inflate(context, R.layout.lteadjust_view, this);
        mContext = context;
        lemDevice = lemDeviceFilter;

        layout = (LinearLayout) findViewById(R.id.layout);

        layout.setOnClickListener(this);

    }

    @Override
    public void onClick(View arg0) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_lteadjust_view);
        final AbstractWheel lteWheel = (AbstractWheel) dialog.findViewById(R.id.lteset);
        lteWheel.setVisibleItems(3);
        lteWheel.setViewAdapter(new LTEAdjustAdapter(mContext, mLTEAdjust.getLTEList()));
        lteWheel.setCyclic(false);
        // The wheel index is the band code: 0 for 0G, 1 for 4G and 2 for 5G, matching the cases in
        // updateView.
        lteWheel.setCurrentItem(mLTEAdjust.getLTE());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(mContext.getString(R.string.dialog_lteadjust_title));
        Button button = (Button) dialog.findViewById(R.id.cancel_button);
        Button buttonOK = (Button) dialog.findViewById(R.id.ok);
        lteWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // skip entries the device does not support
                int p = lteWheel.getCurrentItem();
                // The checks run in order and only move forward. With 0G and 4G unsupported,
                // position 0 becomes 1 and then 2. An unsupported 5G, reached directly or by
                // skipping, falls back to the default band, which is set without further checks.
                if (p == 0 && !mLTEAdjust.get0Gsupport()) p++;
                if (p == 1 && !mLTEAdjust.get4Gsupport()) p++;
                if (p == 2 && !mLTEAdjust.get5Gsupport())
                    p = mLTEAdjust.getDefaultLTE();
                // Writes the corrected position back into the wheel, which is the value OK later
                // reads.
                lteWheel.setCurrentItem(p);
            }
        });
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttonOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the wheel position after any correction, then updateView pushes the new
                // channel limits to the device.
                mLTEAdjust.setLTE(lteWheel.getCurrentItem());
                updateView();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void setLTEAdjust(LTEAdjust lteadjust) {
        mLTEAdjust = lteadjust;
        updateView();
    }

    public void updateView() {
        LTEadjustName = (TextView) findViewById(R.id.lteadjustName);
        LTEset = (TextView) findViewById(R.id.lteset);

        int maxChannel, offChannel;
        // Each band sets the text shown on the tile and the highest channel it allows.
        switch (mLTEAdjust.getLTE()) {
            case 0:
                LTEset.setText("0G (21-69)");
                maxChannel = 69;
                break;
            case 1:
                LTEset.setText("4G (21-60)");
                maxChannel = 60;
                break;
            case 2:
                LTEset.setText("5G (21-48)");
                maxChannel = 48;
                break;
            // Any code outside 0 to 2 is shown and applied as 0G, with a top channel of 69.
            default:
                LTEset.setText("0G (21-69)");
                maxChannel = 69;
                break;
        }
        // For example, 4G gives maxChannel = 60 and offChannel = 62.
        offChannel = maxChannel + 2;
        // The device gets the new limits before its filter views are refreshed, so they redraw
        // with the current band.
        lemDevice.setLTEChannel(maxChannel, offChannel);
        lemDevice.updateFilterViews();
        LTEadjustName.setText(mContext.getText(R.string.lteadjust_label));
    }
}
