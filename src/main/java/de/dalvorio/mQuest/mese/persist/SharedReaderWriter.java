package de.dalvorio.mQuest.mese.persist;

import de.dalvorio.core.mese.util.IOUtils;
import de.dalvorio.core.mese.util.SortedHashtable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Utility method to read/write objects to stream. Supported class types: Boolean, Integer,
 * Long, String, SortedHashtable
 */
public abstract class SharedReaderWriter {

    /**
     * Type tags written before each hashtable key and value; the byte values are part of the
     * stream format, so changing one breaks reading data already stored.
     */
    private static final byte BOOLEAN = (byte) 1;

    private static final byte INTEGER = (byte) 2;

    private static final byte LONG = (byte) 3;

    private static final byte STRING = (byte) 4;

    private static final byte SORTED_HASHTABLE = (byte) 5;

    /** Initial capacity of arrays read from stream; they grow as elements arrive. */
    private static final int INITIAL_ARRAY_CAPACITY = 256;

    /**
     * Read commands from stream.
     * 
     * @param in
     *            input stream
     * @param i18nReader
     *            multi-language reader
     * @exception IOException
     *                IO error
     * @return read commands
     */
    public static Hashtable readCommands(final DataInput in, final I18NReader i18nReader)
                    throws IOException {

        if (in == null) {
            throw new IllegalArgumentException("in stream cannot be null");
        }
        if (i18nReader == null) {
            throw new IllegalArgumentException("i18nReader stream cannot be null");
        }

        // A count of 0 or less returns null, not an empty table.
        Hashtable commands = null;
        int icount = in.readInt();
        if (icount > 0) {
            commands = new Hashtable();
        }
        for (int i = 0; i < icount; i++) {
            try {
                int commandType = in.readInt();
                // Entries flagged as missing text are stored with an empty string.
                String commandText = "";
                boolean missingText = in.readBoolean();
                if (!missingText) {
                    // read text
                    commandText = i18nReader.getText(in);
                }
                // A repeated command type replaces the earlier entry.
                commands.put(new Integer(commandType), commandText);
            } catch (EOFException e) {
                // getText itself turns end of stream into IllegalStateException, so this catch
                // covers only the type and flag reads.
                throw new IllegalStateException("corrupt stream content");
            }
        }

        return commands;

    }

    /**
     * Read integer array from stream.
     * 
     * @param in
     *            input stream
     * @exception IOException
     *                IO error
     * @see #writeIntArray(int[], DataOutput)
     * @see #readLongArray(DataInput)
     * @see #writeLongArray(long[], DataOutput)
     * @see #readStringArray(DataInput)
     * @see #writeStringArray(String[], DataOutput)
     * @return int-array
     */
    public static int[] readIntArray(final DataInput in) throws IOException {

        if (in == null) {
            throw new IllegalArgumentException("in stream cannot be null");
        }

        // A count of 0 or less returns null, not an empty array.
        int[] intArray = null;
        int icount = in.readInt();
        if (icount > 0) {
            // Capacity starts at min(icount, 256) and doubles up to icount, so memory follows the
            // data actually read and a short stream fails before a huge count is allocated; e.g.
            // 1000 grows 256, 512, 1000.
            intArray = new int[Math.min(icount, INITIAL_ARRAY_CAPACITY)];
            try {
                for (int i = 0; i < icount; i++) {
                    if (i == intArray.length) {
                        int[] grown = new int[grownCapacity(intArray.length, icount)];
                        System.arraycopy(intArray, 0, grown, 0, i);
                        intArray = grown;
                    }
                    intArray[i] = in.readInt();
                }
            } catch (EOFException e) {
                throw new IllegalStateException("corrupt stream content");
            }
        }
        return intArray;
    }

