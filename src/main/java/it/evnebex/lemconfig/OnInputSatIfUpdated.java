package it.evnebex.lemconfig;

/**
 * Callback carrying a position index whose meaning the implementer defines.
 */
public interface OnInputSatIfUpdated {
    void onInputUpdated(int pos);
}
