/*
 * Counts 1 + 3 + 5 = 9 bytes from a single-byte write, a whole-array write and a ranged write. A
 * range 8..13 past a ten-byte array throws and leaves the count at 9.
 */
package app.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ByteCounterTest {
    @Test
    public void countsEveryWrittenByteAndRefusesARangeOutsideTheArray() {
        ByteCounter counter = new ByteCounter();
        counter.write(7);
        counter.write(new byte[3]);
        counter.write(new byte[10], 2, 5);
        assertEquals(9, counter.getCount());
        assertThrows(IndexOutOfBoundsException.class, () -> counter.write(new byte[10], 8, 5));
        assertEquals(9, counter.getCount());
    }
}
