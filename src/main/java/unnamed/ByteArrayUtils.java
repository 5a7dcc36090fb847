/*
 * Finds the first index at which target occurs in array by comparing byte by byte, returning 0 for
 * an empty target and -1 when absent.
 */
package unnamed;

public final class ByteArrayUtils {

    public static int indexOfBytes(byte[] array, byte[] target) {
        if (target.length == 0) {
            return 0;
        }
        outer:
        for (int i = 0; i < array.length - target.length + 1; i++) {
            for (int j = 0; j < target.length; j++) {
                if (array[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1; // not found
    }
}
