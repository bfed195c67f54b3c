/*
 * Encodes values into the byte layout that JceInputStream decodes. Every field starts with a
 * varint head that packs tag and type. Integers become zigzag varints, floats four big-endian
 * bytes, and strings UTF-8 with a length prefix. List elements are written under tag 0, map keys
 * under 0 and values under 1, and a nested struct's fields are closed by an end header.
 */
package com.tencent.qqlive.mediaplayer.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

/**
 * Writes tagged fields into a growing byte buffer; toByteArray gives the encoded bytes. Fields of
 * a struct are expected in ascending tag order, as the reader scans forward.
 */
public class JceOutputStream {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    public void write(int value, int tag) {
        // Widened so ints and longs share the one zigzag path the reader undoes.
        write((long) value, tag);
    }

    public void write(long value, int tag) {
        writeHead(tag, JceStruct.TYPE_VARINT);
        // value >> 63 is all ones for negatives, so -1 becomes 1, 1 becomes 2 and -2 becomes 3.
        // Small magnitudes of either sign stay short.
        writeVarint((value << 1) ^ (value >> 63));
    }

    public void write(float value, int tag) {
        writeHead(tag, JceStruct.TYPE_FLOAT);
        int bits = Float.floatToIntBits(value);
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so these four calls emit
        // the float big-endian.
        mBuffer.write(bits >>> 24);
        mBuffer.write(bits >>> 16);
        mBuffer.write(bits >>> 8);
        mBuffer.write(bits);
    }

    public void write(String value, int tag) {
        writeBytes(value.getBytes(UTF8), tag);
    }

    public <T> void write(Collection<T> list, int tag) {
        writeHead(tag, JceStruct.TYPE_LIST);
        writeVarint(list.size());
        for (T element : list) {
            // Tag 0 matches the reader's seek(0) for each element.
            writeValue(element, 0);
        }
    }

    /** A nested struct: its fields, closed by an end header. */
    public void write(JceStruct value, int tag) {
        writeValue(value, tag);
    }

    public byte[] toByteArray() {
        return mBuffer.toByteArray();
    }

    private void writeBytes(byte[] bytes, int tag) {
        writeHead(tag, JceStruct.TYPE_BYTES);
        writeVarint(bytes.length);
        mBuffer.write(bytes, 0, bytes.length);
    }

    /** Writes a list element or map entry by its runtime type. */
    private void writeValue(Object value, int tag) {
        // Short and Byte go out as varints, and Boolean as 0 or 1, which is how the reader's
        // prototypes decode them.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            write(((Number) value).intValue(), tag);
        } else if (value instanceof Long) {
            write(((Long) value).longValue(), tag);
        } else if (value instanceof Boolean) {
            write(((Boolean) value) ? 1 : 0, tag);
        } else if (value instanceof Float) {
            write(((Float) value).floatValue(), tag);
        } else if (value instanceof String) {
            write((String) value, tag);
        } else if (value instanceof byte[]) {
            writeBytes((byte[]) value, tag);
        } else if (value instanceof Collection) {
            write((Collection<?>) value, tag);
        } else if (value instanceof Map) {
            writeHead(tag, JceStruct.TYPE_MAP);
            writeVarint(((Map<?, ?>) value).size());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writeValue(entry.getKey(), 0);
                writeValue(entry.getValue(), 1);
            }
        } else if (value instanceof JceStruct) {
            writeHead(tag, JceStruct.TYPE_STRUCT);
            ((JceStruct) value).writeTo(this);
            // Tag 0 with the end type; the reader's seek and struct loops stop at this head.
            writeHead(0, JceStruct.TYPE_END);
        } else {
            throw new IllegalArgumentException("cannot encode " + (value == null ? "null" : value.getClass().getName())
                    + " at tag " + tag);
        }
    }

    private void writeHead(int tag, int type) {
        // The type must fit in three bits, since the reader masks with 7. Example: tag 2, type 4
        // gives head 20.
        writeVarint(((long) tag << 3) | type);
    }

    private void writeVarint(long value) {
        // The unsigned shift ends the loop for any value within ten bytes. Example: 300 is written
        // as 0xAC then 0x02.
        while ((value & ~0x7FL) != 0) {
            mBuffer.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        mBuffer.write((int) value);
    }
}
