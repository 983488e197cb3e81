/*
 * Three public, non-final static int codes, numbered 0, 1 and 2.
 */
package it.evnebex.lemconfig;

public class VERSIONE {

    public static int LEM = 0;
    public static int EVICOM = 1;
    public static int CAHORS = 2;

}
