/*
 * Turns the measured bar and space widths of a PDF417 codeword into a codeword bit pattern. decode
 * first folds the raw widths into whole-module counts and accepts them if PDF417Common's codeword
 * table knows the resulting bits. Otherwise it falls back to nearestSymbol, which compares width
 * ratios against patternWeights, a table built once in the static initializer from every
 * SYMBOL_TABLE entry. Both paths yield a bit pattern, and -1 marks no match.
 */
package unnamed;

import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.pdf417.PDF417Common;

public final class BarPatternDecoder {

    /**
     * Expands run lengths into a bit string, most significant bit first. Even-indexed runs (bars)
     * add 1s and odd-indexed runs (spaces) add 0s, so {2, 1, 1} gives 1101 = 13. Bits above 32 are
     * lost in the final int cast.
     */
    public static int runsToBits(int[] patterns) {
        long bits = 0;
        for (int i = 0; i < patterns.length; i++) {
            for (int j = 0; j < patterns[i]; j++) {
                bits <<= 1;
                bits |= ((i % 2 == 0) ? 1 : 0);
            }
        }
        return (int) bits;
    }

    /**
     * Divides each of the first BARS_IN_MODULE runs by the total width, then picks the
     * SYMBOL_TABLE entry whose patternWeights row has the smallest squared distance. The inner
     * loop stops as soon as a row's partial sum reaches the best so far, and on a tie the earlier
     * row wins.
     */
    public static int nearestSymbol(int[] patterns) {
        float length = MathUtils.sum(patterns);
        float[] weightings = new float[PDF417Common.BARS_IN_MODULE];
        for (int i = 0; i < PDF417Common.BARS_IN_MODULE; i++) {
            weightings[i] = patterns[i] / length;
        }
        float least = Float.MAX_VALUE;
        int symbol = -1;
        for (int i = 0; i < patternWeights.length; i++) {
            float patternWeight[] = patternWeights[i];
            float sum = 0;
            for (int j = 0; j < PDF417Common.BARS_IN_MODULE; j++) {
                float difference = patternWeight[j] - weightings[j];
                sum += difference * difference;
                if (sum >= least) {
                    break;
                }
            }
            if (sum < least) {
                least = sum;
                symbol = PDF417Common.SYMBOL_TABLE[i];
            }
        }
        return symbol;
    }

    /**
     * Returns the bit pattern only when PDF417Common.getCodeword recognises it, otherwise -1.
     */
    public static int lookupCode(int[] widths) {
        int requestedBits = runsToBits(widths);
        if (PDF417Common.getCodeword(requestedBits) == -1) {
            return -1;
        }
        return requestedBits;
    }

    public static int decode(int[] runs) {
        int[] evenPattern = foldToEightRuns(runs);
        int bitcode = lookupCode(evenPattern);
        if (bitcode != -1) {
            return bitcode;
        }
        return nearestSymbol(runs);
    }

    /**
     * Spreads the raw widths over MODULES_IN_CODEWORD modules. At each module boundary it moves to
     * the next run if the current run ends no later than the boundary plus length / 34, which is
     * half a module when there are 17, then credits the module to that run. With a first run of
     * width 2 out of a total of 17, modules 0 and 1 go to run 0 and module 2 moves on to run 1.
     */
    public static int[] foldToEightRuns(int[] oldRun) {
        float length = MathUtils.sum(oldRun);
        int[] newRun = new int[PDF417Common.BARS_IN_MODULE];
        int oldLength = 0;
        int oldIndex = 0;
        for (int i = 0; i < PDF417Common.MODULES_IN_CODEWORD; i++) {
            float limit = (i * length / PDF417Common.MODULES_IN_CODEWORD);
            if (oldRun[oldIndex] + oldLength <= limit + (length / 34.0f)) {
                oldLength += oldRun[oldIndex];
                oldIndex++;
            }
            newRun[oldIndex] += 1;
        }
        return newRun;
    }

    /**
     * Holds one row per SYMBOL_TABLE entry, giving each of the BARS_IN_MODULE runs as a fraction
     * of MODULES_IN_CODEWORD, with index 0 for the first run of the pattern.
     */
    public static final float[][] patternWeights;

    static {
        patternWeights = new float[PDF417Common.SYMBOL_TABLE.length][PDF417Common.BARS_IN_MODULE];
        for (int i = 0; i < PDF417Common.SYMBOL_TABLE.length; i++) {
            int currentBits = PDF417Common.SYMBOL_TABLE[i];
            // Runs are read from the lowest bit upward, so they arrive last run first and are
            // stored from index 7 down. Each inner loop counts consecutive bits equal to lastBit,
            // then lastBit switches to the bit that ended the run.
            int lastBit = currentBits & 0x01;
            int x = 0;
            while (x < PDF417Common.BARS_IN_MODULE) {
                float runSize = 0;
                while (true) {
                    int currentBit = currentBits & 0x01;
                    if (currentBit != lastBit) {
                        break;
                    }
                    runSize += 1.0f;
                    currentBits >>= 1;
                }
                lastBit = currentBits & 0x01;
                patternWeights[i][7 - x] = runSize / PDF417Common.MODULES_IN_CODEWORD;
                x++;
            }
        }
    }
}
