package org.talend.repository.gitmerge.ui.utils;

/**
 * Counts of the byte values of a sample of a file, to judge whether the file is text.
 */
public class TextStatistics {

    private final int[] counts = new int[256];

    private int total;

    public void addData(byte[] buffer, int offset, int length) {
        for (int i = 0; i < length; i++) {
            counts[buffer[offset + i] & 0xff]++;
            total++;
        }
    }

    /** Mostly printable ASCII: less than 2% control bytes and no byte above 127. */
    public boolean isMostlyAscii() {
        int control = controls();
        return control * 100 < (total - control) * 2 && count(0x80, 0x100) == 0;
    }

    /** Few control bytes, and the bytes above 127 form UTF-8 sequences (the sample may cut the last one). */
    public boolean looksLikeUTF8() {
        int expected = count(0xc0, 0xe0) + 2 * count(0xe0, 0xf0) + 3 * count(0xf0, 0xf8);
        int continuation = count(0x80, 0xc0);
        return controls() * 100 < (total - controls()) * 2 && continuation > 0 && continuation <= expected
                && continuation >= expected - 3 && count(0xf8, 0x100) == 0;
    }

    private int controls() {
        return count(0, 0x20) - count('\t', '\n' + 1) - count(0x0c, '\r' + 1) - count(0x1b, 0x1c);
    }

    private int count(int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += counts[i];
        }
        return sum;
    }
}
