package com.wn.retail.jpos113.posprinter.wnvkp80iii;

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

/**
 * Printer device of the WNVKP80III posprinter; all messages to and from the
 * physical printer go through a DCAL retail device.
 */
final class WNVKP80IIIDCALPrinterDevice implements POSPrinterProxyASBBased.IPrinterDevice, DCALEventListener {

    private final Object writeAccess = new Object();

     private final List<POSPrinterProxyASBBased.IPrinterDevice.IAsynchronAnswerListener> asynchronyAnswerListeners = new ArrayList<>();

    /**
     * The class WNVKP80IIIPrinterAnswer contains for the current implementation only
     * basic functionality to hold the byte array of a byte transmission.
     */
    private static class WNVKP80IIIPrinterAnswer implements IPOSPrinterProxy.IPrinterAnswer {
        private final byte[] answer;

        WNVKP80IIIPrinterAnswer(byte[] answer, int len) {
            this.answer = new byte[len];
            System.arraycopy(answer, 0, this.answer, 0, len);
        }

        WNVKP80IIIPrinterAnswer(byte[] answer) {
            this(answer, answer.length);
        }

        public byte answerByte(int index) {
            return answer[index];
        }

        public int answerLength() {
            return answer.length;
        }

        public byte[] answerBytes() {
            return answer;
        }

        public String toString() {
            return WNVKP80IIIDCALPrinterDevice.byteArrayToString(answer);
        }
    }

    /**
     * The class WNVKP80IIIPrinterStatus represents the actual status of the
     * printer.
     */
    static class WNVKP80IIIPrinterStatus implements POSPrinterProxyASBBased.IPrinterDevice.IPrinterStatus {

        // printerStatusByte = first byte printer status
        private volatile byte printerStatusByte = 0;
        // printerStatusByte1 = ASB byte1
        private volatile byte printerStatusByte1 = 0;
        // printerStatusByte2 = ASB byte2
        private volatile byte printerStatusByte2 = 0;
        // printerStatusByte3 = ASB byte3
        private volatile byte printerStatusByte3 = 0;
        // printerStatusByte4 = ASB byte4
        private volatile byte printerStatusByte4 = 0;
        // printerStatusByte5 = ASB byte5
        private volatile byte printerStatusByte5 = 0;
        // printerStatusByte6 = ASB byte6
        private volatile byte printerStatusByte6 = 0;

        public WNVKP80IIIPrinterStatus(byte[] status) {
            printerStatusByte = status[0];
            printerStatusByte1 = status[1];
            printerStatusByte2 = status[2];
            printerStatusByte3 = status[3];
            printerStatusByte4 = status[4];
            printerStatusByte5 = status[5];
            printerStatusByte6 = status[6];
        }

        public String toString() {
            return WNVKP80IIIDCALPrinterDevice.byteArrayToString(statusBytes());
        }

        public POSPrinterProxyASBBased.IPrinterDevice.IPrinterStatus duplicate() {
            return new WNVKP80IIIPrinterStatus(statusBytes());
        }

        public byte[] statusBytes() {
            return new byte[]{
                printerStatusByte,
                printerStatusByte1, printerStatusByte2, printerStatusByte3,
                printerStatusByte4, printerStatusByte5, printerStatusByte6};
        }

        /**
         * @return - the six ASB bytes of the printer status, without the
         * leading printer status byte
         */
        public byte[] asbBytes() {
            return new byte[]{printerStatusByte1, printerStatusByte2, printerStatusByte3, printerStatusByte4, printerStatusByte5, printerStatusByte6};
        }

        public void updatePrinterStatus(IPOSPrinterProxy.IPrinterAnswer printerStatus) {
            if (isASB(printerStatus.answerBytes(), printerStatus.answerLength())) {
                updatePrinterStatusFromASB(printerStatus);
            } else if (isSynchronizationAnswer(printerStatus)) {
                updatePrinterStatusFromESCvAnswer(printerStatus);
            }
        }

        private void updatePrinterStatusFromASB(IPOSPrinterProxy.IPrinterAnswer printerStatus) {
            byte[] answer = printerStatus.answerBytes();
            assert isASB(answer, printerStatus.answerLength());
            int asbStart = 0;

            // ASB bytes 1 and 2 are only taken over while both are still unset
            if (printerStatusByte1 == 0 && printerStatusByte2 == 0) {
                printerStatusByte1 = answer[asbStart];
                printerStatusByte2 = answer[asbStart + 1];
            }
            printerStatusByte3 = answer[asbStart + 2];
            printerStatusByte4 = answer[asbStart + 3];
            printerStatusByte5 = answer[asbStart + 4];
            printerStatusByte6 = answer[asbStart + 5];
        }

