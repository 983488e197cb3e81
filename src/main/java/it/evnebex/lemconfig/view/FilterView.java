/*
 * Card showing one Filter's name, channel range and attenuation on a background tinted with the
 * filter's colour. Tapping the card opens a dialog: two wheels pick the start and stop channel, a
 * third picks the attenuation, and two switches turn the channel and attenuation parts on or off.
 * OK writes every value back into the shared Filter, refreshes the card and asks the
 * `LemDeviceFilter` to recheck overlaps. `setFilter` must be called before the card is shown or
 * tapped, because `updateView`, the dialog and `ChannelAdapter` all read `mFilter`.
 */
package it.evnebex.lemconfig.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import it.evnebex.lemconfig.R;
import it.evnebex.lemconfig.model.AttenuationAdapter;
import it.evnebex.lemconfig.model.Channel;
import it.evnebex.lemconfig.model.Filter;
import it.evnebex.lemconfig.model.LemDeviceFilter;

import java.util.ArrayList;

public class FilterView extends LinearLayout {
    private final Context mContext;
    private Filter mFilter;
    private LinearLayout layout;
    private TextView filterName;
    private TextView channelRange;
    private TextView attenuation;
    private ImageView alert;
    private LemDeviceFilter mLemDevice;


    /**
     * `lemDev` is the owner told to run `checkFilterOverlap` after each confirmed edit.
     */
    public FilterView(final Context context, LemDeviceFilter lemDev) {
        super(context);
        inflate(context, R.layout.filter_view, this);
        mContext = context;
        mLemDevice = lemDev;
        layout = (LinearLayout) findViewById(R.id.layout);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap from the filter's current values. Cancel
                // discards edits simply by never copying the wheel positions back.
                final Dialog dialog = new Dialog(mContext);
                dialog.setContentView(R.layout.dialog_filter_view);
                final AbstractWheel startChannel = (AbstractWheel) dialog.findViewById(R.id.startChannel);
                startChannel.setVisibleItems(3);
                // Each wheel gets its own adapter, which takes the filter's channel list at the
                // moment the dialog opens.
                startChannel.setViewAdapter(new ChannelAdapter(mContext));
                startChannel.setCyclic(false);
                final AbstractWheel stopChannel = (AbstractWheel) dialog.findViewById(R.id.stopChannel);
                stopChannel.setVisibleItems(3);
                stopChannel.setViewAdapter(new ChannelAdapter(mContext));
                stopChannel.setCyclic(false);
                final TextView channelOpen = (TextView) dialog.findViewById(R.id.channelOpen);
                if (mFilter.getStateChannel()) {
                    // The channel count is inclusive: start index 2 and stop index 5 show "4 CH".
                    channelOpen.setText(String.valueOf(mFilter.getStopChannelIndex() - mFilter.getStartChannelIndex() + 1) + " CH");
                } else {
                    channelOpen.setText(R.string.off);
                }
                startChannel.setCurrentItem(mFilter.getStartChannelIndex());
                stopChannel.setCurrentItem(mFilter.getStopChannelIndex());
                startChannel.addScrollingListener(new OnWheelScrollListener() {
                    @Override
                    public void onScrollingStarted(AbstractWheel wheel) {

                    }

                    @Override
                    public void onScrollingFinished(AbstractWheel wheel) {
                        // Once the start wheel settles, stop may lie before start or more than
                        // `getMaxRange` after it; in either case stop snaps (animated) to start,
                        // giving 1 CH. For example, with max 7, start 10 and stop 20, the range 10
                        // exceeds 7, so stop moves to 10.
                        int range = stopChannel.getCurrentItem() - startChannel.getCurrentItem();
                        if (range > mFilter.getMaxRange() || range < 0)
                            stopChannel.setCurrentItem(startChannel.getCurrentItem(), true);
                        int ch = stopChannel.getCurrentItem() - startChannel.getCurrentItem() + 1;
                        // A negative count is clamped to 0 so the label never shows a negative
                        // number of channels.
                        if (ch < 0)
                            ch = 0;
                        channelOpen.setText(String.valueOf(ch + " CH"));
                    }
                });
                startChannel.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                        // Updates the count live while the wheel turns; the range limits apply
                        // only when scrolling finishes, so the label can briefly show 0 or more
                        // channels than allowed.
                        int ch = stopChannel.getCurrentItem() - startChannel.getCurrentItem() + 1;
                        if (ch < 0)
                            ch = 0;
                        channelOpen.setText(String.valueOf(ch + " CH"));
                    }
                });
                stopChannel.addScrollingListener(new OnWheelScrollListener() {
                    @Override
                    public void onScrollingStarted(AbstractWheel wheel) {

                    }

                    @Override
                    public void onScrollingFinished(AbstractWheel wheel) {
                        // When the stop wheel settles, a range that is too wide is clamped to
                        // start plus the maximum. For example, start 10, max 7 and stop 20 give
                        // stop 17 and "8 CH". A stop before the start jumps back to the start,
                        // without animation.
                        int range = stopChannel.getCurrentItem() - startChannel.getCurrentItem();
                        if (range > mFilter.getMaxRange())
                            stopChannel.setCurrentItem(startChannel.getCurrentItem() + mFilter.getMaxRange(), true);
                        else if (range < 0)
                            stopChannel.setCurrentItem(startChannel.getCurrentItem());
                        int ch = stopChannel.getCurrentItem() - startChannel.getCurrentItem() + 1;
                        if (ch < 0)
                            ch = 0;
                        channelOpen.setText(String.valueOf(ch + " CH"));
                    }
                });
                stopChannel.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                        int ch = stopChannel.getCurrentItem() - startChannel.getCurrentItem() + 1;
                        if (ch < 0)
                            ch = 0;
                        channelOpen.setText(String.valueOf(ch + " CH"));
                    }
                });

                final AbstractWheel attenuation = (AbstractWheel) dialog.findViewById(R.id.attenuation);
                attenuation.setVisibleItems(3);
                // The wheel item index is used directly as the attenuation value, both when
                // positioning the wheel and when saving on OK.
                attenuation.setViewAdapter(new AttenuationAdapter(mContext, mFilter.getAttenuationList()));
                attenuation.setCyclic(false);
                attenuation.setCurrentItem(mFilter.getAttenuation());

                final Switch switchChannel = (Switch) dialog.findViewById(R.id.switchChannel);
                // Greys out and disables both channel wheels while the switch is off, and shows
                // the count or "off" to match.
                switchChannel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            startChannel.setAlpha(1.0f);
                            stopChannel.setAlpha(1.0f);
                        } else {
                            startChannel.setAlpha(0.4f);
                            stopChannel.setAlpha(0.4f);
                        }
                        startChannel.setEnabled(isChecked);
                        stopChannel.setEnabled(isChecked);
                        if (isChecked) {
                            int ch = stopChannel.getCurrentItem() - startChannel.getCurrentItem() + 1;
                            if (ch < 0)
                                ch = 0;
                            channelOpen.setText(String.valueOf(ch + " CH"));
                        } else
                            channelOpen.setText(R.string.off);
                    }
                });

                final Switch switchAttenuation = (Switch) dialog.findViewById(R.id.switchAttenuation);
                switchAttenuation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                            attenuation.setAlpha(1.0f);
                        else
                            attenuation.setAlpha(0.4f);
                        attenuation.setEnabled(isChecked);
                    }
                });

                // `setChecked` only calls the listeners when the state actually changes. The
                // blocks below therefore set enabled state and alpha explicitly, so the wheels
                // match the filter even when a switch already had that state.
                switchAttenuation.setChecked(mFilter.getStateAttenuation());
                switchChannel.setChecked(mFilter.getStateChannel());
                if (mFilter.getStateChannel()) {
                    startChannel.setEnabled(true);
                    stopChannel.setEnabled(true);
                    startChannel.setAlpha(1.0f);
                    stopChannel.setAlpha(1.0f);
                } else {
                    startChannel.setEnabled(false);
                    stopChannel.setEnabled(false);
                    startChannel.setAlpha(0.4f);
                    stopChannel.setAlpha(0.4f);
                }
                if (mFilter.getStateAttenuation()) {
                    attenuation.setEnabled(true);
                    attenuation.setAlpha(1.0f);
                } else {
                    attenuation.setEnabled(false);
                    attenuation.setAlpha(0.4f);
                }
                // Touches outside are ignored, so the dialog closes only through Cancel or OK.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(mContext.getString(R.string.dialog_filter_title) + " - " + mFilter.getName());
                Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
                Button ok = (Button) dialog.findViewById(R.id.ok);
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the wheel positions even when a switch is off, so a disabled range
                        // or attenuation keeps the last positions shown.
                        mFilter.setChannels(startChannel.getCurrentItem(), stopChannel.getCurrentItem());
                        mFilter.setAttenuation(attenuation.getCurrentItem());
                        mFilter.setStateAttenuation(switchAttenuation.isChecked());
                        mFilter.setStateChannel(switchChannel.isChecked());
                        updateView();
                        // The overlap check runs only after the filter holds its new values and
                        // the card shows them.
                        mLemDevice.checkFilterOverlap();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * `updateView` fetches these views again and replaces the background, so the yellow colour
     * lasts only until a filter is set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layout = (LinearLayout) findViewById(R.id.layout);
        layout.setBackgroundColor(Color.YELLOW);
        filterName = (TextView) findViewById(R.id.filterName);
        channelRange = (TextView) findViewById(R.id.channelRange);
        attenuation = (TextView) findViewById(R.id.attenuation);
    }

    public void setFilter(Filter f) {
        mFilter = f;
        updateView();

    }

    public void setAlertVisibility(boolean alertState) {
        // A new animation is built on each call. A 500 ms fade from 1 to 0 with infinite `REVERSE`
        // repeats blinks the icon out and back in about once a second.
        alert = (ImageView) findViewById(R.id.alert);
        Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(500); // duration - half a second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE);
        if (alertState) {
            alert.setVisibility(VISIBLE);
            alert.startAnimation(animation);
        } else {
            // The animation is cleared before hiding so the blink stops rather than running on an
            // invisible view; `INVISIBLE` keeps the icon's space in the layout.
            alert.clearAnimation();
            alert.setVisibility(View.INVISIBLE);
        }
    }

    public void updateView() {
        layout = (LinearLayout) findViewById(R.id.layout);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.colored_corner);
        // `MULTIPLY` mixes the filter colour into the drawable, so each card takes its filter's
        // colour. API 16 and later use `setBackground`; older versions fall back to
        // `setBackgroundDrawable`.
        drawable.setColorFilter(mFilter.getColor(), PorterDuff.Mode.MULTIPLY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            layout.setBackground(drawable);
        else
            layout.setBackgroundDrawable(drawable);

        filterName = (TextView) findViewById(R.id.filterName);
        channelRange = (TextView) findViewById(R.id.channelRange);
        attenuation = (TextView) findViewById(R.id.attenuation);
        filterName.setText(mFilter.getName());
        if (mFilter.getStateChannel())
            channelRange.setText(mFilter.getStartChannel() + "-" + mFilter.getStopChannel());
        else
            channelRange.setText("OFF");

        if (mFilter.getStateAttenuation())
            attenuation.setText(mFilter.getAttenuation() * (-1) + " dB");
        else
            attenuation.setText("OFF");
    }

    // Channel adapter
    private class ChannelAdapter extends AbstractWheelTextAdapter {
        /**
         * Holds the channel list read from `mFilter` when the adapter is built. Wheel item i is
         * channel i, so wheel positions are the same indices passed to `setChannels`.
         */
        private ArrayList<Channel> channel;

        protected ChannelAdapter(Context context) {
            super(context, R.layout.wheel_item, NO_RESOURCE);

            channel = mFilter.getChannels();//Use the list of channel from the Filter class
            setItemTextResource(R.id.value);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {

            return super.getItem(index, convertView, parent);

        }

        @Override
        public int getItemsCount() {
            // The wheel length equals the filter's channel count, so the last position is count −
            // 1.
            return channel.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Each wheel label comes from the channel's `toWheel` text.
            return channel.get(index).toWheel();
        }
    }

}
