/*
 * Wraps the standard parse methods for double, float, int, long and short so that a null or
 * unparseable string gives 0 instead of throwing NumberFormatException.
 */
package cn.meldetro.module.safe;

/**
 * 对parseXXX系列函数进行安全化
 */
public class SafeParse {
    public static double parseDouble(String string) {
        if (string != null)
            try {
                return Double.parseDouble(string);
            } catch (NumberFormatException e) {
            }
        // Reached on null input or after a NumberFormatException, so "abc" and "0" both return 0
        // and the caller can't tell them apart.
        return 0;
    }

    public static float parseFlost(String string) {
        if (string != null)
            try {
                return Float.parseFloat(string);
            } catch (NumberFormatException e) {
            }
        return 0;
    }

    public static int parseInt(String string) {
        if (string != null)
            try {
                // Integer.parseInt does not trim, so " 5" fails here and gives 0, while
                // Double.parseDouble above accepts surrounding whitespace.
                return Integer.parseInt(string);
            } catch (NumberFormatException e) {
            }
        return 0;
    }

    public static long parseLong(String string) {
        if (string != null)
            try {
                return Long.parseLong(string);
            } catch (NumberFormatException e) {
            }
        return 0;
    }

    public static short parseShort(String string) {
        if (string != null)
            try {
                return Short.parseShort(string);
            } catch (NumberFormatException e) {
            }
        return 0;
    }
}
