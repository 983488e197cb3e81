/*
 * Models a multi-encoder modulator device: it holds a modulation settings object, a network
 * settings object, an encoder settings object and one ImageModulator per encoder, plus the views
 * that show them. getDataByte is the single entry point for device traffic. Given a LemEvent
 * naming the pressed button and a step number, it returns the bytes to send for that step: usually
 * a binary 'W' buffer from writeByte, then one ASCII "P..." command, then "Psave". The read flow
 * fills every model from a binary buffer and then parses a chain of text replies. Config files are
 * '#'-separated text with a header line, a 16-field device line and one 9-field line per encoder.
 * All views must be set through their setters before any method that refreshes views runs.
 */
package it.evnebex.lemconfig.model;

import android.content.Context;
import android.util.Log;

import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.event.LemEvent;
import it.evnebex.lemconfig.pdf.LemPdfPage;
import it.evnebex.lemconfig.view.EncoderSettingView;
import it.evnebex.lemconfig.view.ImageModulatorView;
import it.evnebex.lemconfig.view.NetworkModulatorView;
import it.evnebex.lemconfig.view.SettingModulatorView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device subclass whose state is split across the settings models; the model objects are created
 * in the constructor, while the view fields stay null until their setters are called.
 */
public class LemDeviceModulator extends LemDevice {
	private static final String TAG = "LEM_DEVICE_MODULATOR";	
	/**
	 * Written as the first line of every config file; readConfigFile skips that line without
	 * checking its contents.
	 */
	public static final String FILE_HEADER = "CONFIG DM20Xv1.0#\r\n";
	/**
	 * One entry per encoder, used in list order; indexes must line up with imageModViewList,
	 * because the response parsers update view i after model i.
	 */
	private ArrayList<ImageModulator> imageModList;
	private SettingModulator  mSetMod;
	private ArrayList<ImageModulatorView> imageModViewList;
	private SettingModulatorView mSetModView;
	private NetworkModulatorView mNetModView;
	private NetworkModulator mNetMod;
	private EncoderSetting mEncSet; 
	private EncoderSettingView mEncSetView;
	/**
	 * Set only by lemDeviceFromJson; devices built directly with the constructor keep null here.
	 */
	private String upgradeCheckString;
	
	/**
	 * The passed list is stored as is, so the caller and this device share it. The image
	 * modulators get their back reference only when setUpImageList is called.
	 */
	public LemDeviceModulator(String name, int idProduct, int idVendor, ArrayList<ImageModulator> imageList) {
		super();
		this.imageModList = imageList;
		this.mSetMod = new SettingModulator();
		this.mNetMod = new NetworkModulator();
		this.mEncSet = new EncoderSetting();
		this.pswSupport = true;
		this.name = name;
		this.productId = idProduct;
		this.vendorId = idVendor;
		// Fixed byte indices for this model, stored in inherited fields.
		this.pswNumberByteLocalHight = 10;
		this.pswNumberByteLocalLow = 9;
		this.pswNumberByteGlobalHight = 54;
		this.pswNumberByteGlobalLow = 55;
		this.swNumberByte = 58;
		this.hwNumberByte = 57;
		// The serial number is spread over two byte indices, 59 then 60.
		this.snNumberByte = new ArrayList<Integer>();
		this.snNumberByte.add(59);
		this.snNumberByte.add(60);
		
		// The extension depends only on encoder count: 3 or more encoders give "DM4", and 0, 1 or
		// 2 give "DM2".
		if(imageList.size() > 2) {
			this.fileExtension = "DM4";
		} else {
			this.fileExtension = "DM2";
		}
	}
	
