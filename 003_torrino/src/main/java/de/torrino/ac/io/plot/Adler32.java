/*
 * Computes Adler-32 checksums over a byte range by keeping the two running sums a and b, packed as
 * b in the high and a in the low 16 bits of one int.
 */
package de.torrino.ac.io.plot;

import de.torrino.annotation.NotNull;

/**
 * Class to calculate Adler checksums
 *
 */
public class Adler32
{
    /**
     * The Adler-32 modulus, 65521.
     */
    private static final int ADLER_MOD = 0xFFF1;
    private static final int ADLER_SPLIT = 0x1007;

    public static int calcAdler(@NotNull byte[] data)
    {
        return calcAdler(data, 0, data.length);
    }

    public static int calcAdler(@NotNull byte[] data, int offset, int length)
    {
        int ad = 1;
        // Long input is fed through in ADLER_SPLIT-byte chunks, and both sums are reduced modulo
        // ADLER_MOD after each chunk. The final call takes the rest, so empty input yields 1.
        while (length > ADLER_SPLIT)
        {
            ad = calcAdler(ad, data, offset, ADLER_SPLIT);
            offset += ADLER_SPLIT;
            length -= ADLER_SPLIT;
        }
        return calcAdler(ad, data, offset, length);
    }

    private static int calcAdler(int ad, @NotNull byte[] data, int offset, int length)
    {
        int endOffset = offset + length;
        int a = ad & 0xFFFF;
        int b = ad >>> 16;

        for (int i = offset; i < endOffset; i++)
        {
            a += data[i] & 0xFF;
            b += a;
        }
        // For the single byte 0x61, a = 1 + 97 = 98 and b = 98, which gives 0x00620062.
        return a%ADLER_MOD | ((b%ADLER_MOD) << 16);
    }
}