        private void updatePrinterStatusFromESCvAnswer(IPOSPrinterProxy.IPrinterAnswer synchronizationAnswer) {
            assert isSynchronizationAnswer(synchronizationAnswer);
            if (synchronizationAnswer.answerLength() < 1) {
                return;
            }

            byte statusByteNewBits = 0;
            statusByteNewBits |= (synchronizationAnswer.answerByte(0) & 1) << 2;
            statusByteNewBits |= (synchronizationAnswer.answerByte(0) & 4) >> 2;
            printerStatusByte3 |= statusByteNewBits;
        }

        public void updatePrinterStatus(IPOSPrinterProxy.IPrinterStatus otherPrinterStatus) {
            if (otherPrinterStatus instanceof WNVKP80IIIPrinterStatus) {
                IPOSPrinterProxy.IPrinterAnswer answer = new WNVKP80IIIPrinterAnswer(((WNVKP80IIIPrinterStatus) otherPrinterStatus).statusBytes());
                updatePrinterStatus(answer);
            }
        }

        public void updatePrinterStatusAfterAlivenessTest(IPOSPrinterProxy.IPrinterAnswer printerStatus) {
            byte[] answerByte = printerStatus.answerBytes();
            byte statusByteNewBits = 0;
            statusByteNewBits |= answerByte[0] & 8; // bit 3, printer offline
            statusByteNewBits |= answerByte[0] & 16;
            printerStatusByte |= statusByteNewBits;
        }

        public void updatePrinterStatusAtOfflineSituation(IPOSPrinterProxy.IPrinterAnswer printerStatus) {
            byte[] answerByte = printerStatus.answerBytes();
            byte statusByteNewBits = 0;

            statusByteNewBits |= (answerByte[0] & 4) >> 2;
            statusByteNewBits |= (answerByte[0] & 8) << 2;
            printerStatusByte4 |= statusByteNewBits;

            statusByteNewBits = 0;
            statusByteNewBits |= (answerByte[1] & 8) >> 3;
            printerStatusByte6 |= statusByteNewBits;

            statusByteNewBits = 0;
            statusByteNewBits |= answerByte[1] & 32;
            statusByteNewBits |= answerByte[1] & 64;
            printerStatusByte |= statusByteNewBits;

            statusByteNewBits = 0;
            statusByteNewBits |= answerByte[2] & 4;
            statusByteNewBits |= (answerByte[2] & 32) >> 5;
            printerStatusByte3 |= statusByteNewBits;
        }

        /**
         * @return always true
         */
        public boolean cashDrawerClosed() {
            return true;
        }

        public boolean offline() {
            return BitCheck.isBit3Set(printerStatusByte);
        }

        public boolean coverOpened() {
            return BitCheck.isBit0Set(printerStatusByte4);
        }

        public boolean feedButtonPressed() {
            return BitCheck.isBit5Set(printerStatusByte4);
        }

        public boolean macroExecute() {
            return false;
        }

        public boolean panelSwitch() {
            return false;
        }

        public boolean mechanicalError() {
            return false;
        }

        public boolean autoCutterError() {
            return BitCheck.isBit0Set(printerStatusByte6);
        }

        public boolean unrecoverableError() {
            return BitCheck.isBit2Set(printerStatusByte6) || BitCheck.isBit3Set(printerStatusByte6);
        }

        public boolean recoverableError() {
            return BitCheck.isBit6Set(printerStatusByte);
        }

        public boolean journalNearEnd() {
            return false;
        }

        public boolean receiptNearEnd() {
            return BitCheck.isBit2Set(printerStatusByte3);
        }

        public boolean journalEnd() {
            return false;
        }

        public boolean receiptEnd() {
            return BitCheck.isBit0Set(printerStatusByte3);
        }

        public boolean docInserted() {
            return false;
        }

        public boolean docPresent() {
            return false;
        }

        public boolean docSelected() {
            return false;
        }

        public boolean docPossibleToPrint() {
            return false;
        }

        public boolean fwDownloadFail() {
            return false;
        }
    }

