package com.wn.retail.jpos113.posprinter;

import com.wn.logger.annotation.WithLogWrapper;

import java.util.List;

import jpos.JposException;

/**
 * Specifies behavior to communicate with a POS Printer.
 * <p>
 * The concrete type of printer is hidden.
 */
@WithLogWrapper
public interface IPOSPrinterProxy {


    /**
     * Sets a new timeout to wait for an answer from the printer during aliveness checks.
     * 
     * @param waitTime
     */
    void setWaitTimeForAlivenessAnswer(int waitTime);

    void resetWaitTimeForAlivenessAnswer();

    /**
     * Makes aliveness checks evaluate the offline state reported in the printer's answers.
     */
    void evaluateOfflineStateInAlivenessAnswers();

    void ignoreOfflineStateInAlivenessAnswers();


    void claim(int timeout) throws JposException;

    void enable() throws JposException;

    void disable() throws JposException;

    void release() throws JposException;

    void close() throws JposException;

    /**
     * @return the current printer status
     */
    IPrinterStatus printerStatus();


    /**
     * Sets a new timeout to wait whenever a command is answered.
     * 
     * @param timeout
     */
    void setCommandUnresponsivenessTime(int timeout);

    void resetCommandUnresponsivenessTime();

    /**
     * Executes the given PrintCommand and returns the answers read from the printer.
     * 
     * @param nextPrintCommand
     * @return List&ltIPrinterAnswer>
     * @throws JposException
     */
    List<IPrinterAnswer> executeAndAnswer(PrintJob.IPrintCommand nextPrintCommand) throws JposException;

    /**
     * Executes the given PrintCommand and returns.
     * 
     * @param nextPrintCommand
     * @throws JposException
     */
    void execute(PrintJob.IPrintCommand nextPrintCommand) throws JposException;

    /**
     * 
     * @throws JposException
     * @return List<IPrinterAnswer>
     */
    List<IPrinterAnswer> performSynchronization() throws JposException;

    void reset();

    /**
     * 
     * @return integer flag
     */
    int getCapPowerReporting();

    /**
     * 
     * @return boolean flag
     */
    public boolean isDisconnected();

    /**
     * Executes the given PrintCommand and returns the answers read from the printer, joined into one answer of the given number of bytes.
     * 
     * @param nextPrintCommand
     * @param numberOfExpectedAnswerBytes
     * @return List&ltIPrinterAnswer>
     * @throws JposException
     */
    List<IPrinterAnswer> executeAndAnswer(PrintJob.IPrintCommand nextPrintCommand, int numberOfExpectedAnswerBytes) throws JposException;



    // receives status update events to be forwarded
    interface ISUERecipient {
        void onStatusUpdateOccurred(int contentOfEventToSend);
    }



    interface IPrinterStatus {

        /**
         * @see java.lang.Object#toString()
         */
        public String toString();

        public void updatePrinterStatus(IPrinterAnswer printerAnswer);

        public void updatePrinterStatus(IPrinterStatus otherPrinterStatus);

        boolean cashDrawerClosed();

        boolean offline();

        boolean coverOpened();

        boolean feedButtonPressed();

        boolean mechanicalError();

        boolean autoCutterError();

        boolean unrecoverableError();

        boolean recoverableError();

        boolean journalNearEnd();

        boolean receiptNearEnd();

        boolean journalEnd();

        boolean receiptEnd();

        boolean docInserted();

        boolean docPresent();

        boolean docSelected();

        boolean docPossibleToPrint();

        /**
         * @return copy without any association to this instance
         */
        IPrinterStatus duplicate();
    }

    interface IPrinterAnswer {

        /**
         * Has no elements, so sharing one instance among all callers lets none of them change what
         * another reads.
         */
        byte[] empty_array = new byte[0];

        /**
         * Stands for an answer with no bytes: length 0 and an empty array.
         */
        public static IPrinterAnswer NO_ANSWER = new IPrinterAnswer() {

            @Override
            public byte answerByte(int index) {
                // Returns 0 for any index, negative or beyond the length, instead of throwing.
                return 0;
            }


            @Override
            public int answerLength() {
                return 0;
            }



            @Override
            public byte[] answerBytes() {
                return empty_array;
            }
        };


        /**
         * 
         * @param index
         * @return byte value
         */
        byte answerByte(int index);

        /**
         * 
         * @return int value
         */
        int answerLength();

        /**
         * 
         * @return bytes
         */
        byte[] answerBytes();

        public String toString();
    }
}
