/*
 * Callback that receives a button name, a command byte and an int id.
 */
package it.evnebex.lemconfig;

public interface OnViewSatIfClickListener {
    void onViewButtonClick(String nameBtn, byte cmd, int id);

}
