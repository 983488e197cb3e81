/*
 * Holds three settings, level, slope and VHFub, each with its own range, support flag,
 * register-byte index and default value. readFromDevice and writeToDevice move all three between a
 * register buffer and these fields. reset restores all three defaults; the slope and VHFub
 * defaults and bounds can be changed after construction.
 */
package it.evnebex.lemconfig.model;

import java.util.ArrayList;

public class LevelAdjustDSP {
	
	private int currentLevel;
	private int maxLevel;
	private int minLevel;
	private boolean supportLevel;
	private int upperLimitLevel;
	private int defaultLevel;
	private int byteNumberLevel;
	
	private int currentSlope;
	private int minSlope;
	private int maxSlope;
	private boolean supportSlope;
	private int byteNumberSlope;
	private int defaultSlope;
	
	private int currentVHFub;
	private int minVHFub;
	private int maxVHFub;
	private boolean supportVHFUB;
	private int defaultVHFub;
	private int byteNumberVHFub;
	
	private int id;
	
	public LevelAdjustDSP(int id, boolean support, int maxLevel_p, int minLevel_p, int byteNumber, int currentLevel, int upperLimit, boolean supportSlope, int maxSlope_p, int minSlope_p, int byteNumberSlope, int currentSlope, 
			boolean supportVHFUB, int maxVHFUB_p, int minVHFUB_p, int byteNumberVHFUB, int currentVHFUB){
		this.id = id;
		this.supportLevel = support;
		this.maxLevel = maxLevel_p;
		this.minLevel = minLevel_p;
		this.byteNumberLevel = byteNumber;
		
		this.currentLevel = currentLevel;
		// The constructor's current values become the defaults that reset restores.
		this.defaultLevel = currentLevel;
		
		this.upperLimitLevel = upperLimit;
		
		this.supportSlope = supportSlope;
		this.maxSlope = maxSlope_p;
		this.minSlope = minSlope_p;
		this.byteNumberSlope = byteNumberSlope;
		
		this.currentSlope = currentSlope;
		this.defaultSlope = currentSlope;
		
		this.supportVHFUB = supportVHFUB;
		this.maxVHFub = maxVHFUB_p;
		this.minVHFub = minVHFUB_p;
		this.defaultVHFub = currentVHFUB;
		
		this.currentVHFub = this.defaultVHFub;
		this.byteNumberVHFub = byteNumberVHFUB;
	}
	
	
	public int getLevel() { return this.currentLevel;}
	public void setLevel(int level_p) { this.currentLevel=level_p;}

	public int getMaxLevel() 	{ return this.maxLevel;}
	public int getMinLevel() 	{ return this.minLevel;}
	public boolean getLevelSupport() 	{return this.supportLevel;}
	/**
	 * Returns upperLimitLevel, the value from which getLevelList subtracts each step.
	 */
	public int getLevelReference() { return this.upperLimitLevel; }
	
	/**
	 * Counts down from the reference: upper limit 100 with min 0 and max 3 gives [100, 99, 98,
	 * 97].
	 */
	public ArrayList<Integer> getLevelList(){
		ArrayList<Integer> res=new ArrayList<Integer>();
				
		int level_counter=this.minLevel;
		
		while(level_counter<=this.maxLevel){
			res.add(this.upperLimitLevel-level_counter++);
		}
		
		return res;
	}
	
	public int getSlope() 	{ 
		return this.currentSlope;
	}
	
	public void setSlope(int slope_p) 	{
		this.currentSlope = slope_p;		
	}
	
	public int getMaxSlope() {
		return this.maxSlope;
	}
	
	public int getMinLSlope() {
		return this.minSlope;
	}
	
	public boolean getSlopeSupport() {return (this.supportSlope);}
	
	/**
	 * Changing a bound affects only later calls to getSlopeList; the current slope is not clamped.
	 */
	public void setSlopeMax(int new_max){
		this.maxSlope=new_max;
	}
	
	public void setSlopeMin(int new_min){
		this.minSlope=new_min;
	}
	
	/**
	 * Changes only what reset restores, not the current slope.
	 */
	public void setDefaultSlope(int slope_p){
		this.defaultSlope=slope_p;
	}
	
	public ArrayList<Integer> getSlopeList(){
		ArrayList<Integer> res=new ArrayList<Integer>();
				
		int slope_counter=this.minSlope;
		
		while(slope_counter<=this.maxSlope){
			res.add(slope_counter++);
		}
		
		return res;
	}
	
	public int getVHFub() 	{ 
		return this.currentVHFub;
	}
	
	public void setVHFub(int vhfub_p) 	{
		this.currentVHFub = vhfub_p;		
	}
	
	public int getMaxVHFub() {
		return this.maxVHFub;
	}
	
	public int getMinVHFub() {
		return this.minVHFub;
	}
	
	public boolean getVHFubSupport() {return (this.supportVHFUB);}
	
	/**
	 * As with slope, new VHFub bounds shape only getVHFubList and do not clamp the current value.
	 */
	public void setVHFubMax(int new_max){
		this.maxVHFub=new_max;
	}
	
	public void setVHFubMin(int new_min){
		this.minVHFub=new_min;
	}
	
	public void setDefaultVHFub(int vhfub_p){
		this.defaultVHFub=vhfub_p;
	}
	
	public ArrayList<Integer> getVHFubList(){
		ArrayList<Integer> res=new ArrayList<Integer>();
				
		int vhfub_counter=this.minVHFub;
		
		while(vhfub_counter<=this.maxVHFub){
			res.add(vhfub_counter++);
		}
		
		return res;
	}
	
	public int getId(){ return this.id;}
	
	/**
	 * Each value is a signed byte from its own index, so 0xFF is read as -1.
	 */
	public void readFromDevice(byte[] io_register_buffer){
		setLevel(io_register_buffer[this.byteNumberLevel]);
		setSlope(io_register_buffer[this.byteNumberSlope]);
		setVHFub(io_register_buffer[this.byteNumberVHFub]);
	}
	
	/**
	 * Writes in the order level, slope, VHFub; if two indices coincide, the later value overwrites
	 * the earlier one.
	 */
	public void writeToDevice(byte[] io_register_buffer){
		io_register_buffer[this.byteNumberLevel] = (byte)this.currentLevel;
		io_register_buffer[this.byteNumberSlope] = (byte)this.currentSlope;
		io_register_buffer[this.byteNumberVHFub] = (byte)this.currentVHFub;
	}
	
	public void reset(){
		this.currentLevel = this.defaultLevel;
		this.currentSlope = this.defaultSlope;
		this.currentVHFub = this.defaultVHFub;
	}
}
