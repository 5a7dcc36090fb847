package unnamed;

import java.util.Arrays;

/**
 * The symbol set of a PDF417-style bar code: a symbol is 17 modules wide and made of 4 bars and 4
 * spaces, starting with a bar, each 1 to 6 modules wide. SYMBOL_TABLE holds every such pattern as
 * 17 bits (bar modules 1, space modules 0, first module in the highest bit), sorted ascending; a
 * pattern's codeword is its index in that table.
 */
public final class BarcodeTables {

    public static final int MODULES = 17;
    public static final int RUNS = 8;
    public static final int MAX_RUN = 6;

    public static final int[] SYMBOL_TABLE = buildSymbolTable();

    private BarcodeTables() {
    }

    /**
     * Returns the codeword of a 17-bit pattern, or -1 when it is not a symbol.
     */
    public static int getCodeword(int bits) {
        int index = Arrays.binarySearch(SYMBOL_TABLE, bits);
        return index >= 0 ? index : -1;
    }

    private static int[] buildSymbolTable() {
        int[] table = new int[countPatterns(0, MODULES)];
        int count = addPatterns(table, 0, 0, 0, MODULES);
        Arrays.sort(table, 0, count);
        return table;
    }

    /**
     * The number of ways to fill runs run..7 with widths 1..6 that use exactly modulesLeft modules.
     */
    private static int countPatterns(int run, int modulesLeft) {
        if (run == RUNS) {
            return modulesLeft == 0 ? 1 : 0;
        }
        int count = 0;
        for (int width = 1; width <= MAX_RUN && width <= modulesLeft; width++) {
            count += countPatterns(run + 1, modulesLeft - width);
        }
        return count;
    }

    /**
     * Appends to table, from index count on, every pattern that continues bits (the runs before
     * run); returns the new count. Even runs are bars (1s), odd runs spaces (0s).
     */
    private static int addPatterns(int[] table, int count, int bits, int run, int modulesLeft) {
        if (run == RUNS) {
            if (modulesLeft == 0) {
                table[count++] = bits;
            }
            return count;
        }
        int module = run % 2 == 0 ? 1 : 0;
        int runBits = bits;
        for (int width = 1; width <= MAX_RUN && width <= modulesLeft; width++) {
            runBits = (runBits << 1) | module;
            count = addPatterns(table, count, runBits, run + 1, modulesLeft - width);
        }
        return count;
    }
}
