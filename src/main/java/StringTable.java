import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simple resource string table loader and decompressor
 * 
 * The resource file must be packaged as follows:
 * - total size (4 bytes)
 * - index size (4 bytes)
 * - number of entries (4 bytes)
 * - index data
 * - strings data
 * 
 * The index format (of each entry, delimited by CR):
 * [length (4 bytes)][key string]
 * 
 * The strings data is simply the byte array contents
 * of all the strings (optionally compressed using a LZSS algorithm)
 */
public final class StringTable {
    private static byte[] headerSignature = new byte[] { 0x0A, 0x0B, 0x0C, 0x21 };
    private static byte[] headerSignatureAlt = new byte[] { 0x0A, 0x0B, 0x0C, 0x2E };
    private byte[][] keys;
    private short[] lengths;
    private int[] offsets;
    private byte[] data;
    private int indexSize, count, totalSize;

    /**
     * Open a packed resource string table
     * @param resource MIDlet relative path of resource
     */
    public StringTable(String resource) {
        try {
            // get resource as an InputStream
            InputStream stream = getClass().getResourceAsStream(resource);

            // did we get the InputStream?
            if (stream != null) {
                try {
                    // readFully fills each buffer even when the stream hands it over in parts.
                    DataInputStream in = new DataInputStream(stream);
                    // A single 4-byte buffer is reused for the three header words, read in order:
                    // total size, index size, entry count.
                    byte[] hdr = new byte[4];

                    // read in total data length and store
                    in.readFully(hdr);
                    totalSize = Assets.bytesToInt(hdr);

                    // read in index size and store
                    in.readFully(hdr);
                    indexSize = Assets.bytesToInt(hdr);

                    // read in number of entries and store
                    in.readFully(hdr);
                    count = Assets.bytesToInt(hdr);

                    // read in index data and set up index structures
                    byte[] indexData = new byte[indexSize];
                    in.readFully(indexData);
                    // Must run after count is read, since parseIndex sizes its arrays from count.
                    parseIndex(indexData);

                    // read in string data
                    data = new byte[totalSize - indexSize - 12];
                    in.readFully(data);
                }
                catch (IOException ioe) {
                }
            }

            // close resource file
            stream.close();
        }
        catch (Exception e) {
        }
    }

    /**
     * Clear up resources and force garbage collection
     */
    public final void clear() {
        keys = null;
        lengths = null;
        offsets = null;
        data = null;
        System.gc();
    }

    /**
     * Get a string from the table
     * @param key The string key
     * @return The decoded string, or null if the key was not found
     */
    public final String getString(String key) {
        int i;

        if ((i = indexOf(key)) == -1)
            return null;
        // Offsets and lengths come from parseIndex, so the index must have been parsed before any
        // lookup.
        return decodeUtf(data, offsets[i], lengths[i]);
    }

    /**
     * Get a byte array from the table based on a key
     * @param key The data key
     * @return A byte array containing the data loaded from the resource string table
     */
    public final byte[] getBytes(String key) {
        // An unknown key returns -1 here and the array access below then throws; callers must pass
        // a key that exists.
        int i = indexOf(key);
        byte[] b = new byte[lengths[i]];

        // Get data from the table
        System.arraycopy(data, offsets[i], b, 0, b.length);

        // 0 = compressed, 1 = no compression header, 2 = alternative header
        int format = 0;
        ByteArrayInputStream in = new ByteArrayInputStream(b);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Decompress
        try {
            byte[] header = new byte[4];
            in.read(header);

            // Any mismatch in the first three signature bytes means the data is returned as
            // stored.
            for (int j = 2; j >= 0; j--) {
                if (header[j] != headerSignature[j])
                    format = 1;
            }
            // The fourth byte picks the format: the main signature means compressed, the
            // alternative marks format 2, anything else is raw.
            if (format == 0 && header[3] != headerSignature[3]) {
                if (header[3] == headerSignatureAlt[3])
                    format = 2;
                else
                    format = 1;
            }

            // Only format 0 is decompressed; formats 1 and 2 return the raw bytes, header
            // included.
            if (format == 0) {
                decompress(in, out, 0);

                b = out.toByteArray();
            }
        }
        catch (Exception ex) {
        }

        return b;
    }

