package com.wn.retail.jpos113.posprinter;

/**
 * A builder class to create a ByteSequence.
 */
public final class ByteSequenceBuilder implements Cloneable {

    private static final int INITIAL_DEFAULT_CAPACITY = 16;

    /**
     * Bytes [0, writeIndex) are the content. The rest is spare capacity and never reaches a
     * ByteSequence.
     */
    private byte[] growingByteSequence;
    private int writeIndex = 0;


    /**
     * Creates an empty builder with the given initial capacity.
     * 
     * @param initialCapacity
     */
    public ByteSequenceBuilder(int initialCapacity) {
        // A capacity of 0 is accepted since expandArray grows from at least 1; a negative one
        // throws NegativeArraySizeException.
        this.growingByteSequence = new byte[initialCapacity];
        this.writeIndex = 0;
    }

    /**
     * Creates an empty builder with the default initial capacity.
     */
    public ByteSequenceBuilder() {
        this(INITIAL_DEFAULT_CAPACITY);
    }

    /**
     * Initializes the builder with a copy of the given bytes.
     * 
     * @param oneByteSequence
     * @throws IllegalArgumentException If the given argument is null
     */
    public ByteSequenceBuilder(byte[] oneByteSequence) {
        if (oneByteSequence == null) {
            throw new IllegalArgumentException("constructor argument is null");
        }
        // Twice the length leaves room to append. An empty input gives capacity 0, which the first
        // add grows.
        this.growingByteSequence = new byte[oneByteSequence.length * 2];
        java.lang.System.arraycopy(oneByteSequence, 0, this.growingByteSequence, 0, oneByteSequence.length);
        this.writeIndex = oneByteSequence.length;
    }

    /**
     * Converts the given String to a byte sequence to initialize the Builder with. <br>
     * (Passing a String object or a CharBuffer is identical as both implement the interface CharSequence.)
     * 
     * @param oneByteSequenceAsString
     * @throws IllegalArgumentException If the given argument is null
     */
    public ByteSequenceBuilder(CharSequence oneByteSequenceAsString) {
        if (oneByteSequenceAsString == null) {
            throw new IllegalArgumentException("constructor argument is null");
        }
        int sequenceLen = oneByteSequenceAsString.length();
        this.growingByteSequence = new byte[sequenceLen * 2];
        for (int i = 0; i < sequenceLen; i++) {
            growingByteSequence[i] = (byte) (oneByteSequenceAsString.charAt(i) & 0xFF);
        }
        this.writeIndex = sequenceLen;
    }

    /**
     * Initialize a new ByteSequenceBuilder instance with a ByteSequence.
     * 
     * @param byteSequence the sequence to initialize the builder with
     */
    public ByteSequenceBuilder(ByteSequence byteSequence) {
        // A null ByteSequence throws NullPointerException here, not the IllegalArgumentException
        // of the array constructor.
        this(byteSequence.byteArray());
    }


    /**
     * Initializes the builder with a byte.
     * 
     * @param lonelyByte
     */
    public ByteSequenceBuilder(byte lonelyByte) {
        this();
        // The default capacity of 16 guarantees index 0 is free.
        this.growingByteSequence[this.writeIndex] = lonelyByte;
        this.writeIndex++;
    }

    /**
     * Initializes the builder with a char.
     * 
     * @param lonelyChar
     */
    public ByteSequenceBuilder(char lonelyChar) {
        this((byte) (lonelyChar & 0xFF));
    }


    /**
     * Constructor used internally for clone() method
     * 
     */
    private ByteSequenceBuilder(ByteSequenceBuilder seq) {
        // Copies the whole buffer, spare capacity included, so the two builders grow
        // independently.
        this.growingByteSequence = new byte[seq.growingByteSequence.length];
        java.lang.System.arraycopy(seq.growingByteSequence, 0, this.growingByteSequence, 0, seq.growingByteSequence.length);
        this.writeIndex = seq.writeIndex;
    }

    /**
     * 
     * @param oneByteSequence
     * @return this to enable chaining of concatenate methods
     */
    public ByteSequenceBuilder add(byte[] oneByteSequence) {
        if (oneByteSequence != null) {
            int targetByteCount = this.writeIndex + oneByteSequence.length;
            if (targetByteCount > growingByteSequence.length) {
                this.expandArray(targetByteCount);
            }
            java.lang.System.arraycopy(oneByteSequence, 0, this.growingByteSequence, this.writeIndex, oneByteSequence.length);
            this.writeIndex += oneByteSequence.length;
        }
        return this;
    }

