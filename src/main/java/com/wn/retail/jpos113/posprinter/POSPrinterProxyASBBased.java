package com.wn.retail.jpos113.posprinter;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos.ManagedQueue;
import com.wn.retail.jpos.StateChangeRegister;
import com.wn.retail.jpos113.OSServiceConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Base class for POSPrinter proxy implementations capable to work with ASB forwarded from the printer.
 */
public class POSPrinterProxyASBBased implements IPOSPrinterProxy
{
    /** Waiting time (in ms) before receiving an answer from a printer. */
    static final int DEFAULT_PRINTER_TIMEOUT = 3_000;
    /** The key identifying the printer timeout in order to set up in the configuration of the service object. */
    static final String CONF_KEY_PRINTER_TIMEOUT = "printerTimeout";

    /** Minimal protocol timout */
    static final int MINIMAL_PROTOCOL_TIMEOUT = 2_000;

    /** Default waiting time for an answer of a aliveness test. */
    static final int DEFAULT_TIMEOUT_FOR_ALIVENESS_ANSWER = 6_000;

    /** The time interval in milliseconds to test if the printer is alive, i.e. is reachable. */
    static final int TIME_BETWEEN_2_ALIVENESS_REQUESTS = 1_000;

    /**
     * Turns answers delivered on the listener thread into blocking calls for the synchronized
     * methods.
     */
    private final AnswerBroker answerBroker;

    /** The abstraction of the printer device being used for this instance. */
    private final IPrinterDevice printerDevice;

    /**
     * Sent by performSynchronization. Its answer is recognized by isPrinterSynchronizationAnswer.
     */
    private final PrintJob.IPrintCommand printerSynchronizationCmd;

    /** The ASCII sequence to be send during enabling */
    private final PrintJob.IPrintCommand printerInitCmd;
    /** The ASCII sequence to be send during disabling */
    private final PrintJob.IPrintCommand printerFinalizeCmd;

    /** The recipient of SUEs */
    private final IPOSPrinterProxy.ISUERecipient sueRecipient;

    /** The waiting time in ms for an answer of a aliveness test. */
    private int waitTimeForAlivenessAnswer = DEFAULT_TIMEOUT_FOR_ALIVENESS_ANSWER;

    /**
     * The printer status as given by answers of the printer device
     */
    private final IPrinterDevice.IPrinterStatus printerStatus;

    /**
     * The configured timeout (in ms) used for sending data to the printer and for aliveness test commands.
     */
    private int configuredPrinterTimeout = DEFAULT_PRINTER_TIMEOUT;

    /**
     * The timeout for protocol answers in the next subsequent command. Default is 2000ms and is adjusted by the printer
     * device for protocol specific commands.
     */
    private int protocolTimeout = MINIMAL_PROTOCOL_TIMEOUT;

    /** Attribute causing an exception while waiting for an answer when set to true */
    private volatile boolean errorOccurred = false;

    /**
     * Flag to indicate whether evaluation of printer offline state and interrupting JavaPOS execute/executeAndAnswer
     * method execution will be performed.
     */
    private boolean detectOfflineState = false;

    /**
     * The old printer status. Will be used to compare with the current printer state in order to decide to fire status
     * update events. Holds a copy of the printer status taken each time status update events have been checked.
    */
    private IPOSPrinterProxy.IPrinterStatus oldPrinterStatus;

    /** The last known power state. Initial state is at beginning online. */
    private int lastKnownPowerState = JposConst.JPOS_PS_ONLINE;

    /**
     * The last forwarded power state SUEv. Initially -1, i.e. no power state SUEv has been forwarded yet. This state can
     * indicate expected status changings.
     */
    private int lastPowerSUEReceived = -1;

    /** The buffered commands from execute() calls called from asynchronous listener thread */
    private final ManagedQueue commandsQueuedFromAsynchronListenerThread = ManagedQueue.createInstance();

    /** Used to log everything. */
    private final WNLogger log;

    /**
     * @return the configured forwarder of status update events (SUEv)
     */
    protected IPOSPrinterProxy.ISUERecipient sueRecipient()
    {
        return this.sueRecipient;
    }

    protected IPOSPrinterProxy.IPrinterStatus oldPrinterStatus()
    {
        return oldPrinterStatus;
    }

    /**
     * Answer listener interested on getting printer communication answers after registering or being asked otherwise.
     */
    private final IPrinterDevice.IAsynchronAnswerListener asynchronyAnswerListener = new IPrinterDevice.IAsynchronAnswerListener()
    {
        @Override
        public void asynchronAnswerReceived(final IPOSPrinterProxy.IPrinterAnswer answer)
        {
            // This runs on the device's listener thread. Status answers only update the status and
            // are never handed to the broker, so they never appear in answer lists.
            if(POSPrinterProxyASBBased.this.printerDevice.isPrinterStatusAnswer(answer))
            {
                POSPrinterProxyASBBased.this.log.debug("printer ASB received: '%s'", answer);
                POSPrinterProxyASBBased.this.printerStatus.updatePrinterStatus(answer);
                checkForPowerStatusUpdateEvents();
                checkForStatusUpdateEvents();
            }
            else if(POSPrinterProxyASBBased.this.printerDevice.isPrinterSynchronizationAnswer(answer))
            {
                POSPrinterProxyASBBased.this.log.debug("printer synchronization answer received: '%s'", answer);
                // Synchronization answers are handed to the broker and are also applied to the
                // status.
                POSPrinterProxyASBBased.this.answerBroker.sendAnswer(answer);
                POSPrinterProxyASBBased.this.printerStatus.updatePrinterStatus(answer);
                checkForPowerStatusUpdateEvents();
                checkForStatusUpdateEvents();
            }
            else
            {
                // Everything else is queued only for the waiting method.
                POSPrinterProxyASBBased.this.log.debug("data answer received: '%s'", answer);
                POSPrinterProxyASBBased.this.answerBroker.sendAnswer(answer);
            }
        }

        @Override
        public void errorOccurred(final int errorCode, final int errorCodeExtended, final String errorText)
        {
            // This flag is read by the waiting thread. It is cleared when a wait throws because of
            // it, on enable() and on reset().
            POSPrinterProxyASBBased.this.errorOccurred = true;
            POSPrinterProxyASBBased.this.log.error("errorOccured(errorCode=%d, errorCodeExt=%d, '%s') has been invoked",
                    new Object[] { errorCode,
                    errorCodeExtended,
                    errorText == null ? "(null)" : errorText });
        }

        @Override
        public void powerStatusChanged(final int newStatus)
        {
            POSPrinterProxyASBBased.this.log.debug("powerStatusChanged(status=%d) has been invoked", newStatus);
            // This is the device-reported state. The state forwarded by
            // checkForPowerStatusUpdateEvents may differ from it.
            POSPrinterProxyASBBased.this.lastKnownPowerState = newStatus;
            checkForPowerStatusUpdateEvents();
        }
    };

