package it.evnebex.lemconfig.model;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Holds one filter's channel window and attenuation. Each is read from and written to a fixed byte
 * position in the device buffer (byteNumberStart, byteNumberStop, byteNumberAtt).
 */
public class Filter {

    private int id;
    private String name;
    private boolean stateChannel, stateAttenuation;
    private int maxRangeChannel, currentAttenuation, minAttenuation, maxAttenuation;
    private int offValueChannel, offValueAttenuation;
    private final ArrayList<Channel> channelList;
    private int startChannelIndex = 0, stopChannelIndex = 0, color = Color.parseColor("#ffff00");
    private int byteNumberStart, byteNumberStop, byteNumberAtt;

     // LTE Cut-Off:
     private int maxChannelLTE, minChannelLTE;

     public int getMaxChLTE() {
        return maxChannelLTE;
    }
    public void setMaxChLTE(int maxChannelLTE) {
        this.maxChannelLTE = maxChannelLTE;
    }

    public int getOffChLTE() {
        return offValueChannel;
    }
    public void setOffChLTE(int offChannelLTE) {
        this.offValueChannel = offChannelLTE;
    }

    /**
     * Rebuilds the list from minChannelLTE to maxChannelLTE. The start and stop indexes are
     * positions in this list, so after a rebuild they point at whatever channel now sits there.
     */
    public void changeLTEcutoff() {

        channelList.clear();
        for (int k = minChannelLTE; k <= maxChannelLTE; k++) {
            channelList.add(new Channel(k));
        }

    }


    public Filter(int id, String name, boolean stateChannel, boolean stateAttenuation,
                  int maxRangeChannel, int minAttenuation, int maxAttenuation, 
                  int offValueAttenuation, int minLTEchannel, int maxLTEchannel,
                  int offValueChannel, int byteNumberAtt, int byteNumberStart, int byteNumberStop) {

        this.setId(id);
        this.setStateChannel(stateChannel);
        this.stateAttenuation = stateAttenuation;
        this.name = name;
        this.maxRangeChannel = maxRangeChannel;
        this.minAttenuation = minAttenuation;
        this.maxAttenuation = maxAttenuation;
        this.offValueAttenuation = offValueAttenuation;
        this.offValueChannel = offValueChannel;

        this.byteNumberAtt = byteNumberAtt;
        this.byteNumberStart = byteNumberStart;
        this.byteNumberStop = byteNumberStop;

        channelList = new ArrayList<Channel>();
        // Holds one Channel per number, both ends included. For example, 21..60 gives 40 entries,
        // with index 0 being channel 21. If min > max the list is empty.
        for (int k = minLTEchannel; k <= maxLTEchannel; k++) {
            channelList.add(new Channel(k));
        }
         // Cut-Off LTE:
         this.maxChannelLTE = maxLTEchannel;
         this.minChannelLTE = minLTEchannel;

    }

    // basic values Getter and Setter

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getName() {
        return name;
    }

    public boolean getStateChannel() {
        return stateChannel;
    }

    public void setStateChannel(boolean stateChannel) {
        this.stateChannel = stateChannel;
    }

    public int getMaxAttenuation() {
        return maxAttenuation;
    }

    public int getMinAttenuation() {
        return minAttenuation;
    }


