/*
 * Holds one adjustable level together with its min/max range, a support flag and the index of its
 * byte in a device register buffer. readFromDevice loads the level from that index, writeToDevice
 * stores its low eight bits back, and reset restores the value given at construction. getLevelList
 * supplies the selectable values.
 */
package it.evnebex.lemconfig.model;

import java.util.ArrayList;

public class LevelAdjust {
	private int currentLevel;
	private int defaultLevel;
	
	private int id;
	
	private boolean support;
	
	private int maxLevel;
	private int minLevel;
	private int byteNumber;

	public LevelAdjust(int id, boolean support, int maxLevel_p, int minLevel_p, int byteNumber, int currentLevel){
		this.id = id;
		
		this.support = support;
		
		this.maxLevel = maxLevel_p;
		this.minLevel = minLevel_p;
		this.byteNumber = byteNumber;
		
		this.currentLevel = currentLevel;
		
		this.defaultLevel = this.currentLevel;
	}
	
	
	public int getLevel() { return this.currentLevel;}
	public void setLevel(int level_p) { this.currentLevel=level_p;}

	public int getId() {return id;}
	public int getMaxLevel() { return this.maxLevel;}
	public int getMinLevel() { return this.minLevel;}
	public boolean getLevelSupport() {return this.support;}
	
	public ArrayList<Integer> getLevelList(){
		ArrayList<Integer> res = new ArrayList<Integer>();
				
		int level_counter = this.minLevel;
		
		// Inclusive range: min 3 and max 5 give [3, 4, 5]; min above max gives an empty list.
		while(level_counter<=this.maxLevel){
			res.add(level_counter++);
		}
		
		return res;
	}
	
	public void readFromDevice(byte[] io_register_buffer){
		// The byte is signed, so 0xF0 is read as a level of -16.
		setLevel(io_register_buffer[this.byteNumber]);
	}
	
	public void writeToDevice(byte[] io_register_buffer){
		io_register_buffer[this.byteNumber] = (byte)this.currentLevel;
	}
	
	public void reset(){
		this.currentLevel = this.defaultLevel;
	}
}
