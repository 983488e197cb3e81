/*
 * Derives the frequency in MHz from the channel number. From 21 upward it is 474 plus 8 per
 * channel above 21; below 21 it is 177 plus 7 per channel above 5, so channel 23 gives 490.
 */
package it.evnebex.lemconfig.model;

public class Channel extends AbstractChannel{
	//num: mi da il numero del canale
	public Channel(int num){
		if(num>=21){
			START_CHANNEL=21;
			START_FREQ=474;
			freqStep=8;
		}
		else {
			START_CHANNEL=5;
			START_FREQ=177;
			freqStep=7;
		}
		number=num;
		int diff=number-START_CHANNEL;
		if(diff==0)
			freq=START_FREQ;
		else
			freq=START_FREQ+diff*freqStep;
	}
}
