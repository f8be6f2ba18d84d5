package com.wn.retail.jpos113.posprinter.th180;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos.BitCheck;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.dcal.DCALEventListener;
import com.wn.retail.jpos113.dcal.IRetailDevice;
import com.wn.retail.jpos113.dcal.TraceRetailDevice;
import com.wn.retail.jpos113.posprinter.ByteSequence;
import com.wn.retail.jpos113.posprinter.ByteSequenceBuilder;
import com.wn.retail.jpos113.posprinter.IPOSPrinterProxy;
import com.wn.retail.jpos113.posprinter.POSPrinterProxyASBBased;
import com.wn.retail.jpos113.posprinter.PrintJob;

import java.util.ArrayList;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;

final class TH180DCALPrinterDevice implements POSPrinterProxyASBBased.IPrinterDevice, DCALEventListener {

    /**
     * {@link Object} to synchronize write access to the connection.<br>
     */
    private final Object writeAccess = new Object();

    /**
     * List of objects which did register as listeners for asynchronous answers<br>
     * <br>
     */
    private final List<IAsynchronAnswerListener> asynchronyAnswerListeners = new ArrayList<IAsynchronAnswerListener>();

    /**
     * Instance of the {@link IRetailDevice}<br>
     * <br>
     */
    private final IRetailDevice retailDevice;

    /**
     * The logger.
     */
    private final WNLogger log;

    /**
     * 1st pattern of printer status request
     */
    private static final String GS_r_1 = "\u001dr\u0001";
    /**
     * answer pattern for GS r request
     */
    private static final int GS_r_ANSWER_PATTERN = 0x00;
    /**
     * bit mask to identify possible answers to GS r (printer status request)
     */
    private static final int GS_r_ANSWER_MASK = -112;

    /**
     * Initial content of a ASB retrieved via a status request.<br>
     * This initial content is used to determine initial printer status without sending a status request to the printer.
     */
    static final byte[] INITIAL_ASB = new byte[] { 0x10, 0x00, 0x00, 0x00 };

    /**
     * printer initialization sequence
     */
    private final ByteSequence printerInitializationSequence;

    /**
     * DLE EOT 1 sequence used as aliveness test command
     */
    private static final ByteSequence dleEot1Sequence = ByteSequence.createByteSequence("\u0010\u0004\u0001");

    /**
     * ESC v sequence used as printer synchronization command
     */
    private static final ByteSequence escvSequence = ByteSequence.createByteSequence("\u001bv");

    private final long constructorMainThreadId = Thread.currentThread().getId();

    /**
     * Constructor.
     * 
     * @param xmlDeviceName the xml device key
     * @param logbase the loggers base name.
     * @throws JposException in case of connection problems
     */
    TH180DCALPrinterDevice(final String xmlDeviceName, final String logbase) throws JposException {
        super();
        log = WNLoggerFactory.getLogger(logbase, TH180DCALPrinterDevice.class.getSimpleName());

        this.retailDevice = TraceRetailDevice.instanciateRetailDevice("POSPrinter." + xmlDeviceName, "");
        this.retailDevice.addEventListener(this);

        log.trace("class '%s' has been instantiated for open name '%s'", TH180DCALPrinterDevice.class.getSimpleName(),
                xmlDeviceName);

        final ByteSequenceBuilder builder = new ByteSequenceBuilder();
        builder.add(TH180PrinterSequenceCreator.RESET_PRINTER_ESC_AT);

        printerInitializationSequence = builder.toByteSequence();
    }

    /**
     * Create a {@link PrintJob.IPrintCommand} to synchronize the printer.<br>
     * 
     * @return {@link PrintJob.IPrintCommand} to synchronize the level of commands the printer has processed
     * @see POSPrinterProxyASBBased.IPrinterDevice#isPrinterSynchronizationAnswer(IPOSPrinterProxy.IPrinterAnswer)
     */
    @Override
    public PrintJob.IPrintCommand createPrinterSynchronizationCmd() {
        return escvSequence;
    }