    /**
     * Creates the basic instance.
     *
     * @param printerDevice
     *            The device abstraction class used for communication between this proxy implementation and the printer.
     * @param sueRecipient
     *            is the recipient of forwarded status update events (SUEv)
     * @param loggerBaseName
     *            the base name of the logger (usually the name of the jpos entry)
     * @throws JposException
     *             Indicates problems during initialization
     */
    public POSPrinterProxyASBBased(final IPrinterDevice printerDevice, final IPOSPrinterProxy.ISUERecipient sueRecipient, final String loggerBaseName) throws JposException
    {
        // The logger is created first because loadConfiguration logs the loaded timeout.
        this.log = WNLoggerFactory.getLogger(loggerBaseName, POSPrinterProxyASBBased.class.getSimpleName());

        this.sueRecipient = sueRecipient;
        this.answerBroker = new AnswerBroker();
        // The parameter is used here because the printerDevice field is not assigned yet.
        loadConfiguration(printerDevice.getOSServiceConfiguration());

        this.printerDevice = printerDevice;

        this.printerStatus = printerDevice.initialPrinterStatus();
        this.lastAlivenessAnswer = printerDevice.initialAlivenessAnswer();

        this.printerSynchronizationCmd = printerDevice.createPrinterSynchronizationCmd();
        this.printerInitCmd = printerDevice.createPrinterInitCmd();
        this.printerFinalizeCmd = printerDevice.createPrinterFinalizeCmd();

        // The listener is registered only after all fields it uses are set.
        this.printerDevice.addAsynchronAnswerListener(this.asynchronyAnswerListener);
        this.printerStatus.updatePrinterStatus(this.printerDevice.initialPrinterStatus());
        // The proxy starts with an empty answer queue, an empty command buffer and the minimal
        // protocol timeout.
        reset();
    }

    /** Attribute indicating that the power state change to online occured and will be signaled.. */
    private volatile boolean powerStateTransitionToOnline = false;

    /** Signalizes the transition to power state online after having been in disconnected state. */
    private final StateChangeRegister answerAwaitingMethodInterrupted = new StateChangeRegister();

    /**
     * Compared with each new aliveness answer to detect changes. It is reset to the device's
     * initial aliveness answer at the start of every wait.
     */
    private IPOSPrinterProxy.IPrinterAnswer lastAlivenessAnswer;

    /**
     * Checks for changings of the power status and forward the corresponding status update event to the proxy object.
     */
    private void checkForPowerStatusUpdateEvents()
    {
        this.log.debug("checkForPowerStatusUpdateEvents entered");

        int powerSUE = this.lastKnownPowerState;

        // Only the forwarded state is changed here. lastKnownPowerState keeps its online value, so
        // isDisconnected still answers false in this case.
        if(this.lastKnownPowerState == JposConst.JPOS_PS_ONLINE && this.printerStatus.offline())
        {
            // a printer reporting offline status while its power state is online is treated as off/offline
            powerSUE = JposConst.JPOS_PS_OFF_OFFLINE;
        }

        // Only changes are forwarded. Because lastPowerSUEReceived starts at -1, the first call
        // always forwards, and an initial online state also sets the transition flag and waits as
        // below.
        if(powerSUE != this.lastPowerSUEReceived)
        {
            if(powerSUE == JposConst.JPOS_PS_ONLINE)
            {
                this.powerStateTransitionToOnline = true;
                try
                {
                    // The printer is reinitialized only when it returns from OFF or OFF_OFFLINE,
                    // not from OFFLINE or from the initial -1.
                    if(this.lastPowerSUEReceived == JposConst.JPOS_PS_OFF || this.lastPowerSUEReceived == JposConst.JPOS_PS_OFF_OFFLINE)
                    {
                        initHWAfterPowerOn();
                    }
                }
                finally
                {
                    /*
                     * do some waiting. This allow 'execute' and 'executeAndAnswer' methods running in a different thread
                     * to continue and not being flagged as interrupted.
                     */
                    this.answerAwaitingMethodInterrupted.awaitNotMoreThan(POSPrinterProxyASBBased.TIME_BETWEEN_2_ALIVENESS_REQUESTS);
                    this.powerStateTransitionToOnline = false;
                }
            }

            // This is updated only after the wait above. A waiting method that reads
            // lastPowerSUEReceived in checkInterruptionByPowerStateTransition therefore still sees
            // the state from before the transition to online.
            this.lastPowerSUEReceived = powerSUE;

            if(this.sueRecipient != null)
            {
                this.log.trace("checkForPowerStatusUpdateEvents: forwarding status update event");
                this.sueRecipient.onStatusUpdateOccurred(powerSUE);
                this.log.trace("checkForPowerStatusUpdateEvents: returned from forwarding status update event");
            }
        }

        this.log.debug("leaving checkForPowerStatusUpdateEvents");
    }

    /**
     * Creates a printer proxy without any SUE recipient configured. Convenience constructor for testing and other use
     * cases for which SUEv are not needed.
     *
     * @param printerDevice
     *            is the given device abstraction class.
     * @param loggerBaseName
     *            the base name of the logger (usually the name of the jpos entry)
     * @throws JposException
     *             Indicates problems during initialization
     */
    POSPrinterProxyASBBased(final IPrinterDevice printerDevice, final String loggerBaseName) throws JposException
    {
        this(printerDevice, null, loggerBaseName);
    }

    /**
     * Checks for status update events comparing old and actual printer status. Afterwards the old printer status is
     * replaced by a copy of the actual state.
     */
    protected void checkForStatusUpdateEvents()
    {
        // Without a recipient, no events are checked and the baseline in oldPrinterStatus stays as
        // it is. The checks compare against oldPrinterStatus, which enable() sets.
        if(this.sueRecipient != null)
        {
            checkForCoverStatusEvent();
            checkForReceiptPaperStatusEvents();
            checkForJournalPaperStatusEvents();
            this.oldPrinterStatus = this.printerStatus.duplicate();
        }
    }

    /**
     * Detects if a corresponding status update event for journal paper has to be created and forwarded to the SUE
     * recipient.
     */
    protected void checkForJournalPaperStatusEvents()
    {
        // A change of the end state is reported in preference to a near-end change in the same
        // update. A near-end state that goes away produces no event.
        if(this.oldPrinterStatus.journalEnd() != this.printerStatus.journalEnd())
        {
            if(this.printerStatus.journalEnd())
            {
                this.sueRecipient.onStatusUpdateOccurred(POSPrinterConst.PTR_SUE_JRN_EMPTY);
            }
            else
            {
                this.sueRecipient.onStatusUpdateOccurred(POSPrinterConst.PTR_SUE_JRN_PAPEROK);
            }
        }
        else if(this.oldPrinterStatus.journalNearEnd() != this.printerStatus.journalNearEnd())
        {
            if(this.printerStatus.journalNearEnd())
            {
                this.sueRecipient.onStatusUpdateOccurred(POSPrinterConst.PTR_SUE_JRN_NEAREMPTY);
            }
        }
    }

