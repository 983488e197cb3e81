/*
 * A custom LinearLayout that edits one ImageModulator: its spinners, text fields and buttons write
 * the user's choices straight into the model set by setImageModulator, and updateView copies the
 * model back into the controls. Each button click is forwarded to the hosting Context, which must
 * implement OnViewButtonClickListener and OnSeekBarStopTrackListener, together with the modulator
 * id. The image-setting button opens a dialog of seven seek bars whose final positions go to the
 * seek-bar listener. setSeekBarVisible and setseekValue fill that dialog from a raw byte
 * configuration array indexed by the modulator id.
 */
package it.evnebex.lemconfig.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import it.evnebex.lemconfig.OnSeekBarStopTrackListener;
import it.evnebex.lemconfig.OnViewButtonClickListener;
import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.ImageModulator;

import java.util.ArrayList;

/**
 * Every listener registered here reads mImageMod, so setImageModulator has to be called before the
 * user can touch any control; otherwise the first callback dereferences a null model.
 */
public class ImageModulatorView extends LinearLayout {

    /**
     * Backing list of the audio bit-rate adapter; updateAudioBrAdapter refills it through the
     * adapter's clear and addAll, so it always mirrors the model's current bit-rate array.
     */
    private ArrayList<String> audioBrList = new ArrayList<String>();

    public ImageModulatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate the view configuration screen
        inflate(context, R.layout.image_modulator_view, this);
        // The Context is kept because it doubles as the parent listener and is needed later for
        // the dialog, strings, resources and adapters.
        mContext = context;

        // keep the reference to the parent
        onViewBListener = (OnViewButtonClickListener) mContext;
        // Both casts throw ClassCastException at construction if the hosting Context does not
        // implement the two interfaces, so this view can only live inside such a host.
        onSeekBarListener = (OnSeekBarStopTrackListener) mContext;

        mSourceSpinner = (Spinner)findViewById(R.id.sourceSpinner);
        mAspectRatioSpinner = (Spinner)findViewById(R.id.aspectRatioSpinner);
        mFramerateSpinner = (Spinner)findViewById(R.id.framerateSpinner);
        mAudioSpinner = (Spinner)findViewById(R.id.audioSpinner);
        mAudioBrSpinner = (Spinner)findViewById(R.id.audioBrSpinner);

        mLcnTextView  = (EditText)findViewById(R.id.lcnText);
        mNameTextView = (EditText)findViewById(R.id.nameText);
        mSidTextView  = (EditText)findViewById(R.id.sidText);

        mImageSettingButton = (Button)findViewById(R.id.imageSettingButton);
        mSourceButton = (Button)findViewById(R.id.sourceButton);
        mAspectRatioButton = (Button)findViewById(R.id.aspectRatioButton);
        mFramerateButton = (Button)findViewById(R.id.framerateButton);
        mAudioButton = (Button)findViewById(R.id.audioButton);
        mAudioBrButton = (Button)findViewById(R.id.audioBrButton);
        mLcnButton = (Button)findViewById(R.id.lcnButton);
        mNameButton = (Button)findViewById(R.id.nameButton);
        mSidButton = (Button)findViewById(R.id.sidButton);

        // A single dialog is created per view and reused on every click; its content is installed
        // only when the image-setting button is pressed, so the other dialog helpers rely on that
        // click having happened first.
        imageDialog = new Dialog(mContext);
        mImageSettingButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // call parent listener
                onViewBListener.onViewButtonClick("", v, mImageMod.getId());
                // The parent is notified before the content is set, and setContentView installs a
                // fresh layout each time, so any values placed on earlier dialog controls are
                // discarded and the new controls start from the defaults below.
                imageDialog.setContentView(R.layout.dialog_image_setting_econder);
                // The dialog title is the video string followed by the modulator id, for example
                // id 2 gives the video string with 2 appended.
                StringBuilder stringBuilder = new StringBuilder(mContext.getString(R.string.video)).append(mImageMod.getId());
                imageDialog.setTitle(stringBuilder.toString());