    public ArrayList<Integer> getAttenuationList() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = minAttenuation; i <= maxAttenuation; i++) {
            list.add(i);
        }
        return list;
    }

    public boolean getStateAttenuation() {
        return stateAttenuation;
    }

    public void setStateAttenuation(boolean stateAttenuation) {
        this.stateAttenuation = stateAttenuation;
    }

    public int getAttenuation() {
        return currentAttenuation;
    }

    // Attenuation setter: if the value passed is out of the range allowed sets it
    // as the max or min depending on which limit it exceeds.
    public void setAttenuation(int attIndex) {
        if (attIndex > maxAttenuation) {
            currentAttenuation = maxAttenuation;
        } else if (attIndex < minAttenuation) {
            currentAttenuation = minAttenuation;
        } else {
            currentAttenuation = attIndex;
        }
    }

    public int getMaxRange() {
        return maxRangeChannel;
    }

        // returns the channel range in the filter
    public ArrayList<Channel> getChannels() {
        return channelList;
    }

    /**
     * Returns a position lookup in channelList, not a channel number. The setters store 0 for any
     * negative index.
     */
    public Channel getStartChannel() {

        if (startChannelIndex != -1) {
            return channelList.get(startChannelIndex);
        } else {
            return null;
        }

    }

    // Channel setters: when a values is changed that sets the filter bandwith
    // over the max range, the upper can be
    // re-set to be inside of the maxRangeChannel or the lower can be used as
    // upper.

    public void setStartChannelIndex(int index) {

        if (index > -1) {
            startChannelIndex = index;
        } else {
            startChannelIndex = 0;
        }

    }

    public int getStartChannelIndex() {
        return startChannelIndex;
    }

    public Channel getStopChannel() {

        if (stopChannelIndex != -1) {
            return channelList.get(stopChannelIndex);
        } else {
            return null;
        }

    }

    public void setStopChannelIndex(int index) {

        if (index > -1) {
            stopChannelIndex = index;
        } else {
            stopChannelIndex = 0;
        }

    }

    public int getStopChannelIndex() {
        return stopChannelIndex;
    }

    /**
     * A window wider than maxRangeChannel, or with stop before start, keeps start alone. The two
     * steps below then turn a negative index into 0.
     */
    public void setChannels(int start, int stop) {
        if (stop - start <= maxRangeChannel && stop - start >= 0) {
            this.startChannelIndex = start;
            this.stopChannelIndex = stop;
        } else {
            this.startChannelIndex = start;
            this.stopChannelIndex = start;
        }

        // A -1 here, for example from indexOf on a channel not in the list, becomes index 0, the
        // lowest channel.
        if (start > -1) {
            startChannelIndex = start;
        } else {
            startChannelIndex = 0;
        }

        if (stopChannelIndex < 0) {
            stopChannelIndex = 0;
        }

    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Only two enabled filters can overlap. It compares channel numbers, not indexes, with
     * inclusive ends, so 21..25 and 25..30 overlap.
     */
    public boolean isOverlap(Filter other) {

        if (other.getStateChannel() && this.stateChannel) {

            int otherStart = other.getStartChannel().getNumber();
            int otherStop = other.getStopChannel().getNumber();

            if ((this.getStartChannel().getNumber() <= otherStart)
                    && (this.getStopChannel().getNumber() >= otherStart)) {
                return true;
            } else if ((this.getStartChannel().getNumber() >= otherStart)
                    && (this.getStartChannel().getNumber() <= otherStop)) {
                return true;
            } else {
                return false;
            }

        }

        return false;
    }



    /**
     * Bytes are signed, so data[x] == offValue only matches off values between -128 and 127. A
     * byte 0xFF reads as -1.
     */
    public void readFromDevice(byte[] data) {
        // filter attenuaton
        if (data[byteNumberAtt] == offValueAttenuation) {
            // attenuation is disabled
            this.setStateAttenuation(false);
        } else {
            this.setStateAttenuation(true);
            // setAttenuation clamps the received value into minAttenuation..maxAttenuation.
            this.setAttenuation(data[byteNumberAtt]);
        }
        // filter enable/disable
        if (data[byteNumberStop] == offValueChannel) {
            // If both bytes equal the off value, the filter is disabled. If only the stop byte
            // does, the start byte holds a single channel.
            if (data[byteNumberStart] == offValueChannel) {
                //filter is disabled
                this.setStateChannel(false);
            }
            else {
                //filter is enabled on a single channel (set in data[byteNumberStart])
                this.setStateChannel(true);
                // indexOf matches by Channel.equals. A channel number missing from the list yields
                // -1, which setChannels stores as 0.
                this.setChannels(channelList.indexOf(new Channel(data[byteNumberStart])), channelList.indexOf(new Channel(data[byteNumberStart])));
            }
        } else {
            //filter is enabled and is a range
            this.setStateChannel(true);
            this.setChannels(channelList.indexOf(new Channel(data[byteNumberStart])), channelList.indexOf(new Channel(data[byteNumberStop])));
        }
    }

    public void writeToDevice(byte[] dataToSend) {

        if (this.getStateAttenuation()) {
            dataToSend[byteNumberAtt] = (byte) this.getAttenuation();
        } else {
            dataToSend[byteNumberAtt] = (byte) offValueAttenuation;
        }

        if (this.getStateChannel()) {
            // A one-channel window is sent as start = channel and stop = offValueChannel, the same
            // layout readFromDevice decodes as single channel.
            if (this.getChannels().get(this.getStartChannelIndex()).getNumber() == this.getChannels().get(this.getStopChannelIndex()).getNumber()) {

                //JUST ONE CHANNEL: sending the channel number on the startByte and setting the stopByte with the offValue
                dataToSend[byteNumberStart] = (byte) this.getChannels().get(this.getStartChannelIndex()).getNumber();
                dataToSend[byteNumberStop] = (byte) offValueChannel;
            } else {
                //MORE CHANNELS: sending the start channel through the startByte and the stop channel through the stopByte
                dataToSend[byteNumberStart] = (byte) this.getChannels().get(this.getStartChannelIndex()).getNumber();
                dataToSend[byteNumberStop] = (byte) this.getChannels().get(this.getStopChannelIndex()).getNumber();
            }
        } else {
            //DISABLED: sending the off value on both the startByte and the stopByte
            dataToSend[byteNumberStart] = (byte) offValueChannel;
            dataToSend[byteNumberStop] = (byte) offValueChannel;
        }

    }

    /**
     * Sets currentAttenuation directly, bypassing the clamp in setAttenuation. It leaves the
     * channel disabled and attenuation enabled.
     */
    public void reset() {
        this.startChannelIndex = 0;
        this.stopChannelIndex = 0;
        this.currentAttenuation = 0;
        this.stateChannel = false;
        this.stateAttenuation = true;
    }

}
