/*
 * Feeds a spinner wheel with integer levels and labels each one by the kind of input named in
 * typeOfInput. Labels are built whenever the wheel asks for a row, and every call logs the index
 * and value through ACRA. An onoff type maps the minimum and maximum to OFF and ON, the atten and
 * gain types add a fixed sign, and any other type falls back to the value's own sign.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import it.evnebex.lemconfig.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.acra.ACRA;

public class AttenuationDSPAdapter extends AbstractWheelTextAdapter {

    private ArrayList<Integer> listAttenuation;
    private String typeOfInput;

    //seve per definire il plus o meno del valore
    private NumberFormat plusMinusNF = new DecimalFormat("+#;-#");

    private int myMinVal;
    private int myMaxVal;

	public AttenuationDSPAdapter(Context context,ArrayList<Integer> listAttenuation,String typeOfInput,int myMinVal,int myMaxVal) {	//il layout che c'è qui è quello di riferimento di tutta l'adapter
		super(context, R.layout.wheel_item, NO_RESOURCE);
		this.listAttenuation=listAttenuation;
        this.typeOfInput=typeOfInput;
        this.myMinVal=myMinVal;
        this.myMaxVal=myMaxVal;
		setItemTextResource(R.id.value);
	}
	
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		return super.getItem(index, cachedView, parent);
	}
	
	@Override
	public int getItemsCount() {	//numero totale di elementi nella lista
		return listAttenuation.size();
	}
	
	@Override
	protected CharSequence getItemText(int index) {
        Integer valToConvert = listAttenuation.get(index);

        ACRA.log.d("[AttenuationDSPAdapter]","Type "+typeOfInput+":"+index+";"+valToConvert+";"
                +plusMinusNF.format(valToConvert));

        // This test runs first, so a type that contains both onoff and atten gets the onoff
        // labels. A value strictly between the bounds shows as, for example, @5 dB.
        if(typeOfInput.contains("onoff")) {
            if(valToConvert==myMinVal)
                return "OFF";
            if(valToConvert==myMaxVal) {
                return "ON";
            }
            return "@" + valToConvert + " dB";
        } else {
            if(typeOfInput.contains("atten")) {
                // Puts a minus in front of the stored value without negating it, so 6 gives -6 dB.
                return "-"+valToConvert + " dB";
            }
            if(typeOfInput.contains("gain")) {
                return "+"+valToConvert + " dB";
            }
        }
        ACRA.log.d("[AttenuationDSPAdapter]","NOT VALID");
        return plusMinusNF.format(valToConvert) + " dB";
	}

}
