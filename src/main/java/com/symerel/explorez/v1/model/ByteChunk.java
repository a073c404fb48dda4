/*
 * Pairs a byte array with a count of its bytes in use; the array reference is kept as given, not
 * copied.
 */
package com.symerel.explorez.v1.model;

public class ByteChunk {

    private byte[] data;

    private int length;

    public ByteChunk(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }

}
