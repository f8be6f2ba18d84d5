/*
 * Wraps an IPOSPrinterProxy so each call is traced to a WNLogger before it is forwarded. The
 * static factory builds a private wrapper that holds the target proxy and the logger. Each wrapper
 * method logs the call with its arguments, delegates to the target, and then logs the return or
 * the returned value. On a JposException or RuntimeException it logs at debug level and rethrows
 * the same object. Callers keep the IPOSPrinterProxy type, so the wrapper can stand in wherever
 * the plain proxy is used.
 */
package com.wn.retail.jpos113.posprinter;

public final class IPOSPrinterProxyFactory {

    /**
     * Blocks instantiation; the class serves only its static factory method.
     */
    private IPOSPrinterProxyFactory() {
    };

    /**
     * Creates a logging wrapper for the given IPOSPrinterProxy and returns it as IPOSPrinterProxy.
     * 
     * @param objectToBeLogged must not be null
     * @return a non-null logger wrapped around the given object
     */
    public static final IPOSPrinterProxy createLoggingIPOSPrinterProxy(IPOSPrinterProxy objectToBeLogged, com.wn.log.WNLogger logger) {
        // Neither argument is checked here. A null target fails only on the first forwarded call,
        // inside the try, so that NullPointerException is logged and rethrown. A null logger fails
        // at debugCall before any delegation.
        return new IPOSPrinterProxyLogWrapper(objectToBeLogged, logger);
    }

    /**
     * Every method follows one pattern: debugCall with the name and arguments, delegate inside
     * try, then debugReturn or debugReturnValue only on normal completion. Catch blocks log and
     * rethrow the caught exception unchanged, so callers see the same exception as from the
     * unwrapped proxy. Errors and other throwables are not caught and pass through with no log
     * entry.
     */
    private static final class IPOSPrinterProxyLogWrapper implements IPOSPrinterProxy {

        /**
         * The wrapped proxy that receives every call; fixed at construction, so one wrapper always
         * forwards to the same target.
         */
        private final IPOSPrinterProxy objectToTrace;

        /**
         * Destination of all trace output; every forwarded call first writes a debugCall entry
         * here.
         */
        private final com.wn.log.WNLogger logger;

        /**
         * Creates a logging wrapper for the given IPOSPrinterProxy.
         * 
         * @param objectToTrace must not be null
         * @param logger the logger to write to
         */
        IPOSPrinterProxyLogWrapper(IPOSPrinterProxy objectToTrace, com.wn.log.WNLogger logger) {
            // Both references are stored as given, with no copy or check.
            this.objectToTrace = objectToTrace;
            this.logger = logger;
        }

