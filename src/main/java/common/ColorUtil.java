/*
 * Maps primaries code 1 to 1, codes 4 to 7 to 2, and 9 to 6; every other code gives -1.
 */
package common;

public final class ColorUtil {
    public static int colorSpaceFor(int isoPrimaries) {
        switch (isoPrimaries) {
            case 1:
                return 1;
            case 4:
            case 5:
            case 6:
            case 7:
                return 2;
            case 9:
                return 6;
            default:
                return -1;
        }
    }
}
