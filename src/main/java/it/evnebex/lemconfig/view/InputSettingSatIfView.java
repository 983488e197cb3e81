/*
 * Shows one input's name, background colour, enabled LED and current settings as a touchable row,
 * and edits them through dialogs. The hosting Context must implement both OnViewSatIfClickListener
 * and OnInputSatIfUpdated, because the constructors cast it to each. setView must run before any
 * touch or updateView call, since it stores the model and finds the wrapper view. A single tap
 * opens an edit dialog whose OK writes into the shared InputSettingSatIf and notifies the host by
 * input id. A long press opens a read/send dialog that passes a command byte and the input id to
 * the host.
 */
package it.evnebex.lemconfig.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import it.evnebex.lemconfig.OnInputSatIfUpdated;
import it.evnebex.lemconfig.OnViewSatIfClickListener;
import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.InputSettingSatIf;

public class InputSettingSatIfView extends LinearLayout implements GestureDetector.OnGestureListener {
	/**
	 * The model is edited in place by the edit dialog, so any other holder of this object sees the
	 * changes.
	 */
	public InputSettingSatIf mData;
	private LinearLayout inputWrap;
	private TextView inputName;
	private Context mContext;
	private ImageView enableLed;
	private GestureDetector detector;
	private TextView currentSets;
	private TextView currentSecondSets;
	private OnViewSatIfClickListener onViewClickListener;
	private OnInputSatIfUpdated onInputSatIfUpdated;
	
	public InputSettingSatIfView(Context context) {
		super(context);
		this.mContext = context;
		// If the context does not implement the interface, this cast throws ClassCastException at
		// construction time.
		this.onViewClickListener = (OnViewSatIfClickListener) mContext;
		this.onInputSatIfUpdated = (OnInputSatIfUpdated) mContext; 
		initView(context);
	}
	