        public final void setWaitTimeForAlivenessAnswer(int waitTime) {
            logger.debugCall("setWaitTimeForAlivenessAnswer", waitTime);
            try {
                objectToTrace.setWaitTimeForAlivenessAnswer(waitTime);
                logger.debugReturn("setWaitTimeForAlivenessAnswer");
            } catch (java.lang.RuntimeException ex) {
                // The exception is logged and then thrown again as the same object, so logging
                // never swallows or replaces a failure of the wrapped proxy.
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final void resetWaitTimeForAlivenessAnswer() {
            logger.debugCall("resetWaitTimeForAlivenessAnswer");
            try {
                objectToTrace.resetWaitTimeForAlivenessAnswer();
                logger.debugReturn("resetWaitTimeForAlivenessAnswer");
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final void evaluateOfflineStateInAlivenessAnswers() {
            // The name logged for this call is the spelling in this string rather than the
            // interface method name, so log searches must use this spelling.
            logger.debugCall("evaluateOfflineStateInAlivnessAnswers");
            try {
                objectToTrace.evaluateOfflineStateInAlivenessAnswers();
                logger.debugReturn("evaluateOfflineStateInAlivnessAnswers");
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final void ignoreOfflineStateInAlivenessAnswers() {
            // The same logged spelling applies here and in the matching debugReturn below.
            logger.debugCall("ignoreOfflineStateInAlivnessAnswers");
            try {
                objectToTrace.ignoreOfflineStateInAlivenessAnswers();
                logger.debugReturn("ignoreOfflineStateInAlivnessAnswers");
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final void claim(int timeout) throws jpos.JposException {
            logger.debugCall("claim", timeout);
            try {
                objectToTrace.claim(timeout);
                // Reached only if claim returned normally; a failed claim leaves a debugCall entry
                // followed by an exception entry instead of a return entry.
                logger.debugReturn("claim");
            } catch (jpos.JposException je) {
                // JposException is caught first so the checked device error gets its own log
                // message. The two types are unrelated, so the catch order does not change which
                // block runs.
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final void enable() throws jpos.JposException {
            logger.debugCall("enable");
            try {
                objectToTrace.enable();
                logger.debugReturn("enable");
            } catch (jpos.JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final void disable() throws jpos.JposException {
            logger.debugCall("disable");
            try {
                objectToTrace.disable();
                logger.debugReturn("disable");
            } catch (jpos.JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final void release() throws jpos.JposException {
            logger.debugCall("release");
            try {
                objectToTrace.release();
                logger.debugReturn("release");
            } catch (jpos.JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final void close() throws jpos.JposException {
            logger.debugCall("close");
            try {
                objectToTrace.close();
                logger.debugReturn("close");
            } catch (jpos.JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final com.wn.retail.jpos113.posprinter.IPOSPrinterProxy.IPrinterStatus printerStatus() {
            logger.debugCall("printerStatus");
            try {
                // The caller receives whatever debugReturnValue hands back.
                return logger.debugReturnValue("printerStatus", objectToTrace.printerStatus());
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final void setCommandUnresponsivenessTime(int timeout) {
            logger.debugCall("setCommandUnresponsivenessTime", timeout);
            try {
                // The timeout is logged as passed; no range check happens in the wrapper.
                objectToTrace.setCommandUnresponsivenessTime(timeout);
                logger.debugReturn("setCommandUnresponsivenessTime");
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final void resetCommandUnresponsivenessTime() {
            logger.debugCall("resetCommandUnresponsivenessTime");
            try {
                objectToTrace.resetCommandUnresponsivenessTime();
                logger.debugReturn("resetCommandUnresponsivenessTime");
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final java.util.List<com.wn.retail.jpos113.posprinter.IPOSPrinterProxy.IPrinterAnswer> executeAndAnswer(PrintJob.IPrintCommand nextPrintCommand) throws jpos.JposException {
            // The print command is logged before execution, so a command that hangs or fails still
            // appears in the log.
            logger.debugCall("executeAndAnswer", nextPrintCommand);
            try {
                // The delegate runs as the argument of debugReturnValue, so the answer list is
                // logged only after executeAndAnswer returns. An exception from it skips the
                // return logging and goes to the catch blocks.
                return logger.debugReturnValue("executeAndAnswer", objectToTrace.executeAndAnswer(nextPrintCommand));
            } catch (jpos.JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final void execute(PrintJob.IPrintCommand nextPrintCommand) throws jpos.JposException {
            logger.debugCall("execute", nextPrintCommand);
            try {
                // Unlike executeAndAnswer, nothing comes back, so only the method name is logged
                // on return.
                objectToTrace.execute(nextPrintCommand);
                logger.debugReturn("execute");
            } catch (jpos.JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final java.util.List<com.wn.retail.jpos113.posprinter.IPOSPrinterProxy.IPrinterAnswer> performSynchronization() throws jpos.JposException {
            logger.debugCall("performSynchronization");
            try {
                // This takes the same return-through-logger path as executeAndAnswer: the
                // synchronization answers reach the caller via debugReturnValue.
                return logger.debugReturnValue("performSynchronization", objectToTrace.performSynchronization());
            } catch (jpos.JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final void reset() {
            logger.debugCall("reset");
            try {
                // reset declares no checked exception, so only RuntimeException is caught and
                // logged here.
                objectToTrace.reset();
                logger.debugReturn("reset");
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final int getCapPowerReporting() {
            logger.debugCall("getCapPowerReporting");
            try {
                // The interface declares no JposException for this getter, so only the runtime
                // catch exists.
                return logger.debugReturnValue("getCapPowerReporting", objectToTrace.getCapPowerReporting());
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final boolean isDisconnected() {
            logger.debugCall("isDisconnected");
            try {
                // isDisconnected goes through debugReturnValue like the other getters, so every
                // poll of the connection state adds a call and a return entry to the log.
                return logger.debugReturnValue("isDisconnected", objectToTrace.isDisconnected());
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }

        public final java.util.List<com.wn.retail.jpos113.posprinter.IPOSPrinterProxy.IPrinterAnswer> executeAndAnswer(PrintJob.IPrintCommand nextPrintCommand, int numberOfExpectedAnswerBytes) throws jpos.JposException {
            // Both the command and the number of expected answer bytes go into the call log.
            logger.debugCall("executeAndAnswer", nextPrintCommand, numberOfExpectedAnswerBytes);
            try {
                // Delegates to the two-argument overload of the wrapped proxy, passing the
                // expected byte count unchanged.
                return logger.debugReturnValue("executeAndAnswer", objectToTrace.executeAndAnswer(nextPrintCommand, numberOfExpectedAnswerBytes));
            } catch (jpos.JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (java.lang.RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }


        }


    }
}
