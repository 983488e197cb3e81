/*
 * Holds the satellite IF setting of one input: a mode given as a layout id (universal, quattro or
 * wideband), a sub-selection for universal and one for wideband, an enabled flag, and the derived
 * oscillator frequency ol. Each sub-selection setter recomputes ol only when the mode already set
 * matches it, so the mode must be set first. getCfgToSend packs the setting into one byte and
 * readCfgFromDevice unpacks it. reset restores the constructor defaults but not the colour.
 */
package it.evnebex.lemconfig.model;

import android.util.Log;

import it.evnebex.lemconfig.R;

import java.io.ByteArrayOutputStream;

public class InputSettingSatIf {

	private int id;
	private String name;
	private int firstSetId;
	private int subUnivSetId;
	private int subWBSetId;
	private int ol;
	private boolean enabled;
	private int color;

	//default
	private final int firstSetIdDefault;
	private final int subUnivSetIdDefault;
	private final int subWBSetIdDefault;
	private final boolean enabledDefault;

	public static final String[] UNIV_SECOND_ARRAY = {"VL", "VH", "HL", "HH"};

	public static final String[] WIDEBAND_SECOND_ARRAY = {"V", "H",};

	public static final int OL_LOW = 9750;
	public static final int OL_HIGH= 10600;

	public static final int OL_WB_LOW= 10410;
	public static final int OL_WB_HIGH= 10410;

	public InputSettingSatIf(int id,
							 int firstSetIdDefault, int subUnivSetIdDefault, int subWBSetIdDefault,
							 int color,
							 boolean enabledDefault) {
		super();
		this.id = id;
		// Names are one-based: id 0 gives "IN1".
		this.name = "IN" + (this.id + 1);
		// The mode is set before the sub-selections so each sub setter sees it; ol then comes from
		// whichever sub setter matches the mode.
		this.setFirstSetId(firstSetIdDefault);
		this.firstSetIdDefault = firstSetIdDefault;
		this.setSubUnivSetId(subUnivSetIdDefault);
		this.subUnivSetIdDefault = subUnivSetIdDefault;
		this.setSubWBSetId(subWBSetIdDefault);
		this.subWBSetIdDefault = subWBSetIdDefault;
		this.setEnabled(enabledDefault);
		this.enabledDefault = enabledDefault;
		this.setColor(color);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getFirstSetId() {
		return firstSetId;
	}

	public void setFirstSetId(int firstSetId) {
		this.firstSetId = firstSetId;
	}

	public int getSubUnivSetId() {
		return subUnivSetId;
	}

	public void setSubUnivSetId(int subUnivSetId) {
		this.subUnivSetId = subUnivSetId;
		
		if(firstSetId!=R.id.radioWideBand) {
			// Sub-selections 0 and 2 choose OL_LOW (9750), and any other value chooses OL_HIGH
			// (10600).
			if(subUnivSetId==0 || subUnivSetId==2) this.ol=OL_LOW;
			else this.ol=OL_HIGH;
		}
		
	}

	public int getSubWBSetId() {
		return subWBSetId;
	}

	public void setSubWBSetId(int subWBSetId) {
		this.subWBSetId = subWBSetId;
		
		if(firstSetId==R.id.radioWideBand) {
			//ambedue il 10410
			if(subWBSetId==0) this.ol=OL_WB_LOW;
			else this.ol=OL_WB_HIGH;
		}
		
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getOl() {
		return ol;
	}

	public void reset() {
		setFirstSetId(firstSetIdDefault);
		setSubUnivSetId(subUnivSetIdDefault);
		setSubWBSetId(subWBSetIdDefault);
		setEnabled(enabledDefault);
	}

	public byte[] getCfgToSend() {
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		outputStream.reset();

		byte configuration = (byte)0;

		// Byte layout: bits 0-3 hold the sub-selection, bits 4-5 the mode (0 universal, 0x10
		// quattro, 0x20 wideband), and bit 7 the enabled flag. The universal sub-selection is
		// packed in every mode.
		configuration += (byte)getSubUnivSetId();
		switch(getFirstSetId()) {
			case R.id.radioQuattro:
				configuration += (byte)16; //0x10;
				break;
			case R.id.radioUniv:
				configuration += (byte)0;
				break;
			case R.id.radioWideBand:
				configuration += (byte)32;//0x20;
				break;
		}

		if(isEnabled()) {
			// Subtracting (byte)128, which is -128, adds 128 and sets bit 7: an enabled quattro
			// input with sub-selection 1 gives 1 + 16 + 128 = 145, sent as 0x91.
			configuration -= (byte)128; //0x80
		}
		outputStream.write(configuration);

		return outputStream.toByteArray();
	}

	public void readCfgFromDevice(byte[] values) {
		if(values[0] == (byte)0xFF) {
			// 0xFF is only logged. Decoding goes on and yields enabled, universal mode (upper
			// nibble 7 falls to the default) and sub-selection 15.
			Log.e(getName(), "Error: 255");
		}

		if((values[0] & (byte)0x80) == (byte)0x80) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}

		int value = (values[0] & (byte)0x7F);

		// With bit 7 masked off, the mode comes from bits 4-6; values 3 to 7 fall back to
		// universal.
		final int firstSet = (value & 0xF0) >> 4;
		switch(firstSet) {
			case 0:
				setFirstSetId(R.id.radioUniv);
				break;
			case 1:
				setFirstSetId(R.id.radioQuattro);
				break;
			case 2:
				setFirstSetId(R.id.radioWideBand);
				break;
			default:
				setFirstSetId(R.id.radioUniv);
				break;
		}
		// After the mode, as in the constructor: the sub-selection setters read it to update ol.
		setSubUnivSetId((value & 0x0F));
		// Re-applies the stored wideband sub-selection so that ol is refreshed when the mode read
		// is wideband.
		setSubWBSetId(getSubWBSetId());
	}
}
