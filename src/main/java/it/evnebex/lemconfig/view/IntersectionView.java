/*
 * Shows the intersection tile with a fixed label and its attenuation, and edits it through a
 * dialog. setIntersection stores the model and redraws. Tapping the tile opens a wheel seeded from
 * the stored attenuation, and OK writes the chosen position back and redraws. setIntersection must
 * come before any tap or redraw, since both read mIntersection.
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
import it.evnebex.lemconfig.model.AttenuationAdapter;
import it.evnebex.lemconfig.model.Intersection;

public class IntersectionView extends LinearLayout {

    private TextView intersectionName;
    private TextView attenuation;
    private Context mContext;
    private Intersection mIntersection;
    private LinearLayout layout;

    /**
     * Inflates the tile and attaches the tap handler, which opens the edit dialog.
     */
    public IntersectionView(Context context) {
        super(context);
        inflate(context, R.layout.intersection_view, this);

        mContext = context;

        layout = (LinearLayout) findViewById(R.id.layout);
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A new dialog on each tap starts from the current model, so a cancelled edit
                // leaves nothing behind.
                final Dialog dialog = new Dialog(mContext);
                dialog.setContentView(R.layout.dialog_intersection_view);
                final AbstractWheel attenuation = (AbstractWheel) dialog.findViewById(R.id.attenuation);
                attenuation.setVisibleItems(3);
                attenuation.setViewAdapter(new AttenuationAdapter(mContext, mIntersection.getAttenuationList()));

                attenuation.setCyclic(false);
                // The wheel index equals the stored attenuation, so list position n stands for
                // attenuation n, and OK saves the index unchanged.
                attenuation.setCurrentItem(mIntersection.getAttenuation());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(mContext.getString(R.string.dialog_intersection_title));
                Button button = (Button) dialog.findViewById(R.id.cancel_button);
                Button buttonOK = (Button) dialog.findViewById(R.id.ok);

                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                buttonOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIntersection.setAttenuation(attenuation.getCurrentItem());
                        updateView();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
    /**
     * Used when inflated from XML; this constructor attaches no tap handler, so tapping such a
     * tile opens no dialog.
     */
    public IntersectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.intersection_view, this);
        mContext = context;
    }

    public void setIntersection(Intersection intersection) {
        mIntersection = intersection;
        updateView();
    }

    public void updateView() {
        intersectionName = (TextView) findViewById(R.id.intersectionName);
        attenuation = (TextView) findViewById(R.id.attenuation);
        // The integer multiplication happens before concatenation, so a stored 3 reads "-3 dB".
        attenuation.setText(-1 * mIntersection.getAttenuation() + " dB");
        intersectionName.setText(mContext.getText(R.string.intersection_label));
    }
}