    /**
     * Detects if a corresponding status update event for receipt paper has to be created and forwarded to the SUE
     * recipient.
     */
    protected void checkForReceiptPaperStatusEvents()
    {
        // The same rules as for journal paper apply: an end change wins, and a near-end state that
        // goes away produces no event.
        if(this.oldPrinterStatus.receiptEnd() != this.printerStatus.receiptEnd())
        {
            if(this.printerStatus.receiptEnd())
            {
                this.sueRecipient.onStatusUpdateOccurred(POSPrinterConst.PTR_SUE_REC_EMPTY);
            }
            else
            {
                this.sueRecipient.onStatusUpdateOccurred(POSPrinterConst.PTR_SUE_REC_PAPEROK);
            }
        }
        else if(this.oldPrinterStatus.receiptNearEnd() != this.printerStatus.receiptNearEnd())
        {
            if(this.printerStatus.receiptNearEnd())
            {
                this.sueRecipient.onStatusUpdateOccurred(POSPrinterConst.PTR_SUE_REC_NEAREMPTY);
            }
        }
    }

    /**
     * Detects if a corresponding status update event for a changed cover has to be created and forwarded to the SUE
     * recipient. The current implementation detects only if a change from previous state to actual state happened. If
     * more than one event happened between two status updates, these multiple events are lost.
     */
    protected void checkForCoverStatusEvent()
    {
        if(this.oldPrinterStatus.coverOpened() != this.printerStatus.coverOpened())
        {
            if(this.printerStatus.coverOpened())
            {
                this.sueRecipient.onStatusUpdateOccurred(POSPrinterConst.PTR_SUE_COVER_OPEN);
            }
            else
            {
                this.sueRecipient.onStatusUpdateOccurred(POSPrinterConst.PTR_SUE_COVER_OK);
            }
        }
    }

    private void loadConfiguration(final OSServiceConfiguration serviceConfiguration)
    {
        String configValue = serviceConfiguration.getValue(CONF_KEY_PRINTER_TIMEOUT);
        if(configValue != null)
        {
            try
            {
                // Any int is accepted, including zero or negative values. Text that is not an int
                // falls back to 3000 ms.
                this.configuredPrinterTimeout = Integer.parseInt(configValue);
            }
            catch(final NumberFormatException e)
            {
                this.configuredPrinterTimeout = DEFAULT_PRINTER_TIMEOUT;
            }
        }
        else
        {
            this.configuredPrinterTimeout = POSPrinterProxyASBBased.DEFAULT_PRINTER_TIMEOUT;
        }
        this.log.info("property '%s' is configured to '%d'", new Object[] { POSPrinterProxyASBBased.CONF_KEY_PRINTER_TIMEOUT, this.configuredPrinterTimeout });
    }

    @Override
    public void setWaitTimeForAlivenessAnswer(final int waitTime)
    {
        this.waitTimeForAlivenessAnswer = waitTime;
    }

    @Override
    public void resetWaitTimeForAlivenessAnswer()
    {
        this.waitTimeForAlivenessAnswer = DEFAULT_TIMEOUT_FOR_ALIVENESS_ANSWER;
    }

    @Override
    public void evaluateOfflineStateInAlivenessAnswers()
    {
        this.detectOfflineState = true;
    }

    @Override
    public void ignoreOfflineStateInAlivenessAnswers()
    {
        this.detectOfflineState = false;
    }

    @Override
    public final void claim(final int timeout) throws JposException
    {
        this.printerDevice.claim(timeout);
    }

    @Override
    public final void enable() throws JposException
    {
        // This is cleared so that an error from before a disable does not fail the first wait
        // after re-enabling.
        this.errorOccurred = false; // reset this device for re-enable.
        // The baseline for status events starts from the device's initial status, so the first
        // events report changes against it.
        this.oldPrinterStatus = this.printerDevice.initialPrinterStatus().duplicate();
        this.printerDevice.enable();

        this.log.debug("going to initialize printer communication logically by send commands '%s'", this.printerInitCmd);
        // The init sequence goes out before synchronizing. Unlike a synchronization failure, a
        // send failure here is thrown to the caller.
        send(this.printerInitCmd.byteArray());

        this.log.debug("goinig to synchronize during enabling");
        // Because the finally block resets the wait time to the default, any value a caller set
        // before enable() is not restored.
        setWaitTimeForAlivenessAnswer(DEFAULT_TIMEOUT_FOR_ALIVENESS_ANSWER);
        try
        {
            performSynchronization();
        }
        catch(final JposException je)
        {
            this.log.warn("exception encountered during enabling: ", je);
            this.log.warn("however exception is ignored and enabling will be successfull according to UnifiedPOS");
            this.log.warn("it is recommended to perform healthness check and determine exception reason as followup operations may fail due to HW device error, configuration error or line error");
        }
        finally
        {
            resetWaitTimeForAlivenessAnswer();
        }
    }

    /**
     * Sends the finalization command sequence and disables the printer device. A failure on sending the finalization
     * sequence is logged and ignored.
     *
     * @throws JposException
     *             if disabling the printer device fails
     */
    @Override
    public final void disable() throws JposException
    {
        this.log.debug("going to finalise printer communication logically by send commands '%s'", this.printerFinalizeCmd);
        try
        {
            // A send failure is only logged; the finally block still clears the buffered commands
            // and disables the device. An exception from the device's disable leaves this method.
            send(this.printerFinalizeCmd.byteArray());
        }
        catch(final JposException je)
        {
            this.log.warn("sending finalization command sequence during disabling failed", je);
            return;
        }
        finally
        {
            this.commandsQueuedFromAsynchronListenerThread.clear();
            this.printerDevice.disable();
        }

    }

    @Override
    public final void release() throws JposException
    {
        this.printerDevice.release();
    }

    @Override
    public final void close() throws JposException
    {
        if(this.printerDevice != null)
        {
            this.printerDevice.close();
        }
    }

    @Override
    public IPOSPrinterProxy.IPrinterStatus printerStatus()
    {
        return this.printerStatus;
    }

    /**
     * Broker for realizing a synchronous style for asynchronous forwarded printer answers. Waits with a given timeout
     * and throws JPOSException(ResultCode.E_TIMEOUT) if this timeout expires or JPOSException(ResultCode.E_FAILURE) if
     * a error has been occurred.
     * As in the meantime received asynchronously other answers are realized as well returned answers are addressed in FIFO strategy.
     */
    private final class AnswerBroker
    {
        /** Holds the asynchronously given received answers. */
        private final List<IPOSPrinterProxy.IPrinterAnswer> answerQueue = Collections.synchronizedList(new ArrayList<IPOSPrinterProxy.IPrinterAnswer>());

