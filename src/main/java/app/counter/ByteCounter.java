/*
 * Output stream that keeps no data and only counts the bytes written to it, read back through
 * getCount.
 */
package app.counter;

import java.io.OutputStream;

final class ByteCounter extends OutputStream {

    private long count;

    ByteCounter() {
        super();

        count = 0;
    }

    long getCount() {
        return count;
    }

    @Override
    public void write(int b) {
        count++;
    }

    @Override
    public void write(byte[] b) {
        count += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // The off + len < 0 test catches int overflow, for example off 1 with len
        // Integer.MAX_VALUE.
        if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else
            count += len;
    }

}
