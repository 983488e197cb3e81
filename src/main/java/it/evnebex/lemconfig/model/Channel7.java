/*
 * Derives the channel frequency in tenths of MHz, using steps of 70 from 1775 for numbers up to 12
 * and from 4805 for numbers above 12. The optional alternate mode changes only the label that
 * toString returns, not the number or frequency.
 */
package it.evnebex.lemconfig.model;

public class Channel7 extends AbstractChannel {

	private boolean altMode = false;

	//num: mi da il numero del canale
	public Channel7(int num) {
		init(num);
	}

	public Channel7(int num, boolean altMode) {
		this.altMode=altMode;
		init(num);
	}

	// frequenze espresse in decimi di MHz
	private void init(int num) {
		if(num>12) {
			START_CHANNEL=21;
			START_FREQ=4805;
		}
		else {
			START_CHANNEL=5;
			START_FREQ=1775;
		}

		freqStep=70;

		number=num;
		int diff=number-START_CHANNEL;
		if(diff==0)
			freq=START_FREQ;
		else
			freq=START_FREQ+diff*freqStep;
	}

	@Override
	public String freqToString(){
		// Divides by 10 as a float, so channel 7 stores 1915 and prints 191.5 MHz.
		return freq/10f+" MHz";
	}
	
	@Override
	public String toString(){
		if(altMode) {
			switch (getNumber()) {
				case 5:
                case 6:
                case 7:
                case 8:
					return "E" + (number+1);
				case 9:
					return "E" + number + "a";
				case 10:
				case 11:
					return "E" + number + "d";
				default:
					return "E" + number;
			}
		} else {
			return "E" + number;
		}
	}
	
}