        AnswerBroker()
        {
        }

        /**
         * Allows sending or queuing an answer.
         */
        private synchronized void sendAnswer(final IPOSPrinterProxy.IPrinterAnswer answer)
        {
            // notifyAll wakes the thread waiting in waitForAnswer before its timeout ends.
            this.answerQueue.add(answer);
            notifyAll(); // which notifies waitForAnswer during give a variable timeout.
        }

        /**
         * Removes all queued answers without replying them.
         */
        private synchronized void reset()
        {
            this.answerQueue.clear();
        }

        /**
         * @return the number of not read answers still buffered with this broker
         */
        private synchronized int answerCount()
        {
            return this.answerQueue.size();
        }

        /**
         * Waits for receiving an answer and removes it from the queue.
         *
         * @param waitTime
         *            the maximal time (in ms) to wait for an answer.
         * @return Asynchronously as answer received byte sequence, never null.
         * @throws JposException
         *             ResultCode.E_TIMEOUT if an answer could not be got
         *             ResultCode.E_FAILURE if an error was detected beyond
         */
        private IPOSPrinterProxy.IPrinterAnswer waitForAnswer(final long waitTime) throws JposException
        {
            // when waiting for the first answer, reset current (aliveness) answer as
            // result from
            // a previous action of this printer
            lastAlivenessAnswer = printerDevice.initialAlivenessAnswer();
            // The last aliveness answer and the test count start over on every call. The protocol
            // timeout is therefore measured per awaited answer, and the first aliveness answer of
            // each wait always counts as changed.
            alivenessTestCount = 0;

            // The wait timeout also serves as a polling interval. Each time it passes with no
            // answer, the error flag, the offline state and an aliveness test are checked in that
            // order before waiting again. An answer that arrives between the emptiness check and
            // wait() is only seen when the timed wait ends.
            while(this.answerQueue.isEmpty())
            {
                synchronized(this)
                {
                    try
                    {
                        wait(waitTime);
                    }
                    catch(final InterruptedException e)
                    {
                        // if an interruption occurs, there is no need on
                        // synchronization anymore
                        Thread.currentThread().interrupt();
                    }
                }

                if(!this.answerQueue.isEmpty())
                {
                    // got the answer, go on with it
                    return this.answerQueue.remove(0);
                }

                // The flag is cleared before throwing, so one reported error fails exactly one
                // wait.
                if(errorOccurred)
                {
                    errorOccurred = false;
                    POSPrinterProxyASBBased.this.log.debug("error detected on waiting for answer - stop waiting and throw FAILURE exception");
                    throw new JposException(JposConst.JPOS_E_FAILURE, "HW communication error occured");
                }

                // Only an offline state with a known cause ends the wait here. A plain offline
                // state without a cause is left to the aliveness test.
                if(isOfflineError(printerStatus))
                {
                    throwOfflineError(printerStatus);
                }

                // isPrinterAlive may also throw on its own, for an offline state or an exceeded
                // protocol timeout.
                if(!isPrinterAlive())
                {
                    final String msg = "printer is not alive";
                    POSPrinterProxyASBBased.this.log.debug("%s - throw TIMEOUT exception", msg);
                    throw new JposException(JposConst.JPOS_E_TIMEOUT, msg);
                }
                // there is a common case to evaluate: receiving interruption,
                // no answer, no error, continue waiting.
            }
            // got the answer, go on with it
            return this.answerQueue.remove(0);
        }
    }

    /**
     * Counts the aliveness tests done during the current waitForAnswer call. It drives the
     * protocol timeout and the every-tenth log.
     */
    private int alivenessTestCount = 0;

    /**
     * Set to a value > 0 the unresponsiveness time for potentially executable commands at the printer. Expected answers
     * from the printer are unaffected - this value defines only the time which maximal has to be spent to detect a
     * printer to be offline during a previous executed command.
     */
    private int commandUnresponsivenessTime = 0;

    @Override
    public void setCommandUnresponsivenessTime(int timeout)
    {
        this.commandUnresponsivenessTime = timeout;
        this.log.trace("command unresponsiveness time set to %d ms: ", timeout);
    }

    @Override
    public void resetCommandUnresponsivenessTime()
    {
        this.commandUnresponsivenessTime = 0;
        this.log.trace("command unresponsiveness time reset to zero");
    }

    /**
     * Determines if the printer (or even peer device) is alive by getting a single protocol answer from him. This
     * method is intended to be called blocking until the timeout is reached. Implement here retries in case of
     * temporarily non-response of the printer.
     *
     * @return true if we have received the actual protocol answer.
     * @throws JposException
     *             with ResultCode.E_FAILURE
     */
    boolean isPrinterAlive() throws JposException
    {
        // There are two attempts in total. After the second missing aliveness answer the printer
        // counts as not alive.
        int retryCount = 2; // up to 2 retries in case of temporarily disconnected (passive)
                            // printer

        IPOSPrinterProxy.IPrinterAnswer answer = null;
        while(true)
        {
            // The send uses the printer timeout and the receive uses the aliveness wait time, each
            // raised by adjustAliveCheckTimeout.
            this.printerDevice.sendAlivenessTestCmd(adjustAliveCheckTimeout(this.configuredPrinterTimeout));

            answer = this.printerDevice.receiveAlivenessAnswer(adjustAliveCheckTimeout(this.waitTimeForAlivenessAnswer));
            if(answer != IPOSPrinterProxy.IPrinterAnswer.NO_ANSWER)
            {
                break;
            }

            this.log.debug("no aliveness answer received within %d ms", this.waitTimeForAlivenessAnswer);
            retryCount--;
            if(retryCount <= 0)
            {
                return false;
            }
            this.log.trace("retry to get a aliveness answer; %d retries left", retryCount);
        }

        if(this.printerDevice.isAlivenessTestAnswer(answer))
        {
            this.printerStatus.updatePrinterStatusAfterAlivenessTest(answer);
            this.alivenessTestCount++;

            // An unchanged answer is logged only on every tenth test, and offline evaluation below
            // reacts only to a changed answer.
            final boolean currentAnswerEqualsLastAnswer = answer.equals(this.lastAlivenessAnswer);
            this.lastAlivenessAnswer = answer;

            if(!currentAnswerEqualsLastAnswer || (this.alivenessTestCount % 10) == 0)
            {
                this.log.debug("aliveness answer (No %d) detected: %s", new Object[] { this.alivenessTestCount, answer });
            }

            // Offline evaluation happens only after evaluateOfflineStateInAlivenessAnswers() has
            // been called, and only for an answer that differs from the previous one.
            if(!currentAnswerEqualsLastAnswer && this.detectOfflineState)
            {
                if(this.printerStatus.offline())
                {
                    // The device's specialized check determines the definite offline cause, and
                    // the status is updated with it before throwing, so throwOfflineError sees
                    // that cause.
                    this.printerStatus.updatePrinterStatusAtOfflineSituation(
                            this.printerDevice.specializeOfflineError(adjustAliveCheckTimeout(this.waitTimeForAlivenessAnswer), adjustAliveCheckTimeout(this.configuredPrinterTimeout)));
                    this.log.debug("printer off line state in aliveness answer detected");
                    throwOfflineError(this.printerStatus);
                }
            }
        }
        else
        {
            this.log.debug("'%s' is not an aliveness answer, ignore it", answer);
        }

        // This is checked even after a valid aliveness answer. A printer that answers aliveness
        // tests but not the awaited command still ends the wait with E_TIMEOUT.
        if(protocolTimeoutExceeded(this.alivenessTestCount))
        {
            throw new JposException(JposConst.JPOS_E_TIMEOUT, "printer is online but protocol time out happened, no protocol answer received within (ms) " + this.protocolTimeout);
        }

        return true;
    }