	public InputSettingSatIfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.onViewClickListener = (OnViewSatIfClickListener) mContext;
		this.onInputSatIfUpdated = (OnInputSatIfUpdated) mContext;
		initView(this.mContext);
	}
	
	private void initView(Context context) {
		// Inflating with this as the root adds the layout's children directly to this
		// LinearLayout.
		inflate(context, R.layout.input_satif_setting_view, this);		
		// The detector calls back into this view's gesture methods, which is how taps and long
		// presses reach the dialogs.
		detector = new GestureDetector(context, this);
        detector.setIsLongpressEnabled(true);
	}
	
	public void setView(InputSettingSatIf data) {
		this.mData = data;
		// inputWrap is set only here, so calling updateView before setView fails on a null field.
		inputWrap = (LinearLayout) findViewById(R.id.inputWrap);	
		updateView();
	}
	
	
	public void updateView() {
		inputWrap.setBackgroundColor(mData.getColor());
		inputName = (TextView) inputWrap.findViewById(R.id.inputName);
		inputName.setText(mData.getName());
		enableLed = (ImageView) inputWrap.findViewById(R.id.led);
		if (mData.isEnabled())
			enableLed.setImageResource(R.drawable.led_on);	
		else
			enableLed.setImageResource(R.drawable.led_off);
		currentSets =  (TextView) inputWrap.findViewById(R.id.currentSettings);
		currentSecondSets = (TextView) inputWrap.findViewById(R.id.currentSecondSettings);
		// The first set id holds a radio button resource id. Any other value, including -1 stored
		// when no radio was checked, shows ERROR in both fields.
		switch (mData.getFirstSetId()) {
			case R.id.radioUniv:
				currentSets.setText("UNIV");
				// The stored sub id is used directly as an array index, so it must be below the
				// array's length.
				currentSecondSets.setText(InputSettingSatIf.UNIV_SECOND_ARRAY[mData.getSubUnivSetId()]);
				break;
			case R.id.radioQuattro:
				currentSets.setText("QUATTRO");
				currentSecondSets.setText(InputSettingSatIf.UNIV_SECOND_ARRAY[mData.getSubUnivSetId()]);
				break;
				
			case R.id.radioWideBand:
				currentSets.setText("WideBand");
				currentSecondSets.setText(InputSettingSatIf.WIDEBAND_SECOND_ARRAY[mData.getSubWBSetId()]);
				break;
			default:
				currentSets.setText("ERROR");
				currentSecondSets.setText("ERROR");
				break;
		}
	}
	
	private void simpleClickAction() {
		final Dialog dialog = new Dialog(mContext);
		Context ctx = getContext();
		dialog.setContentView(R.layout.dialog_input_setting_satif_view);
		// Taps outside the dialog do not dismiss it, so the user leaves through the buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(ctx.getString(R.string.set_header)+ " " + mData.getName());
		final Switch switchEnable = (Switch) dialog.findViewById(R.id.switchEnable);
		switchEnable.setChecked(mData.isEnabled());
		final Spinner univSpinner = (Spinner) dialog.findViewById(R.id.spinnerUniv);
		ArrayAdapter<String> adapter =
			    new ArrayAdapter<String>(mContext, R.layout.satif_dropdown_item, InputSettingSatIf.UNIV_SECOND_ARRAY);
		adapter.setDropDownViewResource(R.layout.custom_satif_simple_spinner_dropdown_item);    
		univSpinner.setAdapter(adapter);
		final Spinner wideBandSpinner = (Spinner) dialog.findViewById(R.id.spinnerWideBand);
		ArrayAdapter<String> adapterWB =
			    new ArrayAdapter<String>(mContext, R.layout.satif_dropdown_item, InputSettingSatIf.WIDEBAND_SECOND_ARRAY);
		adapterWB.setDropDownViewResource(R.layout.custom_satif_simple_spinner_dropdown_item);    
		wideBandSpinner.setAdapter(adapterWB);
		final RadioGroup radio = (RadioGroup) dialog.findViewById(R.id.radioBandSet);
		// The controls are preset from the model. Because the spinner adapters wrap the same
		// arrays that updateView indexes, a spinner position equals the stored sub id.
		radio.check(mData.getFirstSetId());		
		univSpinner.setSelection(mData.getSubUnivSetId());
		wideBandSpinner.setSelection(mData.getSubWBSetId());
		Button dialogButton = (Button) dialog.findViewById(R.id.cancel_button);
		Button dialogButtonOK = (Button) dialog.findViewById(R.id.ok);
		dialogButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog. mData stays unchanged because writes happen only
				// in the OK handler.
				dialog.dismiss();			
			}
		});
		dialogButtonOK.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// All four fields are written before updateView, so the row shows the new values
				// before the host is notified.
				mData.setEnabled(switchEnable.isChecked());
				mData.setFirstSetId(radio.getCheckedRadioButtonId());
				mData.setSubUnivSetId(univSpinner.getSelectedItemPosition());
				mData.setSubWBSetId(wideBandSpinner.getSelectedItemPosition());
				updateView();
				onInputSatIfUpdated.onInputUpdated(mData.getId());
				dialog.dismiss();			
			}
		});
		dialog.show();
	}
	
	private void longClickAction(){
		final Dialog onLongDialog = new Dialog(mContext);
		onLongDialog.setContentView(R.layout.dialog_read_send_satif);
		Button readButton = (Button) onLongDialog.findViewById(R.id.readButton);
		Button writeButton = (Button) onLongDialog.findViewById(R.id.writeButton);
		onLongDialog.setTitle(mData.getName());
		writeButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// command code 6: send
				onViewClickListener.onViewButtonClick("SEND: " + mData.getName(),(byte) 6, mData.getId());
				onLongDialog.dismiss();
			}
		});
		readButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// command code 5: read
				onViewClickListener.onViewButtonClick("READ: " + mData.getName(),(byte) 5, mData.getId());
				onLongDialog.dismiss();
			}
		});		
		onLongDialog.show();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector consumes the event when a gesture callback reports it handled. Otherwise
		// the default LinearLayout handling runs.
		if (detector.onTouchEvent(event))
			return true;
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		simpleClickAction();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		longClickAction();
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on the down event lets the detector claim the gesture, so the later up
		// event and the long-press timer still reach onSingleTapUp or onLongPress.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings are not handled, so false leaves them unconsumed.
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Scrolls are not handled either, so a drag does not count as a tap here.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}


}
