/*
 * Holds one recorded read: its starting bit, its width in bits, a type label and the value read,
 * if any. Entries are ordered by their starting bit.
 */
package de.torrino.ac.io.dwg;

class TraceEntry implements Comparable {
    final long position;
    final int size;
    final String label;
    final Object value;

    TraceEntry(long p, int s, String l, Object v) {
        position = p;
        size = s;
        label = l;
        value = v;
    }
    
    TraceEntry(BitPosition from, BitPosition to, String label, Object value) {
        // The size is the bit difference cast to int; for example, bit 96 to bit 112 gives 16.
        this(from.getRawBits(), (int) (to.getRawBits() - from.getRawBits()), label, value);
    }

    TraceEntry(BitPosition from, BitPosition to, String label) {
        this(from, to, label, null);
    }

    public int compareByPosition(TraceEntry other) {
        return Long.compare(position, other.position);
    }

    @Override
    public String toString() {
        // An entry without a value prints as label: position+size, e.g. BS: 96+10.
        return (value == null)
                ? String.format("%s: %d+%d", label, position, size)
                : String.format("%s: %d+%d: %s", label, position, size, valueString());
    }

    String valueString() {
        if (value == null)
            return "";
        if (value instanceof Number) {
            if (value instanceof Integer) {
                // Integers add eight hex digits in two's complement, so -1 prints as -1
                // 0xffffffff.
                return value.toString() + String.format(" 0x%08x", (Integer) value);
            }
            if (value instanceof Long) {
                return value.toString() + String.format(" 0x%016xL", (Long) value);
            }
        }
        return value.toString();
    }

    @Override
    public int compareTo(Object o) {
        // The raw Comparable accepts any argument, but one that is not a TraceEntry throws
        // ClassCastException.
        return compareByPosition((TraceEntry) o);
    }
}
