package unnamed;

import static org.junit.Assert.assertEquals;

import com.google.zxing.pdf417.PDF417Common;

import org.junit.Test;

/** Bar runs to PDF417 symbols, ByteArrayUtils.indexOfBytes (plain JUnit). */
public class CodewordAndBytesTest {

    @Test
    public void runsDecodeToPdf417SymbolsAndOthersToMinusOne() {
        int bits = 0b111_00_1_000_11_00_1_000; // bars and spaces 3,2,1,3,2,2,1,3: codeword 361
        assertEquals(bits, BarPatternDecoder.decode(new int[] {3, 2, 1, 3, 2, 2, 1, 3}));
        assertEquals(361, PDF417Common.getCodeword(bits));
        // Scaled to 3 pixels a module, with a boundary off by one pixel.
        assertEquals(bits, BarPatternDecoder.decode(new int[] {10, 5, 3, 9, 6, 6, 3, 9}));
        // No symbol: lookupCode refuses it, decode takes the nearest symbol by width ratios.
        assertEquals(-1, BarPatternDecoder.lookupCode(new int[] {6, 1, 1, 1, 1, 1, 1, 5}));
        assertEquals(0b11111_0_1_0_1_0_11_00000, BarPatternDecoder.decode(new int[] {6, 1, 1, 1, 1, 1, 1, 5}));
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
