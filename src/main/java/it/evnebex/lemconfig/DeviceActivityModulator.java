/*
 * Drives the configuration screen for a modulator-type device. It loads the device model from the
 * product id in the launching intent and builds a two-page pager of image-modulator and settings
 * views. Button clicks and seek-bar releases become 64-byte SendEvent commands posted on the
 * default EventBus. Replies come back as ReceiveEvent callbacks, which prompt for the device
 * password, chain the next step of a multi-step sequence through the mode field, or hand the data
 * to the device model to refresh its views. Connection and firmware-upgrade events switch the
 * status LED and label and drive the upgrade progress dialog.
 */
package it.evnebex.lemconfig;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import it.evnebex.lemconfig.event.DeviceEvent;
import it.evnebex.lemconfig.event.ReceiveEvent;
import it.evnebex.lemconfig.event.SendEvent;
import it.evnebex.lemconfig.event.UpgradeEndEvent;
import it.evnebex.lemconfig.event.UpgradeProgressEvent;
import it.evnebex.lemconfig.event.UpgradeStartEvent;
import it.evnebex.lemconfig.model.ImageModulator;
import it.evnebex.lemconfig.model.LemDevice;
import it.evnebex.lemconfig.model.LemDeviceModulator;
import it.evnebex.lemconfig.view.EncoderSettingView;
import it.evnebex.lemconfig.view.ImageModulatorView;
import it.evnebex.lemconfig.view.NetworkModulatorView;
import it.evnebex.lemconfig.view.RecPageIndicator;
import it.evnebex.lemconfig.view.SettingModulatorView;

import java.util.ArrayList;

public class DeviceActivityModulator extends DeviceActivity implements OnViewButtonClickListener,OnSeekBarStopTrackListener {

	static String TAG = "DeviceActivityModulator";

	RecPageIndicator mPageIndicator;
	ViewPager mPager;

	/**
	 * Same object as the superclass device, kept with its modulator type; it is set only through
	 * setLemDevice, and most handlers below read it.
	 */
	protected LemDeviceModulator lemDevice;
	/**
	 * Spinner shown while a command sequence runs; it is closed when sendData receives a null
	 * payload, which ends a sequence.
	 */
	private ProgressDialog progressUsbTrasmission;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature is requested before setContentView, since Android requires window
		// features to be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_modulator_device);

