/*
 * Compound view for choosing an encoder bitrate and resolution from two spinners filled from
 * `EncoderSetting`'s fixed arrays. Each selection is written straight into the bound
 * `EncoderSetting`, and a text view shows the PAL and NTSC details of the chosen resolution. The
 * two buttons forward their clicks to the hosting context. `setmEncSet` must run before any
 * spinner selection fires, because both spinner listeners dereference `mEncSet`; it also pushes
 * the model's indices back into the spinners.
 */
package it.evnebex.lemconfig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.evnebex.lemconfig.OnViewButtonClickListener;
import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.EncoderSetting;

public class EncoderSettingView extends LinearLayout {
    private Button mBitrateButton, mResolutionButton;
    private EncoderSetting mEncSet;
    private Context mContext;
    private Spinner bitrateSpinner, resolutionSpinner;
    private OnViewButtonClickListener onViewBListener;
    private TextView resolutionInfo;

    public EncoderSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.encoder_setting_view, this);
        mContext=context;
        // The cast throws `ClassCastException` unless the Context that builds this view implements
        // `OnViewButtonClickListener`.
        onViewBListener = (OnViewButtonClickListener)context; //for callback purpose

        bitrateSpinner=(Spinner)findViewById(R.id.bitrateSpinner);
        resolutionSpinner=(Spinner)findViewById(R.id.resolutionSpinner);
        resolutionInfo=(TextView)findViewById(R.id.resolution_info);

        mBitrateButton=(Button)findViewById(R.id.bitrateButton);
        mResolutionButton=(Button)findViewById(R.id.resolutionButton);

        mBitrateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons send an empty string and -1, so the receiver can tell them apart
                // only by the View argument.
                onViewBListener.onViewButtonClick("", v, -1);
            }
        });

        mResolutionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewBListener.onViewButtonClick("", v, -1);
            }
        });

        ArrayAdapter<String> bitrateAdapter = new ArrayAdapter<>(mContext, R.layout.modulator_dropdown_item, EncoderSetting.BITRATE_ARRAY);
        bitrateAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        bitrateSpinner.setAdapter(bitrateAdapter);
        bitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is stored unchanged as the bitrate index, so the model's
                // index must follow the order of `BITRATE_ARRAY`.
                mEncSet.setCurrentBitrateIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );

        ArrayAdapter<String> resolutionAdapter = new ArrayAdapter<>(mContext, R.layout.modulator_dropdown_item, EncoderSetting.RESOLUTION_ARRAY);
        resolutionAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        resolutionSpinner.setAdapter(resolutionAdapter);
        resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mEncSet.setCurrentResolutionIndex(position);
                // The info text depends on the resolution index just stored, so it is refreshed
                // after every resolution change.
                updateResolutionInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );


    }

    public EncoderSettingView(Context context) {
        this(context, null, 0);
    }

    public EncoderSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void updateResolutionInfo() {
        // Each `RESOLUTION_INFO_ARRAY` entry is read as two parts joined by '-'. For example,
        // "A-B" becomes "PAL:  A" on one line and "NTSC: B" on the next. An entry without '-'
        // makes `values[1]` throw `ArrayIndexOutOfBoundsException`.
        String info=EncoderSetting.RESOLUTION_INFO_ARRAY[mEncSet.getCurrentResolutionIndex()];
        String[] values=info.split("-");
        String resInfo="PAL:  "+values[0]+"\n"+"NTSC: "+values[1];
        resolutionInfo.setText(resInfo);
    }

    public void updateView() {
        // `setSelection` can trigger the `onItemSelected` listeners, which write the same indices
        // back into `mEncSet`; `mEncSet` must therefore already be set.
        bitrateSpinner.setSelection(mEncSet.getCurrentBitrateIndex());
        resolutionSpinner.setSelection(mEncSet.getCurrentResolutionIndex());
        updateResolutionInfo();
    }

    public EncoderSetting getmEncSet() {
        return mEncSet;
    }

    /**
     * Binding a setting immediately syncs both spinners and the info text to it.
     */
    public void setmEncSet(EncoderSetting mEncSet) {
        this.mEncSet = mEncSet;
        updateView();
    }
}
