/*
 * Stand-in for the Android port of java.awt.Color that the PDF code imports. It is the JDK's
 * java.awt.Color under that package name, so that itext 2.1.7 takes its instances.
 */
package harmony.java.awt;

public class Color extends java.awt.Color {

    public static final Color WHITE = new Color(255, 255, 255);

    public Color(int r, int g, int b) {
        super(r, g, b);
    }

    /** An Android colour int: 0xAARRGGBB, alpha ignored. */
    public Color(int rgb) {
        super(rgb);
    }
}
