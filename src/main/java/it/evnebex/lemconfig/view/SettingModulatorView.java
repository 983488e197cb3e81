/*
 * Shows and edits the modulator settings held in a SettingModulator: eight spinners pick standard,
 * channel, attenuation, carriers, constellation, FEC, guard interval and band, and each selection
 * is written straight into the model as an index. setSettingModulator attaches the model and calls
 * updateView, which pushes the model's indexes back into the spinners and rebuilds the channel and
 * constellation lists that depend on it. Choosing a standard reloads the constellation options and
 * shows the carriers, FEC, guard and band rows only for standard 0. Each of the eight buttons
 * reports to the hosting context through OnViewButtonClickListener, the standard button only after
 * OK in a confirmation dialog.
 */
package it.evnebex.lemconfig.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.evnebex.lemconfig.OnViewButtonClickListener;
import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.AbstractChannel;
import it.evnebex.lemconfig.model.SettingModulator;

import java.util.ArrayList;

public class SettingModulatorView extends LinearLayout {

    /**
     * Backing list for spinnerConstellationAdapter; updateViewFromStandard clears and refills it
     * through the adapter from the model's constellation array.
     */
    private ArrayList<String> constellationList = new ArrayList<String>();

    /**
     * Backing list for spinnerChAdapter, refilled by updateChAdapter from the model's channel
     * array; it starts empty, so the channel spinner has no entries until a model is set.
     */
    private ArrayList<AbstractChannel> chList = new ArrayList<AbstractChannel>();

    private Context mContext;
    private Button mStandardButton, mChButton, mAttButton, mCarriersButton, mConstellationButton, mFecButton, mGuardIntButton, mBandButton;
    private Spinner mStandardSpinner, mCHSpinner, mAttSpinner, mCarriersSpinner, mConstellationSpinner, mFecSpinner, mGuardIntSpinner, mBandSpinner;

    /**
     * Model that every spinner listener writes into and every update method reads; it is set by
     * setSettingModulator, so it must be in place before any selection or refresh reaches it.
     */
    private SettingModulator mSetMod;
    /**
     * Kept as fields, unlike the other adapters, because their contents follow the model and are
     * replaced with clear and addAll.
     */
    private ArrayAdapter<AbstractChannel> spinnerChAdapter;
    private ArrayAdapter<String> spinnerConstellationAdapter;

    /**
     * The hosting context cast to the callback interface; every button press ends up here.
     */
    private OnViewButtonClickListener onViewBListener;