    @Override
    public boolean isPrinterSynchronizationAnswer(final IPOSPrinterProxy.IPrinterAnswer answer) {
        return isESCvAnswer(answer);
    }

    private static boolean isESCvAnswer(final IPOSPrinterProxy.IPrinterAnswer answer) {
        if (answer.answerLength() != 1) {
            return false;
        }

        final byte answerByte = answer.answerByte(0);
        return (answerByte & ~0x6F) == 0x00;
    }

    @Override
    public PrintJob.IPrintCommand createPrinterInitCmd() {

        return printerInitializationSequence;
    }

    /**
     * Create a command to perform an aliveness test command of the printer.<br>
     * <br>
     * The aliveness test will ask the printer for the high level status
     * by the command DLE EOT 1 (ESC/POS)
     * 
     * @return the aliveness test command.
     */
    private PrintJob.IPrintCommand createAlivenessTestCmd() {
        return dleEot1Sequence;
    }

    @Override
    public boolean isAlivenessTestAnswer(final IPOSPrinterProxy.IPrinterAnswer answer) {
        if (answer.answerLength() != 1) {
            return false;
        }
        return isDLE_EOT_Answer(answer.answerByte(0));
    }

    private static boolean isDLE_EOT_Answer(final byte answerByte) {
        return (answerByte & ~0x6C) == 0x12;
    }

    @Override
    public IPOSPrinterProxy.IPrinterAnswer receiveAlivenessAnswer(final int receiveTimeout) throws JposException {
        final byte[] answerByte = new byte[1];
        final int readCount = retailDevice.read(answerByte, 0, answerByte.length, receiveTimeout);
        if (readCount == 0) {
            return IPOSPrinterProxy.IPrinterAnswer.NO_ANSWER;
        }
        return new TH180PrinterAnswer(answerByte);
    }

    @Override
    public IPOSPrinterProxy.IPrinterAnswer initialAlivenessAnswer() {
        final byte[] answerByte = new byte[] { 0x00 };
        return new TH180PrinterAnswer(answerByte);
    }

    @Override
    public IPOSPrinterProxy.IPrinterAnswer specializeOfflineError(final int receiveTimeout, final int writeTimeout) throws JposException {
        final byte[] answerByte = new byte[3];

        sendAlivenessTestCmdWhileHandShakeDisabled(ByteSequence.createByteSequence("\u0010\u0004\u0002"), writeTimeout);
        answerByte[0] = receiveAlivenessAnswer(receiveTimeout).answerByte(0);

        sendAlivenessTestCmdWhileHandShakeDisabled(ByteSequence.createByteSequence("\u0010\u0004\u0003"), writeTimeout);
        answerByte[1] = receiveAlivenessAnswer(receiveTimeout).answerByte(0);

        sendAlivenessTestCmdWhileHandShakeDisabled(ByteSequence.createByteSequence("\u0010\u0004\u0004"), writeTimeout);
        answerByte[2] = receiveAlivenessAnswer(receiveTimeout).answerByte(0);

        return new TH180PrinterAnswer(answerByte);
    }

