// Stand-in for the outside spinner-wheel library: told when a touch scroll of the wheel starts and ends.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