                //get value from Dialog
                final TextView contrastValue = (TextView)imageDialog.findViewById((R.id.contrastValue));
                final SeekBar contrastSeekBar = (SeekBar) imageDialog.findViewById((R.id.contrastSeekBar));
                final TextView brightnessValue = (TextView)imageDialog.findViewById((R.id.brightnessValue));
                final SeekBar brightnessSeekBar = (SeekBar) imageDialog.findViewById((R.id.brightnessSeekBar));
                final TextView colorValue = (TextView)imageDialog.findViewById((R.id.colorValue));
                final SeekBar colorSeekBar = (SeekBar) imageDialog.findViewById((R.id.colorSeekBar));
                final TextView cbSaturationValue = (TextView)imageDialog.findViewById((R.id.cbSaturationValue));
                final SeekBar cbSaturationSeekBar = (SeekBar) imageDialog.findViewById((R.id.cbSaturationSeekBar));
                final TextView crSaturationValue = (TextView)imageDialog.findViewById((R.id.crSaturationValue));
                final SeekBar crSaturationSeekBar = (SeekBar) imageDialog.findViewById((R.id.crSaturationSeekBar));
                final TextView cbOffsetValue = (TextView)imageDialog.findViewById((R.id.cbOffsetValue));
                final SeekBar cbOffsetSeekBar = (SeekBar) imageDialog.findViewById((R.id.cbOffsetSeekBar));
                final TextView crOffsetValue = (TextView)imageDialog.findViewById((R.id.crOffsetValue));
                final SeekBar crOffsetSeekBar = (SeekBar) imageDialog.findViewById((R.id.crOffsetSeekBar));

