/*
 * Binds a NetworkModulator model to a country radio group and five text fields for TSID, ONID,
 * NID, PDSD and network name. Edits flow into the model as they happen: a TextWatcher stores each
 * numeric field only when its text parses as an int, and the name field on every change. Each of
 * the five buttons forwards its own view to the hosting context, which must implement
 * OnViewButtonClickListener, with an empty string and -1. updateView copies the model into the
 * widgets, and setmNetMod installs a model and refreshes. Only the one-argument constructor
 * inflates and wires anything; the other constructors leave every widget field null.
 */
package it.evnebex.lemconfig.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import it.evnebex.lemconfig.OnViewButtonClickListener;
import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.NetworkModulator;

public class NetworkModulatorView extends LinearLayout {

	private NetworkModulator mNetMod;

	private Context mContext;
	private OnViewButtonClickListener onViewBListener;

	private RadioGroup mCountry;
	/** True while updateView sets the group from the model. */
	private boolean updating;
	private EditText mTsid, mOnid, mNid, mPdsd, mNetName;

	private Button mTsidButton, mOnidButton, mNidButton, mPdsdButton, mNetNameButton;

	public NetworkModulatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkModulatorView(Context context, AttributeSet attrs, int defStyle) {		
		super(context, attrs, defStyle);
	}
	
	public NetworkModulatorView(Context context) {
		super(context);
		
		View.inflate(context, R.layout.network_modulator_view, this);
		mContext = context;
		// Throws ClassCastException at construction if the context does not implement
		// OnViewButtonClickListener.
		onViewBListener = (OnViewButtonClickListener) context;

		mCountry = (RadioGroup) findViewById(R.id.radioCountry);
		
		mTsid = (EditText) findViewById(R.id.tsidEditTxt);
		mOnid = (EditText) findViewById(R.id.onidEditTxt);
		mNid = (EditText) findViewById(R.id.nidEditTxt);
		mPdsd = (EditText) findViewById(R.id.pdsdEditTxt);
		mNetName = (EditText) findViewById(R.id.networkNameEditTxt);
		
		mTsidButton = (Button) findViewById(R.id.tsidButton);
		mOnidButton = (Button) findViewById(R.id.onidButton);
		mNidButton = (Button) findViewById(R.id.nidButton);
		mPdsdButton = (Button) findViewById(R.id.pdsdButton);
		mNetNameButton = (Button) findViewById(R.id.netWorkNameButton);
		
		// All five handlers send the same empty string and -1, so the receiver can tell the
		// buttons apart only by the view passed in.
		mTsidButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onViewBListener.onViewButtonClick("", v, -1);

			}
		});
		mOnidButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onViewBListener.onViewButtonClick("", v, -1);
			}
		});
		mNidButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onViewBListener.onViewButtonClick("", v, -1);
			}
		});
		mPdsdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onViewBListener.onViewButtonClick("", v, -1);
			}
		});
		mNetNameButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onViewBListener.onViewButtonClick("", v, -1);
			}
		});

		mCountry.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked RadioButton's view id is stored as the country. It is -1 when the
				// group is cleared. The checks made by updateView, which also calls back with
				// the country it unchecks, leave the model as it is.
				if (!updating) {
					mNetMod.setCurrentCountry(checkedId);
					updateView();
				}
			}
		});
		mTsid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				try {
					// Integer.valueOf throws NumberFormatException for empty, non-numeric or
					// out-of-int-range text, and the catch ignores it, so the model keeps its last
					// value. "-5" is stored, while "" and "12a" leave the model unchanged. The
					// ONID, NID and PDSD watchers below behave the same way.
					int currenttsid = Integer.valueOf(mTsid.getEditableText().toString());
					mNetMod.setCurrentTSID(currenttsid);
				} catch (NumberFormatException e) {
					
				}
			}
		});

		mOnid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					int currentonid = Integer.valueOf(mOnid.getEditableText().toString());
					mNetMod.setCurrentONID(currentonid);
				} catch (NumberFormatException e) {
					
				}
			}
		});
		
		mNid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					int currentnid = Integer.valueOf(mNid.getEditableText().toString());
					mNetMod.setCurrentNID(currentnid);
				} catch (NumberFormatException e) {
					
				}
			}
		});
		
		mPdsd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					int currentpdsd = Integer.valueOf(mPdsd.getEditableText().toString());
					mNetMod.setCurrentPDSD(currentpdsd);
				} catch (NumberFormatException e) {
				}
			}
		});

		mNetName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Unlike the numeric fields, the name is stored exactly as typed, including an
				// empty string.
				mNetMod.setCurrentNetName(mNetName.getEditableText().toString());
			}
		});
	}

	/**
	 * Requires mNetMod to be set. Each setText fires the watchers above, which write the same
	 * values back into the model. check() here leaves the model unchanged, so
	 * onCheckedChanged does not call back into this method again.
	 */
	public void updateView() {

		updating = true;
		mCountry.check(mNetMod.getCurrentCountry());
		updating = false;
		// The numbers are written back as decimal text, which the watchers parse straight back to
		// the same values.
		mTsid.setText(""+mNetMod.getCurrentTSID());
		mOnid.setText(""+mNetMod.getCurrentONID());
		mNid.setText(""+mNetMod.getCurrentNID());
		mPdsd.setText(""+mNetMod.getCurrentPDSD());
		mNetName.setText(mNetMod.getCurrentNetName());

	}

	public NetworkModulator getmNetMod() {
		return mNetMod;
	}

	/**
	 * Must be called before the user touches any widget, since every listener writes into mNetMod.
	 */
	public void setmNetMod(NetworkModulator mNetMod) {
		this.mNetMod = mNetMod;
		updateView();
	}

}
