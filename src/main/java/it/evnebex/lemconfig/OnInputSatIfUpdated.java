package it.evnebex.lemconfig;

/**
 * Callback carrying the id of the input whose settings changed.
 */
public interface OnInputSatIfUpdated {
    void onInputUpdated(int inputId);
}