		// Without the product id extra, the default of -1 skips all setup, leaving the layout with
		// no device, pager adapter or listeners.
		int id_product = getIntent().getIntExtra("it.extensys.lemdevice.idproduct", -1);
		if (id_product > -1) {
			setLemDevice(LemDeviceModulator.lemDeviceFromJson(this, id_product));
			// The image list and network module are set up before the pager is built, because the
			// page makers read them from lemDevice.
			lemDevice.setUpImageList();
			lemDevice.setUpNetMod();
			progressUsbTrasmission = new ProgressDialog(this);
			setTitle(lemDevice.getName());
			((TextView) this.findViewById(R.id.nameDevice)).setText(lemDevice.getName());
			createToolsView();


			mPager = (ViewPager)findViewById(R.id.pager);
			mPager.setAdapter(new ModPagerAdapter(this, this ));

			mPageIndicator = (RecPageIndicator)findViewById(R.id.pageIndicator);
			// Two rectangles, matching ModPagerAdapter.getCount, with the first active until
			// another page is selected.
			mPageIndicator.setTotalNoOfRecs(2);
			mPageIndicator.setRecSpacing(10);
			mPageIndicator.setActiveRec(0);

			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position,
						float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					mPageIndicator.setActiveRec(position);
				}
			}); 
		}
	}


	/**
	 * Fills the tools bar with a connection label and LED that onEvent(DeviceEvent) later
	 * switches; both start in the disconnected state.
	 */
	private void createToolsView(){
		
		int mTextSize = getResources().getInteger(R.integer.text_size);
		int mLabelWidth = getResources().getInteger(R.integer.text_width); 
        int mLabelLeftMargin = getResources().getInteger(R.integer.margin_label_discon_busy);
		int mLedLeftMargin = getResources().getInteger(R.integer.margin_led_discon_busy);
		TextView hwVersion = (TextView) findViewById(R.id.hwVersion);
		lemDevice.setHWVersionText(hwVersion);

		TextView swVersion = (TextView) findViewById(R.id.swVersion);
		lemDevice.setSWVersionText(swVersion);		
		
		// The password button stays hidden unless the device supports a password.
		if(lemDevice.hasPswSupport() ){
			Button psw_button =(Button) findViewById(R.id.pswButton);
			psw_button.setVisibility(View.VISIBLE);
		}
		
		
		LinearLayout tools_layout = (LinearLayout) findViewById(R.id.layout_tools);
		// Only the label width is converted from dp to pixels; the margins and the 20x20 LED size
		// are used as raw pixels. For example, a width of 100 at density 2.0 becomes 200 px.
		int mLabelWidthPix =  (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				mLabelWidth, 
				getResources().getDisplayMetrics()); 
		
		connectLabel = new TextView(this);
		connectLabel.setText(R.string.disconnect);
		
		LinearLayout.LayoutParams connectLabel_param
        	= new LinearLayout.LayoutParams(mLabelWidthPix, LinearLayout.LayoutParams.WRAP_CONTENT);
        connectLabel_param.gravity = Gravity.CENTER_VERTICAL;
        connectLabel_param.leftMargin = mLabelLeftMargin;
        connectLabel.setLayoutParams(connectLabel_param);
        connectLabel.setTextSize(mTextSize);
        tools_layout.addView(connectLabel);

        connectLed = new ImageView(this);
        LinearLayout.LayoutParams led_connect_param
    			= new LinearLayout.LayoutParams(20, 20);
    	led_connect_param.gravity = Gravity.CENTER_VERTICAL;
        led_connect_param.leftMargin = mLedLeftMargin;
    	connectLed.setLayoutParams(led_connect_param);
        connectLed.setImageResource(R.drawable.led_off);
		tools_layout.addView(connectLed);
	}

	/**
	 * Starts a read sequence at step 1 with no particular image view (-1); mode 1 makes the reply
	 * handler build the next payload with getDataByte.
	 */
	public void clickReadButton(View v) {
		byte[] dataToSend = new byte[64];
		dataToSend[0] = 'R';  //Read command
		sendData(dataToSend,v.getId(),-1,0,1);	
	}

	/**
	 * Uses the same read command and mode as the read button, but with lemViewId 1, so the
	 * sequence that follows is steered by this button's id and the first image view.
	 */
	public void clickSendButton(View v) {
		byte[] dataToSend = new byte[64];
		dataToSend[0] = 'R';  //Read command
		sendData(dataToSend,v.getId(),1,0,1);

	}

	/**
	 * Only resets the local model and its views; nothing is sent to the device.
	 */
	public void clickResetButton(View v) {
		lemDevice.resetDataAndView();

    }

	/**
	 * Mode 3 makes the reply handler open the password dialog, asking for the old code first when
	 * one is already set.
	 */
	public void clickPswButton(View v) {
		byte[] dataToSend = new byte[64];
		dataToSend[0] = 'R';
		sendData(dataToSend, 3);
	}

	public void infoShow(View v) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_info);
		dialog.setTitle(R.string.dialog_info_title);

		dialog.show();
	}

	/**
	 * Short form used for single writes and the password flow: it sets no view id or step, enables
	 * no end-token checking and shows no spinner.
	 */
	public void sendData(byte[] dataToSend, int mode) {
		SendEvent event = new SendEvent(dataToSend);
		event.setMode(mode);
		sendDataToDevice(event);
	}

	/**
	 * This method create the SendEvent Object and post to UsbService in order
	 * to send the data to device
	 * @param dataToSend
	 * @param viewId
	 * @param lemViewId
	 * @param stepNumber
	 * @param mode
	 */
	public void sendData(byte[] dataToSend, int viewId,int lemViewId, int stepNumber, int mode) {
		// A null payload marks the end of a sequence, either because getDataByte has nothing more
		// or because the password dialog was cancelled, so only the spinner is closed.
		if (dataToSend == null){
			progressUsbTrasmission.dismiss();
    		return;
    	}
		SendEvent event = new SendEvent(dataToSend);
		event.setMode(mode);
		event.setViewId(viewId);
		event.setLemViewId(lemViewId);
		// The step is advanced here, so callers pass the step they just completed; a read click
		// passing 0 sends step 1.
		event.setStepNumber(stepNumber+1);

		Log.d("LEM_DEVICE_MODULATOR",new String(dataToSend));
		
		// For reads, end-token checking is enabled only when the step passed in is 3 or more, that
		// is, from the fourth sent step onward.
		if (viewId == R.id.readButton){
			if (stepNumber > 2 ){
				event.activeCheckingEndToken();
				Log.d("LEM_DEVICE_MODULATOR",new String(dataToSend));
			}
		}
		
		if (viewId == R.id.standardButton){
			event.activeCheckingEndToken();
		}
		
		
		// Show progress dialog if this device is connected
		if (UsbService.isRunning()){
			// The spinner appears only when the service is connected to this very product, which
			// is the same guard sendDataToDevice applies before posting.
			if (UsbService.idDevice() == lemDevice.getProductId()){
				if ( !progressUsbTrasmission.isShowing()){
					progressUsbTrasmission.setMessage(getString(R.string.please_wait) );
					progressUsbTrasmission.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressUsbTrasmission.setIndeterminate(true);
					progressUsbTrasmission.show();
				}
			}
		}
		sendDataToDevice(event);
	}
	
	
	/**
	 * Posts only while UsbService runs with this device's product id; in every other case the
	 * command is dropped without notice.
	 */
	private void sendDataToDevice (SendEvent event) {
		if (UsbService.isRunning()){
			if (UsbService.idDevice() == lemDevice.getProductId()){
				EventBus.getDefault().post(event);	
			}
		}
	}
	//-----------------------------------------//
	// EVENT LISTENER						   //
	//-----------------------------------------//

	@SuppressWarnings("UnusedDeclaration")
	public void onEvent (UpgradeEndEvent event) {
		// Clearing the field turns any later progress events into no-ops once the upgrade has
		// ended.
		if (progressUpgradeDialog != null) {
			progressUpgradeDialog.dismiss();
			progressUpgradeDialog = null;
		}
		// An end type of 1 is reported as a failed upgrade; any other type only closes the dialog.
		if (event.getEndType() == 1) {
			Toast.makeText(this, "ERRORE UPGRADe", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEvent (UpgradeProgressEvent event) {
		if (progressUpgradeDialog != null) {
			progressUpgradeDialog.setProgress(event.getProgress());
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEvent(DeviceEvent e) {
		// Events for other product ids are ignored; state 0 means connected and state 1 means
		// disconnected.
		if (lemDevice.getProductId() == e.getIdProduct()) {
			if (e.getStateDevice() == 0) {
				connectLed.setImageResource(R.drawable.led_connect);
				connectLabel.setText(R.string.connect);
				// Check if there is a modulator firmware upgrade
				SharedPreferences settings = getSharedPreferences("upgrade_fw_preference",
						MODE_PRIVATE);
				String filename = settings.getString("upgrade_fw_file_path", null);
				int idDevice = settings.getInt("upgrade_fw_lem_device", -1);

				// A firmware upgrade starts only if the preferences hold a file path and name this
				// product id as the target.
				if ( (lemDevice.getProductId() == idDevice) &&
						(filename != null )) {
					UpgradeStartEvent uevent = new UpgradeStartEvent(
							filename, lemDevice.getCheckStringUpgrade());
					EventBus.getDefault().post(uevent);

					progressUpgradeDialog = new ProgressDialog(this);
					progressUpgradeDialog.setCancelable(false);
					progressUpgradeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressUpgradeDialog.setMessage(this.getString(R.string.upgrade_progress_dialog_message));
					progressUpgradeDialog.show();
				}
				// The preferences are cleared on every connect of this device, matched or not, so
				// any pending entry is dropped after this point, including one stored for another
				// product id.
				settings.edit().clear().commit();
			}

			if (e.getStateDevice() == 1) {
				connectLed.setImageResource(R.drawable.led_off);
				connectLabel.setText(R.string.disconnect);
			} 
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEvent(final ReceiveEvent event) {
		// check if the device has the password and if it is set
		int pswNum = ((event.getData()[((LemDeviceModulator) lemDevice).getPswNumberByteLocalHight()] == 0) && 
				(event.getData()[((LemDeviceModulator) lemDevice).getPswNumberByteLocalLow()] == 0)) ? 0 : 1;

		// Modes 2 and 4 are excluded so the prompt appears once per sequence: mode 2 answers a
		// write and mode 4 a continuation step.
		if (lemDevice.hasPswSupport() && (pswNum !=0 ) && (event.getMode() != 2) && (event.getMode() != 4)) {
			// if the device has the password check it
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_password);
			dialog.setTitle(R.string.dialog_password_title);
			((EditText)dialog.findViewById(R.id.password)).setRawInputType(InputType.
					TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			((EditText)dialog.findViewById(R.id.newPassword)).setRawInputType(InputType.
					TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

			if (event.getMode() == 3) {
				// show the new password layout and rename the password label
				((LinearLayout)dialog.findViewById(R.id.newPasswordLayout)).setVisibility(
						LinearLayout.VISIBLE);
				((TextView)dialog.findViewById(R.id.passwordLabel)).setText(
						R.string.old_password);
			}

			Button cancel = (Button)dialog.findViewById(R.id.cancel_button);
			Button ok = (Button)dialog.findViewById(R.id.ok);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sending null only closes the progress spinner and abandons the sequence.
					sendData(null, 0, 0, 0, 0);
					dialog.dismiss();
				}

			});
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText password = (EditText)dialog.findViewById(R.id.password);
					EditText newPassword = (EditText)dialog.findViewById(R.id.newPassword);
					// length counts typed characters, so "007" is accepted and parses to 7.
					if (password.length() == 3) {
						int psw = Integer.parseInt(password.getText().toString());
						// The stored code is rebuilt big-endian from two bytes, each masked to
						// stop sign extension: high 0x01 and low 0xC8 give 456.
						int realPsw = ((event.getData()[((LemDeviceModulator) lemDevice).
								getPswNumberByteLocalHight()] & 0x00FF ) << 8) | 
								(event.getData()[((LemDeviceModulator) lemDevice).
								                 getPswNumberByteLocalLow()] & 0x00FF);
						int realPswGlob = ((event.getData()[((LemDeviceModulator) lemDevice).
								getPswNumberByteGlobalHight()] & 0x00FF) << 8) | 
								(event.getData()[((LemDeviceModulator) lemDevice).
								                 getPswNumberByteGlobalLow()] & 0x00FF);

						String sn = ((LemDeviceModulator) lemDevice).readSerialNumber (event.getData());
						if (sn.equals("SN: ERROR")){
							realPswGlob = -1;	// no serial number, no global code: only the device's own code opens it
						}

						// The global code counts only when set (not 0).
						if ( (psw == realPsw) || (realPswGlob != 0 && psw == realPswGlob)) {
							// the password is correct
							if (event.getMode() == 3) {
								// the user want to change the password
								String newPsw = null;
								int iNewPsw = 0;
								if (newPassword.length() == 3) {
									newPsw = newPassword.getText().toString();
									iNewPsw = Integer.parseInt(newPsw);
									// define the new password
									event.getData()[((LemDeviceModulator) lemDevice).getPswNumberByteLocalHight()] = 
											(byte)((iNewPsw >> 8)& 0x00FF);
									event.getData()[((LemDeviceModulator) lemDevice).getPswNumberByteLocalLow()] =
											(byte)((iNewPsw) & 0x00FF);
								}
								else {
									// send 0 on password field to delete the password
									event.getData()[((LemDeviceModulator) lemDevice).getPswNumberByteLocalHight()] = 0;
									event.getData()[((LemDeviceModulator) lemDevice).getPswNumberByteLocalLow()] = 0;
								}
								// send the new password
								event.setMode(2);
								event.getData()[0] = 'W';  //Write command
								sendData(event.getData(), 2);
							}
							else if ((event.getMode() != 1) && (event.getMode() != 4)) {
								// read the byte inside the data
								((LemDeviceModulator) lemDevice).readByte(event.getData());
							}
							else {
								// we should follow the command to write the device
								byte[] dataByte = ((LemDeviceModulator) lemDevice).getDataByte(event);
								// When a write sequence reaches step 13 and more image views
								// remain, it loops back so the next view starts at step 11 (10
								// plus the increment in sendData). For example, lemViewId 1 with
								// four image views continues with lemViewId 2.
								if((event.getViewId() == R.id.writeButton) && 
										(event.getStepNumber() == 13) && 
										(event.getLemViewId() < ((LemDeviceModulator) lemDevice).getImageModList().size())){
									event.setStepNumber(10);
									event.setLemViewId(event.getLemViewId()+1);
								}
								// Mode 4 marks a continuation, so its reply is not prompted for
								// the password again.
								sendData(dataByte,event.getViewId(),event.getLemViewId(),event.getStepNumber(),4);
							}
							// The dialog stays open on a wrong code so the user can retry.
							dialog.dismiss();
						}
						else {
							// the password is not correct
							Toast.makeText(getApplicationContext(), R.string.
									toast_wrong_psw_msg, Toast.LENGTH_LONG).show();
						}
					}
					else {
						// the password doesn't have 3 digits
						Toast.makeText(getApplicationContext(), R.string.
								toast_3digit_psw_msg, Toast.LENGTH_LONG).show();
					}
				}
			});
			dialog.show();
		}
		else if ((event.getMode() == 1)||(event.getMode() == 4)) {
			// we should follow the command to write the device
			byte[] dataByte = ((LemDeviceModulator) lemDevice).getDataByte(event);
			// Same step-13 loop as in the password dialog, used here when no prompt was needed.
			if((event.getViewId() == R.id.writeButton) && 
					(event.getStepNumber() == 13) && 
					(event.getLemViewId() < ((LemDeviceModulator) lemDevice).getImageModList().size())){
				event.setStepNumber(10);
				event.setLemViewId(event.getLemViewId()+1);
			}
			sendData(dataByte,event.getViewId(),event.getLemViewId(),event.getStepNumber(),4);
		}
		else if (event.getMode() == 3) {
			// we should change the device password
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_password);
			dialog.setTitle(R.string.dialog_password_title);
			((TextView)dialog.findViewById(R.id.passwordLabel)).setText(
					R.string.new_password);
			((EditText)dialog.findViewById(R.id.password)).setRawInputType(InputType.
					TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

			Button cancel = (Button)dialog.findViewById(R.id.cancel_button);
			Button ok = (Button)dialog.findViewById(R.id.ok);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}

			});
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText password = (EditText)dialog.findViewById(R.id.password);
					if (password.length() == 3) {
						int psw = Integer.parseInt(password.getText().toString());
						// define the new password
						event.getData()[0] = 'W';  //Write command
						event.getData()[((LemDeviceModulator) lemDevice).
						                getPswNumberByteLocalHight()] = 
								(byte)((psw >> 8) & 0x00FF);
						event.getData()[((LemDeviceModulator) lemDevice).
						                getPswNumberByteLocalLow()] = 
								(byte)(psw & 0x00FF);
						// Sent with mode 2, so the reply is neither prompted for nor read.
						sendData(event.getData(), 2);
						dialog.dismiss();
					}
					else {
						// the password doesn't have 3 digits
						Toast.makeText(getApplicationContext(), R.string.
								toast_3digit_psw_msg, Toast.LENGTH_LONG).show();
					}
				}
			});
			dialog.show();
		}
		else if ( (event.getMode() != 2) && (event.getData()[0] != 'W') && (event.getMode() != 4) ) {
			// read the byte inside the data
			((LemDeviceModulator) lemDevice).readByte(event.getData());
		}
	}


	/**
	 * Passes the device to the superclass and keeps the modulator-typed reference; a device that
	 * is not a LemDeviceModulator throws ClassCastException here.
	 */
	@Override
	protected void setLemDevice(LemDevice lemDevice) {
		super.setLemDevice(lemDevice);
		this.lemDevice = ((LemDeviceModulator) lemDevice);
	}
	/**
	 * Called by an image view's button with that view's index, starting a read sequence aimed at
	 * that image module in mode 1.
	 */
	@Override
	public void onViewButtonClick(String tag, View v, int lemViewId) {
		Log.d("TAG",tag);
		byte[] dataToSend = new byte[64];
		dataToSend[0] = 'R';  //Read command
		sendData(dataToSend,v.getId(),lemViewId,0,1);
	}

	/**
	 * Builds one 'A' command for a single image: byte 1 is idImage+1, byte 2 the register chosen
	 * by the seek bar, byte 3 the progress and byte 4 a slot index. An unknown seek bar keeps
	 * register 0x08 and position 0.
	 */
	@Override
	public void onTrackStop(SeekBar seekBar, int idImage, int progress) {

		byte[] dataToSend = new byte[64];
		dataToSend[0] = 'A';  //Write command
		dataToSend[1] = (byte)(idImage+1);
		dataToSend[5] = '\r';

		int reg = 0x08;
		int position = 0;

		switch(seekBar.getId()){
		case R.id.brightnessSeekBar:
			reg = 0x0A;
			position = 5;
			break;
		case R.id.colorSeekBar:
			reg = 0x0B;
			position = 6;
			break;
		case R.id.cbOffsetSeekBar:
			reg = 0xE1;
			position = 3;
			break;
		case R.id.crOffsetSeekBar:
			reg = 0xE2;
			position = 4;
			break;
		case R.id.cbSaturationSeekBar:
			reg = 0xE3;
			position = 1;
			break;
		case R.id.crSaturationSeekBar:
			reg = 0xE4;
			position = 2;
			break;
		}

		// Each image owns seven slots, so brightness on image 2 gives 5+1+(1*7) = 13. The casts
		// keep only the low 8 bits, so a progress of 200 is stored as 0xC8.
		dataToSend[4] = (byte) (position+1+((idImage-1)*7));
		dataToSend[3] = (byte) progress;
		dataToSend[2] = (byte) reg;
		sendData(dataToSend,2);  //General Write command
	}


	/**
	 * Builds the two pages on demand and hands every view it creates to lemDevice, so that data
	 * read from the device can be shown on them.
	 */
	private class ModPagerAdapter extends PagerAdapter {
		private Context mContext;
		private Activity mActivity;

		public ModPagerAdapter (Context context, Activity activity) {
			mContext = context;
			mActivity = activity;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout layout = new LinearLayout(mContext);
			layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			// Any position other than 0 or 1 yields an empty layout.
			switch (position) {
			case 0:
				firstPageMaker(layout);
				break;
			case 1:
				secondPageMaker(layout);
			}
			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Adds one equally weighted column per ImageModulator, in list order; the new view list is
		 * handed to lemDevice each time page 0 is built.
		 */
		private void firstPageMaker (LinearLayout layout) {
			ArrayList<ImageModulatorView> imageModViewList = new ArrayList<ImageModulatorView>();

			// Creating view dynamically based on list of IMageModulator object
            LayoutParams containerLayoutParam = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			LayoutParams viewLayoutParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			viewLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
			for (ImageModulator imageMod : lemDevice.getImageModList()) {

                // Creating main Container
                LinearLayout containerLayout = new LinearLayout (mContext);
                containerLayout.setOrientation(LinearLayout.VERTICAL);
                containerLayout.setLayoutParams(containerLayoutParam);

				// Creating ImageModulatorView layout
                ImageModulatorView imageModView = new ImageModulatorView(mContext);
                imageModView.setImageModulator(imageMod);
                imageModView.setLayoutParams(viewLayoutParam);
                imageModViewList.add(imageModView);
                containerLayout.addView(imageModView);
                layout.addView(containerLayout);
            }
			lemDevice.setImageModViewList(imageModViewList);
		}

		/**
		 * Adds three equally weighted columns for the setting, network and encoder modules; each
		 * view is bound to its model and then registered with lemDevice.
		 */
		private void secondPageMaker (LinearLayout layout) {
			LayoutParams containerLayoutParam = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			LayoutParams viewLayoutParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			viewLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;

			// add setting Modulator view
			LinearLayout containerLayoutSet = new LinearLayout (mContext);
			containerLayoutSet.setOrientation(LinearLayout.VERTICAL);
			containerLayoutSet.setLayoutParams(containerLayoutParam);
			SettingModulatorView settingModView = new SettingModulatorView(mContext);
			settingModView.setSettingModulator(lemDevice.getmSetMod());
			settingModView.setLayoutParams(viewLayoutParam);
			containerLayoutSet.addView (settingModView);
			layout.addView (containerLayoutSet);

			// add netModulator View
			LinearLayout containerLayoutNet = new LinearLayout (mContext);
			containerLayoutNet.setOrientation(LinearLayout.VERTICAL);
			containerLayoutNet.setLayoutParams(containerLayoutParam);
			NetworkModulatorView networkModView = new NetworkModulatorView(mContext);
			networkModView.setmNetMod(lemDevice.getmNetMod());
			networkModView.setLayoutParams(viewLayoutParam);
			containerLayoutNet.addView (networkModView);
			layout.addView (containerLayoutNet);

			// add encoder setting view
			LinearLayout containerLayoutEnc = new LinearLayout (mContext);
			containerLayoutEnc.setOrientation(LinearLayout.VERTICAL);
			containerLayoutEnc.setLayoutParams(containerLayoutParam);
			EncoderSettingView encoderModView = new EncoderSettingView(mContext);
			encoderModView.setmEncSet(lemDevice.getmEncSet());
			encoderModView.setLayoutParams(viewLayoutParam);
			containerLayoutEnc.addView (encoderModView);
			layout.addView (containerLayoutEnc);
			
			lemDevice.setmEncSetView(encoderModView);
			lemDevice.setmNetModView(networkModView);
			lemDevice.setmSetModView(settingModView);
		}
	}
}
