// Stand-in for the outside spinner-wheel library: an adapter giving the wheel one text item view
// per index, inflated from itemResource with getItemText(index) set into its itemTextResource TextView.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

    /** No text view id: the item layout's root is the TextView. */
    public static final int NO_RESOURCE = 0;

    private final LayoutInflater inflater;
    private final int itemResource;
    private int itemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = cachedView != null ? cachedView : inflater.inflate(itemResource, parent, false);
        TextView text = (TextView) (itemTextResource == NO_RESOURCE ? view : view.findViewById(itemTextResource));
        text.setText(getItemText(index));
        return view;
    }
}