    /** Check if the given number of alive tests cause a protocol timeout error. */
    private boolean protocolTimeoutExceeded(int countOfAlivenessTests)
    {
        // Each aliveness test in one waitForAnswer call stands for one 1000 ms wait without an
        // answer, so the product estimates the time spent waiting. With the minimal
        // protocolTimeout of 2000 ms, the second test gives 2000, which does not exceed it, and
        // the third gives 3000, which does.
        return (countOfAlivenessTests * TIME_BETWEEN_2_ALIVENESS_REQUESTS) > this.protocolTimeout;
    }

    /**
     * @return the timeout to be used within waiting for answering commands as configured for aliveness check calculated
     *         considering the configured command unresponsiveness timeout.
     */
    private int adjustAliveCheckTimeout(int normalTimeout)
    {
        // This returns the larger of the two values. A configured 3000 ms with an unresponsiveness
        // time of 5000 ms gives 5000 ms, while an unresponsiveness time of 0 keeps 3000 ms.
        if(this.commandUnresponsivenessTime > normalTimeout)
        {
            return this.commandUnresponsivenessTime;
        }

        return normalTimeout;
    }

    /**
     * Indicates if the printer is offline due to an error condition reported in the printer status.
     */
    private static boolean isOfflineError(final IPOSPrinterProxy.IPrinterStatus printerStatus)
    {
        // The journal paper states are not among the causes, so an offline printer with only
        // journal paper out does not end the wait here.
        return printerStatus.offline() &&
            (printerStatus.recoverableError() ||
            printerStatus.unrecoverableError() ||
            printerStatus.coverOpened() ||
            printerStatus.receiptEnd() ||
            printerStatus.mechanicalError() ||
            printerStatus.autoCutterError());
    }