    /**
     * Write integer array to stream.
     * 
     * @param intArray
     *            intArray to save
     * @param out
     *            output stream
     * @exception IOException
     *                IO error
     * @see #readIntArray(DataInput)
     * @see #readLongArray(DataInput)
     * @see #writeLongArray(long[], DataOutput)
     * @see #readStringArray(DataInput)
     * @see #writeStringArray(String[], DataOutput)
     */
    public static void writeIntArray(final int[] intArray, final DataOutput out)
                    throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("out stream cannot be null");
        }

        // Null and empty arrays both write count 0, and readIntArray returns null for both.
        int icount = intArray == null ? 0 : intArray.length;
        out.writeInt(icount);
        for (int i = 0; i < icount; i++) {
            out.writeInt(intArray[i]);
        }
    }

    /**
     * Read long array from stream.
     * 
     * @param in
     *            input stream
     * @exception IOException
     *                IO error
     * @see #readIntArray(DataInput)
     * @see #writeIntArray(int[], DataOutput)
     * @see #writeLongArray(long[], DataOutput)
     * @see #readStringArray(DataInput)
     * @see #writeStringArray(String[], DataOutput)
     * @return long-array
     */
    public static long[] readLongArray(DataInput in) throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("in stream cannot be null");
        }
        long[] longArray = null;
        int icount = in.readInt();
        if (icount > 0) {
            longArray = new long[Math.min(icount, INITIAL_ARRAY_CAPACITY)];
            try {
                for (int i = 0; i < icount; i++) {
                    if (i == longArray.length) {
                        long[] grown = new long[grownCapacity(longArray.length, icount)];
                        System.arraycopy(longArray, 0, grown, 0, i);
                        longArray = grown;
                    }
                    longArray[i] = in.readLong();
                }
            } catch (EOFException e) {
                throw new IllegalStateException("corrupt stream content");
            }
        }
        return longArray;
    }

    /**
     * Write long array to stream.
     * 
     * @param longArray
     *            longArray to save
     * @param out
     *            output stream
     * @exception IOException
     *                IO error
     * @see #readIntArray(DataInput)
     * @see #writeIntArray(int[], DataOutput)
     * @see #readLongArray(DataInput)
     * @see #readStringArray(DataInput)
     * @see #writeStringArray(String[], DataOutput)
     */
    public static void writeLongArray(final long[] longArray, final DataOutput out)
                    throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("out stream cannot be null");
        }

        // As with int arrays, null and empty both read back as null.
        int icount = longArray == null ? 0 : longArray.length;
        out.writeInt(icount);
        for (int i = 0; i < icount; i++) {
            out.writeLong(longArray[i]);
        }
    }

    /**
     * Read String array from stream.
     * 
     * @param in
     *            input stream
     * @exception IOException
     *                IO error
     * @see #readIntArray(DataInput)
     * @see #writeIntArray(int[], DataOutput)
     * @see #readLongArray(DataInput)
     * @see #writeLongArray(long[], DataOutput)
     * @see #writeStringArray(String[], DataOutput)
     * @return Stringarray
     */
    public static String[] readStringArray(DataInput in) throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("in stream cannot be null");
        }
        String[] stringArray = null;
        int icount = in.readInt();
        if (icount > 0) {
            stringArray = new String[Math.min(icount, INITIAL_ARRAY_CAPACITY)];
            try {
                for (int i = 0; i < icount; i++) {
                    if (i == stringArray.length) {
                        String[] grown = new String[grownCapacity(stringArray.length, icount)];
                        System.arraycopy(stringArray, 0, grown, 0, i);
                        stringArray = grown;
                    }
                    stringArray[i] = in.readUTF();
                }
            } catch (EOFException e) {
                throw new IllegalStateException("corrupt stream content");
            }
        }

        return stringArray;
    }

    /**
     * Computes the next capacity of an array being filled from stream.
     * 
     * @param current
     *            current capacity
     * @param total
     *            announced number of elements
     * @return next capacity, never more than total
     */
    private static int grownCapacity(final int current, final int total) {
        // Long arithmetic keeps the doubling from overflowing int: current 1,500,000,000 and total
        // 2,000,000,000 give 2,000,000,000 instead of a negative size.
        return (int) Math.min(total, 2L * current);
    }

    /**
     * Write String array to stream.
     * 
     * @param stringArray
     *            Stringarray to save
     * @param out
     *            output stream
     * @exception IOException
     *                IO error
     * @see #readIntArray(DataInput)
     * @see #writeIntArray(int[], DataOutput)
     * @see #readLongArray(DataInput)
     * @see #writeLongArray(long[], DataOutput)
     * @see #readStringArray(DataInput)
     */
    public static void writeStringArray(final String[] stringArray, final DataOutput out)
                    throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("out stream cannot be null");
        }

        int icount = stringArray == null ? 0 : stringArray.length;
        out.writeInt(icount);
        for (int i = 0; i < icount; i++) {
            // Each element must be non-null, as writeUTF throws NullPointerException on null, and
            // must encode to at most 65535 bytes.
            out.writeUTF(stringArray[i]);
        }
    }

    /**
     * Only the following types are supported: - Boolean - Integer - Long - String -
     * SortedHashtable, which will be treated the same way.
     * 
     * @param in
     *            input stream
     * @param map
     *            Hashtable
     */
    public static void readHashtable(final DataInput in, final Hashtable map)
                    throws IOException {

        if (in == null) {
            throw new IllegalArgumentException("in stream cannot be null");
        }
        if (map == null) {
            throw new IllegalArgumentException("map cannot be null");
        }

        // Entries are added to whatever the map already holds; a count of 0 or less leaves it
        // unchanged, and repeated keys overwrite.
        int icount = in.readInt();
        if (icount > 0) {
            for (int i = 0; i < icount; i++) {
                try {
                    // Read class types ...
                    byte keyClassType = in.readByte();
                    byte valueClassType = in.readByte();

                    // ... get values ...
                    Object key = readValueFromStream(in, keyClassType);
                    Object value = readValueFromStream(in, valueClassType);

                    // ... and insert into map
                    map.put(key, value);
                } catch (EOFException e) {
                    // An unknown tag ends reading with IllegalArgumentException from
                    // readValueFromStream, which is not converted here.
                    throw new IllegalStateException("corrupt stream content");
                }
            }
        }
    }

    /**
     * With data, entries are added to the given map, which must then be non-null; with null data a
     * new empty Hashtable is returned and the given map is ignored.
     */
    public static Hashtable deserializeHashtable(final byte[] data, Hashtable map)
                    throws IOException {
        if (data != null) {
            DataInputStream dis = null;

            try {
                dis = new DataInputStream(new ByteArrayInputStream(data));
                SharedReaderWriter.readHashtable(dis, map);
            } finally {
                IOUtils.closeQuietly(dis);
            }
        } else {
            map = new Hashtable();
        }
        return map;
    }

    /**
     * Same contract as deserializeHashtable, returning a SortedHashtable.
     */
    public static SortedHashtable deserializeSortedHashtable(final byte[] data,
                    SortedHashtable map) throws IOException {
        if (data != null) {
            DataInputStream dis = null;

            try {
                dis = new DataInputStream(new ByteArrayInputStream(data));
                SharedReaderWriter.readHashtable(dis, map);
            } finally {
                IOUtils.closeQuietly(dis);
            }
        } else {
            map = new SortedHashtable();
        }
        return map;
    }

    /**
     * Only the following types are supported: Boolean, Integer, Long, String,
     * SortedHashtable
     * 
     * @param map
     *            Hashtable
     * @param out
     *            output stream
     */
    @SuppressWarnings("unchecked")
    public static void writeHashtable(final Hashtable map, final DataOutput out)
                    throws IOException {

        if (out == null) {
            throw new IllegalArgumentException("out stream cannot be null");
        }

        // A null map is written as count 0 and reads back as no entries.
        int icount = map == null ? 0 : map.size();
        out.writeInt(icount);
        if (map == null) {
            return;
        }

        Object key, value;
        byte keyClassType, valueClassType;

        // write map
        Enumeration e = map.keys();
        // Entries go out in the order keys() yields them; readHashtable does not depend on that
        // order.
        while (e.hasMoreElements()) {
            // compute values
            key = e.nextElement();
            value = map.get(key);
            // Types are checked per entry, so an unsupported key or value throws after earlier
            // entries and the count are already written.
            keyClassType = getClassType(key);
            valueClassType = getClassType(value);

            // ... write class types first ...
            out.writeByte(keyClassType);
            out.writeByte(valueClassType);
            // ... and write values - key first, value second
            writeValue2Stream(out, key, keyClassType);
            writeValue2Stream(out, value, valueClassType);
        }

    }

    /**
     * Serializes the given hashtable into a byte array.
     * 
     * @param table
     * @return the serialized hashtable
     * @throws IOException
     */
    public static byte[] serializeObject(final Hashtable table) throws IOException {
        // A null table serializes to the four bytes of a zero count.
        DataOutputStream dos = null;
        ByteArrayOutputStream bos = null;

        byte[] serialized;

        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);

            writeHashtable(table, dos);

            // DataOutputStream has no buffer of its own, so bos already holds every byte before
            // the streams are closed.
            serialized = bos.toByteArray();
        } finally {
            IOUtils.closeQuietly(bos);
            IOUtils.closeQuietly(dos);
        }

        return serialized;
    }

    /***************************************************************************
     * Serialization/Deserialization of common Data Containers *
     **************************************************************************/

    /**
     * Creates object from stream according to class type which must be in {@link
     * SharedReaderWriter#BOOLEAN}, ..., {@link SharedReaderWriter#SORTED_HASHTABLE}.
     * 
     * @param in
     * @param classType
     * 
     * @return read object
     * @throws IOException
     */
    private static Object readValueFromStream(final DataInput in, final byte classType)
                    throws IOException {

        Object o;

        if (classType == BOOLEAN) {
            o = new Boolean(in.readBoolean());
        } else if (classType == INTEGER) {
            o = new Integer(in.readInt());
        } else if (classType == LONG) {
            o = new Long(in.readLong());
        } else if (classType == STRING) {
            o = in.readUTF();
        } else if (classType == SORTED_HASHTABLE) {
            // Nested tables always come back as SortedHashtable, read recursively with the same
            // format.
            o = new SortedHashtable();
            readHashtable(in, (SortedHashtable) o);
        } else {
            throw new IllegalArgumentException("class type is not supported");
        }

        return o;
    }

    /**
     * Write object to stream according to class type which must be in {@link
     * SharedReaderWriter#BOOLEAN}, ..., {@link SharedReaderWriter#SORTED_HASHTABLE}.
     * 
     * @param out
     * @param value
     * @param classType
     * @throws IOException
     */
    private static void writeValue2Stream(final DataOutput out, final Object value,
                    final byte classType) throws IOException {
        // The value must be of the type the tag names, otherwise the cast throws
        // ClassCastException.
        if (classType == BOOLEAN) {
            out.writeBoolean(((Boolean) value).booleanValue());
        } else if (classType == INTEGER) {
            out.writeInt(((Integer) value).intValue());
        } else if (classType == LONG) {
            out.writeLong(((Long) value).longValue());
        } else if (classType == STRING) {
            out.writeUTF((String) value);
        } else if (classType == SORTED_HASHTABLE) {
            writeHashtable((SortedHashtable) value, out);
        } else {
            throw new IllegalArgumentException("class type is not supported");
        }
    }

    /**
     * Compute class type of object which must be in {@link
     * SharedReaderWriter#BOOLEAN}, ..., {@link
     * SharedReaderWriter#SORTED_HASHTABLE}.
     * 
     * @param object
     * @return class type of object
     */
    private static byte getClassType(final Object object) {

        int i;

        // Null fails every instanceof test, so null keys and values are rejected here.
        if (object instanceof Boolean) {
            i = BOOLEAN;
        } else if (object instanceof Integer) {
            i = INTEGER;
        } else if (object instanceof Long) {
            i = LONG;
        } else if (object instanceof String) {
            i = STRING;
        } else if (object instanceof SortedHashtable) {
            i = SORTED_HASHTABLE;
        } else {
            throw new IllegalArgumentException("class type is not supported");
        }
        return (byte) i;
    }
}
