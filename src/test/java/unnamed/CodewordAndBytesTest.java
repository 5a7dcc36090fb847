package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J28 bar runs to codeword patterns, J31 ByteArrayUtils.indexOfBytes (plain JUnit). */
public class CodewordAndBytesTest {

    @Test
    public void runsDecodeToTheirPatternAndUnknownToMinusOne() {
        int bits = 0b11111_0_1_000_1_0_1_0000; // bars and spaces 5,1,1,3,1,1,1,4
        assertEquals(bits, BarPatternDecoder.decode(new int[] {5, 1, 1, 3, 1, 1, 1, 4}));
        // Scaled to 3 pixels a module, with a boundary off by one pixel.
        assertEquals(bits, BarPatternDecoder.decode(new int[] {16, 2, 3, 9, 3, 3, 3, 12}));
        // A first bar sampled 7 modules wide is no symbol; the nearest by width ratios is taken.
        assertEquals(0b111111_0_1_0_1_0_11_0000,
                BarPatternDecoder.decode(new int[] {68, 10, 10, 10, 10, 10, 12, 40}));
        int index = BarcodeTables.getCodeword(bits);
        assertEquals(bits, BarcodeTables.SYMBOL_TABLE[index]);
        // A 7-module bar is no symbol.
        assertEquals(-1, BarPatternDecoder.lookupCode(new int[] {7, 1, 1, 1, 1, 1, 1, 4}));
        assertEquals(-1, BarcodeTables.getCodeword(0b11111110101010000));
    }

    @Test
    public void indexOfBytesEdgeCases() {
        byte[] array = {1, 2, 1, 2, 3};
        assertEquals(0, ByteArrayUtils.indexOfBytes(array, new byte[0]));
        assertEquals(0, ByteArrayUtils.indexOfBytes(array, new byte[] {1, 2}));
        assertEquals(2, ByteArrayUtils.indexOfBytes(array, new byte[] {1, 2, 3}));
        assertEquals(4, ByteArrayUtils.indexOfBytes(array, new byte[] {3}));
        assertEquals(0, ByteArrayUtils.indexOfBytes(array, array.clone()));
        assertEquals(-1, ByteArrayUtils.indexOfBytes(array, new byte[] {2, 3, 4}));
        assertEquals(-1, ByteArrayUtils.indexOfBytes(array, new byte[] {1, 2, 1, 2, 3, 4}));
        assertEquals(-1, ByteArrayUtils.indexOfBytes(new byte[0], new byte[] {1}));
    }
}
