/*
 * Renders one input as a tile and lets the user edit it through a dialog. setInput stores the
 * Input model and calls updateView, which tints the tile with the input's color and fills in the
 * name, the attenuation text and the supply LED. Tapping the tile opens a dialog seeded from the
 * same model. OK writes the wheel position and the supply switch back into the Input and redraws,
 * while Cancel leaves the model untouched. setInput must run before the first tap or redraw, since
 * both read mInput.
 */
package it.evnebex.lemconfig.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.AttenuationAdapter;
import it.evnebex.lemconfig.model.Input;

public class InputView extends LinearLayout {

    private TextView inputName;
    private TextView attenuation;
    private ImageView led;
    private Context mContext;
    private Input mInput;
    private LinearLayout layout;

    /**
     * Inflates the tile layout into this view and attaches the tap handler that opens the edit
     * dialog.
     */
    public InputView(Context context) {
        super(context);
        inflate(context, R.layout.input_view, this);

        mContext = context;

        layout = (LinearLayout) findViewById(R.id.layout);
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A new dialog is built on every tap, so it always starts from the current model
                // values rather than from an earlier, cancelled edit.
                final Dialog dialog = new Dialog(mContext);
                dialog.setContentView(R.layout.dialog_input_view);
                TextView attLabel = (TextView) dialog.findViewById(R.id.att_label);
                TextView supplyLabel = (TextView) dialog.findViewById(R.id.supply_label);
                final AbstractWheel attenuation = (AbstractWheel) dialog.findViewById(R.id.attenuation);
                attenuation.setVisibleItems(3);
                attenuation.setViewAdapter(new AttenuationAdapter(mContext, mInput.getAttenuationList()));
                attenuation.setCyclic(false);
                // The wheel index is the stored attenuation itself, so list position n must stand
                // for attenuation n, and OK writes the index back unchanged.
                attenuation.setCurrentItem(mInput.getAttenuation());

                // With the input off, the wheel is hidden but still present, and OK still saves
                // its unchanged position.
                if (!mInput.getState()) {
                    attenuation.setVisibility(View.INVISIBLE);
                    attLabel.setVisibility(View.INVISIBLE);
                } else {
                    attenuation.setVisibility(View.VISIBLE);
                    attLabel.setVisibility(View.VISIBLE);
                }

                final Switch switchPowerSupply = (Switch) dialog.findViewById(R.id.switchPowerSupply);
                // GONE collapses the supply row for inputs without a power supply, while a
                // supported input starts the switch at its stored state.
                if (mInput.isPowerSupplySupport() == false) {
                    switchPowerSupply.setVisibility(View.GONE);
                    supplyLabel.setVisibility(View.GONE);
                }else{
                    switchPowerSupply.setChecked(mInput.getPowerSupplyState());
                }
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(mContext.getString(R.string.dialog_input_title) + " - " + mInput.getName());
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
                        // Both values are written to the model before updateView, so the tile
                        // redraws from the saved state.
                        mInput.setAttenuation(attenuation.getCurrentItem());
                        mInput.setPowerSupplyState(switchPowerSupply.isChecked());
                        updateView();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Used when inflated from XML; unlike the one-argument constructor, it attaches no tap
     * handler, so tapping this tile opens no dialog.
     */
    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.input_view, this);
        mContext = context;
    }

    public void setInput(Input input) {
        mInput = input;
        updateView();
    }

    /**
     * Redraws the tile from mInput, looking up every widget by id on each call instead of keeping
     * them cached.
     */
    public void updateView() {
        layout = (LinearLayout) findViewById(R.id.layout);

        Drawable drawable = mContext.getResources().getDrawable(R.drawable.colored_corner);
        drawable.setColorFilter(mInput.getColor(), PorterDuff.Mode.MULTIPLY);

        // setBackground exists only from API 16, so older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            layout.setBackground(drawable);
        else
            layout.setBackgroundDrawable(drawable);

        inputName = (TextView) findViewById(R.id.inputName);
        attenuation = (TextView) findViewById(R.id.attenuation);
        led = (ImageView) findViewById(R.id.led);

        // A supported supply shows the on or off LED image; an unsupported one hides the LED
        // entirely.
        if(mInput.isPowerSupplySupport()){
            if(mInput.getPowerSupplyState()){
                led.setImageResource(R.drawable.led_on);
            }else{
                led.setImageResource(R.drawable.led_off);
            }
        }else{
            led.setVisibility(View.INVISIBLE);
        }
        if (mInput.getState()) {
            inputName.setText(mInput.getName());
            // The multiplication binds before string concatenation, so a stored 6 shows as "-6 dB"
            // and 0 as "0 dB".
            attenuation.setText(-1 * mInput.getAttenuation() + " dB");
            if(mInput.isPowerSupplySupport()){
                led.setVisibility(View.VISIBLE);
            }
        } else {
            // A disabled input shows "UHF" when it supports UHF, otherwise "X", and its
            // attenuation text is blanked.
            if (mInput.getUHFsupport()) {
                inputName.setText("UHF");
            } else {
                inputName.setText("X");
            }
            attenuation.setText(" ");
            if(mInput.isPowerSupplySupport()){
                led.setVisibility(View.VISIBLE);
            }
        }
    }
}