    /**
     * Causes are checked in a fixed order, so when several apply the first listed wins; cover open
     * takes precedence over receipt empty, for example. Cover open and receipt empty give
     * E_EXTENDED with a printer extended code, the other causes give E_FAILURE, and no known cause
     * gives E_OFFLINE. The method never returns normally.
     */
    private static void throwOfflineError(final IPOSPrinterProxy.IPrinterStatus printerStatus) throws JposException
    {
        if(printerStatus.coverOpened())
        {
            throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_COVER_OPEN, "offline situation on waiting for answer caused by cover open");
        }
        if(printerStatus.receiptEnd())
        {
            throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_REC_EMPTY, "offline situation on waiting for answer caused by receipt empty situation");
        }

        /* Operation in HW has been failed and next solution is for us not foreseeable */
        if(printerStatus.autoCutterError())
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, "offline situation on waiting for answer caused by an auto cutter error");
        }
        if(printerStatus.mechanicalError())
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, "offline situation on waiting for answer caused by a mechanical error");
        }
        if(printerStatus.recoverableError())
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, "offline situation on waiting for answer caused by a receoverable error");
        }
        if(printerStatus.unrecoverableError())
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, "offline situation on waiting for answer caused by an unrecoverable error");
        }

        {
            throw new JposException(JposConst.JPOS_E_OFFLINE, "offline situation on waiting for answer, reason unknown");
        }
    }

    @Override
    public final synchronized List<IPOSPrinterProxy.IPrinterAnswer> executeAndAnswer(final PrintJob.IPrintCommand command) throws JposException
    {
        // Waiting for an answer on the listener thread would block the thread that delivers
        // answers, so the call is refused.
        if(runsOnAsynchronListenerBackgroundThread())
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, "Programming error: method performSynchronization() must not be called from a background thread!");
        }

        this.protocolTimeout = this.printerDevice.adjustProtocolTimeoutFor(this.protocolTimeout, command);

        try
        {
            // Answers already queued before the send are counted, so the loop keeps waiting until
            // the list holds one more non-empty answer than that. With 2 queued answers, for
            // example, the loop ends after the third non-empty one, and the returned list leaves
            // out the two older answers. Zero-length answers are taken from the queue but not
            // counted.
            final int alreadyAvailableAnswers = this.answerBroker.answerCount();
            send(command.byteArray());

            List<IPOSPrinterProxy.IPrinterAnswer> answerList = new ArrayList<IPOSPrinterProxy.IPrinterAnswer>();
            do
            {
                IPOSPrinterProxy.IPrinterAnswer answer = this.answerBroker.waitForAnswer(TIME_BETWEEN_2_ALIVENESS_REQUESTS);
                if(answer.answerLength() > 0)
                {
                    answerList.add(answer);
                }
            }while(answerList.size() <= alreadyAvailableAnswers && !this.powerStateTransitionToOnline);

            checkInterruptionByPowerStateTransition();

            return answerList.subList(alreadyAvailableAnswers, answerList.size());
        }
        finally
        {
            // Every answer-waiting call returns protocolTimeout to the 2000 ms minimum, whatever
            // the device adjusted it to for this command.
            this.protocolTimeout = MINIMAL_PROTOCOL_TIMEOUT;
        }
    }

    @Override
    public final synchronized List<IPOSPrinterProxy.IPrinterAnswer> executeAndAnswer(final PrintJob.IPrintCommand command, final int numberOfExpectedAnswerBytes) throws JposException
    {
        if(runsOnAsynchronListenerBackgroundThread())
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, "Programming error: method performSynchronization() must not be called from a background thread!");
        }

        this.protocolTimeout = this.printerDevice.adjustProtocolTimeoutFor(this.protocolTimeout, command);

        try
        {
            final int alreadyAvailableAnswers = this.answerBroker.answerCount();
            send(command.byteArray());

            List<IPOSPrinterProxy.IPrinterAnswer> answerList = new ArrayList<IPOSPrinterProxy.IPrinterAnswer>();
            do
            {
                IPOSPrinterProxy.IPrinterAnswer answer = this.answerBroker.waitForAnswer(TIME_BETWEEN_2_ALIVENESS_REQUESTS);
                if(answer.answerLength() > 0)
                {
                    answerList.add(answer);
                }
            }while(answerIncomplete(answerList, alreadyAvailableAnswers, numberOfExpectedAnswerBytes) && !this.powerStateTransitionToOnline);

            checkInterruptionByPowerStateTransition();

            // The result always has exactly numberOfExpectedAnswerBytes bytes, and bytes beyond
            // that are dropped. For example, when 5 bytes are expected and the answers have 3 and
            // 4 bytes, all 3 are copied, then 2 of the 4, and the rest is ignored.
            byte[] answerResultData = new byte[numberOfExpectedAnswerBytes];
            int receivedAnswerBytes = 0;

            int answerElementIndex = alreadyAvailableAnswers;
            do
            {
                receivedAnswerBytes = getResultData(answerResultData, receivedAnswerBytes, answerList.get(answerElementIndex));
                if(receivedAnswerBytes >= numberOfExpectedAnswerBytes)
                {
                    break;
                }
                answerElementIndex++;
            }while(answerElementIndex < answerList.size());

            List<IPOSPrinterProxy.IPrinterAnswer> answerResult = new ArrayList<IPOSPrinterProxy.IPrinterAnswer>();
            IPrinterAnswer answer = new PrinterAnswer(answerResultData);
            answerResult.add(answer);
            return answerResult;
        }
        finally
        {
            this.protocolTimeout = MINIMAL_PROTOCOL_TIMEOUT;
        }
    }

    /**
     * Copies the bytes of the given answer into the result buffer starting at the given position.
     *
     * @return the number of bytes in the result buffer after copying
     */
    private int getResultData(byte[] answerResult, int receivedAnswerBytes, IPrinterAnswer answer)
    {
        int answerElementDataIndex = 0;
        do
        {
            // The do-while copies one byte before checking. The answer must therefore have at
            // least one byte and the buffer at least one free slot. Callers only pass non-empty
            // answers.
            answerResult[receivedAnswerBytes++] = answer.answerByte(answerElementDataIndex++);
        }while((answerElementDataIndex < answer.answerLength()) && (receivedAnswerBytes < answerResult.length));

        return receivedAnswerBytes;
    }

    /**
     * @return true while the expected number of answer bytes has not been received yet
     */
    private boolean answerIncomplete(List<IPOSPrinterProxy.IPrinterAnswer> answerList, int alreadyAvailableAnswers, int numberOfAnswerBytes)
    {
        int availableAnswers = answerList.size();
        // No answers beyond those queued before the send always means incomplete, even when zero
        // bytes are expected. Those older answers count for no bytes.
        if(alreadyAvailableAnswers >= availableAnswers)
        {
            return true;
        }

        int answerBytesAvailable = 0;
        for(int index = alreadyAvailableAnswers; index < availableAnswers; index++)
        {
            answerBytesAvailable += answerList.get(index).answerLength();
        }

        if(numberOfAnswerBytes <= answerBytesAvailable)
        {
            return false;
        }
        return true;
    }

    private static class PrinterAnswer implements IPrinterAnswer
    {
        private final byte[] answer;

        PrinterAnswer(byte[] answer, int len)
        {
            this.answer = new byte[len];
            // Only the first len bytes of the source array are copied.
            System.arraycopy(answer, 0, this.answer, 0, len);
        }

        PrinterAnswer(byte[] answer)
        {
            this(answer, answer.length);
        }

        @Override
        public byte answerByte(int index)
        {
            return this.answer[index];
        }

        @Override
        public int answerLength()
        {
            return this.answer.length;
        }

        @Override
        public byte[] answerBytes()
        {
            // This returns the internal array, so changing it changes this answer.
            return this.answer;
        }

        @Override
        public String toString()
        {
            return POSPrinterProxyASBBased.byteArrayToString(answer);
        }
    }

    /**
     * Transforms the given byte array in an readable string
     *
     * @param byteArray
     * @return hexadecimal decoded bytes of a byte array
     */
    private static String byteArrayToString(byte[] byteArray)
    {
        // The capacity is only a starting size. Masking with 0xFF keeps each byte in 0..255, so -1
        // prints as 0xff, and toHexString does not pad, so 5 prints as 0x5. A letter or digit is
        // added in quotes, as in 0x41('A').
        final StringBuilder result = new StringBuilder(byteArray.length);
        for(int i = 0; i < byteArray.length; i++)
        {
            result.append("0x" + Integer.toHexString(byteArray[i] & 0xFF));
            char c = (char) byteArray[i];
            if(Character.isLetterOrDigit(c))
            {
                result.append("('" + c + "')");
            }
            result.append(" ");
        }
        return result.toString();
    }

    /**
     * Wrapper for driving send operation. Offline errors of the device are forwarded with their error codes, all other
     * errors are reported as failure.
     *
     * @param sequence
     *            Bytes to be sent to the printer.
     *
     * @throws JposException
     *             with ResultCode.E_FAILURE or ResultCode.E_OFFLINE
     */
    private void send(final byte[] sequence) throws JposException
    {
        try
        {
            this.printerDevice.send(sequence, this.configuredPrinterTimeout);
        }
        catch(final JposException e)
        {
            final String msg = "unsuccessful write to printer: " + e.getMessage();
            // An offline error keeps its codes so callers can tell it apart from other failures.
            // Every other error becomes E_FAILURE with the original attached as cause.
            if(JposConst.JPOS_E_OFFLINE == e.getErrorCode())
            {
                throw new JposException(e.getErrorCode(), e.getErrorCodeExtended(), msg, e);
            }

            throw new JposException(JposConst.JPOS_E_FAILURE, msg, e);
        }
    }

    private boolean runsOnAsynchronListenerBackgroundThread()
    {
        if(this.printerDevice.asynchronAnswerListenerThread() != null)
        {
            // Thread IDs are compared. Without a listener thread, no caller counts as running on
            // it.
            return this.printerDevice.asynchronAnswerListenerThread().getId() == Thread.currentThread().getId();
        }

        return false;
    }

    /**
     * Sends a printer command, which is processed and from which received answers are ignored.
     *
     * @param command
     *            The command to be send to a printer.
     * @throws JposException
     *             with ResultCode.E_FAILURE or ResultCode.E_OFFLINE
     */
    @Override
    public final void execute(final PrintJob.IPrintCommand command) throws JposException
    {
        // check if method has been called from asynchronous listener thread.
        if(!runsOnAsynchronListenerBackgroundThread())
        {
            // Buffered commands go out first, so they reach the printer in the order execute() was
            // called.
            sendBufferedCmdsQueuedFromAsynchronListenerThread();// ensure that previously queued commands are worked
                                                               // before method execution

            synchronized(this)
            {
                // Unlike the answer-waiting methods, execute() does not set protocolTimeout back
                // to the minimum afterwards. The adjusted value becomes the input for the next
                // adjustment.
                this.protocolTimeout = this.printerDevice.adjustProtocolTimeoutFor(this.protocolTimeout, command);
                send(command.byteArray());
            }
        }
        else
        {
            // called from the asynchronous listener thread: queue the command to be sent later on.
            this.log.debug("command '%s' not send but buffered as execute() was called from asynchronous listener call back thread", command);
            // Sending here would need this object's monitor. A synchronized answer-waiting method
            // on another thread may hold that monitor while it waits for an answer that only this
            // listener thread delivers.
            this.commandsQueuedFromAsynchronListenerThread.appendElement(command);
        }
    }

    /**
     * Marker to be inserted in {@link #sendBufferedCmdsQueuedFromAsynchronListenerThread}
     */
    private static final PrintJob.IPrintCommand MARKER = new PrintJob.IPrintCommand()
    {
        // This is never sent, because the loop in
        // sendBufferedCmdsQueuedFromAsynchronListenerThread compares by identity and stops before
        // using the marker.
        @Override
        public byte[] byteArray()
        {
            // this operation is not supported as this is only a marker instance.
            return null;
        }

        @Override
        public PrintJob.IPrintCommand clone()
        {
            // It returns itself, so a clone still compares identical to MARKER.
            return this;
        }
    };

    /**
     * Sends all commands, which have been buffered by calls to execute() from the asynchronous listener call back
     * thread.
     *
     * @throws JposException
     */
    private void sendBufferedCmdsQueuedFromAsynchronListenerThread() throws JposException
    {
        if(!this.commandsQueuedFromAsynchronListenerThread.isEmpty())
        {
            this.log.debug("going to send %d commands buffered from previous calls to execute() at the asynchronous listener call back thread", this.commandsQueuedFromAsynchronListenerThread.countElements());

            // append final marker to detect subsequent in synchronized manner added elements now or in future
            this.commandsQueuedFromAsynchronListenerThread.appendElement(MARKER);

            // The loop stops at the marker appended just before it. Commands the listener thread
            // appends in the meantime stay queued behind the marker for a later call instead of
            // extending this loop. Each send takes the monitor separately, so a synchronized
            // method on another thread can run between buffered commands.
            for(PrintJob.IPrintCommand command = (PrintJob.IPrintCommand) this.commandsQueuedFromAsynchronListenerThread.dequeueNextElement(); command != MARKER; command = (PrintJob.IPrintCommand) this.commandsQueuedFromAsynchronListenerThread
                    .dequeueNextElement())
            {
                this.log.debug("sending buffered command '%s'", command);
                synchronized(this)
                {
                    this.protocolTimeout = this.printerDevice.adjustProtocolTimeoutFor(this.protocolTimeout, command);
                    send(command.byteArray());
                }
            }
        }

    }

    /**
     * Performs a printer synchronization. Opposite to aliveness test a printer synchronization is intended to wait for
     * an answer for a newly issued sequence. What this sequence looks like has to be specified by the variant used by
     * the specific printer manufacturer. The method has to return after the answer came in or (in exceptional cases) a
     * time out occurred.
     *
     * @return List of answers for each protocol command in performed synchronized manner.
     *
     * @throws JposException
     *             ResultCode.E_TIMEOUT If communication with a peripheral device fails based on a protocol time out
     */
    @Override
    public final synchronized List<IPOSPrinterProxy.IPrinterAnswer> performSynchronization() throws JposException
    {
        if(runsOnAsynchronListenerBackgroundThread())
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, "Programming error: method performSynchronization() must not be called from a background thread!");
        }

        this.protocolTimeout = this.printerDevice.adjustProtocolTimeoutFor(this.protocolTimeout, this.printerSynchronizationCmd);

        try
        {
            send(this.printerSynchronizationCmd.byteArray());

            List<IPOSPrinterProxy.IPrinterAnswer> answerList = new ArrayList<IPOSPrinterProxy.IPrinterAnswer>();
            IPOSPrinterProxy.IPrinterAnswer answer = null;
            do
            {
                answer = this.answerBroker.waitForAnswer(TIME_BETWEEN_2_ALIVENESS_REQUESTS);
                // Every answer is kept, including data answers queued before the synchronization
                // answer. The loop ends with the first synchronization answer.
                answerList.add(answer);
            }while(!this.printerDevice.isPrinterSynchronizationAnswer(answer) && !this.powerStateTransitionToOnline);

            // This throws if the loop ended because of a transition to online. Otherwise answer is
            // the synchronization answer, and only that one is applied to the status.
            checkInterruptionByPowerStateTransition();

            // scan for just happened status update events
            this.printerStatus.updatePrinterStatus(answer);
            return answerList;
        }
        finally
        {
            this.protocolTimeout = MINIMAL_PROTOCOL_TIMEOUT;
        }

    }

    /**
     * Checks if the last asynchronous forwarded printing operation has been manually interrupted due to power state
     * transition. If being interrupted, the according exception is thrown. Does nothing otherwise.
     *
     * @throws JposException
     */
    private void checkInterruptionByPowerStateTransition() throws JposException
    {
        if(this.powerStateTransitionToOnline)
        {
            // This is read before signal(), because once signalled the listener thread goes on to
            // overwrite lastPowerSUEReceived with the online state.
            int lastPowerSUEState = this.lastPowerSUEReceived;

            this.answerAwaitingMethodInterrupted.signal();

            // Only a previous OFFLINE state maps to E_OFFLINE. OFF, OFF_OFFLINE and the initial -1
            // all give E_NOHARDWARE.
            if(lastPowerSUEState == JposConst.JPOS_PS_OFFLINE)
            {
                throw new JposException(JposConst.JPOS_E_OFFLINE, "printer was offline, protocol answer not expected to be received anymore");
            }
            else
            {
                throw new JposException(JposConst.JPOS_E_NOHARDWARE, "printer was powered off or was unplugged, protocol answer not expected to be received anymore");
            }
        }
    }

    @Override
    public final synchronized void reset()
    {
        // This clears everything a pending wait could act on: queued answers, buffered commands,
        // the error flag and an interrupting transition.
        this.answerBroker.reset();
        this.commandsQueuedFromAsynchronListenerThread.clear();
        this.errorOccurred = false;
        this.protocolTimeout = MINIMAL_PROTOCOL_TIMEOUT;
        this.powerStateTransitionToOnline = false;
    }

    private void initHWAfterPowerOn()
    {
        this.log.debug("Power on ASB received, going to reinitialize printer");
        try
        {
            // The buffered commands are dropped and the init sequence is sent under the monitor,
            // so no other send of this object runs in between. A failed send is only logged, and
            // the power event is still forwarded.
            synchronized(this)
            {
                this.commandsQueuedFromAsynchronListenerThread.clear();
                send(this.printerInitCmd.byteArray());
            }

            this.log.debug("forced printer reinitialization command executation after receiving power on ASB");
        }
        catch(final JposException e)
        {
            this.log.debug("reinitializing printer failed after having received power on ASB", e);
        }
    }

    @Override
    public int getCapPowerReporting()
    {
        return this.printerDevice.getCapPowerReporting();
    }

    /**
     * @return true if this printer proxy has been disconnected from the corresponding HW device due to power
     *         reporting. This method will always answer false if the printer device does not support power reporting.
     */
    @Override
    public boolean isDisconnected()
    {
        if(this.printerDevice.getCapPowerReporting() == JposConst.JPOS_PR_NONE)
        {
            // if no power state is reported, we cannot answer this question.
            return false;
        }

        // Only the reported power state is used here. An offline printer status while power is
        // online does not count as disconnected.
        return (this.lastKnownPowerState == JposConst.JPOS_PS_OFF || this.lastKnownPowerState == JposConst.JPOS_PS_OFFLINE || this.lastKnownPowerState == JposConst.JPOS_PS_OFF_OFFLINE);
    }

    /**
     * Abstraction of the printer device used by this proxy for the communication with the printer.
     */
    public interface IPrinterDevice
    {
        /**
         * Creates synchronization ASCII sequence to be used in this printer implementation.
         *
         * @return the sequence to be send for synchronization
         */
        PrintJob.IPrintCommand createPrinterSynchronizationCmd();

        /**
         * @param answer
         *            Is a plain answer received from a printer.
         * @return true, if answer contains an synchronization result and a status answer is contained (also if not
         *         needed anymore).
         */
        boolean isPrinterSynchronizationAnswer(IPOSPrinterProxy.IPrinterAnswer answer);

        /**
         * Creates the initialization ASCII sequence to be used in this printer implementation
         *
         * @return the sequence to be send during enabling
         */
        PrintJob.IPrintCommand createPrinterInitCmd();

        /**
         * Creates the finalization ASCII sequence to be used in this printer implementation
         *
         * @return the sequence to be send during disabling
         */
        PrintJob.IPrintCommand createPrinterFinalizeCmd();

        /**
         * @param answer
         *            Is a plain answer received from a printer.
         * @return true, if the answer is an asynchronous printer status answer (ASB).
         */
        boolean isPrinterStatusAnswer(IPOSPrinterProxy.IPrinterAnswer answer);

        /**
         * @return the initial printer status
         */
        IPrinterStatus initialPrinterStatus();

        /**
         * Sends the protocol dependent aliveness test command to the printer.
         *
         * @param overallTimeout
         */
        void sendAlivenessTestCmd(int overallTimeout) throws JposException;

        /**
         * @return The plain answer received from aliveness test is a aliveness test answer or not.
         */
        boolean isAlivenessTestAnswer(IPOSPrinterProxy.IPrinterAnswer answer);

        /**
         * Receives the answer of an aliveness test.
         *
         * @param timeout
         *            is the actual timeout to be used while performing alive test
         * @return the answer received from aliveness test.
         */
        IPOSPrinterProxy.IPrinterAnswer receiveAlivenessAnswer(int timeout) throws JposException;

        /**
         * @return The "protocol free" answer to be uses to detect if the last aliveness answer had been received
         */
        IPOSPrinterProxy.IPrinterAnswer initialAlivenessAnswer();

        /**
         * Specialized version of aliveness test. This test will be performed if the aliveness answers was giving
         * indefinite offline situation.
         * <p>
         * This function has the responsibility to aliveness test in order to find if this printer is definitely in
         * offline state.
         *
         * @param timeout
         * @param printerTimeout
         *            The timeout in the very moment on which aliveness test will be executed.
         * @return a aliveness answer indicating if a printer is in a definite offline state or not.
         */
        IPOSPrinterProxy.IPrinterAnswer specializeOfflineError(int timeout, int printerTimeout) throws JposException;

        /**
         * Allows to register an answer listener informed when an answer is received.
         */
        void addAsynchronAnswerListener(IAsynchronAnswerListener answerListener);

        /**
         * Allows to unregister an already registered answer listener. On unregistering it won't be informed any longer
         * about printer answers.
         */
        void removeAsynchronAnswerListener(IAsynchronAnswerListener answerListener);

        /**
         * @return the thread running the asynchronous listener or null if none is running at this time.
         */
        Thread asynchronAnswerListenerThread();

        /**
         * @return the used configuration
         */
        OSServiceConfiguration getOSServiceConfiguration();

        void claim(int timeout) throws JposException;

        void enable() throws JposException;

        void disable() throws JposException;

        void release() throws JposException;

        void close() throws JposException;

        /**
         * Sends the given byte sequence to the printer.
         *
         * @param sequence
         *            of bytes to be send.
         */
        void send(byte[] sequence, int timeout) throws JposException;

        /**
         * @return the adjusted time out in ms for protocol answers (such as for aliveness test)
         * @param protocolTimeout
         *            : The given protocol timeout (in ms) as it had been configured
         * @param nextCommand
         *            : is the command to be send as next operation to the printer. Can be used for detecting if the
         *            protocol timeout has to be adjusted.
         */
        int adjustProtocolTimeoutFor(int protocolTimeout, PrintJob.IPrintCommand nextCommand);

        /**
         * @return the power reporting capability of the printer, JposConst.JPOS_PR_NONE if the printer is not able to
         *         report its power state
         */
        int getCapPowerReporting();

        /**
         * Interface to be notified in case of asynchronous answers from the printer. There asynchronously received
         * answers can be:
         * <ul>
         * <li>status request answers
         * <li>data answers (but there are no data requests at time of asynchronous operation)
         * <li>network errors
         * <li>power state change notifications
         * </ul>
         */
        public static interface IAsynchronAnswerListener
        {
            /**
             * Called if an asynchronous answer from the printer has been received.
             */
            void asynchronAnswerReceived(IPOSPrinterProxy.IPrinterAnswer receivedAnswer);

            /**
             * Called if an asynchronous error has been occurred, either because of HW or network associated problems.
             */
            void errorOccurred(int errorCode, int errorCodeExtended, String errorText);

            /**
             * Called if a power status changing event is forwarded.
             */
            void powerStatusChanged(int newStatus);
        }

        /**
         * Interface to store and manage actual printer states.
         */
        public static interface IPrinterStatus extends IPOSPrinterProxy.IPrinterStatus
        {
            /**
             * Updates the printer status with the answer of an aliveness test.
             *
             * @param receivedAnswer
             *            Is the received aliveness answer
             */
            void updatePrinterStatusAfterAlivenessTest(IPOSPrinterProxy.IPrinterAnswer receivedAnswer);

            /**
             * Updates the proxy printer status in printer offline situation. This method is intended from to pipe an
             * explicit aliveness test answer to the printer status object.
             */
            void updatePrinterStatusAtOfflineSituation(IPrinterAnswer receivedAnswer);
        }
    }

}