                // Each of the seven bars follows the same pattern: the label shows progress minus
                // 128 while dragging, and only releasing the bar reports a value to the parent, so
                // programmatic setProgress calls never reach the parent listener.
                contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // Contrast is reported as the raw progress, without the 128 shift that its
                        // label uses; a bar at 140 shows 12 but sends 140.
                        int contrast_progess = contrastSeekBar.getProgress();
                        onSeekBarListener.onTrackStop(seekBar,mImageMod.getId(),contrast_progess);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progess,
                                                  boolean fromUser) {
                        contrastValue.setText("" + (progess-128));
                    }

                });

                brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // Brightness is reported shifted into the signed range, matching its
                        // label: progress 118 shows and sends -10.
                        int brightness_progess = brightnessSeekBar.getProgress()-128;
                        onSeekBarListener.onTrackStop(seekBar,mImageMod.getId(),brightness_progess);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progess,
                                                  boolean fromUser) {
                        brightnessValue.setText("" + (progess-128));
                    }

                });

                colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Color is reported with the same minus-128 shift as brightness, so
                        // progress 128 sends 0.
                        int color_progess = colorSeekBar.getProgress()-128;
                        onSeekBarListener.onTrackStop(seekBar,mImageMod.getId(),color_progess);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progess,
                                                  boolean fromUser) {
                        colorValue.setText("" + (progess-128));
                    }

                });

                cbSaturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Cb saturation is sent as raw progress although its label shows progress
                        // minus 128.
                        int cbSaturation_progess = cbSaturationSeekBar.getProgress();
                        onSeekBarListener.onTrackStop(seekBar,mImageMod.getId(),cbSaturation_progess);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progess,
                                                  boolean fromUser) {
                        cbSaturationValue.setText("" + (progess-128));
                    }

                });

                crSaturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Cr saturation is sent as raw progress, like contrast and Cb saturation,
                        // while its label is shifted by 128.
                        int crSaturation_progess = crSaturationSeekBar.getProgress();
                        onSeekBarListener.onTrackStop(seekBar,mImageMod.getId(),crSaturation_progess);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progess,
                                                  boolean fromUser) {
                        crSaturationValue.setText("" + (progess-128));
                    }

                });

                cbOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The Cb offset value sent to the parent is the unshifted progress.
                        int cbOffset_progess = cbOffsetSeekBar.getProgress();
                        onSeekBarListener.onTrackStop(seekBar,mImageMod.getId(),cbOffset_progess);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progess,
                                                  boolean fromUser) {
                        cbOffsetValue.setText("" + (progess-128));
                    }

                });

                crOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The Cr offset value sent to the parent is the unshifted progress, the
                        // last of the four raw-reporting bars.
                        int crOffset_progess = crOffsetSeekBar.getProgress();
                        onSeekBarListener.onTrackStop(seekBar,mImageMod.getId(),crOffset_progess);
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progess,
                                                  boolean fromUser) {
                        crOffsetValue.setText("" + (progess-128));
                    }

                });

                // Progress is set only after the listeners are attached, so whenever the value
                // changes onProgressChanged rewrites the labels; 128 shows as 0 on every bar.
                // setProgress does not trigger onStopTrackingTouch, so nothing is sent to the
                // parent here.
                contrastSeekBar.setProgress(SEEKBAR_VALUE_DEF);
                brightnessSeekBar.setProgress(SEEKBAR_VALUE_DEF);
                colorSeekBar.setProgress(SEEKBAR_VALUE_DEF);
                cbSaturationSeekBar.setProgress(SEEKBAR_VALUE_DEF);
                crSaturationSeekBar.setProgress(SEEKBAR_VALUE_DEF);
                cbOffsetSeekBar.setProgress(SEEKBAR_VALUE_DEF);
                crOffsetSeekBar.setProgress(SEEKBAR_VALUE_DEF);


                imageDialog.show();
            }
        });
        // The remaining eight buttons only forward the click to the parent with an empty string
        // and the modulator id; the parent tells them apart by the View passed in.
        mSourceButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onViewBListener.onViewButtonClick("", v, mImageMod.getId());
            }
        });
        mAspectRatioButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onViewBListener.onViewButtonClick("", v, mImageMod.getId());
            }
        });
        mFramerateButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onViewBListener.onViewButtonClick("", v, mImageMod.getId());
            }
        });
        mAudioButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onViewBListener.onViewButtonClick("", v, mImageMod.getId());
            }
        });
        mAudioBrButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onViewBListener.onViewButtonClick("", v, mImageMod.getId());
            }
        });
        mLcnButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onViewBListener.onViewButtonClick("", v, mImageMod.getId());
            }
        });
        mNameButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onViewBListener.onViewButtonClick("", v, mImageMod.getId());
            }
        });
        mSidButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onViewBListener.onViewButtonClick("", v, mImageMod.getId());
            }
        });

        // Each fixed-choice spinner uses a static array from ImageModulator and writes the
        // selected position back as an index, so array order and model index must stay in step.
        ArrayAdapter<String> spSourceAdapter = new ArrayAdapter<String>(
            mContext,
            R.layout.modulator_dropdown_item,
            ImageModulator.SOURCE_ARRAY);
        spSourceAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        mSourceSpinner.setAdapter(spSourceAdapter);
        mSourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Selection is stored as a position into SOURCE_ARRAY; the model receives an
                // index, not the text.
                mImageMod.setCurrentSourceIndex(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> spAspectRatioAdapter = new ArrayAdapter<String>(
                mContext,
                R.layout.modulator_dropdown_item,
                ImageModulator.ASPECT_RATIO_ARRAY);
        spAspectRatioAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        mAspectRatioSpinner.setAdapter(spAspectRatioAdapter);
        mAspectRatioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The aspect ratio selection is stored as a position into ASPECT_RATIO_ARRAY.
                mImageMod.setCurrentAspectRationIndex(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> spFramerateAdapter = new ArrayAdapter<String>(
                mContext,
                R.layout.modulator_dropdown_item,
                ImageModulator.FRAMERATE_ARRAY);
        spFramerateAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        mFramerateSpinner.setAdapter(spFramerateAdapter);
        mFramerateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The framerate selection is stored as a position into FRAMERATE_ARRAY.
                mImageMod.setCurrentFramerateIndex(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> spAudioAdapter = new ArrayAdapter<String>(
                mContext,
                R.layout.modulator_dropdown_item,
                ImageModulator.AUDIO_ARRAY);
        spAudioAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        mAudioSpinner.setAdapter(spAudioAdapter);
        mAudioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The audio index is stored first because updateAudioBrAdapter asks the model for
                // the bit-rate array that belongs to it.
                mImageMod.setCurrentAudioIndex(position);
                // Changing the audio choice rebuilds the bit-rate list and restores the model's
                // current bit-rate selection within it.
                updateAudioBrAdapter();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Unlike the other spinners, this adapter wraps a mutable list so its items can be
        // replaced when the audio selection changes.
        spinnerAudioBrAdapter = new ArrayAdapter<String>(
                mContext,
                R.layout.modulator_dropdown_item,
                audioBrList);
        spinnerAudioBrAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        mAudioBrSpinner.setAdapter(spinnerAudioBrAdapter);
        mAudioBrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The position is an index into whatever list updateAudioBrAdapter last loaded,
                // not into a fixed array.
                mImageMod.setCurrentAudioBrIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The field is parsed after each edit; text such as "12" updates the model to 12.
        mLcnTextView.addTextChangedListener(new TextWatcher() {

            public void  afterTextChanged(Editable s){
                try {
                    // Empty or non-numeric text throws NumberFormatException, which is swallowed,
                    // so clearing the field leaves the model's previous value unchanged.
                    int value = Integer.valueOf(mLcnTextView.getText().toString());
                    mImageMod.setLcnValue(value);
                }catch(NumberFormatException e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        mNameTextView.addTextChangedListener(new TextWatcher() {

            public void  afterTextChanged(Editable s){
                // The name is copied on every edit without checks, so an empty field stores an
                // empty string.
                mImageMod.setNameString(mNameTextView.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        mSidTextView.addTextChangedListener(new TextWatcher() {

            public void  afterTextChanged(Editable s){
                try {
                    // Same parsing as the LCN field: only text Integer.valueOf accepts reaches
                    // setSidValue, anything else keeps the old value.
                    int value = Integer.valueOf(mSidTextView.getText().toString());
                    mImageMod.setSidValue(value);
                }catch(NumberFormatException e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    /**
     * Built in code, the view gets the same set-up as one declared in a layout.
     */
    public ImageModulatorView(Context context) {
        // Passing null attributes still runs the full set-up above, including the casts of the
        // Context to both listener interfaces.
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Removes focus from the three editable fields; the references are looked up again before use.
     */
    public void clearAllFocus()
    {
        mLcnTextView  = (EditText)findViewById(R.id.lcnText);
        mLcnTextView.clearFocus();

        mNameTextView = (EditText)findViewById(R.id.nameText);
        mNameTextView.clearFocus();

        mSidTextView  = (EditText)findViewById(R.id.sidText);
        mSidTextView.clearFocus();
    }

    /**
     * Stores the model every listener writes to and immediately refreshes all controls from it;
     * the text watchers fire on that refresh and write the same values back.
     */
    public void setImageModulator(ImageModulator imgMod)
    {
        mImageMod = imgMod;
        updateView();
    }

    /**
     * Rebuilds the bit-rate choices from the model: the adapter clears and refills audioBrList,
     * then the stored bit-rate index is reselected, so that index must be valid for the new array.
     */
    private void updateAudioBrAdapter()
    {
        spinnerAudioBrAdapter.clear();
        spinnerAudioBrAdapter.addAll(mImageMod.getAudioBrArray());
        spinnerAudioBrAdapter.notifyDataSetChanged();
        mAudioBrSpinner.setSelection(mImageMod.getCurrentAudioBrIndex());
    }

    /**
     * Copies the model into the controls: background tint, spinner selections and text fields.
     */
    public void updateView()
    {
        layout = (LinearLayout)findViewById(R.id.layout);
        final Drawable drawable = mContext.getResources().getDrawable(R.drawable.colored_corner);
        // The corner drawable is tinted by multiplying its pixels with the model's color.
        drawable.setColorFilter(mImageMod.getColor(), PorterDuff.Mode.MULTIPLY);
        // setBackground exists from API level 16; older releases fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16)
            layout.setBackground(drawable);
        else
            layout.setBackgroundDrawable(drawable);

        mSourceSpinner = (Spinner)findViewById(R.id.sourceSpinner);
        mAspectRatioSpinner = (Spinner)findViewById(R.id.aspectRatioSpinner);
        mFramerateSpinner = (Spinner)findViewById(R.id.framerateSpinner);
        mAudioSpinner = (Spinner)findViewById(R.id.audioSpinner);
        mAudioBrSpinner = (Spinner)findViewById(R.id.audioBrSpinner);

        // The bit-rate list is loaded before the audio selection is set; the audio selection
        // listener rebuilds it again from the same model data.
        updateAudioBrAdapter();
        mSourceSpinner.setSelection(mImageMod.getCurrentSourceIndex());
        mAspectRatioSpinner.setSelection(mImageMod.getCurrentAspectRationIndex());
        mFramerateSpinner.setSelection(mImageMod.getCurrentFramerateIndex());
        mAudioSpinner.setSelection(mImageMod.getCurrentAudioIndex());

        mLcnTextView  = (EditText)findViewById(R.id.lcnText);
        // Numeric values are turned into text by string concatenation, so 0 is shown as "0".
        mLcnTextView.setText(""+mImageMod.getLcnValue());

        mNameTextView = (EditText)findViewById(R.id.nameText);
        mNameTextView.setText(mImageMod.getNameString());

        mSidTextView  = (EditText)findViewById(R.id.sidText);
        mSidTextView.setText(""+mImageMod.getSidValue());
    }

    /**
     * The helpers that follow look up the dialog controls each time and set every bar's enabled
     * flag and value label visibility as one group; they depend on the dialog content having been
     * installed by the image-setting click.
     */
    private void disableAllSeekBar(){
        final SeekBar contrastSeekBar = (SeekBar) imageDialog.findViewById((R.id.contrastSeekBar));
        final SeekBar brightnessSeekBar = (SeekBar) imageDialog.findViewById((R.id.brightnessSeekBar));
        final SeekBar colorSeekBar = (SeekBar) imageDialog.findViewById((R.id.colorSeekBar));
        final SeekBar cbSaturationSeekBar = (SeekBar) imageDialog.findViewById((R.id.cbSaturationSeekBar));
        final SeekBar crSaturationSeekBar = (SeekBar) imageDialog.findViewById((R.id.crSaturationSeekBar));
        final SeekBar cbOffsetSeekBar = (SeekBar) imageDialog.findViewById((R.id.cbOffsetSeekBar));
        final SeekBar crOffsetSeekBar = (SeekBar) imageDialog.findViewById((R.id.crOffsetSeekBar));

        final TextView contrastValue = (TextView)imageDialog.findViewById((R.id.contrastValue));
        final TextView brightnessValue = (TextView)imageDialog.findViewById((R.id.brightnessValue));
        final TextView colorValue = (TextView)imageDialog.findViewById((R.id.colorValue));
        final TextView cbSaturationValue = (TextView)imageDialog.findViewById((R.id.cbSaturationValue));
        final TextView crSaturationValue = (TextView)imageDialog.findViewById((R.id.crSaturationValue));
        final TextView cbOffsetValue = (TextView)imageDialog.findViewById((R.id.cbOffsetValue));
        final TextView crOffsetValue = (TextView)imageDialog.findViewById((R.id.crOffsetValue));

        // Here all seven bars are disabled and every value label is hidden.
        contrastSeekBar.setEnabled(false);
        brightnessSeekBar.setEnabled(false);
        colorSeekBar.setEnabled(false);
        cbSaturationSeekBar.setEnabled(false);
        crSaturationSeekBar.setEnabled(false);
        cbOffsetSeekBar.setEnabled(false);
        crOffsetSeekBar.setEnabled(false);

        contrastValue.setVisibility(View.INVISIBLE);
        brightnessValue.setVisibility(View.INVISIBLE);
        colorValue.setVisibility(View.INVISIBLE);
        cbSaturationValue.setVisibility(View.INVISIBLE);
        crSaturationValue.setVisibility(View.INVISIBLE);
        cbOffsetValue.setVisibility(View.INVISIBLE);
        crOffsetValue.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns every bar and label back on, the mode chosen for configuration value 1.
     */
    private void enableAllSeekBar(){
        final SeekBar contrastSeekBar = (SeekBar) imageDialog.findViewById((R.id.contrastSeekBar));
        final SeekBar brightnessSeekBar = (SeekBar) imageDialog.findViewById((R.id.brightnessSeekBar));
        final SeekBar colorSeekBar = (SeekBar) imageDialog.findViewById((R.id.colorSeekBar));
        final SeekBar cbSaturationSeekBar = (SeekBar) imageDialog.findViewById((R.id.cbSaturationSeekBar));
        final SeekBar crSaturationSeekBar = (SeekBar) imageDialog.findViewById((R.id.crSaturationSeekBar));
        final SeekBar cbOffsetSeekBar = (SeekBar) imageDialog.findViewById((R.id.cbOffsetSeekBar));
        final SeekBar crOffsetSeekBar = (SeekBar) imageDialog.findViewById((R.id.crOffsetSeekBar));

        final TextView contrastValue = (TextView)imageDialog.findViewById((R.id.contrastValue));
        final TextView brightnessValue = (TextView)imageDialog.findViewById((R.id.brightnessValue));
        final TextView colorValue = (TextView)imageDialog.findViewById((R.id.colorValue));
        final TextView cbSaturationValue = (TextView)imageDialog.findViewById((R.id.cbSaturationValue));
        final TextView crSaturationValue = (TextView)imageDialog.findViewById((R.id.crSaturationValue));
        final TextView cbOffsetValue = (TextView)imageDialog.findViewById((R.id.cbOffsetValue));
        final TextView crOffsetValue = (TextView)imageDialog.findViewById((R.id.crOffsetValue));

        contrastSeekBar.setEnabled(true);
        brightnessSeekBar.setEnabled(true);
        colorSeekBar.setEnabled(true);
        cbSaturationSeekBar.setEnabled(true);
        crSaturationSeekBar.setEnabled(true);
        cbOffsetSeekBar.setEnabled(true);
        crOffsetSeekBar.setEnabled(true);

        contrastValue.setVisibility(View.VISIBLE);
        brightnessValue.setVisibility(View.VISIBLE);
        colorValue.setVisibility(View.VISIBLE);
        cbSaturationValue.setVisibility(View.VISIBLE);
        crSaturationValue.setVisibility(View.VISIBLE);
        cbOffsetValue.setVisibility(View.VISIBLE);
        crOffsetValue.setVisibility(View.VISIBLE);
    }

    /**
     * Every bar except color is enabled; the color bar is disabled and its label hidden.
     */
    private void colorSeekBarDisabled(){
        final SeekBar contrastSeekBar = (SeekBar) imageDialog.findViewById((R.id.contrastSeekBar));
        final SeekBar brightnessSeekBar = (SeekBar) imageDialog.findViewById((R.id.brightnessSeekBar));
        final SeekBar colorSeekBar = (SeekBar) imageDialog.findViewById((R.id.colorSeekBar));
        final SeekBar cbSaturationSeekBar = (SeekBar) imageDialog.findViewById((R.id.cbSaturationSeekBar));
        final SeekBar crSaturationSeekBar = (SeekBar) imageDialog.findViewById((R.id.crSaturationSeekBar));
        final SeekBar cbOffsetSeekBar = (SeekBar) imageDialog.findViewById((R.id.cbOffsetSeekBar));
        final SeekBar crOffsetSeekBar = (SeekBar) imageDialog.findViewById((R.id.crOffsetSeekBar));

        final TextView contrastValue = (TextView)imageDialog.findViewById((R.id.contrastValue));
        final TextView brightnessValue = (TextView)imageDialog.findViewById((R.id.brightnessValue));
        final TextView colorValue = (TextView)imageDialog.findViewById((R.id.colorValue));
        final TextView cbSaturationValue = (TextView)imageDialog.findViewById((R.id.cbSaturationValue));
        final TextView crSaturationValue = (TextView)imageDialog.findViewById((R.id.crSaturationValue));
        final TextView cbOffsetValue = (TextView)imageDialog.findViewById((R.id.cbOffsetValue));
        final TextView crOffsetValue = (TextView)imageDialog.findViewById((R.id.crOffsetValue));


        contrastSeekBar.setEnabled(true);
        brightnessSeekBar.setEnabled(true);
        colorSeekBar.setEnabled(false);
        cbSaturationSeekBar.setEnabled(true);
        crSaturationSeekBar.setEnabled(true);
        cbOffsetSeekBar.setEnabled(true);
        crOffsetSeekBar.setEnabled(true);

        contrastValue.setVisibility(View.VISIBLE);
        brightnessValue.setVisibility(View.VISIBLE);
        colorValue.setVisibility(View.INVISIBLE);
        cbSaturationValue.setVisibility(View.VISIBLE);
        crSaturationValue.setVisibility(View.VISIBLE);
        cbOffsetValue.setVisibility(View.VISIBLE);
        crOffsetValue.setVisibility(View.VISIBLE);
    }

    /**
     * Only contrast and brightness remain usable; the other five bars are disabled and their
     * labels hidden.
     */
    private void disableFiveSeekBar(){
        final SeekBar contrastSeekBar = (SeekBar) imageDialog.findViewById((R.id.contrastSeekBar));
        final SeekBar brightnessSeekBar = (SeekBar) imageDialog.findViewById((R.id.brightnessSeekBar));
        final SeekBar colorSeekBar = (SeekBar) imageDialog.findViewById((R.id.colorSeekBar));
        final SeekBar cbSaturationSeekBar = (SeekBar) imageDialog.findViewById((R.id.cbSaturationSeekBar));
        final SeekBar crSaturationSeekBar = (SeekBar) imageDialog.findViewById((R.id.crSaturationSeekBar));
        final SeekBar cbOffsetSeekBar = (SeekBar) imageDialog.findViewById((R.id.cbOffsetSeekBar));
        final SeekBar crOffsetSeekBar = (SeekBar) imageDialog.findViewById((R.id.crOffsetSeekBar));

        final TextView contrastValue = (TextView)imageDialog.findViewById((R.id.contrastValue));
        final TextView brightnessValue = (TextView)imageDialog.findViewById((R.id.brightnessValue));
        final TextView colorValue = (TextView)imageDialog.findViewById((R.id.colorValue));
        final TextView cbSaturationValue = (TextView)imageDialog.findViewById((R.id.cbSaturationValue));
        final TextView crSaturationValue = (TextView)imageDialog.findViewById((R.id.crSaturationValue));
        final TextView cbOffsetValue = (TextView)imageDialog.findViewById((R.id.cbOffsetValue));
        final TextView crOffsetValue = (TextView)imageDialog.findViewById((R.id.crOffsetValue));

        contrastSeekBar.setEnabled(true);
        brightnessSeekBar.setEnabled(true);
        colorSeekBar.setEnabled(false);
        cbSaturationSeekBar.setEnabled(false);
        crSaturationSeekBar.setEnabled(false);
        cbOffsetSeekBar.setEnabled(false);
        crOffsetSeekBar.setEnabled(false);

        contrastValue.setVisibility(View.VISIBLE);
        brightnessValue.setVisibility(View.VISIBLE);
        colorValue.setVisibility(View.INVISIBLE);
        cbSaturationValue.setVisibility(View.INVISIBLE);
        crSaturationValue.setVisibility(View.INVISIBLE);
        cbOffsetValue.setVisibility(View.INVISIBLE);
        crOffsetValue.setVisibility(View.INVISIBLE);
    }

    /**
     * Chooses which dialog bars are usable from one byte of the configuration array.
     */
    public void setSeekBarVisible(byte imageCfg[]){
        int sourceIndex;
        // The byte sits at (id - 1) * 8 + 21 and is masked to 0..255; for id 1 it is index 21, for
        // id 2 index 29.
        sourceIndex = imageCfg[ (mImageMod.getId()-1) *8 + 21]&0xFF;
        // Values 0 to 3 pick a mode; any other value matches no case and leaves the bars as they
        // were.
        switch (sourceIndex){
            case 0:
                disableAllSeekBar();
                break;
            case 1:
                enableAllSeekBar();
                break;
            case 2:
                colorSeekBarDisabled();
                break;
            case 3:
                disableFiveSeekBar();
                break;
        }
    }



    /**
     * Positions the dialog bars from the configuration array; each modulator reads seven bytes
     * starting at (id - 1) * 7 + 1.
     */
    public void setseekValue(byte imageCfg[]){
        final SeekBar contrastSeekBar = (SeekBar) imageDialog.findViewById((R.id.contrastSeekBar));
        final SeekBar brightnessSeekBar = (SeekBar) imageDialog.findViewById((R.id.brightnessSeekBar));
        final SeekBar colorSeekBar = (SeekBar) imageDialog.findViewById((R.id.colorSeekBar));
        final SeekBar cbSaturationSeekBar = (SeekBar) imageDialog.findViewById((R.id.cbSaturationSeekBar));
        final SeekBar crSaturationSeekBar = (SeekBar) imageDialog.findViewById((R.id.crSaturationSeekBar));
        final SeekBar cbOffsetSeekBar = (SeekBar) imageDialog.findViewById((R.id.cbOffsetSeekBar));
        final SeekBar crOffsetSeekBar = (SeekBar) imageDialog.findViewById((R.id.crOffsetSeekBar));

        int videoEncoderOffset=0;
        // For id 2 the offset is 7, so contrast is read from index 8 and color from index 14.
        videoEncoderOffset = (mImageMod.getId()-1)*7;

        // Masking with 0xFF turns the signed Java byte into 0..255, so a stored 0xC8 becomes 200
        // rather than -56.
        int contrastVD = imageCfg[1+videoEncoderOffset]&0xFF;

        contrastSeekBar.setProgress(contrastVD);

        int cbsatCod=0;
        int crsatCod=0;
        int cbthCod=0;
        int crthCod=0;
        int brightness=0;
        int color=0;
        videoEncoderOffset = (mImageMod.getId()-1)*7;

        // The saturation and offset bytes are used unchanged as progress values, matching how
        // their bars report raw progress.
        cbsatCod = imageCfg[2+videoEncoderOffset]&0xFF;
        crsatCod = imageCfg[3+videoEncoderOffset]&0xFF;
        cbthCod = imageCfg[4+videoEncoderOffset]&0xFF;
        crthCod = imageCfg[5+videoEncoderOffset]&0xFF;
        brightness = imageCfg[6+videoEncoderOffset]&0xFF;
        // brightness and color are stored as signed bytes; shift them to the 0..255 seek bar range
        if(brightness<128){
            // Non-negative values move up by 128: a stored 5 becomes 133, which the label shows as
            // 5.
            brightness+=128;
        }else{
            // Values 128..255 are negative bytes; 246 (that is -10) becomes 127 - 9 = 118, shown
            // as -10.
            brightness=(127-(255-brightness));
        }
        color = imageCfg[7+videoEncoderOffset]&0xFF;
        if(color<128){
            color+=128;
        }else{
            // The color byte uses the same mapping, so 255 (that is -1) becomes 127 and is shown
            // as -1.
            color=(127-(255-color));
        }

        // These calls change progress programmatically, so labels update through onProgressChanged
        // but no value is sent to the parent.
        cbSaturationSeekBar.setProgress(cbsatCod);
        crSaturationSeekBar.setProgress(crsatCod);
        cbOffsetSeekBar.setProgress(cbthCod);
        crOffsetSeekBar.setProgress(crthCod);
        brightnessSeekBar.setProgress(brightness);
        colorSeekBar.setProgress(color);


    }

    private Context mContext;
    private LinearLayout layout;
    private EditText mLcnTextView;
    private EditText mNameTextView;
    private EditText mSidTextView;
    private Spinner mSourceSpinner;
    private Spinner mAspectRatioSpinner;
    private Spinner mFramerateSpinner;
    private Spinner mAudioSpinner;
    private Spinner mAudioBrSpinner;
    private Button mImageSettingButton;
    private Button mSourceButton;
    private Button mAspectRatioButton;
    private Button mFramerateButton;
    private Button mAudioButton;
    private Button mAudioBrButton;
    private Button mLcnButton;
    private Button mNameButton;
    private Button mSidButton;
    /**
     * Package-private and shared by the click handler and all dialog helpers; it is created once
     * in the constructor.
     */
    Dialog imageDialog;

    /**
     * Set by setImageModulator and read by every listener; null until that call.
     */
    private ImageModulator mImageMod;
    private OnViewButtonClickListener onViewBListener;
    private OnSeekBarStopTrackListener onSeekBarListener;

    /**
     * Midpoint of the bars and the 128 used in the label shift, so a bar at this value shows 0.
     */
    private static final int SEEKBAR_VALUE_DEF=128;
    /**
     * Adapter over audioBrList, kept as a field so updateAudioBrAdapter can replace its items.
     */
    private ArrayAdapter<String> spinnerAudioBrAdapter;
}
