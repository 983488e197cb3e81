/*
 * Renders one DSP input as a colored tile and edits it through a dialog, with stepped attenuation
 * and a label that depends on the attenuation type. setInput, resetView and readFromByte each
 * change the InputDSP model by assigning it, resetting it or parsing a device payload into it, and
 * then call updateView to redraw. Tapping opens a dialog whose wheel position is the attenuation
 * divided by the step. OK multiplies that position back by the step, stores it with the supply
 * switch state, and redraws. Every path reads mInput, so setInput must come before any of them.
 */
package it.evnebex.lemconfig.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.AttenuationDSPAdapter;
import it.evnebex.lemconfig.model.InputDSP;
import it.evnebex.lemconfig.model.LemDeviceDSP;

import org.acra.ACRA;

public class InputViewDSP extends LinearLayout {

    private TextView inputName;
    private TextView attenuation;
    private ImageView led;
    private Context mContext;
    private InputDSP mInput;
    private LinearLayout layout;
    private LemDeviceDSP mLemDevice;

    /**
     * Both constructors end up here, so a tile built from XML or in code gets the same tap
     * handler.
     */
    public InputViewDSP(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.input_view, this);

        mContext = context;

        layout = (LinearLayout) findViewById(R.id.layout);
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap gets its own dialog, which its Cancel and OK handlers dismiss.
                final Dialog dialog = new Dialog(mContext);
                dialog.setContentView(R.layout.dialog_input_view);
                TextView attLabel = (TextView) dialog.findViewById(R.id.att_label);
                TextView supplyLabel = (TextView) dialog.findViewById(R.id.supply_label);
                final AbstractWheel attenuation = (AbstractWheel) dialog.findViewById(R.id.attenuation);
                attenuation.setVisibleItems(3);
                // The adapter gets the value list together with the type and the min and max
                // bounds, so it can format each entry for this input.
                attenuation.setViewAdapter(new AttenuationDSPAdapter(mContext, mInput.getAttenuationList(), mInput.getAttenType(),mInput.getMinAttenuation(),mInput.getMaxAttenuation()));
                attenuation.setCyclic(false);
                // Integer division picks the wheel item. Attenuation 6 with step 2 selects item 3,
                // but 5 with step 2 rounds down to item 2, and OK would then store 4. A step of
                // zero makes this division throw.
                attenuation.setCurrentItem(mInput.getAttenuation()/mInput.getAttenStep());
                Log.d("[InputViewDSP]", mInput.getAttenuation()+"/"+mInput.getAttenStep());

                if (!mInput.getState()) {
                    attenuation.setVisibility(View.INVISIBLE);
                    attLabel.setVisibility(View.INVISIBLE);
                } else {
                    // The label is chosen by exact match on the type: gain, atten, or onoff shown
                    // as preamp. Any other type keeps the label text from the layout.
                    if(mInput.getAttenType().equals("gain")) {
                        attLabel.setText(R.string.gain);
                    }else if(mInput.getAttenType().equals("atten")){
                        attLabel.setText(R.string.atten);
                    } else if(mInput.getAttenType().equals("onoff")){
                        attLabel.setText(R.string.preamp);
                    }
                    // Even when the input is enabled, an input without attenuation support hides
                    // the wheel and its label.
                    if(mInput.getAttensupport()) {
                        attenuation.setVisibility(View.VISIBLE);
                        attLabel.setVisibility(View.VISIBLE);
                    }else{
                        attenuation.setVisibility(View.INVISIBLE);
                        attLabel.setVisibility(View.INVISIBLE);
                    }
                }

                final Switch switchPowerSupply = (Switch) dialog.findViewById(R.id.switchPowerSupply);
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
                        // Turns the wheel item back into a raw value: item 3 with step 2 stores 6.
                        mInput.setAttenuation(attenuation.getCurrentItem()*mInput.getAttenStep());
                        mInput.setPowerSupplyState(switchPowerSupply.isChecked());
                        Log.d("[InputViewDSP]", "CurrentItem=" + attenuation.getCurrentItem());
                        updateView();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Delegates with null attributes so the tap handler is wired in one place.
     */
    public InputViewDSP(Context context) {
        this(context, null);
    }

    public void setLemDevice(LemDeviceDSP lemDevice) {
        mLemDevice = lemDevice;
    }

    public void setInput(InputDSP input) {
        mInput = input;
        updateView();
    }

    /**
     * Resets the model to its defaults and then redraws the tile.
     */
    public void resetView() {
        mInput.reset();
        updateView();
    }

    /**
     * Has the model parse the device payload, then redraws from the parsed values.
     */
    public void readFromByte(byte[] payloadBytes) {
        mInput.readFromDevice(payloadBytes);
        updateView();
    }

    public void updateView() {
        layout = (LinearLayout) findViewById(R.id.layout);

        Drawable drawable = mContext.getResources().getDrawable(R.drawable.colored_corner);
        drawable.setColorFilter(mInput.getColor(), PorterDuff.Mode.MULTIPLY);

        layout.setBackground(drawable);

        inputName = (TextView) findViewById(R.id.inputName);
        attenuation = (TextView) findViewById(R.id.attenuation);
        led = (ImageView) findViewById(R.id.led);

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

            // Type "LB" shows the bare name; any other type shows the name, a "-" and the type.
            if(mInput.getType().equals("LB"))
                inputName.setText(mInput.getName());
            else
                inputName.setText(mInput.getName() + "-" + mInput.getType());

            ACRA.log.d("[InputViewDSP]","Attenuation = item " + mInput.getAttenuation()+ "/" + mInput.getAttenStep());
            // The tile shows the list entry at the step index, not the raw value. The list must
            // cover that index, or the lookup throws.
            int attValueToShow = mInput.getAttenuationList().get(mInput.getAttenuation()/mInput.getAttenStep());

            // Here types are matched by substring, checking gain, then atten, then onoff. A type
            // matching none leaves the previous text in place. Gain gets a "+" prefix and atten a
            // "-" prefix, so list entry 10 shows "+10 dB" or "-10 dB".
            if(mInput.getAttenType().contains("gain")) {
                attenuation.setText("+"+attValueToShow + " dB");

            } else if(mInput.getAttenType().contains("atten")){
                attenuation.setText("-"+attValueToShow + " dB");
            } else if(mInput.getAttenType().contains("onoff")){
                // An onoff input reads OFF at the maximum and ON at the minimum. If both bounds
                // are equal, the OFF branch wins, and any value between them shows the not-valid
                // string.
                if(mInput.getAttenuation() ==  mInput.getMaxAttenuation()){
                    attenuation.setText (mContext.getResources().getString(R.string.preamp_mini) + " OFF");
                }else if(mInput.getAttenuation() ==  mInput.getMinAttenuation()){
                    attenuation.setText (mContext.getResources().getString(R.string.preamp_mini) + " ON");
                }else{
                    attenuation.setText (mContext.getResources().getString(R.string.notvalid));
                }
            }

            if(mInput.isPowerSupplySupport()){
                led.setVisibility(View.VISIBLE);
            }

            // Attenuation support sets visibility only for enabled inputs; the disabled branch
            // below blanks the text instead.
            if(mInput.getAttensupport()){
                attenuation.setVisibility(View.VISIBLE);
            }else{
                attenuation.setVisibility(View.INVISIBLE);
            }
        } else {
            // A disabled input shows "UHF" or "X", as in the plain input tile.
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
