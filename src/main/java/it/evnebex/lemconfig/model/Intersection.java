/*
 * Keeps one attenuation value, read from and written to a fixed byte index of a device buffer,
 * together with its allowed range.
 */
package it.evnebex.lemconfig.model;

import java.util.ArrayList;

public class Intersection {

	private int id;
	private int currentAttenuation;
	private int maxAttenuation;
	private int minAttenuation;
	private int byteNumber;
	
	public Intersection(int id, int maxAttenuation, int minAttenuation, int byteNumber) {
		super();
		this.id = id;
		this.maxAttenuation = maxAttenuation;
		this.minAttenuation = minAttenuation;
		this.byteNumber = byteNumber;
	}
	
	public int getAttenuation() {
		return currentAttenuation;
	}
	
	public void setAttenuation(int attenuation) {
		currentAttenuation = attenuation;
	}

	public int getId() {
		return id;
	}

	public int getMaxAttenuation() {
		return maxAttenuation;
	}

	public int getMinAttenuation() {
		return minAttenuation;
	}
	
	public ArrayList<Integer> getAttenuationList() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// The range is inclusive and steps by 1: min 0, max 3 gives [0, 1, 2, 3], and the list is
		// empty when min exceeds max. A new list is built on every call.
		for(int i = minAttenuation; i <= maxAttenuation; i++) list.add(i);
		return list;
	}

	public void readFromDevice(byte[] data) {
		this.setAttenuation(data[byteNumber]);
	}

	public void writeToDevice(byte[] data) {
		data[byteNumber] = (byte)currentAttenuation;
	}
	
	public void reset() {
		// Resets to 0 rather than to minAttenuation; 0 is also the starting value.
		currentAttenuation = 0;
	}
}