	/**
	 * Loads assets/<id>.json with the keys name, upgradeCheck, idVendor and numberEncoder, and
	 * uses id as the product id. Returns null on a read or JSON error.
	 */
	public static LemDeviceModulator lemDeviceFromJson(Context context, int id) {
		String name, upgradeCheckString;
		int vendorId;
		int numberEncoder;
		byte[] buffer = null;
		InputStream is = null;
		ArrayList<ImageModulator> imageModList = new ArrayList<ImageModulator>();
		
		try {
            is = context.getAssets().open(id + ".json");
            // The buffer is sized from available() and filled by one read call before the stream
            // is closed.
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        } catch (IOException e) {
        	// Any IOException from opening or reading the asset makes the factory return null
        	// before JSON parsing starts.
        	Log.d(TAG, e.getMessage());
            return null;
        }

		try {
			// The bytes are decoded with the platform default charset; a missing key or a wrong
			// type throws JSONException, which yields null.
			JSONObject jsonObject = new JSONObject(new String(buffer));
			name = jsonObject.getString("name");
			upgradeCheckString = jsonObject.getString("upgradeCheck");
			vendorId = jsonObject.getInt("idVendor");
			numberEncoder = jsonObject.getInt("numberEncoder");
			
			// Encoders are numbered from 1, so numberEncoder 3 gives ImageModulators 1, 2 and 3;
			// zero or a negative count gives an empty list and a "DM2" device.
			for(int i=0;i<numberEncoder;i++) {
				imageModList.add(new ImageModulator(i+1, name));
			}
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage());
			return null;
		}
		
		
		LemDeviceModulator lemDevice = new LemDeviceModulator(name, id, vendorId, imageModList);
		// Assigned after construction because the constructor takes no upgrade-check parameter.
		lemDevice.upgradeCheckString = upgradeCheckString;
		return lemDevice;
	}
	
	public ArrayList<ImageModulator> getImageModList() {
		return imageModList;
	}

	public void setImageModList(ArrayList<ImageModulator> imageModList) {
		this.imageModList = imageModList;
	}

	public ArrayList<ImageModulatorView> getImageModViewList() {
		return imageModViewList;
	}

	public void setImageModViewList(ArrayList<ImageModulatorView> imageModViewList) {
		this.imageModViewList = imageModViewList;
	}
	
	public SettingModulator getmSetMod() {
		return mSetMod;
	}

	public void setmSetMod(SettingModulator mSetMod) {
		this.mSetMod = mSetMod;
	}

	public SettingModulatorView getmSetModView() {
		return mSetModView;
	}

	public void setmSetModView(SettingModulatorView mSetModView) {
		this.mSetModView = mSetModView;
	}

	public NetworkModulator getmNetMod() {
		return mNetMod;
	}

	public void setmNetMod(NetworkModulator mNetMod) {
		this.mNetMod = mNetMod;
	}

	public NetworkModulatorView getmNetModView() {
		return mNetModView;
	}

	public void setmNetModView(NetworkModulatorView mNetModView) {
		this.mNetModView = mNetModView;
	}
	
	public EncoderSetting getmEncSet() {
		return mEncSet;
	}

	public void setmEncSet(EncoderSetting mEncSet) {
		this.mEncSet = mEncSet;
	}

	public EncoderSettingView getmEncSetView() {
		return mEncSetView;
	}

	public void setmEncSetView(EncoderSettingView mEncSetView) {
		this.mEncSetView = mEncSetView;
	}

	/**
	 * Gives each image modulator a back reference to this device; repeat it after setImageModList
	 * replaces the list.
	 */
	public void setUpImageList() {
		for(int i=0; i<imageModList.size(); i++) {
			imageModList.get(i).setLemDevice(this);
		}
	}
	
	public void setUpNetMod() {
		// Gives the network model its back reference to this device.
		mNetMod.setLemDevice(this);
	}
	
	/**
	 * Byte 1 carries the standard 1-based, and the model keeps it 0-based. For example, bs[1] = 2
	 * gives 1 and matches current standard 1, so no change is needed. bs[1] = 0 gives (−1) & 0xFF
	 * = 255, which always counts as a change unless the current standard is 255.
	 */
	private boolean deviceNeedChangeStandard(byte[] bs) {
		int button_selected = (bs[1] - 1) & 0xFF;
		return mSetMod.getCurrentStandard() != button_selected;
	}
	
	/**
	 * Splits the reply at '\r', takes the third segment, keeps the text before its first comma and
	 * strips every non-digit. A third segment "x 12, y" yields 12. A reply with fewer than three
	 * segments, or with no digits there, throws instead of updating.
	 */
	private void parseOnidResponse(byte[] buff) {
		String[] buffArray = (new String(buff)).split("\r");
		String onidString = buffArray[2].split(",")[0].replaceAll("\\D+","");
		mNetMod.setCurrentONID(Integer.valueOf(onidString));
		mNetModView.updateView();
	}
	
	private void parseTsidResponse(byte[] buff) {
		String[] buffArray = (new String(buff)).split("\r");
		String tsidString = buffArray[2].split(",")[0].replaceAll("\\D+","");
		mNetMod.setCurrentTSID(Integer.valueOf(tsidString));
		mNetModView.updateView();
	}

	/**
	 * Same parsing as the ONID and TSID replies, except that the value comes from the fourth
	 * '\r'-separated segment.
	 */
	private void parsePdsdResponse(byte[] buff) {
		String[] buffArray = (new String(buff)).split("\r");
		String pdsdString = buffArray[3].split(",")[0].replaceAll("\\D+","");
		mNetMod.setCurrentPDSD(Integer.valueOf(pdsdString));
		mNetModView.updateView();
	}
	
	private void parseNitparmsResponse(byte[] buff) {
		String buffString = new String(buff);
		Log.d("ASDRUBALE", "nitparms " + buffString);
		// Only text before the first '>' is used. Segment 2, trimmed, is the network name, and the
		// digits before the first comma in segment 3 are the NID.
		String[] buffArray = buffString.split(">")[0].split("\r");;
		String networkName = buffArray[2].trim();
		mNetMod.setCurrentNetName(networkName);
		
		String nidString = buffArray[3].split(",")[0].replaceAll("\\D+","");
		mNetMod.setCurrentNID(Integer.valueOf(nidString));
		mNetModView.updateView();
	}
	
	private void parseServiceparmsResponse(byte[] buff) {
		String buffString = new String(buff);
		Log.d("ASDRUBALE", "serviceparms " + buffString);
		String[] buffArray = buffString.split(">")[0].split("\r");
		
		// Each encoder takes three reply lines starting at segment 2. Encoder i reads its SID from
		// segment 2+3i and its name from segment 4+3i, so with two encoders the SIDs are at 2 and
		// 5 and the names at 4 and 7. Segment 3+3i is not read.
		for (int i = 0; i < imageModList.size(); i++) {
			int j = i*3;
			
			String sid = buffArray[2+ j].split(",")[0].replaceAll("\\D+","");
			imageModList.get(i).setSidValue(Integer.valueOf(sid));
			
			String name = buffArray[4 + j].split(",")[0].trim();
			imageModList.get(i).setNameString(name);
			
			imageModViewList.get(i).updateView();;
		}
	}
	
	@Override
	public void readByte(byte[] buff) {
		Log.d(TAG, "Read byte array");
		if (hwVersionText != null) {
			hwVersionText.setText(readHwVersion(buff));
		}
		if (swVersionText != null) {
			swVersionText.setText(readSwVersion(buff));
		}
		
		mEncSet.readFromDevice(buff);
		mNetMod.readFromDevice(buff);
		mSetMod.readFromDevice(buff);
		for(ImageModulator imageMod :  imageModList) {
			imageMod.readFromDevice(buff);
		}
		
		updateAllView();
	}

	@Override
	public byte[] writeByte(byte[] buff) {
		buff[0] = 'W'; 
		mEncSet.writeToDevice(buff);
		mNetMod.writeToDevice(buff);
		mSetMod.writeToDevice(buff);
		
		for(ImageModulator imageMod :  imageModList) {
			imageMod.writeToDevice(buff);
		}
		
		return buff;
	}

	/**
	 * Handles one numbered step, starting at 1, of the sequence tied to the event's button id. It
	 * returns the bytes to send, or null when the step sends nothing. Null comes back for
	 * image-setting steps other than 1, for step 1 of the write sequence when the standard must
	 * change, for unknown steps and for unknown buttons.
	 */
	public byte[] getDataByte(LemEvent lemEvent) {
		String asciCommand = null;
		byte[] commandByte = null;
		
		Log.d(TAG, "SONO NEL GET DATA " + lemEvent.getViewId() + " " + lemEvent.getStepNumber() + " " + lemEvent.getLemViewId());
		
		switch(lemEvent.getViewId()) {
			case R.id.imageSettingButton:
				if(lemEvent.getStepNumber() == 1) {
					//state da agg
					int viewId = lemEvent.getLemViewId() -1;
					imageModViewList.get(viewId).setSeekBarVisible(lemEvent.getData());
					commandByte = "Bdummy\r".getBytes();
				} else {
					//data da agg
					int viewId = lemEvent.getLemViewId() -1;
					imageModViewList.get(viewId).setseekValue(lemEvent.getData());
				}
				break;
			case R.id.writeButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						// When the standard differs, only the alert is shown and null is returned,
						// so nothing is written in this step.
						if(deviceNeedChangeStandard(lemEvent.getData())) {
							//show alert dialog
							mSetModView.showStandardAlert();
						} else {
							commandByte = writeByte(lemEvent.getData());
						}
						break;
					case 2:
						// Steps 2 to 17 each send one setting as "P<name> <value>\r" built from
						// current model values, and step 17 sends "Psave". This repeats, in one
						// sequence, the command each single-setting button sends at its step 2.
						asciCommand = "Pcarr " + mSetMod.getCurrentCarriersValue() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Pconst " + mSetMod.getCurrentConstellationValue() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 4:
						asciCommand = "Pfec " + mSetMod.getCurrentFecValue() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 5:
						asciCommand = "Pguard " + mSetMod.getCurrentGuardIntervalValue() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 6:
						asciCommand = "Pchbw " + mSetMod.getCurrentBandValue() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 7:
						asciCommand = "Ptsid " + mNetMod.getCurrentTSID() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 8:
						asciCommand = "Ponid " + mNetMod.getCurrentONID() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 9:
						String networkName = mNetMod.getCurrentNetName();
						int nid = mNetMod.getCurrentNID();
						asciCommand = "Pnitparms " +  networkName + "," + nid + ",\r" ;
						commandByte = asciCommand.getBytes();
						break;
					case 10:
						asciCommand = "Pencbitrate " + mEncSet.getCurrentBitrateString() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 11:
						int encId = lemEvent.getLemViewId() -1;
						int streamId = imageModList.get(encId).getCurrentAspectRationIndex() + 1;
						// The aspect ratio goes in the third field with an empty second one, and
						// its index is sent 1-based: encoder index 0 with aspect index 1 gives
						// "Pencvideostandard 0,,2\r".
						asciCommand = "Pencvideostandard " + encId + ",," + streamId + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 12:
						encId = lemEvent.getLemViewId() -1;
						streamId = imageModList.get(encId).getCurrentAudioIndex();
						// The bitrate field is left empty here; only the audioBrButton branch
						// fills it.
						asciCommand = "Pencaudioparms " + encId + "," + "," + streamId + ",\r";				
						commandByte = asciCommand.getBytes();
						break;
					case 13:
						encId = lemEvent.getLemViewId() -1;
						int lcn = imageModList.get(encId).getLcnValue();
						// Across the Pserviceparms commands, the fields are encoder, SID, LCN and
						// name; each command fills only its own field and leaves the others empty.
						asciCommand = "Pserviceparms " + encId + "," + "," + lcn + ",\r";
						commandByte = asciCommand.getBytes();
						break;
					case 14:
						asciCommand = "Pencdisabledmask 0\r";
						commandByte = asciCommand.getBytes();
						break;
					case 15:
						asciCommand = "Pprivspec 1," + mNetMod.getCurrentPDSD() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 16:
						// Finland selects "Plcnmode 3,FIN"; every other country selects mode 0.
						asciCommand = mNetMod.getCurrentCountry() ==  R.id.radioFI ? "Plcnmode 3,FIN\r" : "Plcnmode 0\r";
						commandByte = asciCommand.getBytes();
						break;
					case 17:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.standardButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						// A zeroed 64-byte buffer is returned in both cases. The first three bytes
						// are filled only when the standard changes: 'E', the 1-based standard and
						// '\r', so current standard 0 gives byte 1 = 1. Otherwise all 64 bytes are
						// zero.
						commandByte = new byte[64];
						
						if(deviceNeedChangeStandard(lemEvent.getData())) {
							commandByte[0] = 'E';
							commandByte[1] = (byte) (mSetMod.getCurrentStandard() + 1);
							commandByte[2] = '\r';
						}
						Log.d("ASDRUBALE", commandByte[0] + "");
						break;
				}
				break;
			case R.id.bandButton:
				// Single-setting pattern: step 1 sends the binary buffer, step 2 sends the ASCII
				// command for this one setting and step 3 saves. chButton has four steps because
				// it sends two commands.
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						asciCommand = "Pchbw " + mSetMod.getCurrentBandValue() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.carriersButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						asciCommand = "Pcarr " + mSetMod.getCurrentCarriersValue() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.chButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						// Frequency and spectrum are sent as two separate commands, so the save
						// moves to step 4.
						asciCommand = "Pfreq " + mSetMod.getCurrentChFreq() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Pspect " + mSetMod.getCurrentChSpect() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 4:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.constellationButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						asciCommand = "Pconst " + mSetMod.getCurrentConstellationValue() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.fecButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						asciCommand = "Pfec " + mSetMod.getCurrentFecValue() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.guardIntervalButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						asciCommand = "Pguard " + mSetMod.getCurrentGuardIntervalValue() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.bitrateButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						asciCommand = "Pencbitrate " + mEncSet.getCurrentBitrateString() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.resolutionButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						asciCommand = "Pencresolution " + mEncSet.getCurrentResolutionString() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.sourceButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						asciCommand = "Pencdisabledmask 0\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.framerateButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						int encId = lemEvent.getLemViewId() -1;
						int streamId = imageModList.get(encId).getCurrentFramerateIndex();
						// The framerate index goes in the second field without an offset, unlike
						// the aspect ratio, which is sent in the third field with one added.
						asciCommand = "Pencvideostandard " + encId + "," + streamId + ",\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.aspectRatioButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						int encId = lemEvent.getLemViewId() -1;
						int streamId = imageModList.get(encId).getCurrentAspectRationIndex() + 1;
						asciCommand = "Pencvideostandard " + encId  + ",," + streamId +  "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.audioBrButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						int encId = lemEvent.getLemViewId() -1;
						int streamId = imageModList.get(encId).getCurrentAudioIndex();
						String audioBr = imageModList.get(encId).getCurrentAudioBrString();
						// Fills both the bitrate string and the audio index, so this command sets
						// the two audio fields together.
						asciCommand = "Pencaudioparms " + encId + "," + audioBr + "," + streamId + ",\r";				
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.audioButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						int encId = lemEvent.getLemViewId() -1;
						int streamId = imageModList.get(encId).getCurrentAudioIndex();
						asciCommand = "Pencaudioparms " + encId + "," + "," + streamId + ",\r";				
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.sidButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						int viewId = lemEvent.getLemViewId() -1;
						int sid = imageModList.get(viewId).getSidValue();
						asciCommand = "Pserviceparms " + viewId + "," + sid + ",," + "\r" ;
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.lcnButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						int encId = lemEvent.getLemViewId() -1;
						int lcn = imageModList.get(encId).getLcnValue();
						asciCommand = "Pserviceparms " + encId + "," + "," + lcn + ",\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.nameButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						int encId = lemEvent.getLemViewId() -1;
						String imageName = imageModList.get(encId).getNameString();
						asciCommand = "Pserviceparms " + encId + ",,," + imageName + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.tsidButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						asciCommand = "Ptsid " + mNetMod.getCurrentTSID() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.onidButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						asciCommand = "Ponid " + mNetMod.getCurrentONID() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.pdsdButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						asciCommand = "Pprivspec 1," + mNetMod.getCurrentPDSD() + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.netWorkNameButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						// Network name only; the empty NID field follows it. The nidButton branch
						// sends the opposite form, with the name empty.
						asciCommand = "Pnitparms " + mNetMod.getCurrentNetName() + ",," + "\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.nidButton:
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
					case 2:
						asciCommand = "Pnitparms " + "," + mNetMod.getCurrentNID() + ",\r";
						commandByte = asciCommand.getBytes();
						break;
					case 3:
						asciCommand = "Psave\r";
						commandByte = asciCommand.getBytes();
						break;
				}
				break;
			case R.id.attenuationButton:
				// Attenuation has only the binary write step; steps above 1 return null.
				switch(lemEvent.getStepNumber()) {
					case 1:
						commandByte = writeByte(lemEvent.getData());
						break;
				}
				break;
			case R.id.readButton:
				// Each step parses the reply to the previous command and requests the next value:
				// binary buffer, then ONID, then TSID, then nitparms, then serviceparms, then
				// privspec. Any step not listed parses the privspec reply and returns null, which
				// ends the chain.
				switch(lemEvent.getStepNumber()) {
					case 1:
						readByte(lemEvent.getData());
						asciCommand = "Ponid \r";
						commandByte = asciCommand.getBytes();
						break;
					case 2:
	                    parseOnidResponse(lemEvent.getData());
	                    
	                    asciCommand = "Ptsid \r";
	                    commandByte = asciCommand.getBytes();
						break;
					case 3:
	                    parseTsidResponse(lemEvent.getData());
	                    
	                    asciCommand = "Pnitparms \r";
	                    commandByte = asciCommand.getBytes();
						break;
					case 4:
	                    parseNitparmsResponse(lemEvent.getData());
	                    
	                    asciCommand = "Pserviceparms \r";
	                    commandByte = asciCommand.getBytes();
						break;
					case 5:
	                    parseServiceparmsResponse(lemEvent.getData());
	                    
	                    asciCommand = "Pprivspec \r";
	                    commandByte = asciCommand.getBytes();
						break;
					default:
	                    parsePdsdResponse(lemEvent.getData());
	                    break;
				}
				break;
		}
		return commandByte;
	}
	
	@Override
	public void createPdfFile(File file, Context c, String productName, String productSerial, String productSw, String productHw) {
		// PDF layout is handled entirely by LemPdfPage for this device.
		LemPdfPage.createModulatorPdf(this, file, c, productName, productSerial, productSw, productHw);
	}

	@Override
	public void writeConfigFile(File file) {
		int country = 0;
		StringBuilder dataString = new StringBuilder();
		
		dataString.append(mSetMod.getCurrentBandValue() + "#");
		
		// Country radio ids are stored as codes 0 to 4; an id not listed keeps 0, the same code as
		// radioIT.
		switch (this.getmNetMod().getCurrentCountry()) {
			case R.id.radioIT:
				country = 0;
				break;
			case R.id.radioUK:
				country = 1;
				break;
			case R.id.radioFR:
				country = 2;
				break;
			case R.id.radioAU:
				country = 3;
				break;
			case R.id.radioFI:
				country = 4;
				break;
		}
		dataString.append(country + "#");
		
		dataString.append(mSetMod.getCurrentCarriersValue() + "#");
		
		// The channel is stored by its number, not by its index, so reading can look it up in the
		// channel list for the country.
		int channel = this.getmSetMod().getChArray().get(this.getmSetMod().getCurrentChIndex()).getNumber();
		dataString.append(channel + "#");
		
		dataString.append(mSetMod.getCurrentConstellationValue() + "#");
		dataString.append(this.getmEncSet().getCurrentBitrateIndex() + "#");
		dataString.append(this.getmEncSet().getCurrentResolutionIndex() + "#");
		
		dataString.append(mSetMod.getCurrentFecValue() + "#");
		// The standard is stored 1-based; readConfigFile subtracts 1.
		dataString.append((this.getmSetMod().getCurrentStandard() + 1) + "#");
		// The name is written without escaping, so a '#' in it adds fields and the device line
		// then fails the 16-field check on reading.
		dataString.append(this.getmNetMod().getCurrentNetName() + "#");
		dataString.append(this.getmNetMod().getCurrentNID() + "#");
		dataString.append(this.getmNetMod().getCurrentONID() + "#");
		
		// These two fields are written as zeros and never read back.
		dataString.append("0#0#");
		
		dataString.append(mSetMod.getCurrentGuardIntervalValue() + "#");
		dataString.append(this.getmNetMod().getCurrentTSID());
		dataString.append("\r\n");
		
		// Each encoder line holds 9 fields: audio bitrate number, audio index, LCN, name, a
		// constant 0, SID, source index, 1-based aspect ratio and framerate index.
		for(int i=0; i < this.getImageModList().size(); i++) {
			String[] s = this.getImageModList().get(i).getAudioBrArray().get(this.getImageModList().get(i).getCurrentAudioBrIndex()).split(" ");
			//Extract numeric character for audio bitrate
			StringBuilder audioBrSB = new StringBuilder();
			// The first and last characters of the first space-separated token are dropped, so a
			// token "[192]" leaves "192". The remainder must parse as an integer, or
			// Integer.valueOf throws.
			for(int j=1; j<s[0].length()-1; j++) {
				audioBrSB.append(s[0].charAt(j));
			}
			//Append audiobr
			dataString.append(Integer.valueOf(audioBrSB.toString()) + "#");
			
			dataString.append(this.getImageModList().get(i).getCurrentAudioIndex() + "#");
			dataString.append(this.getImageModList().get(i).getLcnValue() + "#");
			dataString.append(this.getImageModList().get(i).getNameString() + "#");
			dataString.append("0#");
			dataString.append(this.getImageModList().get(i).getSidValue() + "#");
			dataString.append(this.getImageModList().get(i).getCurrentSourceIndex() + "#");
			dataString.append((this.getImageModList().get(i).getCurrentAspectRationIndex() + 1 ) + "#");
			dataString.append(this.getImageModList().get(i).getCurrentFramerateIndex());
			dataString.append("\r\n");
		}
		
		try {
			// createNewFile does nothing when the file exists, and FileWriter then truncates it.
			// If the file is not writable, nothing is written and no error is raised; an
			// IOException is only logged.
			file.createNewFile();
			if(file.canWrite()) {
				FileWriter fw = new FileWriter(file);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(FILE_HEADER);
				bw.write(dataString.toString());
				bw.close();
			}
		} catch(IOException e) {
			Log.e(TAG, "Could not write file " + e.getMessage());
		}
		
	}

	@Override
	public void readConfigFile(File file) {
		ArrayList<String> stringList = new ArrayList<String>();
		BufferedReader reader = null;
		
        try 
        {
            reader = new BufferedReader(new FileReader(file));

            String  line;         

            while ((line = reader.readLine()) != null) 
            {
            	stringList.add(line);
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        finally 
        {
            if (reader != null)
            {
                 try 
                 { 
                     reader.close();
                 } 
                 catch (IOException e) 
                 {     
                      e.printStackTrace();
                 } 
            }
        }
        
        // The device line is the second line of the file; a file with fewer than two lines yields
        // an empty array.
        String[] deviceStrings = stringList.size() > 1 ? stringList.get(1).split("#") : new String[0];
        // The device line must have exactly 16 '#' fields; otherwise, or when the file could not
        // be read or has no such line, nothing is changed and no view is refreshed.
        if(deviceStrings.length != 16) {
        	Log.d(TAG, "CONFIG ARRAY ERROR");
        	return;
        }
        else {
        	//Find the index of the band value in BAND_ARRAY
        	int idx = -1;
        	// The band is stored as a value and mapped back to its index in BAND_ARRAY; a value
        	// not in the array passes −1 on.
        	int band = Integer.valueOf(deviceStrings[0]);
        	for(int k=0; k<SettingModulator.BAND_ARRAY.length; k++) {
        		if(SettingModulator.BAND_ARRAY[k] == band) {
        			idx = k;
        			break;
        		}
        	}
        	this.getmSetMod().setCurrentBandIndex(idx);
        	
        	int country = R.id.radioIT;
			// Reverses the country codes written by writeConfigFile; 0 or any unknown code gives
			// radioIT.
			switch(Integer.valueOf(deviceStrings[1])) {
				case 1:
					country = R.id.radioUK;
					break;
				case 2:
					country = R.id.radioFR;
					break;
				case 3:
					country = R.id.radioAU;
					break;
				case 4:
					country = R.id.radioFI;
					break;
				default:
					break;
			}
			this.getmNetMod().setCurrentCountry(country);
			
        	// Carriers are stored without the "K" suffix, so a field "8" is looked up as "8K"; a
        	// missing entry gives −1.
        	idx = Arrays.asList(SettingModulator.CARRIERS_ARRAY).indexOf(deviceStrings[2] +"K");
			this.getmSetMod().setCurrentCarriersIndex(idx);
			
			// Australia uses its own channel list. The lookup uses indexOf with a new Channel
			// built from the stored number, so it finds an element only if Channel equality
			// matches it, and gives −1 otherwise.
			ArrayList<AbstractChannel> chanArray = country == R.id.radioAU ? SettingModulator.CH_AU_ARRAY : SettingModulator.CH_ARRAY;
			Channel ch = new Channel(Integer.valueOf(deviceStrings[3]));
			
			int chIdx = chanArray.indexOf(ch);
			this.getmSetMod().setCurrentChIndex(chIdx);
			
			//Set standard, before the constellation: setCurrentStandard remaps the old index
			this.getmSetMod().setCurrentStandard(Integer.valueOf(deviceStrings[8]) - 1);
			
			//Set constellation 
			int cnt = 0;
			// Maps the stored constellation value to an index: 4→0, 16→1, 64→2, 28→3, 56→4. 255
			// and any unlisted value give 0.
			switch(Integer.valueOf(deviceStrings[4])) {
				case 4:
					cnt = 0;
					break;
				case 16:
					cnt = 1;
					break;
				case 28:
					cnt = 3;
					break;
				case 56:
					cnt = 4;
					break;
				case 64:
					cnt = 2;
					break;
				case 255:
					cnt = 0;
					break;
			}
			this.getmSetMod().setCurrentConstellationIndex(cnt);
			
			//Set bitrate index
			this.getmEncSet().setCurrentBitrateIndex(Integer.valueOf(deviceStrings[5]));
			
			//Set resolution index
			this.getmEncSet().setCurrentResolutionIndex(Integer.valueOf(deviceStrings[6]));
			
			//Set fec
			StringBuilder fecString = new StringBuilder();
			// FEC is stored as two digits, so "23" becomes "2/3". Any other length stops loading
			// here: fields already applied stay changed and the views are not refreshed.
			if(deviceStrings[7].length() != 2) {
				Log.d(TAG, "FEC STRING ERROR");
				return;
			}
			fecString.append((deviceStrings[7].charAt(0) + "/" + deviceStrings[7].charAt(1))); 
			idx = Arrays.asList(SettingModulator.FEC_ARRAY).indexOf(fecString.toString());
			this.getmSetMod().setCurrentFecIndex(idx);
			
			//Set net name
			this.getmNetMod().setCurrentNetName(deviceStrings[9]);
			
			//Set NID
			this.getmNetMod().setCurrentNID(Integer.valueOf(deviceStrings[10]));
			
			//Set ONID
			this.getmNetMod().setCurrentONID(Integer.valueOf(deviceStrings[11]));
			
			//Set guard interval index
			idx = Arrays.asList(SettingModulator.GUARD_INTERVAL_ARRAY).indexOf("1/" + deviceStrings[14]);
			this.getmSetMod().setCurrentGuardIntervalIndex(idx);
			
			//Set TSID
			this.getmNetMod().setCurrentTSID(Integer.valueOf(deviceStrings[15]));
			
			//Set image string
			if(stringList.size() - 2 !=  this.getImageModList().size()) {
				Log.d(TAG, "IMAGE MOD ERROR NUMBER");
				return;
			} 
			//Set the values of ImageModulator for each string in ImageModulatorStringList
			for(int i=2; i<stringList.size(); i++) {
				String[] imageModStringArray = stringList.get(i).split("#");
				if(imageModStringArray.length != 9) {
					Log.d(TAG, "IMAGE MOD ARRAY ERROR");
					return;
				} else {
					ImageModulator imageMod = this.getImageModList().get(i-2);
					imageMod.setCurrentAudioIndex(Integer.valueOf(imageModStringArray[1]));
					
					int j;
					// Searches for the bitrate entry whose numeric part, trimmed the same way as
					// when writing, equals field 0. If none matches, j ends equal to the list size
					// and loading stops.
					for(j=0; j< imageMod.getAudioBrArray().size(); j++) {
						String[] s = imageMod.getAudioBrArray().get(j).split(" ");
						StringBuilder currentAudioBrSB = new StringBuilder();
						for(int k=1; k<s[0].length()-1; k++) {
							currentAudioBrSB.append(s[0].charAt(k));
						}
						
						if(Integer.valueOf(imageModStringArray[0]).equals(Integer.valueOf(currentAudioBrSB.toString()))) {
							break;
						}
					}
					
					if((j >= 0) && (j < imageMod.getAudioBrArray().size())) {
						imageMod.setCurrentAudioBrIndex(j);
					} else {
						Log.d(TAG, "BITRATE INDEX ERROR");
						return;
					}
					// Field 4, written as a constant 0, is skipped; the aspect ratio is converted
					// back from 1-based.
					imageMod.setLcnValue(Integer.valueOf(imageModStringArray[2]));
					imageMod.setNameString(imageModStringArray[3]);
					imageMod.setSidValue(Integer.valueOf(imageModStringArray[5]));
					imageMod.setCurrentSourceIndex(Integer.valueOf(imageModStringArray[6]));
					imageMod.setCurrentAspectRationIndex(Integer.valueOf(imageModStringArray[7]) - 1);
					imageMod.setCurrentFramerateIndex(Integer.valueOf(imageModStringArray[8]));
				}
			}
        }
        // Reached only when every check passes, so a partly loaded file leaves the views out of
        // date.
        updateAllView();
	}
	
	/**
	 * Every view field and every entry of imageModViewList must be set; a null one throws here,
	 * and so does readByte or resetDataAndView, because both call this method.
	 */
	public void updateAllView() {
		for(ImageModulatorView view : imageModViewList) {
			view.updateView();
		}
		mSetModView.updateView();
		mEncSetView.updateView();
    	mNetModView.updateView();
	}
	
	public void resetDataAndView() {
		// Resets every model before a single refresh, so the views show the reset values together.
		for(ImageModulator e :  imageModList) {
			e.reset();
		}
		mSetMod.reset();
		mEncSet.reset();
		mNetMod.reset();
		updateAllView();
	}

	/**
	 * Returns null for devices not created through lemDeviceFromJson.
	 */
	public String getCheckStringUpgrade() {
		return upgradeCheckString;
	}

}