    private static boolean isASB(byte[] buffer, int len) {
        if (len != WNVKP80IIIDCALPrinterDeviceConst.ASB_SIZE) {
            return false;
        }
        return buffer[0] == WNVKP80IIIDCALPrinterDeviceConst.ASB_FIRST_BYTE_PATTERN && buffer[1] == WNVKP80IIIDCALPrinterDeviceConst.ASB_SECOND_BYTE_PATTERN;
    }

    static final byte[] INITIAL_PRINTER_ASB = {0, 0, 0, 0, 0, 0, 0};

    private static final ByteSequence alivenessTestSequence = ByteSequence.createByteSequence("\u0010\u0004\u0001");
    private final static ByteSequence escvSequence = ByteSequence.createByteSequence("\u001bv");

    private final IRetailDevice retailDevice;
    private final ByteSequence printerInitializationSequence;
    private final PrintJob.IPrintCommand printerFinalizeSequence;

    private final long constructorMainThreadId = Thread.currentThread().getId();

    private final WNLogger log;

    WNVKP80IIIDCALPrinterDevice(String logicalDeviceName, String loggerBaseName) throws JposException {
        log = WNLoggerFactory.getLogger(loggerBaseName, WNVKP80IIIDCALPrinterDevice.class.getSimpleName());
        retailDevice = TraceRetailDevice.instanciateRetailDevice(
                "POSPrinter." + logicalDeviceName, "");
        retailDevice.addEventListener(this);

        log.trace("class '%s' has been instantiated for open name '%s'",
                new Object[]{WNVKP80IIIDCALPrinterDevice.class.getSimpleName(), logicalDeviceName});

        // initialize printer
        ByteSequenceBuilder builder = new ByteSequenceBuilder();
        builder.add(WNVKP80IIIPrinterSequenceCreator.RESET_PRINTER_ESC_AT);
        builder.add(WNVKP80IIIPrinterSequenceCreator.ENABLE_AUTOMATIC_FULL_STATUS);
        printerInitializationSequence = builder.toByteSequence();
        printerFinalizeSequence = WNVKP80IIIPrinterSequenceCreator.DISABLE_AUTOMATIC_FULL_STATUS;
    }

    /**
     * Creates printer command to claim synchronization answer.
     */
    public PrintJob.IPrintCommand createPrinterSynchronizationCmd() {
        return escvSequence;
    }

    public boolean isPrinterSynchronizationAnswer(IPOSPrinterProxy.IPrinterAnswer answer) {
        if (answer.answerLength() != 1) {
            return false;
        }
        byte answerByte = answer.answerByte(0);
        return ((answerByte & WNVKP80IIIDCALPrinterDeviceConst.SYNCHRONISATION_ANSWER_MASK) == WNVKP80IIIDCALPrinterDeviceConst.SYNCHRONISATION_ANSWER_PATTERN) && (answerByte == 0x00 || answerByte == 0x03 || answerByte == 0x0C);
    }
	
	public boolean isPrinterSynchronizationAnswer(byte[] buffer) {
        if (buffer.length != 1) {
            return false;
        }
        return ((buffer[0] & WNVKP80IIIDCALPrinterDeviceConst.SYNCHRONISATION_ANSWER_MASK) == WNVKP80IIIDCALPrinterDeviceConst.SYNCHRONISATION_ANSWER_PATTERN) && (buffer[0] == 0x00 || buffer[0] == 0x03 || buffer[0] == 0x0C);
    }
    private static boolean isSynchronizationAnswer(IPOSPrinterProxy.IPrinterAnswer answer) {
        if (answer.answerLength() != 1) {
            return false;
        }
        byte answerByte = answer.answerByte(0);
        return ((answerByte & WNVKP80IIIDCALPrinterDeviceConst.SYNCHRONISATION_ANSWER_MASK) == WNVKP80IIIDCALPrinterDeviceConst.SYNCHRONISATION_ANSWER_PATTERN) && (answerByte == 0x00 || answerByte == 0x03 || answerByte == 0x0C);
    }

    public PrintJob.IPrintCommand createPrinterInitCmd() {
        return printerInitializationSequence;
    }

    public PrintJob.IPrintCommand createPrinterFinalizeCmd() {
        return printerFinalizeSequence;
    }

    private PrintJob.IPrintCommand createAlivenessTestCmd() {
        return alivenessTestSequence;
    }