    /**
     * Sends a text sequence for the aliveness test command.<br>
     * 
     * @throws JposException if the command cannot be written on the printer.
     */
    private void sendAlivenessTestCmdWhileHandShakeDisabled(final PrintJob.IPrintCommand alivenessTestCmd, final int writeTimeout)
            throws JposException {
        final boolean successfullyWritten;

        synchronized (writeAccess) {
            successfullyWritten = retailDevice.write(alivenessTestCmd.byteArray(), 0, alivenessTestCmd.byteArray().length, writeTimeout);
        }
        if (!successfullyWritten) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "unsuccessful write to pos printer");
        }
    }

    @Override
    public boolean isPrinterStatusAnswer(final IPOSPrinterProxy.IPrinterAnswer answer) {
        return isASB(answer);
    }

    private static boolean isASB(final IPOSPrinterProxy.IPrinterAnswer answer) {
        if (answer.answerLength() != 4) {
            return false;
        }
        final byte[] answerByte = answer.answerBytes();
        return (answerByte[0] & ~0x6C) == 0x10 && (answerByte[1] & ~0x6F) == 0x00 && (answerByte[2] & ~0x6F) == 0x00
                && (answerByte[3] & ~0x6F) == 0x00;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The initial printer ASB is modeled by {@link #INITIAL_ASB}.
     */
    @Override
    public POSPrinterProxyASBBased.IPrinterDevice.IPrinterStatus initialPrinterStatus() {
        return new TH180PrinterStatus(INITIAL_ASB);
    }

    @Override
    public void sendAlivenessTestCmd(final int writeTimeout) throws JposException {
        sendAlivenessTestCmdWhileHandShakeDisabled(createAlivenessTestCmd(), writeTimeout);
    }

    @Override
    public void addAsynchronAnswerListener(final IAsynchronAnswerListener listener) {
        asynchronyAnswerListeners.add(listener);
    }

    @Override
    public void removeAsynchronAnswerListener(final IAsynchronAnswerListener listener) {
        asynchronyAnswerListeners.remove(listener);
    }

    /**
     * {@link IPOSPrinterProxy.IPrinterAnswer} implementation for TH180 printers.
     */
    private static class TH180PrinterAnswer implements IPOSPrinterProxy.IPrinterAnswer {

        /**
         * Received answer data.<br>
         * <br>
         */
        private final byte[] answer;

        /**
         * Constructor.<br>
         * <br>
         * 
         * @param answer Received answer data
         * @param len Number of valid bytes inside answer
         */
        TH180PrinterAnswer(final byte[] answer, final int len) {
            this.answer = new byte[len];
            System.arraycopy(answer, 0, this.answer, 0, len);
        }

        /**
         * Constructor.<br>
         * <br>
         * 
         * @param answer array, with all bytes valid.
         */
        TH180PrinterAnswer(final byte[] answer) {
            this(answer, answer.length);
        }

        @Override
        public byte answerByte(final int index) {
            return answer[index];
        }

        @Override
        public int answerLength() {
            return answer.length;
        }

        @Override
        public byte[] answerBytes() {
            return answer;
        }

        @Override
        public String toString() {
            return byteArrayToString(answer);
        }
    }

    /**
     * {@link POSPrinterProxyASBBased.IPrinterDevice.IPrinterStatus} implementation for TH180 printers.
     */
    static class TH180PrinterStatus implements POSPrinterProxyASBBased.IPrinterDevice.IPrinterStatus {
        /**
         * Status bytes of the printer.<br>
         * <br>
         */
        private volatile byte printerStatusByte0 = 0x00;
        private volatile byte printerStatusByte1 = 0x00;
        private volatile byte printerStatusByte2 = 0x00;
        private volatile byte printerStatusByte3 = 0x00;

        /**
         * Constructor.<br>
         * <br>
         * 
         * @param status Initial status
         */
        public TH180PrinterStatus(final byte[] status) {
            printerStatusByte0 = status[0];
            printerStatusByte1 = status[1];
            printerStatusByte2 = status[2];
            printerStatusByte3 = status[3];
        }

        @Override
        public String toString() {
            return byteArrayToString(statusBytes());
        }

        @Override
        public POSPrinterProxyASBBased.IPrinterDevice.IPrinterStatus duplicate() {
            return new TH180PrinterStatus(statusBytes());
        }

        public byte[] statusBytes() {
            return new byte[] { printerStatusByte0, printerStatusByte1, printerStatusByte2, printerStatusByte3 };
        }

        @Override
        public void updatePrinterStatus(final IPOSPrinterProxy.IPrinterAnswer answer) {
            if (isESCvAnswer(answer)) {
                updatePrinterStatusFromESCvAnswer(answer);
            }
            else if (isASB(answer)) {
                updatePrinterStatusFromASB(answer);
            }
        }

        /**
         * Update the printer status according to the received ASB printer status answer.
         * 
         * @param printerStatus ASB printer status answer
         */
        private void updatePrinterStatusFromASB(final IPOSPrinterProxy.IPrinterAnswer printerStatus) {
            final byte[] answer = printerStatus.answerBytes();

            assert isASB(printerStatus);

            printerStatusByte0 = answer[0];
            printerStatusByte1 = answer[1];
            printerStatusByte2 = answer[2];
            printerStatusByte3 = answer[3];
        }

        /**
         * Update the printer status model according to the received printer synchronization answer.
         * 
         * @param synchronizationAnswer Printer synchronization answer
         */
        private void updatePrinterStatusFromESCvAnswer(final IPOSPrinterProxy.IPrinterAnswer synchronizationAnswer) {
            assert isESCvAnswer(synchronizationAnswer);

            if (synchronizationAnswer.answerLength() >= 1) {
                if (BitCheck.isBit0Set(synchronizationAnswer.answerByte(0))) {
                    printerStatusByte2 = setBit0(printerStatusByte2);
                }
                else {
                    printerStatusByte2 = resetBit0(printerStatusByte2);
                }

                if (BitCheck.isBit2Set(synchronizationAnswer.answerByte(0))) {
                    printerStatusByte2 = BitCheck.setBit2(printerStatusByte2);
                }
                else {
                    printerStatusByte2 = BitCheck.resetBit2(printerStatusByte2);
                }
            }
        }

        @Override
        public void updatePrinterStatus(final IPOSPrinterProxy.IPrinterStatus otherPrinterStatus) {
            if (otherPrinterStatus instanceof TH180PrinterStatus) {
                final IPOSPrinterProxy.IPrinterAnswer answer = new TH180PrinterAnswer(((TH180PrinterStatus) otherPrinterStatus).statusBytes());
                updatePrinterStatus(answer);
            }
        }

        @Override
        public void updatePrinterStatusAfterAlivenessTest(final IPOSPrinterProxy.IPrinterAnswer printerStatus) {
            final byte[] answerByte = printerStatus.answerBytes();

            byte statusByteNewBits = 0x00;

            // model bit 2: drawer closed
            statusByteNewBits |= answerByte[0] & 0x04;
            // model bit 3: offine/online
            statusByteNewBits |= answerByte[0] & 0x08;
            // set model of ASB status bits
            printerStatusByte0 |= statusByteNewBits;

        }

        @Override
        public void updatePrinterStatusAtOfflineSituation(final IPOSPrinterProxy.IPrinterAnswer answer) {
            final byte[] answerByte = answer.answerBytes();
            byte statusByteNewBits = 0x00;

            // model bit 10: cash-drawer closed
            statusByteNewBits |= (answerByte[0] & 0x04) << 3;
            // model bit 11: off/online
            statusByteNewBits |= (answerByte[0] & 0x08) << 3;
            // set model of ASB status bits
            printerStatusByte0 |= statusByteNewBits;

            statusByteNewBits = 0x00;
            // model bit 16: cover open
            statusByteNewBits |= answerByte[1] & 0x04;
            // model bit 17: paper feed by switch
            statusByteNewBits |= answerByte[1] & 0x08;
            // model bit 18: mechanical error
            statusByteNewBits |= answerByte[1] & 0x20;
            // model bit 19: auto cutter error
            statusByteNewBits |= answerByte[1] & 0x40;
            // set model of ASB status bits
            printerStatusByte1 |= statusByteNewBits;

            statusByteNewBits = 0x00;
            statusByteNewBits |= (answerByte[2] & 0x04) >> 2; // model bit 24/RollPaperNearEnd; moved to ASB bit 0
            statusByteNewBits |= (answerByte[2] & 0x20) >> 3; // model bit 28/RollPaperEnd; moved to ASB bit 2
            // set model of ASB status bits
            printerStatusByte2 |= statusByteNewBits;
        }

        @Override
        public boolean cashDrawerClosed() {
            return BitCheck.isBit2NotSet(printerStatusByte0);
        }

        @Override
        public boolean offline() {
            return BitCheck.isBit3Set(printerStatusByte0);
        }

        @Override
        public boolean coverOpened() {
            return BitCheck.isBit5Set(printerStatusByte0);
        }

        @Override
        public boolean feedButtonPressed() {
            return BitCheck.isBit6Set(printerStatusByte0);
        }

        public boolean macroExecute() {
            return BitCheck.isBit0Set(printerStatusByte1);
        }

        public boolean panelSwitch() {
            return BitCheck.isBit1Set(printerStatusByte1);
        }

        @Override
        public boolean mechanicalError() {
            return BitCheck.isBit2Set(printerStatusByte1);
        }

        @Override
        public boolean autoCutterError() {
            return BitCheck.isBit3Set(printerStatusByte1);
        }

        @Override
        public boolean unrecoverableError() {
            return BitCheck.isBit5Set(printerStatusByte1);
        }

        @Override
        public boolean recoverableError() {
            return BitCheck.isBit6Set(printerStatusByte1);
        }

        @Override
        public boolean journalNearEnd() {
            return false; // no journal status is reported - thus always false
        }

        @Override
        public boolean receiptNearEnd() {
            return BitCheck.isBit0Set(printerStatusByte2);
        }

        @Override
        public boolean journalEnd() {
            return false; // no journal status is reported - thus always false
        }

        @Override
        public boolean receiptEnd() {
            return BitCheck.isBit2Set(printerStatusByte2);
        }

        @Override
        public boolean docInserted() {
            return false;
        }

        @Override
        public boolean docPresent() {
            return false;
        }

        @Override
        public boolean docSelected() {
            return false;
        }

        @Override
        public boolean docPossibleToPrint() {
            return false;
        }

        public boolean fwDownloadFail() {
            return BitCheck.isBit5Set(printerStatusByte3);
        }

    }

    /**
     * Set bit 0 of byte.
     * 
     * @param byteValue
     * @return Modified byte
     */
    static byte setBit0(final byte byteValue) {
        return (byte) ((byteValue & 0xFF) | 0x01);
    }

    /**
     * Reset bit 0 of byte.
     * 
     * @param byteValue
     * @return Modified byte
     */
    static byte resetBit0(final byte byteValue) {
        return (byte) (byteValue & ~0x01);
    }

    private static String byteArrayToString(final byte[] byteArray) {
        final StringBuilder result = new StringBuilder(byteArray.length);
        for (int i = 0; i < byteArray.length; ++i) {
            result.append("" + Integer.toHexString(0xFF & byteArray[i]));
            final char c = (char) byteArray[i];
            if (Character.isLetterOrDigit(c)) {
                result.append("('" + c + "')");
            }
            result.append(" ");
        }

        return result.toString();
    }

    // ---------------------------------------------------------------------------------
    // --- start of DCALEventListener implementation
    // ------------------------------------
    // ---------------------------------------------------------------------------------

    /**
     * This is the thread which has registered itself as the one and only asynchronous answer listener thread.<br>
     * <br>
     * The registration takes place as the first DCAL event is delivered through a thread other than the one which
     * created this instance.
     */
    private volatile Thread asynchronAnswerListenerThread = null;

    /**
     * Returns the thread which notifies the registered asynchronous answer listeners.<br>
     * 
     * @return the {@link Thread} which notifies the registered asynchronous answer listeners.
     */
    @Override
    public Thread asynchronAnswerListenerThread() {
        return asynchronAnswerListenerThread;
    }

    /**
     * Register this current thread as the one and only asynchronous answer listener thread, if none was registered
     * before and it is not the thread which created this instance.<br>
     */
    private void registerAsynchronousAnswerListenerThread() {
        if (asynchronAnswerListenerThread == null &&
                Thread.currentThread().getId() != constructorMainThreadId) {
            asynchronAnswerListenerThread = Thread.currentThread();
        }
    }

    /**
     * Method is called if the DCAL implementation has detected an error.
     * 
     * @param errorCode One of the JPOS error codes.
     * @param errorCodeExtended An extended JPOS error code.
     * @param errorText Internal text about the error.
     */
    @Override
    public void errorOccurred(final int errorCode, final int errorCodeExtended, final String errorText) {
        registerAsynchronousAnswerListenerThread();

        for (final IAsynchronAnswerListener listener : asynchronyAnswerListeners) {
            listener.errorOccurred(errorCode, errorCodeExtended, errorText);
        }
    }

    @Override
    public void inputAvailable(final byte[] data, final int datalen) {
        registerAsynchronousAnswerListenerThread();

        final IPOSPrinterProxy.IPrinterAnswer answer = new TH180PrinterAnswer(data, datalen);

        for (final IAsynchronAnswerListener listener : asynchronyAnswerListeners) {
            listener.asynchronAnswerReceived(answer);
        }
    }

    @Override
    public void statusUpdateOccurred(final int newStatus) {
        registerAsynchronousAnswerListenerThread();

        for (final IAsynchronAnswerListener listener : asynchronyAnswerListeners) {
            listener.powerStatusChanged(newStatus);
        }
    }

    // ---------------------------------------------------------------------------------
    // --- end of DCALEventListener implementation
    // ------------------------------------
    // ---------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------
    // --- start of TraceRetailDevice delegate accesses
    // ------------------------------------
    // ---------------------------------------------------------------------------------
    @Override
    public OSServiceConfiguration getOSServiceConfiguration() {
        if (retailDevice != null) {
            return retailDevice.getOSServiceConfiguration();
        }
        return null;
    }

    @Override
    public void claim(final int timeout) throws JposException {
        retailDevice.claim(timeout);
    }

    @Override
    public void enable() throws JposException {
        retailDevice.enable();
    }

    @Override
    public void disable() throws JposException {
        retailDevice.disable();
    }

    @Override
    public void release() throws JposException {
        retailDevice.release();
    }

    @Override
    public void close() throws JposException {
        try {
            if (retailDevice != null) {
                retailDevice.close();
            }
        }
        catch (final JposException je) {
            log.warn("DCAL close failed - ignore it", je);
        }
        finally {
            retailDevice.removeEventListener(this);
        }
    }

    @Override
    public void send(final byte[] sequence, final int printerTimeout) throws JposException {
        final boolean writeSuccessful;

        synchronized (writeAccess) {
            writeSuccessful = retailDevice.write(sequence, 0, sequence.length, printerTimeout);
        }
        if (!writeSuccessful) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "unsuccessful write to printer");
        }
    }

    @Override
    public int adjustProtocolTimeoutFor(final int accumulatedProtocolTimeout, final PrintJob.IPrintCommand command) {
        final int newTimeOutDelta = ((command.byteArray().length * 9600) / 1000) * 4;
        return accumulatedProtocolTimeout + newTimeOutDelta;
    }

    // ---------------------------------------------------------------------------------
    // --- end of TraceRetailDevice delegate accesses
    // ------------------------------------
    // ---------------------------------------------------------------------------------
    /**
     * Gets the DCAL implementation for this device.
     * 
     * @return The {@link IRetailDevice} field.
     */
    IRetailDevice dcal() {
        return retailDevice;
    }

    /**
     * Retrieves the <code>capPowerReporting</code> settings for the device.
     * 
     * @return 0 in case of an error.
     */
    @Override
    public int getCapPowerReporting() {
        int cap = 0;
        try {
            cap = retailDevice.getCapPowerReporting();
        }
        catch (final JposException je) {
            log.warn("dcal.getCapPowerReporting() failed; defaulting to JPOS_PR_NONE", je);
        }
        return cap;
    }

    @Override
    public PrintJob.IPrintCommand createPrinterFinalizeCmd() {
        return ByteSequence.EMPTY_BYTE_SEQUNCE;
    }

}
