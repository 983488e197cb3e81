/*
 * Callback that receives a button name, the clicked view and an int id.
 */
package it.evnebex.lemconfig;

import android.view.View;

public interface OnViewButtonClickListener {
    void onViewButtonClick(String nameBtn, View v, int id);

}