    public boolean isAlivenessTestAnswer(IPOSPrinterProxy.IPrinterAnswer answer) {
        if (answer.answerLength() != 1) {
            return false;
        }
        return (answer.answerByte(0) & WNVKP80IIIDCALPrinterDeviceConst.DLE_EOT_ANSWER_MASK) == WNVKP80IIIDCALPrinterDeviceConst.DLE_EOT_ANSWER_PATTERN;
    }

    public IPOSPrinterProxy.IPrinterAnswer receiveAlivenessAnswer(int receiveTimeout) throws JposException {
        byte[] answerByte = new byte[1];
        int readCount = retailDevice.read(answerByte, 0, answerByte.length, receiveTimeout);
        if (readCount == 0) {
            return IPOSPrinterProxy.IPrinterAnswer.NO_ANSWER;
        }
        return new WNVKP80IIIPrinterAnswer(answerByte);
    }

    /**
     * Hint: the initial aliveness answer is a single 0 byte
     */
    public IPOSPrinterProxy.IPrinterAnswer initialAlivenessAnswer() {
        byte[] answerByte = {0x00};
        return new WNVKP80IIIPrinterAnswer(answerByte);
    }

    // sends three commands and collects the first byte of each answer, 0 for an answer that does not come
    public IPOSPrinterProxy.IPrinterAnswer specializeOfflineError(final int receiveTimeout, final int writeTimeout)
            throws JposException {

        byte[] answerByte = new byte[3];

        sendAlivenessTestCmdWhileHandShakeDisabled(ByteSequence.createByteSequence("\u0010\u0004\u0002"), writeTimeout);
        answerByte[0] = receiveAlivenessAnswer(receiveTimeout).answerByte(0);

        sendAlivenessTestCmdWhileHandShakeDisabled(ByteSequence.createByteSequence("\u0010\u0004\u0003"), writeTimeout);
        answerByte[1] = receiveAlivenessAnswer(receiveTimeout).answerByte(0);

        sendAlivenessTestCmdWhileHandShakeDisabled(ByteSequence.createByteSequence("\u0010\u0004\u0004"), writeTimeout);
        answerByte[2] = receiveAlivenessAnswer(receiveTimeout).answerByte(0);

        return new WNVKP80IIIPrinterAnswer(answerByte);
    }

