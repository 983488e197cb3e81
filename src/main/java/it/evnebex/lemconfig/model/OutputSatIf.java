/*
 * Models one output's attenuation and slope, each as a list of allowed values built from a min, a
 * max and a step, plus a current index into that list. Callers select an entry either by index or
 * by value. getCfgToSend packs the two selected values into two bytes, and readCfgFromDevice turns
 * such bytes back into indexes through the value lookups. The indexes are the stored state, so the
 * value getters depend on each index staying inside its list.
 */
package it.evnebex.lemconfig.model;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class OutputSatIf {
	private int id;
	private String name;

    private int minAttenuation;
	private int maxAttenuation;
	private int stepAttenuation;
    /**
     * Positions in this list are what currentAttenuationId refers to.
     */
    public ArrayList<Integer> listAttenuation = new ArrayList<Integer>();
	private int currentAttenuationId;
	/**
	 * Final so that reset can always return to the index given at construction.
	 */
	private final int attenuationIdDefault;

	private int minSlope;
	private int maxSlope;
	private int stepSlope;
    public ArrayList<Integer> listSlope = new ArrayList<Integer>();
	private int currentSlopeId;
	private final int slopeIdDefault;

	public OutputSatIf(
			int mId,
			int mMaxAttenuation,
			int mMinAttenuation,
			int mStepAttenuation,
			int mAttenuationIdDefault,
			int mMaxSlope,
			int mMinSlope,
			int mStepSlope,
			int mSlopeIdDefault
	) {
		this.id = mId;
		// Output id 0 is named OUT1; equals and hashCode use only this name.
		this.name = "OUT" + (id + 1);

		this.maxAttenuation = mMaxAttenuation;
		this.minAttenuation = mMinAttenuation;
		this.stepAttenuation = mStepAttenuation;
		// Fills min..max inclusive in steps: min 0, max 20 and step 2 give 0,2,...,20, eleven
		// entries. The step must be positive for the loop to end, and a max below the min leaves
		// the list empty.
		for (int i = minAttenuation; i <= maxAttenuation; i = i + stepAttenuation) listAttenuation.add(i);
		this.currentAttenuationId = mAttenuationIdDefault;
		this.attenuationIdDefault = mAttenuationIdDefault;

		this.maxSlope = mMaxSlope;
		this.minSlope = mMinSlope;
		this.stepSlope = mStepSlope;
		for (int i = minSlope; i <= maxSlope; i = i + stepSlope) listSlope.add(i);
		this.currentSlopeId = mSlopeIdDefault;
		this.slopeIdDefault = mSlopeIdDefault;
	}


	public int getAttenuationId() {
		return currentAttenuationId;
	}

	public int getAttenuationValue() {
		// Throws IndexOutOfBoundsException for an index outside the list; setAttenuationId stores
		// any index, so callers must keep it in range.
		return listAttenuation.get(currentAttenuationId);
	}

	public void setAttenuationId(int mCurrentAttenuationId) {
		this.currentAttenuationId = mCurrentAttenuationId;
	}

	public void setAttenuationIdFromValue(int mCurrentAttenuationValue) {
		int index = listAttenuation.indexOf(mCurrentAttenuationValue);
		// A value not in the list selects index 0; for example, 5 against 0,2,4 selects the first
		// entry.
		currentAttenuationId = (index != -1) ? index : 0 ; //0 default
	}

	public int getSlopeId() {
		return currentSlopeId;
	}

	public int getSlopeValue() {
		return listSlope.get(currentSlopeId);
	}

	public void setSlopeId(int mCurrentSlopeId) {
		this.currentSlopeId = mCurrentSlopeId;
	}

	public void setSlopeIdFromValue(int mCurrentSlopeValue) {
		int index = listSlope.indexOf(mCurrentSlopeValue);
		currentSlopeId = (index != -1) ? index : 0 ; //0 default
	}

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Integer> getAttenuationList() {
        return listAttenuation;
    }

    public ArrayList<Integer> getSlopeList() {
        return listSlope;
    }

	public void reset() {
		this.currentAttenuationId = attenuationIdDefault;
		this.currentSlopeId = slopeIdDefault;
	}


/******************************/
/*********** Read Cfg **********/
/******************************/

	public byte[] getCfgToSend(){
		ByteArrayOutputStream bus = new ByteArrayOutputStream();

		bus.reset();

		// Slope is sent offset by 128 so that a negative slope fits an unsigned byte; for example,
		// -3 is sent as 125.
		bus.write((byte)(getSlopeValue() + 128));
		bus.write((byte) getAttenuationValue());

		return(bus.toByteArray());
	}

	public void readCfgFromDevice(byte[] busArray){

		//slope
		int currentSlope = (busArray[0] & 0xFF) - 128;
		// Undoes the offset, so byte 125 gives 125-128 = -3; a slope absent from listSlope falls
		// back to index 0.
		this.setSlopeIdFromValue(currentSlope);

		//attenuation
		int currentAttenuation = busArray[1]; //&0xFF not necessary
		// The byte is read as signed, so only entries in -128..127 can be matched.
		this.setAttenuationIdFromValue(currentAttenuation);
	}

	/******************************/
	/************ Others **********/
	/******************************/

	@Override
	public int hashCode() {
		// Uses the name alone, so it stays consistent with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Two outputs with the same id are equal even if their ranges or selections differ.
		OutputSatIf other = (OutputSatIf) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
}
