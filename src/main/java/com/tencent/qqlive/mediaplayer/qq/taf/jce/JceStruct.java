package com.tencent.qqlive.mediaplayer.qq.taf.jce;

/**
 * A wire struct: writeTo puts each field on a JceOutputStream under its tag, and readFrom takes
 * them back from a JceInputStream. Every field on the wire is a varint header holding
 * (tag << 3 | type) followed by its value; the type ids below are shared by both streams.
 */
public abstract class JceStruct {
    /** Zigzag varint: byte, short, int, long and boolean, so small values take few bytes. */
    static final int TYPE_VARINT = 0;
    /** Four bytes of IEEE float, big-endian. */
    static final int TYPE_FLOAT = 1;
    /** Varint length then raw bytes: a UTF-8 String or a byte[]. */
    static final int TYPE_BYTES = 2;
    /** Varint count then each element as a field with tag 0. */
    static final int TYPE_LIST = 3;
    /** Varint count then each entry as key (tag 0) and value (tag 1). */
    static final int TYPE_MAP = 4;
    /** The nested struct's fields, closed by a TYPE_END header. */
    static final int TYPE_STRUCT = 5;
    /**
     * Closes a nested struct; a header of this type carries no value.
     */
    static final int TYPE_END = 6;

    /**
     * Writes each field under its tag with one of the type ids above; readFrom must expect the
     * same tags and types.
     */
    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);
}