    // LZSS decompressor (without Huffman encoding)
    private static int decompress(ByteArrayInputStream in, ByteArrayOutputStream out, int inSize) {
        // Window of 4096 bytes with a longest match of 18; writing starts at N - f, e.g. 4096 - 18
        // = 4078.
        int N = 4096;
        int f = 18;
        boolean writeOut = false;
        int wpos = 0;
        int maxLen = 0;
        int bestPos = 0;
        byte[] slide = new byte[N + 17];
        int bytesUsed = 0;
        int r = N - f;
        // flag bits of the current group, the high byte counts the remaining bits
        int flags = 0;
        while (true) {
            // Copies a back-reference one byte per loop pass, wrapping the window position with N
            // - 1 because N is a power of two.
            if (writeOut && wpos <= maxLen) {
                byte c = slide[(bestPos + wpos) & (N - 1)];
                slide[r++] = c;
                out.write(c);
                r = r & (N - 1);
                wpos++;
                bytesUsed++;
                continue;
            }
            // After eight shifts the marker bit 256 falls to zero, so a new flag byte is read
            // every eight tokens.
            if (((flags >>>= 1) & 256) == 0) {
                int c;
                if ((c = in.read()) == -1) {
                    break;
                }
                // OR with 65280 sets the high byte so that bit 256 stays set for the next eight
                // shifts.
                flags = c | 65280;
            }
            // Flag bit 1 means a literal byte; 0 means a two-byte back-reference.
            if ((flags & 1) == 1) {
                int c;
                if ((c = in.read()) == -1) {
                    break;
                }
                slide[r++] = (byte) c;
                r = r & (N - 1);
                out.write((byte) c);
                bytesUsed++;
                writeOut = false;
            }
            else {
                int i;
                int j;
                if ((i = in.read()) == -1 || (j = in.read()) == -1) {
                    break;
                }
                // The position takes 12 bits: the low byte plus the top nibble of the second byte,
                // e.g. i=0x34 and j=0xA5 gives 0xA34.
                bestPos = i | (j & 240) << 4;
                // The length nibble plus 2, and the copy loop runs while wpos <= maxLen, so each
                // match copies 3 to 18 bytes.
                maxLen = (j & 15) + 2;
                wpos = 0;
                writeOut = true;
            }
        }

        // An empty output reports -1 instead of 0.
        if (bytesUsed == 0)
            return -1;
        else
            return (bytesUsed);
    }

    /**
     * Get the index of a key
     * @param key The key
     * @return The index of the key in question, or -1 if the key was not found
     */
    public final int indexOf(String key) {
        // The key is trimmed and compared as bytes in the platform default encoding.
        key = key.trim();

        byte[] k = key.getBytes();

        for (int i = 0; i < offsets.length; i++) {
            boolean found = false;

            // the first byte of the key is not stored in the index
            if ((k.length - 1) == keys[i].length) {
                found = true;

                for (int j = 1; j < k.length; j++) {
                    if (k[j] != keys[i][j - 1]) {
                        found = false;

                        break;
                    }
                }
            }

            if (found)
                return i;
        }
        return -1;
    }

    /**
     * Parses the key index into separate arrays so that it can be quickly accessed
     * @param index The index
     */
    private void parseIndex(byte[] index) {
        keys = new byte[count][];
        offsets = new int[count];
        lengths = new short[count];

        // the position of the start of the current index entry
        int entryStart = 0, entries = 0, total = 0;

        // discover entries by looking for the CR (\r) delimiter
        for (int i = 0; i < index.length; i++) {
            // discover an entry
            if (index[i] == '\r' || i == index.length - 1) {
                // skip entries without a key
                if (i - entryStart - 4 > 0) {
                    // read in length of string data and store
                    lengths[entries] = (short) ((index[entryStart] << 24) | (index[entryStart + 1] << 16)
                            | (index[entryStart + 2] << 8) | (index[entryStart + 3] & 0xFF));

                    // note the position of the string data and move to the next entry
                    offsets[entries] = total;
                    // Data offsets are cumulative: entries with lengths 5 and 7 get offsets 0 and
                    // 5.
                    total += lengths[entries];

                    // copy the key (the rest of the data in the entry)
                    // minus the length value (4 bytes) and the delimiter
                    int kl = i - entryStart - 4;
                    keys[entries] = new byte[kl];
                    for (int j = 0; j < kl; j++)
                        keys[entries][j] = index[j + 4 + entryStart];

                    // move to the next entry (forward by delimiter length)
                    entryStart = i + 1;
                    entries++;
                }
            }
        }
    }

    // decode UTF strings
    private static String decodeUtf(byte[] buffer, int offset, int length) {
        // Twice the byte length is more than enough, since each decoded char uses at least one
        // byte.
        char[] str = new char[length << 1];

        int x = 0;
        char c;
        for (int i = 0; i < length;) {
            try {
                // Only 1-, 2- and 3-byte sequences are handled; the 0x20 bit picks the 3-byte
                // form.
                if ((buffer[i + offset] & 0x80) != 0) {
                    if ((buffer[i + offset] & 0x20) != 0) {
                        c = (char) (((buffer[i + offset] & 0x0f) << 12) + ((buffer[i + 1 + offset] & 0x3f) << 6) + (buffer[i + 2 + offset] & 0x3f));
                        i += 3;
                    }
                    else {
                        c = (char) (((buffer[i + offset] & 0x1f) << 6) + (buffer[i + 1 + offset] & 0x3f));
                        i += 2;
                    }
                }
                else {
                    c = (char) buffer[i + offset];
                    i++;
                }
                str[x++] = c;
            }
            catch (Exception ex) {
            }
        }
        // the first decoded character is skipped
        return new String(str, 1, x - 1);
    }
}
