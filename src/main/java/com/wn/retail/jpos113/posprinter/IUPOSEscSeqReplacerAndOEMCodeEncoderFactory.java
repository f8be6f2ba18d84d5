/*
 * Wraps an IUPOSEscSeqReplacerAndOEMCodeEncoder in a decorator that logs, at debug level, every
 * interface call with its arguments, forwards it to the wrapped object, then logs the normal
 * return or the exception before rethrowing it. Callers get the wrapper only through the static
 * factory method. The wrapper keeps no state beyond the delegate and the logger, so all encoding
 * behaviour remains the delegate's own.
 */
package com.wn.retail.jpos113.posprinter;

import com.wn.log.WNLogger;

import jpos.JposException;

public final class IUPOSEscSeqReplacerAndOEMCodeEncoderFactory {

    /**
     * Private so the class serves only as a holder for the static factory method.
     */
    private IUPOSEscSeqReplacerAndOEMCodeEncoderFactory() {
        super();
    }

    /**
     * Builds a new wrapper on each call; neither argument is checked, so a null logger shows up as
     * a NullPointerException at the wrapper's first logging call.
     */
    public static final IUPOSEscSeqReplacerAndOEMCodeEncoder createLoggingIUPOSEscSeqReplacerAndOEMCodeEncoder(
            final IUPOSEscSeqReplacerAndOEMCodeEncoder objectToBeLogged,
            final WNLogger                             logger) {

        return new IUPOSEscSeqReplacerAndOEMCodeEncoderLogWrapper(
                objectToBeLogged, logger);
    }

    private static final class IUPOSEscSeqReplacerAndOEMCodeEncoderLogWrapper implements IUPOSEscSeqReplacerAndOEMCodeEncoder {
        private final IUPOSEscSeqReplacerAndOEMCodeEncoder objectToTrace;
        private final WNLogger                             logger;

        IUPOSEscSeqReplacerAndOEMCodeEncoderLogWrapper(
                final IUPOSEscSeqReplacerAndOEMCodeEncoder objectToTrace,
                final WNLogger                             logger) {

            this.objectToTrace = objectToTrace;
            this.logger        = logger;
        }

        public final PrintJob replace(
                final java.lang.String _outputValue) {

            // Logging the call before delegating keeps the arguments in the log even when the
            // delegate throws.
            logger.debugCall("replace",
                new Object[] { _outputValue });

            try {
                // The delegate's result passes through debugReturnValue, and whatever that returns
                // becomes this method's result.
                return logger.debugReturnValue("replace",
                    objectToTrace.replace(
                        _outputValue));

            } catch (RuntimeException ex) {
                // Only RuntimeException is caught, so an Error from the delegate propagates
                // without a log entry.
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        public final void validate(
                final java.lang.String _outputValue)

                throws JposException
        {
            logger.debugCall("validate",
                new Object[] { _outputValue });

            try {
                objectToTrace.validate(
                    _outputValue);

                // Reached only when the delegate returns normally, so a missing return entry in
                // the log marks a failed call.
                logger.debugReturn("validate");
            } catch (JposException je) {
                // The same exception instance is rethrown, so callers see the original type and
                // stack trace.
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;

            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        public final void enableEncoding() {

            logger.debugCall("enableEncoding",
                new Object[] {  });

            try {
                objectToTrace.enableEncoding();

                logger.debugReturn("enableEncoding");
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        public final void disableEncoding() {

            logger.debugCall("disableEncoding",
                new Object[] {  });

            try {
                objectToTrace.disableEncoding();

                logger.debugReturn("disableEncoding");
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        public final void setEncoding(
                final int newValue) {

            logger.debugCall("setEncoding",
                new Object[] { newValue });

            try {
                // The wrapper's parameter is named newValue but is forwarded unchanged as the
                // interface's _encoding argument.
                objectToTrace.setEncoding(
                    newValue);

                logger.debugReturn("setEncoding");
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        public final void checkEncodingSupport(
                final int _csValue)

                throws java.io.UnsupportedEncodingException
        {
            logger.debugCall("checkEncodingSupport",
                new Object[] { _csValue });

            try {
                objectToTrace.checkEncodingSupport(
                    _csValue);

                logger.debugReturn("checkEncodingSupport");
            } catch (java.io.UnsupportedEncodingException uee) {
                // Logged separately from runtime exceptions so an unsupported character set can be
                // told apart from other failures.
                logger.debug("checked exception of type 'java.io.UnsupportedEncodingException' happened", uee);
                throw uee;

            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

    }
}
