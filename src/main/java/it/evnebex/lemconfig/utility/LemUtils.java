package it.evnebex.lemconfig.utility;

public class LemUtils {

/* function to convert array of bytes into string
     * of hex values, converts each byte in the array
	 *******************************************/

    public static String convertToHexString(byte[] values) {
        // Each byte becomes two lowercase hex digits followed by " - ", including after the last
        // byte. {0x1A, 0xF0} gives "1a - f0 - ", and an empty array gives "".
        StringBuffer str = new StringBuffer();
        for (int x = 0; x < values.length; ++x) {

            // The byte is sign-extended before the shift, so the 0x0F mask keeps negative bytes in
            // the range 0..15.
            int nibble = (values[x] >>> 4) & 0x0F; // higher significant nibble
            for (int i = 0; i < 2; i++) {
                if (0 <= nibble && nibble <= 9)
			        str.append((char) ('0' + nibble));
                else
                    str.append((char) ('a' + (nibble - 10)));
                nibble = values[x] & 0x0F; // take the lower nibble
            }
			str.append(" - ");
        }
        return str.toString();
    }



}