    /**
     * Converts the given sequence of chars to a byte sequence, taking the lower byte of each char.
     * 
     * @param oneByteSequenceAsString a java.lang.String or any java.lang.CharSequence
     * @return this to enable chaining of concatenate methods
     */
    public ByteSequenceBuilder add(CharSequence oneByteSequenceAsString) {
        if ((oneByteSequenceAsString != null) && (oneByteSequenceAsString.length() > 0)) {
            byte[] oneByteSequenceAsByteArray = new byte[oneByteSequenceAsString.length()];
            for (int i = 0; i < oneByteSequenceAsByteArray.length; i++) {
                // The narrowing cast keeps the low 8 bits, the same result as the & 0xFF used
                // elsewhere.
                oneByteSequenceAsByteArray[i] = (byte) oneByteSequenceAsString.charAt(i);
            }
            this.add(oneByteSequenceAsByteArray);
        }
        return this;
    }

    /**
     * Appends the given ByteSequence to the growing one; no change, if the given ByteSequence is null or the empty
     * ByteSequence.EMPTY_BYTE_SEQUENCE.
     * 
     * @param byteSequence
     * @return this to enable chaining of concatenate methods
     */
    public ByteSequenceBuilder add(ByteSequence byteSequence) {
        // Compared by identity; any other empty sequence still appends nothing because its array
        // has no bytes.
        if ((byteSequence != null) && (byteSequence != ByteSequence.EMPTY_BYTE_SEQUENCE)) {
            add(byteSequence.byteArray());
        }
        return this;
    }

    /**
     * 
     * @param lonelyChar a character
     * @return this to enable chaining of concatenate methods
     */
    public ByteSequenceBuilder add(char lonelyChar) {
        add((byte) (lonelyChar & 0xFF));
        return this;
    }

    /**
     * only the lower byte is used as a byte to byte sequence
     * 
     * @param lowByteOfInt
     * @return this to enable chaining of concatenate methods
     */
    public ByteSequenceBuilder add(int lowByteOfInt) {
        // E.g. 0x1FF and -1 both append 0xFF.
        this.add((byte) (lowByteOfInt & 0xFF));
        return this;
    }

    /**
     * Appends a single byte to the growing byteSequence, enlarging the sequence's size by 1. If the underlying byte array is full
     * it will first be extended.
     * 
     * The array is enlarged in multiplicative steps of the power of 2 of current lengths to minimize copies.
     * 
     * @param lonelyByte
     * @return this to enable chaining of concatenate methods
     */
    public ByteSequenceBuilder add(byte lonelyByte) {
        if (writeIndex == growingByteSequence.length) {
            this.expandArray();
        }
        this.growingByteSequence[this.writeIndex] = lonelyByte;
        this.writeIndex++;
        return this;
    }


    /**
     * doubles the size of growing byteSequence, preserving its changed contents
     */
    private void expandArray() {
        this.expandArray(growingByteSequence.length * 2);
    }

    /**
     * doubles the size of growing byteSequence until it holds at least targetByteCount bytes, preserving its changed contents
     */
    private void expandArray(int targetByteCount) {
        // Starting from at least 1 lets a zero-length buffer grow. E.g. length 16 with target 40
        // goes 16, 32, 64.
        int newArrayLength = Math.max(growingByteSequence.length, 1);
        while (newArrayLength < targetByteCount) {
            newArrayLength *= 2;
        }
        byte[] expandedArray = new byte[newArrayLength];
        // Only the written bytes are copied; the new tail stays zero.
        java.lang.System.arraycopy(growingByteSequence, 0, expandedArray, 0, this.writeIndex);
        this.growingByteSequence = expandedArray;
    }


    /**
     * Create a ByteSequence to be sent as command to the printer.
     * 
     * @return a new ByteSequence holding the bytes added so far
     */
    public ByteSequence toByteSequence() {
        // Copies the written bytes, so later adds leave the returned sequence unchanged.
        return ByteSequence.createByteSequence(this.growingByteSequence, this.writeIndex);
    }

    public ByteSequenceBuilder clone() {
        return new ByteSequenceBuilder(this);
    }

}
