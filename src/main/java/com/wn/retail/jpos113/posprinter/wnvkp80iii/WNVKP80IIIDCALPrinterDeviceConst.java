package com.wn.retail.jpos113.posprinter.wnvkp80iii;

@SuppressWarnings("PMD.ClassNamingConventions")
public final class WNVKP80IIIDCALPrinterDeviceConst {

    private WNVKP80IIIDCALPrinterDeviceConst() {
        // prevent instantiation
    }


    static int ASB_SIZE = 6;

    /**
     * Bit mask to compare the ASB "null" pattern for printer online status.
     */
    private static final int ASB_FIRST_BYTE_MASK = 0x93;

    /**
     * The ASB byte pattern for printer status (when masked with {@code ASB_FIRST_BYTE_MASK}).
     * All other values {@code (statusAsb[0] & ASB_FIRST_BYTE_MASK)} indicate printer status 'offline'.
     */
    public static final int ASB_FIRST_BYTE_PATTERN = 0x10;


    /**
     * After masking, all four low bits must be set to match, so 0x3F matches and 0x3E does not.
     */
    static final byte ASB_SECOND_BYTE_MASK = (byte) 0x0F;
    public static final int ASB_SECOND_BYTE_PATTERN = 0x0F;


    /**
     * A positive answer has bits 0x80 and 0x10 clear; the other six bits are ignored.
     */
    static final int ESC_v_ANSWER_MASK = 0x90;
    /**
     * Byte pattern of one positive answer to ESC_v. This is compared after masking with {@code ESC_v_ANSWER_MASK}
     */
    static final int ESC_v_ANSWER_PATTERN = 0x00;

    static final int SYNCHRONISATION_ANSWER_MASK = 0x90;
    static final int SYNCHRONISATION_ANSWER_PATTERN = 0x00;
    /**
     * Time between synchronisation commands in ms.
     */
    static final int synchronisationAnswerWaitTime = 3000;

    static final int GS_r_ANSWER_MASK = 0x90;
    /**
     * Byte pattern of one positive answer to GS_r. This is compared after masking with {@code GS_r_ANSWER_MASK}
     */
    static final int GS_r_ANSWER_PATTERN = 0x00;


    static final byte ALIVENESS_TEST_ANSWER_MASK = (byte) 0xED;
    static final int ALIVENESS_TEST_ANSWER_PATTERN = 0x12;

    /** Time between liveness requests (timeout for expecting a liveness answer) */
    static final int livenessAnswerWaitTime = 1000;


    /**
     * A byte matches when bits 0x10 and 0x02 are set and bits 0x80 and 0x01 are clear; for example
     * 0x16 matches, 0x13 does not.
     */
    public static final int DLE_EOT_ANSWER_MASK = 0x93;
    public static final int DLE_EOT_ANSWER_PATTERN = 0x12;

}
