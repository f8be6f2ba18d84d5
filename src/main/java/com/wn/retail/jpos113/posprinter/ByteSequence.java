package com.wn.retail.jpos113.posprinter;

import com.wn.retail.jpos113base.utils.ByteArrayConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A sequence of zero or more bytes that can be sent to the printer. Can be sent as stand-alone command or as part of a
 * sequence of commands.
 */
final public class ByteSequence implements PrintJob.IPrintCommand, Cloneable {

    /**
     * Holds no bytes, like EMPTY_BYTE_SEQUENCE, but ByteSequenceBuilder.add skips only that one by
     * identity. Adding this one still appends nothing.
     */
    public static final ByteSequence EMPTY_BYTE_SEQUNCE = new ByteSequence();

    private ByteSequence() {
        this.byteSequence = new byte[0];
    }

    private ByteSequence(byte[] byteSequences) {
        this.byteSequence = byteSequences;
    }

    /**
     * Creates a sequence from a copy of the given bytes; empty sequence if null.
     * 
     * @param byteSequencesToBeCloned
     */
    public static final ByteSequence createByteSequence(byte[] byteSequencesToBeCloned) {
        if (byteSequencesToBeCloned == null) {
            return new ByteSequence();
        }
        byte[] clonedByteSequence = new byte[byteSequencesToBeCloned.length];
        java.lang.System.arraycopy(byteSequencesToBeCloned, 0, clonedByteSequence, 0, clonedByteSequence.length);
        return new ByteSequence(clonedByteSequence);
    }

    /**
     * Creates a sequence from the lower byte of each char; empty sequence if null.
     * 
     * @param oneByteSequenceAsString
     */
    public static final ByteSequence createByteSequence(CharSequence oneByteSequenceAsString) {
        if (oneByteSequenceAsString == null) {
            return new ByteSequence(); // empty
        }
        byte[] charSequenceAsByteArray = new byte[oneByteSequenceAsString.length()];
        for (int i = 0; i < charSequenceAsByteArray.length; i++) {
            charSequenceAsByteArray[i] = (byte) (oneByteSequenceAsString.charAt(i) & 0xFF);
        }
        return new ByteSequence(charSequenceAsByteArray);
    }

    /**
     * 
     * @param lonelyByte
     */
    public static final ByteSequence createByteSequence(byte lonelyByte) {
        return new ByteSequence(new byte[] { lonelyByte });
    }

    /**
     * Creates a sequence from the lower byte of the given char.
     * 
     * @param lonelyChar
     */
    public static final ByteSequence createByteSequence(char lonelyChar) {
        byte lonelyCharAsByte = (byte) (lonelyChar & 0xFF);
        return new ByteSequence(new byte[] { lonelyCharAsByte });
    }



    /**
     * Creates a sequence from a copy of the first byteCountFilled bytes; empty sequence if the array is null or the count is
     * not positive.
     * 
     * @param partiallyFilledByteSequence
     * @param byteCountFilled
     */
    final static ByteSequence createByteSequence(byte[] partiallyFilledByteSequence, int byteCountFilled) {
        // A count above the array length makes arraycopy throw IndexOutOfBoundsException.
        if ((partiallyFilledByteSequence == null) || (byteCountFilled <= 0)) {
            return new ByteSequence();
        }
        byte[] clonedByteSequence = new byte[byteCountFilled];
        java.lang.System.arraycopy(partiallyFilledByteSequence, 0, clonedByteSequence, 0, byteCountFilled);
        return new ByteSequence(clonedByteSequence);
    }

    /**
     * Copies the bytes, so the clone shares no array with this instance; super.clone is not used.
     */
    public ByteSequence clone() {
        return createByteSequence(byteSequence);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(byteSequence.length).append(":{").append(ByteArrayConverter.byteArrayToHexString(byteSequence)).append("}");
        return sb.toString();
    }


    final static ByteSequence EMPTY_BYTE_SEQUENCE = new ByteSequence(new byte[0]);

    private final byte[] byteSequence; // MUST NEVER be changed as others get a reference without a defensive copy
    /**
     * Created lazily. Racing threads may each build a list, and either list holds only this
     * sequence.
     */
    private volatile List<PrintJob.IPrintCommand> printCommandList;



    /**
     * Returns the underlying byte array without a defensive copy.
     */
    @Override
    public byte[] byteArray() {
        // Callers must not write to the returned array: every holder of this sequence, and its
        // equals and hashCode, would see the change.
        return byteSequence;
    }

    /**
     * <p>Returns a list holding only this sequence, created on first use.</p>
     * 
     */
    public List<PrintJob.IPrintCommand> asPrintCommandList() {
        if (printCommandList == null) {
            List<PrintJob.IPrintCommand> list = new ArrayList<PrintJob.IPrintCommand>(1);
            list.add(this);
            printCommandList = list;
        }
        return printCommandList;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (!(obj instanceof ByteSequence)) {
            return false;
        }
        ByteSequence other = (ByteSequence) obj;
        // Equality and hashCode depend only on content, so sequences built separately from the
        // same bytes are equal.
        return java.util.Arrays.equals(byteSequence, other.byteSequence);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(byteSequence);
    }
}
