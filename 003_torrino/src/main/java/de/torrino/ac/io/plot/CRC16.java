/*
 * Computes 16-bit CRCs with a 256-entry lookup table that the constructor builds once from the
 * polynomial. The bitOrder flag chosen there decides both how the table is generated and which
 * update loop calculateCrc runs. On the most-significant-bit-first path, both the polynomial and
 * the start value are bit-reversed before use.
 */
package de.torrino.ac.io.plot;

/**
 * Table-driven CRC16 calculation.
 *
 */
public class CRC16
{
    private final short[] crcTable;
    /**
     * true selects the MSB-first table and loop, and false selects the LSB-first (reflected) ones.
     */
    private final boolean bitOrder;

    public CRC16(int polynomial, boolean bitOrder)
    {
        this.bitOrder = bitOrder;
        if (bitOrder)
        {
            crcTable = genCrc16TableMsbFirst(reverseInt16(polynomial));
        }
        else
        {
            crcTable = genCrc16TableLsbFirst(polynomial);
        }
    }

    public int calculateCrc(byte[] data, int crcStart)
    {
        return calculateCrc(data, 0, data.length, crcStart);
    }

    public int calculateCrc(byte[] data, int offset, int length, int crcStart)
    {
        if (bitOrder)
        {
            return calculateCrcMsbFirst(data, offset, length, reverseInt16(crcStart));
        }
        else
        {
            return calculateCrcLsbFirst(data, offset, length, crcStart);
        }
    }

    private int calculateCrcLsbFirst(byte[] data, int offset, int length, int crcStart)
    {
        int crc = crcStart;
        int endOffset = offset + length;
        for (int i = offset; i<endOffset; i++)
        {
            // Each data byte is xored into the low byte of the register to pick a table entry. The
            // & 0xFFFF undoes the sign extension of the short entry.
            crc = (crc >> 8) ^ (crcTable[(crc & 0xFF) ^ (data[i] & 0xFF)] & 0xFFFF);
        }
        return crc;
    }

    private int calculateCrcMsbFirst(byte[] data, int offset, int length, int crcStart)
    {
        int crc = crcStart;
        int endOffset = offset + length;
        for (int i = offset; i<endOffset; i++)
        {
            // The register must stay within 16 bits, because its high byte (crc >> 8) indexes the
            // table directly; the 0xFF00 mask keeps the shifted value inside that range.
            crc = ((crc << 8) & 0xFF00) ^ (crcTable[(crc >> 8) ^ (data[i] & 0xFF)] & 0xFFFF);
        }
        return crc;
    }

    private static short[] genCrc16TableLsbFirst(int polynomial)
    {
        short[] crcTable = new short[256];
        for (int i = 0; i<256; i++)
        {
            int rem = i;
            for (int j = 0; j<8; j++)
            {
                if ((rem & 1)!=0)
                {
                    rem = (rem >> 1) ^ polynomial;
                }
                else
                {
                    rem = (rem >> 1);
                }
            }
            // The cast keeps only the low 16 bits of the remainder.
            crcTable[i] = (short) rem;
        }
        return crcTable;
    }

    private static short[] genCrc16TableMsbFirst(int polynomial)
    {
        short[] crcTable = new short[256];
        for (int i = 0; i<256; i++)
        {
            // The index starts in the high byte so that bit 15 can be tested while the value is
            // shifted left eight times.
            int rem = i << 8;
            for (int j = 0; j<8; j++)
            {
                if ((rem & 0x8000)!=0)
                {
                    rem = (rem << 1) ^ polynomial;
                }
                else
                {
                    rem = (rem << 1);
                }
            }
            crcTable[i] = (short) rem;
        }
        return crcTable;
    }

    private static int reverseInt16(int i)
    {
        // Reverses the low 16 bits by swapping adjacent bits, then bit pairs, then nibbles, then
        // the two bytes; for example, 0x0001 becomes 0x8000.
        i = ((i & 0x5555) << 1) | ((i >>>  1) & 0x5555);
        i = ((i & 0x3333) << 2) | ((i >>>  2) & 0x3333);
        i = ((i & 0x0F0F) << 4) | ((i >>>  4) & 0x0F0F);
        return ((i & 0xFF) << 8) | (i >>> 8);
    }
}