    /**
     * Only passes the arguments to LinearLayout; the inflation, view lookups and listeners are set
     * up in the single-argument constructor.
     */
    public SettingModulatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public SettingModulatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingModulatorView(Context context) {
        super(context);
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        View.inflate(context, R.layout.setting_modulator_view, this);
        mContext = context;
        // Throws ClassCastException unless the context implements OnViewButtonClickListener, so
        // the view has to be built from such a context.
        onViewBListener = (OnViewButtonClickListener) context;

        // Every spinner and button id must exist in setting_modulator_view, or the lookup returns
        // null and the listener setup below fails.
        mStandardSpinner = (Spinner) findViewById(R.id.standardSpinner);
        mCHSpinner = (Spinner) findViewById(R.id.chSpinner);
        mAttSpinner = (Spinner) findViewById(R.id.attenuationSpinner);
        mCarriersSpinner = (Spinner) findViewById(R.id.carriersSpinner);
        mConstellationSpinner = (Spinner) findViewById(R.id.constellationSpinner);
        mFecSpinner = (Spinner) findViewById(R.id.fecSpinner);
        mGuardIntSpinner = (Spinner) findViewById(R.id.guardIntervalSpinner);
        mBandSpinner = (Spinner) findViewById(R.id.bandSpinner);

        mStandardButton = (Button) findViewById(R.id.standardButton);
        mChButton = (Button) findViewById(R.id.chButton);
        mAttButton = (Button) findViewById(R.id.attenuationButton);
        mCarriersButton = (Button) findViewById(R.id.carriersButton);
        mConstellationButton = (Button) findViewById(R.id.constellationButton);
        mFecButton = (Button) findViewById(R.id.fecButton);
        mGuardIntButton = (Button) findViewById(R.id.guardIntervalButton);
        mBandButton = (Button) findViewById(R.id.bandButton);

        // The standard button does not send at once; showStandardAlert asks for confirmation
        // first.
        mStandardButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showStandardAlert();
            }
        });

        // The other seven buttons all forward their own view with an empty string and -1, so the
        // listener tells the settings apart by which view was clicked.
        mChButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onViewBListener.onViewButtonClick("", v, -1);
            }
        });

        mAttButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onViewBListener.onViewButtonClick("", v, -1);
            }
        });

        mCarriersButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onViewBListener.onViewButtonClick("", v, -1);
            }
        });

        mConstellationButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onViewBListener.onViewButtonClick("", v, -1);
            }
        });

        mFecButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onViewBListener.onViewButtonClick("", v, -1);
            }
        });

        mGuardIntButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onViewBListener.onViewButtonClick("", v, -1);
            }
        });

        mBandButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onViewBListener.onViewButtonClick("", v, -1);
            }
        });

        // Spinner positions map one to one onto STANDARD_ARRAY indexes, which is what
        // setCurrentStandard receives.
        ArrayAdapter<String> standardAdapter = new ArrayAdapter<String>(mContext, R.layout.modulator_dropdown_item,
                SettingModulator.STANDARD_ARRAY);
        standardAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        mStandardSpinner.setAdapter(standardAdapter);
        mStandardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent,
                                       android.view.View view, int position, long id) {
                // The index is stored before the refresh because updateViewFromStandard reads
                // getCurrentStandard and getConstellationArray from the model.
                mSetMod.setCurrentStandard(position);
                updateViewFromStandard();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // The channel spinner draws from chList, which stays empty until updateChAdapter fills it.
        spinnerChAdapter = new ArrayAdapter<AbstractChannel>(mContext, R.layout.modulator_dropdown_item, chList);
        spinnerChAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        mCHSpinner.setAdapter(spinnerChAdapter);
        mCHSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent,
                                       android.view.View view, int position, long id) {
                // A new channel triggers a full updateView, so every other spinner is re-selected
                // from the model and the channel list is rebuilt.
                mSetMod.setCurrentChIndex(position);
                updateView();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // Uses the custom adapter so the integer attenuation values are shown as negated dB
        // labels.
        mAttSpinner.setAdapter(new AttenuationArrayAdapter(mContext, R.layout.modulator_dropdown_item,
                R.layout.custom_simple_spinner_dropdown_item, SettingModulator.ATTENUATION_ARRAY));
        mAttSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent,
                                       android.view.View view, int position, long id) {
                // Only the model index changes; no other part of the view is refreshed.
                mSetMod.setCurrentAttenuationIndex(position);

            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // Carriers, FEC and guard interval use fixed arrays, so their adapters are not kept, and
        // each position goes to the model as an index.
        ArrayAdapter<String> carriersAdapter = new ArrayAdapter<String>(mContext, R.layout.modulator_dropdown_item,
                SettingModulator.CARRIERS_ARRAY);
        carriersAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        mCarriersSpinner.setAdapter(carriersAdapter);
        mCarriersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent,
                                       android.view.View view, int position, long id) {
                mSetMod.setCurrentCarriersIndex(position);

            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // Constellation options vary by standard, so this adapter wraps the mutable
        // constellationList rather than a fixed array.
        spinnerConstellationAdapter = new ArrayAdapter<String>(mContext, R.layout.modulator_dropdown_item,
                constellationList);
        spinnerConstellationAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        mConstellationSpinner.setAdapter(spinnerConstellationAdapter);
        mConstellationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent,
                                       android.view.View view, int position, long id) {
                // The position refers to whatever list the current standard loaded, so it only has
                // meaning together with that standard.
                mSetMod.setCurrentConstellationIndex(position);

            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                // Do nothing.
            }
        });

        ArrayAdapter<String> fecAdapter = new ArrayAdapter<String>(mContext, R.layout.modulator_dropdown_item,
                SettingModulator.FEC_ARRAY);
        fecAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        mFecSpinner.setAdapter(fecAdapter);
        mFecSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent,
                                       android.view.View view, int position, long id) {
                mSetMod.setCurrentFecIndex(position);

            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                // Do nothing.
            }
        });

        ArrayAdapter<String> guardIntervalAdapter = new ArrayAdapter<String>(mContext, R.layout.modulator_dropdown_item,
                SettingModulator.GUARD_INTERVAL_ARRAY);
        guardIntervalAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        mGuardIntSpinner.setAdapter(guardIntervalAdapter);
        mGuardIntSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent,
                                       android.view.View view, int position, long id) {
                mSetMod.setCurrentGuardIntervalIndex(position);

            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // Band values are ints, shown by BandArrayAdapter with an MHz suffix.
        mBandSpinner.setAdapter(new BandArrayAdapter(mContext, R.layout.modulator_dropdown_item,
                R.layout.custom_simple_spinner_dropdown_item, SettingModulator.BAND_ARRAY));
        mBandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent,
                                       android.view.View view, int position, long id) {
                mSetMod.setCurrentBandIndex(position);

            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
    }

    /**
     * Entry point for the host: attach the model, then pull all of its indexes into the widgets.
     */
    public void setSettingModulator(SettingModulator setMod) {
        mSetMod = setMod;

        updateView();
    }

    /**
     * Clearing first keeps entries from an earlier call or model from piling up, and the stored
     * index is re-applied because the list contents were replaced.
     */
    public void updateChAdapter() {
        spinnerChAdapter.clear();
        spinnerChAdapter.addAll(mSetMod.getChArray());
        spinnerChAdapter.notifyDataSetChanged();
        mCHSpinner.setSelection(mSetMod.getCurrentChIndex());
    }

    private void updateViewFromStandard() {
        // Same refill pattern as updateChAdapter, driven by the constellation array of the current
        // standard.
        spinnerConstellationAdapter.clear();
        spinnerConstellationAdapter.addAll(mSetMod.getConstellationArray());
        spinnerConstellationAdapter.notifyDataSetChanged();
        mConstellationSpinner.setSelection(mSetMod.getCurrentConstellationIndex());

        // The row containers are looked up on every call rather than cached in fields.
        LinearLayout carriersLayout = (LinearLayout) findViewById(R.id.carriersLayout);
        LinearLayout fecLayout = (LinearLayout) findViewById(R.id.fecLayout);
        LinearLayout guardLayout = (LinearLayout) findViewById(R.id.guardLayout);
        LinearLayout bandLayout = (LinearLayout) findViewById(R.id.bandLayout);

        // Only the first standard uses carriers, FEC, guard interval and band.
        if (mSetMod.getCurrentStandard() == 0) {
            carriersLayout.setVisibility(View.VISIBLE);
            fecLayout.setVisibility(View.VISIBLE);
            guardLayout.setVisibility(View.VISIBLE);
            bandLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the rows but keeps their space, so the layout height stays the same
            // across standards.
            carriersLayout.setVisibility(View.INVISIBLE);
            fecLayout.setVisibility(View.INVISIBLE);
            guardLayout.setVisibility(View.INVISIBLE);
            bandLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Standard is selected and its dependent rows rebuilt before the single indexes are applied,
     * so the constellation index lands in the list for that standard.
     */
    public void updateView() {
        mStandardSpinner.setSelection(mSetMod.getCurrentStandard());
        updateViewFromStandard();

        // The channel list is refilled on every refresh, including the one the channel spinner's
        // own listener triggers.
        updateChAdapter();

        mCHSpinner.setSelection(mSetMod.getCurrentChIndex());

        // Each setSelection may in turn fire the matching listener, which writes the same index
        // back into the model.
        mAttSpinner.setSelection(mSetMod.getCurrentAttenuationIndex());
        mCarriersSpinner.setSelection(mSetMod.getCurrentCarriersIndex());
        mConstellationSpinner.setSelection(mSetMod.getCurrentConstellationIndex());
        mFecSpinner.setSelection(mSetMod.getCurrentFecIndex());
        mGuardIntSpinner.setSelection(mSetMod.getCurrentGuardIntervalIndex());
        mBandSpinner.setSelection(mSetMod.getCurrentBandIndex());
    }

    /**
     * Asks before the standard is changed; OK sends it as the standard button's sequence.
     */
    public void showStandardAlert() {
        // A new dialog is built on each call; it is cancelable, so the back key closes it with
        // nothing sent.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        alertDialog.setTitle("Standard");
        alertDialog.setMessage(mContext.getString(R.string.alert_standard));
        alertDialog.setCancelable(true);

        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes mStandardButton rather than the dialog, so the listener sees the same
                // view a direct button press would give.
                onViewBListener.onViewButtonClick("", mStandardButton, -1);
            }
        });

        alertDialog.create().show();
    }
    /**
     * Adapter over a plain int array for the band spinner; each entry is shown as the number plus
     * " MHz", e.g. 8 becomes "8 MHz".
     */
    private class BandArrayAdapter extends BaseAdapter {
        private int viewDropDownLayout;
        private int viewLayout;
        private int[] mIntArray;
        private LayoutInflater inflater;


        public BandArrayAdapter(Context context, int viewItemResourceId, int viewDropDownLayoutId, int[] array) {
            mIntArray = array;
            viewLayout = viewItemResourceId;
            viewDropDownLayout = viewDropDownLayoutId;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            // Spinner position equals array index, matching what setCurrentBandIndex receives.
            return mIntArray.length;
        }

        @Override
        public Integer getItem(int position) {

            return mIntArray[position];
        }

        @Override
        public long getItemId(int position) {

            // Every item shares id 0; the spinners here only work with positions.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on each call and convertView is not reused.
            TextView view = (TextView) inflater.inflate(viewLayout, parent, false);

            view.setText(getItem(position) + " MHz");

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows use the CheckedTextView layout, so the cast needs that layout's root
            // to be a CheckedTextView.
            CheckedTextView view = (CheckedTextView) inflater.inflate(viewDropDownLayout, null);

            view.setText(getItem(position) + " MHz");

            return view;
        }
    }
    /**
     * Same shape as BandArrayAdapter, but over an ArrayList<Integer> and with the sign flipped for
     * display.
     */
    private class AttenuationArrayAdapter extends BaseAdapter {
        private int viewDropDownLayout;
        private int viewLayout;
        private ArrayList<Integer> mList;
        private LayoutInflater inflater;


        public AttenuationArrayAdapter(Context context, int viewItemResourceId, int viewDropDownLayoutId, ArrayList<Integer> list) {
            mList = list;
            viewLayout = viewItemResourceId;
            viewDropDownLayout = viewDropDownLayoutId;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return mList.size();
        }

        @Override
        public Integer getItem(int position) {

            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) inflater.inflate(viewLayout,
                    null);

            // The Integer is unboxed and negated before string concatenation, so 0 shows "0 dB"
            // and 15 shows "-15 dB".
            view.setText(getItem(position) * -1 + " dB");

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            CheckedTextView view = (CheckedTextView) inflater.inflate(viewDropDownLayout,
                    null);

            view.setText(getItem(position) * -1 + " dB");

            return view;
        }
    }
}
