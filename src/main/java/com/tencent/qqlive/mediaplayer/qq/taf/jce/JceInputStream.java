/*
 * Decodes the layout JceOutputStream writes. Each field opens with a varint head whose low three
 * bits give the type and whose upper bits give the tag. Integers are zigzag varints, floats are
 * four big-endian bytes, and strings and byte arrays are length-prefixed. Lists and maps hold a
 * count and then items that each carry their own head (tag 0, and 1 for map values), and a struct
 * ends at an end header. Every read moves the single cursor mPos forward, so calls must follow the
 * writer's tag order.
 */
package com.tencent.qqlive.mediaplayer.qq.taf.jce;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the tagged fields that JceOutputStream wrote. Each read scans forward to its tag,
 * skipping fields it does not ask for. An absent tag gives the default passed in (null for
 * strings and containers), or an IllegalStateException when the field is required.
 */
public class JceInputStream {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final byte[] mData;
    /**
     * Only ever moves forward; a missed field cannot be read back later.
     */
    private int mPos = 0;

    public JceInputStream(byte[] data) {
        mData = data;
    }

    public int read(int defValue, int tag, boolean isRequire) {
        // Decoded as a long and narrowed, so only the low 32 bits are kept.
        return (int) read((long) defValue, tag, isRequire);
    }

    public long read(long defValue, int tag, boolean isRequire) {
        if (!seek(tag, JceStruct.TYPE_VARINT, isRequire)) {
            return defValue;
        }
        return readZigzag();
    }

    public float read(float defValue, int tag, boolean isRequire) {
        if (!seek(tag, JceStruct.TYPE_FLOAT, isRequire)) {
            return defValue;
        }
        return readFloat();
    }

    public String readString(int tag, boolean isRequire) {
        if (!seek(tag, JceStruct.TYPE_BYTES, isRequire)) {
            return null;
        }
        return new String(readRawBytes(), UTF8);
    }

    /**
     * Reads a container or struct shaped like the prototype: a list's first element, a map's first
     * entry, or the struct's class tell what to decode. The prototype itself is never returned.
     */
    public Object read(Object prototype, int tag, boolean isRequire) {
        // typeOf throws IllegalArgumentException for a null or unsupported prototype before the
        // cursor moves.
        if (!seek(tag, typeOf(prototype), isRequire)) {
            return null;
        }
        return readValue(prototype);
    }

    /**
     * Moves to the field of tag, leaving the position on its value. Stops without consuming at a
     * higher tag, at a struct end or at the end of the data.
     */
    private boolean seek(int tag, int type, boolean isRequire) {
        while (mPos < mData.length) {
            int start = mPos;
            // Example: tag 5 with type bits 1 is the head 41 (5 << 3 | 1).
            long head = readVarint();
            int fieldTag = (int) (head >>> 3);
            int fieldType = (int) (head & 7);
            // Tags ascend, so a higher tag means the one sought is absent. An end header means the
            // enclosing struct has no more fields.
            if (fieldType == JceStruct.TYPE_END || fieldTag > tag) {
                // Rewound so the next seek, or the struct's end loop in readValue, reads this head
                // again.
                mPos = start;
                break;
            }
            if (fieldTag == tag) {
                if (fieldType != type) {
                    throw new IllegalStateException("tag " + tag + " has type " + fieldType + ", expected " + type);
                }
                return true;
            }
            // Lower tags this caller did not ask for are skipped whole, nested containers
            // included.
            skipValue(fieldType);
        }
        if (isRequire) {
            throw new IllegalStateException("required tag " + tag + " is missing");
        }
        return false;
    }