    private void sendAlivenessTestCmdWhileHandShakeDisabled(final PrintJob.IPrintCommand alivenessTestCmd, final int writeTimeout) throws JposException {
        boolean successfullyWritten;
        synchronized (writeAccess) {
            successfullyWritten = retailDevice.write(alivenessTestCmd.byteArray(), 0, alivenessTestCmd.byteArray().length, writeTimeout);
        }
        if (!successfullyWritten) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "unsuccessful write to pos printer");
        }
    }

    public boolean isPrinterStatusAnswer(IPOSPrinterProxy.IPrinterAnswer answer) {
        return isASB(answer.answerBytes(), answer.answerLength());
    }

    public POSPrinterProxyASBBased.IPrinterDevice.IPrinterStatus initialPrinterStatus() {
        return new WNVKP80IIIPrinterStatus(INITIAL_PRINTER_ASB);
    }

    public void sendAlivenessTestCmd(int writeTimeout) throws JposException {
        sendAlivenessTestCmdWhileHandShakeDisabled(createAlivenessTestCmd(), writeTimeout);
    }

    public void addAsynchronAnswerListener(IAsynchronAnswerListener listener) {
        asynchronyAnswerListeners.add(listener);
    }

    public void removeAsynchronAnswerListener(IAsynchronAnswerListener listener) {
        asynchronyAnswerListeners.remove(listener);
    }

    private static String byteArrayToString(byte[] byteArray) {

        StringBuilder result = new StringBuilder(byteArray.length);
        for (int i = 0; i < byteArray.length; i++) {
            result.append("" + Integer.toHexString(byteArray[i] & 0xFF));
            char c = (char) byteArray[i];
            if (Character.isLetterOrDigit(c)) {
                result.append("('" + c + "')");
            }
            result.append(" ");
        }
        return result.toString();
    }

    // the first thread other than the constructing one that delivers DCAL events
    private volatile Thread asynchronAnswerListenerThread = null;

    public Thread asynchronAnswerListenerThread() {
        return asynchronAnswerListenerThread;
    }

    private void registerAsynchronousAnswerListenerThread() {
        if (asynchronAnswerListenerThread == null && Thread.currentThread().getId() != constructorMainThreadId) {
            asynchronAnswerListenerThread = Thread.currentThread();
        }
    }

    public void errorOccurred(int errorCode, int errorCodeExtended, String errorText) {
        registerAsynchronousAnswerListenerThread();
        for (IAsynchronAnswerListener listener : asynchronyAnswerListeners) {
            listener.errorOccurred(errorCode, errorCodeExtended, errorText);
        }
    }

    public void inputAvailable(byte[] data, int datalen) {
        log.trace("Number of bytes received >> %d", datalen);
        registerAsynchronousAnswerListenerThread();
        IPOSPrinterProxy.IPrinterAnswer answer = new WNVKP80IIIPrinterAnswer(data, datalen);
        if (isASB(data, datalen)) {
            traceASB(answer.answerBytes());
            log.trace("inputAvailable: ASB READ >> %d", datalen);
        } else if (isPrinterSynchronizationAnswer(data)) {
            traceSynchronizationAnswer(answer.answerBytes());
            log.trace("inputAvailable: GSrESCv READ >> %d", datalen);
        } else {
            traceData(answer.answerBytes());
            log.trace("inputAvailable: Data READ >> %d", datalen);
        }
        for (IAsynchronAnswerListener listener : asynchronyAnswerListeners) {
            listener.asynchronAnswerReceived(answer);
        }
        log.trace("inputAvailable: leave inputAvailable data READ>> %d", datalen);
    }

    private void traceData(byte[] answerBytes) {
        if (log.isTraceEnabled()) {
            log.trace("data bytes = %d", answerBytes.length);
            for (int i = 0; i < answerBytes.length; i++) {
                log.trace("data[byte %d][0x%02x]", new Object[]{Integer.valueOf(i), Byte.valueOf(answerBytes[i])});
            }
        }
    }

    private void traceSynchronizationAnswer(byte[] answerBytes) {
        if (log.isTraceEnabled()) {
            log.trace("GSrESCv bytes = %d", answerBytes.length);
            if (BitCheck.isBit0Set(answerBytes[0])) {
                log.trace("GSrESCv[byte 0][bit 0] = Paper near end");

            }
            if (BitCheck.isBit1Set(answerBytes[0])) {
                log.trace("GSrESCv[byte 0][bit 1] = Paper near end");

            }
            if (BitCheck.isBit2Set(answerBytes[0])) {
                log.trace("GSrESCv[byte 0][bit 2] = Paper not present");

            }
            if (BitCheck.isBit3Set(answerBytes[0])) {
                log.trace("GSrESCv[byte 0][bit 3] = Paper not present");

            }
        }
    }

    private void traceASB(byte[] answer) {
        if (log.isTraceEnabled()) {
            log.trace("updating Number of ASB bytes = %d", answer.length);

            int byteNumber = 2;

            if ((answer[byteNumber] & 0x01) == 0x01) {
                log.trace("ASB[byte %d][bit 0] = Paper not present", byteNumber + 1);

            }
            if ((answer[byteNumber] & 0x02) == 0x02) {
                log.trace("ASB[byte %d][bit 1] = Reserved", byteNumber + 1);

            }
            if ((answer[byteNumber] & 0x04) == 0x04) {
                log.trace("ASB[byte %d][bit 2] = Near paper end", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x08) == 0x08) {
                log.trace("ASB[byte %d][bit 3] = RESERVED", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x10) == 0x10) {
                log.trace("ASB[byte %d][bit 4] = RESERVED", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x20) == 0x20) {
                log.trace("ASB[byte %d][bit 5] = Ticket present in output", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x40) == 0x40) {
                log.trace("ASB[byte %d][bit 6] = Virtual paper end", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x80) == 0x80) {
                log.trace("ASB[byte %d][bit 7] = Ticket aligned to notch", byteNumber + 1);
            }
            byteNumber++;
            if ((answer[byteNumber] & 0x01) == 0x01) {
                log.trace("ASB[byte %d][bit 0] = Cover opened(0)", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x02) == 0x02) {
                log.trace("ASB[byte %d][bit 1] = Cover opened(1)", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x04) == 0x04) {
                log.trace("ASB[byte %d][bit 2] = Spooling", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x08) == 0x08) {
                log.trace("ASB[byte %d][bit 3] = Drag paper motor on", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x10) == 0x10) {
                log.trace("ASB[byte %d][bit 4] = RESERVED", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x20) == 0x20) {
                log.trace("ASB[byte %d][bit 5] = LF key pressed", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x40) == 0x40) {
                log.trace("ASB[byte %d][bit 6] = FF key pressed", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x80) == 0x80) {
                log.trace("ASB[byte %d][bit 7] = Emitter motor on", byteNumber + 1);
            }
            byteNumber++;
            if ((answer[byteNumber] & 0x01) == 0x01) {
                log.trace("ASB[byte %d][bit 0] = Head temperature error", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x02) == 0x02) {
                log.trace("ASB[byte %d][bit 1] = RS232 COM error", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x04) == 0x04) {
                log.trace("ASB[byte %d][bit 2] = RESERVED", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x08) == 0x08) {
                log.trace("ASB[byte %d][bit 3] = Power supply voltage error", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x10) == 0x10) {
                log.trace("ASB[byte %d][bit 4] = RESERVED", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x20) == 0x20) {
                log.trace("ASB[byte %d][bit 5] = Not acknowledge command error", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x40) == 0x40) {
                log.trace("ASB[byte %d][bit 6] = Paper jam", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x80) == 0x80) {
                log.trace("ASB[byte %d][bit 7] = RESERVED", byteNumber + 1);
            }
            byteNumber++;
            if ((answer[byteNumber] & 0x01) == 0x01) {
                log.trace("ASB[byte %d][bit 0] = Cutter error", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x02) == 0x02) {
                log.trace("ASB[byte %d][bit 1] = Bulkhead paper path error", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x04) == 0x04) {
                log.trace("ASB[byte %d][bit 2] = RAM error", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x08) == 0x08) {
                log.trace("ASB[byte %d][bit 3] = EEPROM error", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x10) == 0x10) {
                log.trace("ASB[byte %d][bit 4] = RESERVED", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x20) == 0x20) {
                log.trace("ASB[byte %d][bit 5] = RESERVED", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x40) == 0x40) {
                log.trace("ASB[byte %d][bit 6] = RESERVED", byteNumber + 1);
            }
            if ((answer[byteNumber] & 0x80) == 0x80) {
                log.trace("ASB[byte %d][bit 7] = Emitter error", byteNumber + 1);
            }
        }
    }

    public void statusUpdateOccurred(int newStatus) {

        registerAsynchronousAnswerListenerThread();
        for (IAsynchronAnswerListener listener : asynchronyAnswerListeners) {
            listener.powerStatusChanged(newStatus);
        }
    }

    public OSServiceConfiguration getOSServiceConfiguration() {
        return (retailDevice != null) ? retailDevice.getOSServiceConfiguration() : null;
    }

    public void claim(int timeout) throws JposException {
        retailDevice.claim(timeout);
    }

    public void enable() throws JposException {
        retailDevice.enable();
    }

    public void disable() throws JposException {
        retailDevice.disable();
    }

    public void release() throws JposException {
        retailDevice.release();
    }

    public void close() throws JposException {
        try {
            if (retailDevice != null) {
                retailDevice.close();
            }
        } catch (JposException je) {
            log.warn("DCAL close failed - ignore it", je);
        } finally {
            retailDevice.removeEventListener(this);
        }
    }

    public void send(final byte[] sequence, final int printerTimeout) throws JposException {
        boolean writeSuccesfull;
        synchronized (writeAccess) {
            writeSuccesfull = retailDevice.write(sequence, 0, sequence.length, printerTimeout);
        }

        if (!writeSuccesfull) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "unsuccessful write to printer");
        }
    }

    /**
     * @param accumulatedProtocolTimeout - this parameter is the basis for a new timeout; it reflects
     * the time in miliseconds accumulated so far for the already executed commands.
     * @param command - the rawdata to be send next through the communication line; out of the amount
     * of data to be transmitted this method calculates the new timeout.
     * @return new overall timeout sum
     */
    public int adjustProtocolTimeoutFor(int accumulatedProtocolTimeout, PrintJob.IPrintCommand command) {

        int newTimeOutDelta = command.byteArray().length * 9600 / 1000;
        newTimeOutDelta *= 4;
        return accumulatedProtocolTimeout + newTimeOutDelta;
    }

    IRetailDevice dcal() {
        return retailDevice;
    }

    public int getCapPowerReporting() {
        int cap = JposConst.JPOS_PR_NONE;
        try {
            cap = retailDevice.getCapPowerReporting();
        } catch (JposException je) {
            log.warn("dcal.getCapPowerReporting() failed; defaulting to JPOS_PR_NONE", je);
        }
        return cap;
    }
}
