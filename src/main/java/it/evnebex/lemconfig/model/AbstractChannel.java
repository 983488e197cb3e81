/*
 * Base for channels that keep a channel number and its frequency, which subclass constructors fill
 * in from a start channel, a start frequency and a step. Equality and hash use only the number, so
 * two channels with the same number count as equal even when their frequency or subclass differs.
 */
package it.evnebex.lemconfig.model;

public abstract class AbstractChannel{

    protected int START_CHANNEL;
    protected int START_FREQ;
    protected int freqStep;
    protected int number;
    protected int freq;


    public void setFreqStep(int freqStep) {
        this.freqStep = freqStep;
    }

    public int getFreqStep() {
        return freqStep;
    }

    public int getFreq() {
        return freq;
    }


    public int getNumber(){
        return number;
    }

    @Override
    public String toString(){
        return "E"+number;
    }

    public String toWheel(){
        return "E"+number+" - "+freq+" MHz";
    }

    public String freqToString(){
        return freq+" MHz";
    }

    @Override
    public boolean equals(Object object){
        if(!(object instanceof AbstractChannel))
            return false;
        AbstractChannel channel = (AbstractChannel)object;
        return number==channel.getNumber();
    }
    
    @Override
    public int hashCode(){
        return number;
    }
}