    private Object readValue(Object prototype) {
        if (prototype instanceof Integer) {
            return Integer.valueOf((int) readZigzag());
        } else if (prototype instanceof Long) {
            return Long.valueOf(readZigzag());
        } else if (prototype instanceof Short) {
            return Short.valueOf((short) readZigzag());
        } else if (prototype instanceof Byte) {
            return Byte.valueOf((byte) readZigzag());
        } else if (prototype instanceof Boolean) {
            return Boolean.valueOf(readZigzag() != 0);
        } else if (prototype instanceof Float) {
            return Float.valueOf(readFloat());
        } else if (prototype instanceof String) {
            return new String(readRawBytes(), UTF8);
        } else if (prototype instanceof byte[]) {
            return readRawBytes();
        } else if (prototype instanceof List) {
            // The list prototype needs at least one element; an empty one makes get(0) throw.
            Object elementPrototype = ((List<?>) prototype).get(0);
            int count = readCount();
            ArrayList<Object> list = new ArrayList<Object>(count);
            for (int i = 0; i < count; i++) {
                // Each element carries its own head with tag 0. A required seek throws if anything
                // else stands there.
                seek(0, typeOf(elementPrototype), true);
                list.add(readValue(elementPrototype));
            }
            return list;
        } else if (prototype instanceof Map) {
            // The map prototype needs at least one entry; an empty one makes next() throw.
            Map.Entry<?, ?> entryPrototype = ((Map<?, ?>) prototype).entrySet().iterator().next();
            int count = readCount();
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            for (int i = 0; i < count; i++) {
                // Keys sit under tag 0 and values under tag 1, alternating once per entry.
                seek(0, typeOf(entryPrototype.getKey()), true);
                Object key = readValue(entryPrototype.getKey());
                seek(1, typeOf(entryPrototype.getValue()), true);
                map.put(key, readValue(entryPrototype.getValue()));
            }
            return map;
        } else {
            JceStruct struct;
            try {
                // The struct's class needs a no-argument constructor reachable by reflection. Any
                // failure here surfaces as an IllegalStateException.
                struct = (JceStruct) prototype.getClass().getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + prototype.getClass().getName(), e);
            }
            struct.readFrom(this);
            // Skip fields this version does not know, up to and including the struct's end.
            while (true) {
                int type = (int) (readVarint() & 7);
                if (type == JceStruct.TYPE_END) {
                    break;
                }
                skipValue(type);
            }
            return struct;
        }
    }

    private static int typeOf(Object prototype) {
        if (prototype instanceof Integer || prototype instanceof Long || prototype instanceof Short
                || prototype instanceof Byte || prototype instanceof Boolean) {
            return JceStruct.TYPE_VARINT;
        } else if (prototype instanceof Float) {
            return JceStruct.TYPE_FLOAT;
        } else if (prototype instanceof String || prototype instanceof byte[]) {
            return JceStruct.TYPE_BYTES;
        } else if (prototype instanceof List) {
            return JceStruct.TYPE_LIST;
        } else if (prototype instanceof Map) {
            return JceStruct.TYPE_MAP;
        } else if (prototype instanceof JceStruct) {
            return JceStruct.TYPE_STRUCT;
        }
        throw new IllegalArgumentException("cannot decode into "
                + (prototype == null ? "null" : prototype.getClass().getName()));
    }

    private void skipValue(int type) {
        switch (type) {
            case JceStruct.TYPE_VARINT:
                readVarint();
                break;
            case JceStruct.TYPE_FLOAT:
                skipBytes(4);
                break;
            case JceStruct.TYPE_BYTES:
                skipBytes(readCount());
                break;
            case JceStruct.TYPE_LIST:
            case JceStruct.TYPE_MAP:
                // A map entry is two items, so its count is doubled. Each item's own head type
                // picks how it is skipped.
                int fields = readCount() * (type == JceStruct.TYPE_MAP ? 2 : 1);
                for (int i = 0; i < fields; i++) {
                    skipValue((int) (readVarint() & 7));
                }
                break;
            case JceStruct.TYPE_STRUCT:
                int fieldType;
                // The nested struct is skipped field by field; reading the end header consumes it.
                while ((fieldType = (int) (readVarint() & 7)) != JceStruct.TYPE_END) {
                    skipValue(fieldType);
                }
                break;
            default:
                throw new IllegalStateException("bad field type " + type + " at " + mPos);
        }
    }

    private float readFloat() {
        int bits = 0;
        // Big-endian: the first byte becomes the highest eight bits, as the writer emits them.
        for (int i = 0; i < 4; i++) {
            bits = (bits << 8) | (readByte() & 0xFF);
        }
        return Float.intBitsToFloat(bits);
    }

    private byte[] readRawBytes() {
        int length = readCount();
        skipBytes(length);
        // skipBytes has already checked the length, so the copy stays in bounds. The caller gets
        // its own array.
        return Arrays.copyOfRange(mData, mPos - length, mPos);
    }

    private void skipBytes(int count) {
        if (count > mData.length - mPos) {
            throw new IllegalStateException("data ends inside a field at " + mPos);
        }
        mPos += count;
    }

    private int readCount() {
        long count = readVarint();
        // The length is bounded by the remaining bytes, so a corrupt length fails before any
        // allocation. A count < 0 comes from a varint that set bit 63.
        if (count < 0 || count > mData.length - mPos) {
            throw new IllegalStateException("bad length " + count + " at " + mPos);
        }
        return (int) count;
    }

    private long readZigzag() {
        long raw = readVarint();
        // Zigzag undone: raw 3 gives 1 ^ -1 = -2, and raw 4 gives 2 ^ 0 = 2.
        return (raw >>> 1) ^ -(raw & 1);
    }

    private long readVarint() {
        long value = 0;
        // Seven bits per byte, low group first, at most ten bytes. Example: bytes 0xAC 0x02 give
        // 44 | 2 << 7 = 300.
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("varint too long at " + mPos);
    }

    private byte readByte() {
        // Every read passes through here, so truncated data ends in IllegalStateException rather
        // than an index error.
        if (mPos >= mData.length) {
            throw new IllegalStateException("data ends inside a field");
        }
        return mData[mPos++];
    }
}
