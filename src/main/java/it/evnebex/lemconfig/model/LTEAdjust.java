/*
 * Stores an LTE selection as a small code, read from and written to one byte of a device buffer,
 * with flags for the options the device supports. getLTEString and getLTEEnd read the code as 0 =
 * off, 1 = 4G and 2 = 5G, and give a label and the last channel of the matching range.
 */
package it.evnebex.lemconfig.model;

import java.util.ArrayList;

public class LTEAdjust {
	
	private int id;
	private int currentLTE;
	private int maxLTE;
	private int minLTE;
	private int byteNumber;
	private int defaultLTE;
	private boolean Support0G;
	private boolean Support4G;
	private boolean Support5G;
	private boolean support;
	
	public LTEAdjust(int id, boolean sup, int maxLTE, int minLTE, int byteNumber, int defaultLTE, boolean n0G, boolean n4G,boolean n5G) {
		super();
		this.id = id;
		this.support=sup;
		this.maxLTE = maxLTE;
		this.minLTE = minLTE;
		this.byteNumber = byteNumber;
		this.defaultLTE = defaultLTE;
		this.currentLTE = this.defaultLTE;
		this.Support0G = n0G;
		this.Support4G = n4G;
		this.Support5G = n5G;
	}
	
	public int getLTE() {
		return currentLTE;
	}

	public String getLTEString() {
		String s;
		// Any code other than 1 or 2 is shown as off.
		switch (currentLTE)
		{
			case 0: s="OFF (21-69)";break;
			case 1: s="4G (21-60)";break;
			case 2: s="5G (21-48)";break;
			default: s="OFF (21-69)";break;
		}
		return s;
	}
	
	public int getLTEEnd() {
		int ret;
		// Returns the upper channel of the label's range; unknown codes give 69, the same as off.
		switch (currentLTE)
		{
			case 0: ret=69;break;
			case 1: ret=60;break;
			case 2: ret=48;break;
			default: ret=69;break;
		}
		return ret;
	}
	public void setLTE(int index) {
		currentLTE = index;
	}

	public int getId() {
		return id;
	}

	public int getMaxLTE() {
		return maxLTE;
	}

	public int getMinLTE() {
		return minLTE;
	}
	
	public boolean get0Gsupport() {
		return Support0G;
	}
	
	public boolean get4Gsupport() {
		return Support4G;
	}
	
	public boolean get5Gsupport() {
		return Support5G;
	}
	
	public int getDefaultLTE() {
		return defaultLTE;
	}
	
	public boolean getLTESupport() {
		return support;
	}
	

	
	public ArrayList<Integer> getLTEList() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// The list holds values, not indices: with minLTE 0 and maxLTE 5 it is [0, 4, 5], which
		// LTEAdjustAdapter would show as OFF, 4G, 5G.
		list.add(minLTE);
		list.add(4); //inserisco 4G
		list.add(maxLTE);
		return list;
	}

	public void readFromDevice(byte[] data) {
		this.setLTE(data[byteNumber]);
	}

	public void writeToDevice(byte[] data) {
		data[byteNumber] = (byte)currentLTE;
	}
	
	public void reset() {
		// Returns to the constructor's default; the support flags never change.
		currentLTE = defaultLTE;
	}
}
