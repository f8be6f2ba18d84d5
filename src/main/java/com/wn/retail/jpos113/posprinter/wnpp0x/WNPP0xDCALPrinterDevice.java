package com.wn.retail.jpos113.posprinter.wnpp0x;

import static com.wn.retail.jpos.BitCheck.isBit0Set;
import static com.wn.retail.jpos.BitCheck.isBit2Set;
import static com.wn.retail.jpos.BitCheck.isBit3Set;
import static com.wn.retail.jpos.BitCheck.isBit5Set;
import static com.wn.retail.jpos.BitCheck.isBit6Set;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.dcal.DCALEventListener;
import com.wn.retail.jpos113.dcal.IRetailDevice;
import com.wn.retail.jpos113.dcal.TraceRetailDevice;
import com.wn.retail.jpos113.posprinter.ByteSequence;
import com.wn.retail.jpos113.posprinter.ByteSequenceBuilder;
import com.wn.retail.jpos113.posprinter.IPOSPrinterProxy;
import com.wn.retail.jpos113.posprinter.IPOSPrinterProxy.IPrinterAnswer;
import com.wn.retail.jpos113.posprinter.POSPrinterProxyASBBased;
import com.wn.retail.jpos113.posprinter.PrintJob.IPrintCommand;

import java.util.ArrayList;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;

/**
 * IPrinterDevice-class for the different WNPP0x based printers.
 */
final class WNPP0xDCALPrinterDevice implements POSPrinterProxyASBBased.IPrinterDevice, DCALEventListener
{
	private static final String GS_r_1 = "\u001dr\u0001";
	private static final int GS_r_ANSWER_PATTERN = 0;
	private static final int GS_r_ANSWER_MASK = (0x10);

	private static final byte[] INITIAL_ASB = { 0, 0, 0, 0, 0, 0, 0 };
	private static int ASB_SIZE = 6;

	private final Object writeAccess = new Object();

	private final IRetailDevice dcal;
	private final WNLogger log;

	final static WNPP0xPrinterStatus initialASB = new WNPP0xPrinterStatus(INITIAL_ASB);
	private static final ByteSequence dleEot1Sequence = ByteSequence.createByteSequence("\u0010\u0004\u0001");
	private static final ByteSequence gsr1Sequence = ByteSequence.createByteSequence(GS_r_1);

	private static final int PP_ASB_FIRST_BYTE_PATTERN = 0b10000;
	private static final int PP_ASB_SECOND_BYTE_PATTERN = 0b01111;

	/**
	 * the printer is reset; additionally automatic full status updates from
	 * the printer are turned on.
	 */
	private final ByteSequence printerInitializationSequence;
	private final IPrintCommand printerFinalizeSequence;
	private final long constructorMainThreadId;

	WNPP0xDCALPrinterDevice(String logicalDeviceName, String loggerBaseName) throws JposException
	{
		constructorMainThreadId = Thread.currentThread().getId();
		this.log = WNLoggerFactory.getLogger(loggerBaseName, WNPP0xDCALPrinterDevice.class.getSimpleName());

		this.dcal = TraceRetailDevice.instanciateRetailDevice("POSPrinter." + logicalDeviceName, "");
		dcal.addEventListener(this);
		log.trace("class '%s' has been instantiated for open name '%s'", WNPP0xDCALPrinterDevice.class.getSimpleName(),
				logicalDeviceName);

		final ByteSequenceBuilder builder = new ByteSequenceBuilder();
		builder.add(WNPP0xPrinterSequenceCreator.RESET_PRINTER_ESC_AT);
		builder.add(WNPP0xPrinterSequenceCreator.ENABLE_AUTOMATIC_FULL_STATUS);
		printerInitializationSequence = builder.toByteSequence();
		printerFinalizeSequence = WNPP0xPrinterSequenceCreator.DISABLE_AUTOMATIC_FULL_STATUS;
	}

	// ===================================================
	// API used by POSPrinterProxyASBBased
	// ===================================================

	// printer synchronization

	/**
	 Create a printer specific get printer status command for requesting the printer status by using at an early stage of print proxy internal error
	 handling, when a read of any printer answer does not deliver error and writes of read-requests to the printer do not deliver errors
	 */
	@Override
	public IPrintCommand createPrinterSynchronizationCmd()
	{
		return gsr1Sequence;
	}

	/**
	 @return whether the parameter is a printers answer, which results from printing the print command from
	 {@link #createPrinterSynchronizationCmd()
	 sending}
	 */
	@Override
	public boolean isPrinterSynchronizationAnswer(IPrinterAnswer answer)
	{
		return isGSrAnswer(answer);
	}

	private static boolean isGSrAnswer(IPrinterAnswer answer)
	{
		if (answer.answerLength() != 1)
			return false;
		final byte answerByte = answer.answerByte(0);
		return ((answerByte & GS_r_ANSWER_MASK) == GS_r_ANSWER_PATTERN);
	}

	@Override
	public IPrintCommand createPrinterInitCmd()
	{
		return printerInitializationSequence;
	}

	@Override
	public IPrintCommand createPrinterFinalizeCmd()
	{
		return printerFinalizeSequence;
	}

	private IPrintCommand createAlivenessTestCmd()
	{
		return dleEot1Sequence;
	}

	@Override
	public boolean isAlivenessTestAnswer(final IPrinterAnswer answer)
	{
		if (answer.answerLength() != 1)
			return false;
		return true;
	}

	@Override
	public IPrinterAnswer receiveAlivenessAnswer(final int receiveTimeout) throws JposException
	{
		byte[] answerByte = new byte[1];
		final int readCount = dcal.read(answerByte, 0, answerByte.length, receiveTimeout);
		if (readCount == 0)
			return IPrinterAnswer.NO_ANSWER;
		return new WNPP0xPrinterAnswer(answerByte);
	}

	@Override
	public IPrinterAnswer initialAlivenessAnswer()
	{
		final byte[] answerByte = { 0 };
		return new WNPP0xPrinterAnswer(answerByte);
	}

	@Override
	public IPrinterAnswer specializeOfflineError(final int receiveTimeout, final int writeTimeout) throws JposException
	{
		byte[] answerByte = new byte[3];
		// do not check whether answer-pattern and offline pattern match
		// in offline case : get the offline, error and paper sensor status (DLE EOT 2, 3, 4)
		sendAlivenessTestCmdWhileHandShakeDisabled(ByteSequence.createByteSequence("\u0010\u0004\u0002"), writeTimeout);
		answerByte[0] = receiveAlivenessAnswer(receiveTimeout).answerByte(0);
		sendAlivenessTestCmdWhileHandShakeDisabled(ByteSequence.createByteSequence("\u0010\u0004\u0003"), writeTimeout);
		answerByte[1] = receiveAlivenessAnswer(receiveTimeout).answerByte(0);
		sendAlivenessTestCmdWhileHandShakeDisabled(ByteSequence.createByteSequence("\u0010\u0004\u0004"), writeTimeout);
		answerByte[2] = receiveAlivenessAnswer(receiveTimeout).answerByte(0);
		return new WNPP0xPrinterAnswer(answerByte);
	}

	private void sendAlivenessTestCmdWhileHandShakeDisabled(final IPrintCommand alivenessTestCmd, final int writeTimeout)
			throws JposException
	{
		final boolean successfullyWritten;
		synchronized (writeAccess) {
			successfullyWritten = dcal.write(alivenessTestCmd.byteArray(), 0, alivenessTestCmd.byteArray().length,
					writeTimeout);
		}
		if (!successfullyWritten) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "unsuccessful write to pos printer");
		}
	}

	@Override
	public boolean isPrinterStatusAnswer(IPrinterAnswer answer)
	{
		return isASB(answer);
	}

	private static boolean isASB(IPrinterAnswer answer)
	{
		if (answer.answerLength() != ASB_SIZE)
			return false;
		final byte[] answerByte = answer.answerBytes();
		return (answerByte[0] == PP_ASB_FIRST_BYTE_PATTERN && answerByte[1] == PP_ASB_SECOND_BYTE_PATTERN);
	}

	@Override
	public IPrinterStatus initialPrinterStatus()
	{
		return initialASB.duplicate();
	}

	
	@Override
	public void sendAlivenessTestCmd(final int writeTimeout) throws JposException
	{
		sendAlivenessTestCmdWhileHandShakeDisabled(createAlivenessTestCmd(), writeTimeout);
	}

	@Override
	public void addAsynchronAnswerListener(IAsynchronAnswerListener listener)
	{
		asynchronyAnswerListeners.add(listener);
	}

	@Override
	public void removeAsynchronAnswerListener(IAsynchronAnswerListener listener)
	{
		asynchronyAnswerListeners.remove(listener);
	}

	private static class WNPP0xPrinterAnswer implements IPrinterAnswer
	{
		private final byte[] answer;

		WNPP0xPrinterAnswer(final byte[] answer, final int len)
		{
			this.answer = new byte[len];
			System.arraycopy(answer, 0, this.answer, 0, len);
		}

		WNPP0xPrinterAnswer(final byte[] answer)
		{
			this(answer, answer.length);
		}

		@Override
		public byte answerByte(int index)
		{
			return answer[index];
		}

		@Override
		public int answerLength()
		{
			return answer.length;
		}

		@Override
		public byte[] answerBytes()
		{
			return answer;
		}

		@Override
		public String toString()
		{
			return byteArrayToString(answer);
		}
	}

	static class WNPP0xPrinterStatus implements IPrinterStatus
	{
		private volatile byte printerStatusByte = 0;
		private volatile byte printerStatusByte1 = 0;
		private volatile byte printerStatusByte2 = 0;
		private volatile byte printerStatusByte3 = 0;
		private volatile byte printerStatusByte4 = 0;
		private volatile byte printerStatusByte5 = 0;
		private volatile byte printerStatusByte6 = 0;

		public WNPP0xPrinterStatus(final byte[] status)
		{
			printerStatusByte = status[0];
			printerStatusByte1 = status[1];
			printerStatusByte2 = status[2];
			printerStatusByte3 = status[3];
			printerStatusByte4 = status[4];
			printerStatusByte5 = status[5];
			printerStatusByte6 = status[6];

		}

		@Override
		public String toString()
		{
			return byteArrayToString(statusBytes());
		}

		@Override
		public IPrinterStatus duplicate()
		{
			return new WNPP0xPrinterStatus(statusBytes());
		}

		public byte[] statusBytes()
		{
			return new byte[] { printerStatusByte, printerStatusByte1, printerStatusByte2, printerStatusByte3,
					printerStatusByte4, printerStatusByte5, printerStatusByte6 };
		}

		// updateStatus : IAnswer

		@Override
		public void updatePrinterStatus(final IPrinterAnswer answer)
		{
			if (isASB(answer)) {
				updatePrinterStatusFromASB(answer);
			}
			else if (isGSrAnswer(answer)) {
				updatePrinterStatusFromGSrAnswer(answer);
			}
		}

		private void updatePrinterStatusFromASB(IPrinterAnswer printerStatus)
		{
			final byte[] answer = printerStatus.answerBytes();

			assert (isASB(printerStatus));

			if (printerStatusByte1 == (byte) 0 && printerStatusByte2 == (byte) 0) {
				printerStatusByte1 = answer[0];
				printerStatusByte2 = answer[1];
			}
			printerStatusByte3 = answer[2];
			printerStatusByte4 = answer[3];
			printerStatusByte5 = answer[4];
			printerStatusByte6 = answer[5];

		}

		private void updatePrinterStatusFromGSrAnswer(IPrinterAnswer synchronizationAnswer)
		{
			assert (isGSrAnswer(synchronizationAnswer));
			if (synchronizationAnswer.answerLength() >= 1) {
				// map the paper bits of the GS r answer into the receipt status byte
				byte statusByteNewBits = 0;
				statusByteNewBits |= ((synchronizationAnswer.answerByte(0) & 1) << 2);
				statusByteNewBits |= ((synchronizationAnswer.answerByte(0) & 4) >> 2);
				printerStatusByte3 |= statusByteNewBits;
			}
		}

		@Override
		public void updatePrinterStatus(IPOSPrinterProxy.IPrinterStatus otherPrinterStatus)
		{
			if (otherPrinterStatus instanceof WNPP0xPrinterStatus) {
				final IPrinterAnswer answer = new WNPP0xPrinterAnswer(((WNPP0xPrinterStatus) otherPrinterStatus).statusBytes());
				updatePrinterStatus(answer);
			}
		}

		@Override
		public void updatePrinterStatusAfterAlivenessTest(IPrinterAnswer printerStatus)
		{
			final byte[] answerByte = printerStatus.answerBytes();

			byte statusByteNewBits = 0;
			statusByteNewBits |= answerByte[0] & (1 << 3);

			statusByteNewBits |= answerByte[0] & (1 << 4);
			printerStatusByte |= statusByteNewBits;
		}

		@Override
		public void updatePrinterStatusAtOfflineSituation(IPrinterAnswer answer)
		{
			final byte[] answerByte = answer.answerBytes();

			byte statusByteNewBits = 0;
			statusByteNewBits |= (answerByte[0] & (1 << 2)) >> 2;
			statusByteNewBits |= (answerByte[0] & (1 << 3)) << 2;
			printerStatusByte4 |= statusByteNewBits;

			statusByteNewBits = 0;
			statusByteNewBits |= (answerByte[1] & (1 << 3)) >> 3;

			printerStatusByte6 |= statusByteNewBits;

			statusByteNewBits = 0;
			statusByteNewBits |= (answerByte[1] & (1 << 5));
			statusByteNewBits |= (answerByte[1] & (1 << 6));
			printerStatusByte |= statusByteNewBits;

			statusByteNewBits = 0;
			statusByteNewBits |= (answerByte[2] & (1 << 2));
			statusByteNewBits |= (answerByte[2] & (1 << 5)) >> 5;
			printerStatusByte3 |= statusByteNewBits;
		}

		@Override
		public boolean cashDrawerClosed()
		{
			return true;
		}

		@Override
		public boolean offline()
		{
			return isBit3Set(printerStatusByte);
		}

		@Override
		public boolean coverOpened()
		{
			return isBit0Set(printerStatusByte4);
		}

		@Override
		public boolean feedButtonPressed()
		{
			return isBit5Set(printerStatusByte4);
		}

		public boolean macroExecute()
		{
			return false;
		}

		public boolean panelSwitch()
		{
			return false;
		}

		@Override
		public boolean mechanicalError()
		{
			return false;
		}

		@Override
		public boolean autoCutterError()
		{
			return isBit0Set(printerStatusByte6);
		}

		@Override
		public boolean unrecoverableError()
		{
			return isBit2Set(printerStatusByte6) || isBit3Set(printerStatusByte6);
		}

		@Override
		public boolean recoverableError()
		{
			return isBit6Set(printerStatusByte);
		}

		@Override
		public boolean journalNearEnd()
		{
			return false;
		}

		@Override
		public boolean receiptNearEnd()
		{
			return isBit2Set(printerStatusByte3);
		}

		@Override
		public boolean journalEnd()
		{
			return false;
		}

		@Override
		public boolean receiptEnd()
		{
			return isBit0Set(printerStatusByte3);
		}

		@Override
		public boolean docInserted()
		{
			return false;
		}

		@Override
		public boolean docPresent()
		{
			return false;
		}

		@Override
		public boolean docSelected()
		{
			return false;
		}

		@Override
		public boolean docPossibleToPrint()
		{
			return false;
		}

		public boolean fwDownloadFail()
		{
			return false;
		}

	}

	static byte setBit0(byte byteValue)
	{
		return (byte) ((byte) (byteValue & 0x00FF) | (byte) 0x01);
	}

	static byte resetBit0(byte byteValue)
	{
		return (byte) (byteValue & (~0x01));
	}

	static byte setBit1(byte byteValue)
	{
		return (byte) ((byte) (byteValue & 0x00FF) | (byte) 0x02);
	}

	static byte resetBit1(byte byteValue)
	{
		return (byte) (byteValue & (~0x02));
	}

	static byte setBit(final byte byteValue, final int bitNumber)
	{
		final byte bitMask = createBitmask(bitNumber);
		return (byte) ((byte) (byteValue & 0x00FF) | (byte) (bitMask & 0x00FF));
	}

	static byte resetBit(final byte byteValue, final int bitNumber)
	{
		final byte bitMask = createBitmask(bitNumber);
		return (byte) ((byte) (byteValue & 0x00FF) & (byte) (((~bitMask) & 0x00FF)));
	}

	private static byte createBitmask(final int bitNumber)
	{
		byte bitmask = 1;
		if (bitNumber >= 0 && bitNumber <= 8)
			bitmask = (byte) (((byte) (bitmask & 0x00FF)) << bitNumber);
		return bitmask;
	}

	private static String byteArrayToString(final byte[] byteArray)
	{
		final StringBuilder result = new StringBuilder(byteArray.length);
		for (int i = 0; i < byteArray.length; i++) {
			result.append("" + Integer.toHexString(byteArray[i] & 0x000000FF));
			char c = (char) byteArray[i];
			if (Character.isLetterOrDigit(c))
				result.append("('" + c + "')");
			result.append(" ");
		}
		return result.toString();
	}

	private final List<IAsynchronAnswerListener> asynchronyAnswerListeners = new ArrayList<IAsynchronAnswerListener>();
	private volatile Thread asynchronAnswerListenerThread = null;

	@Override
	public Thread asynchronAnswerListenerThread()
	{
		return asynchronAnswerListenerThread;
	}

	private void registerAsynchronousAnswerListenerThread()
	{
		if (asynchronAnswerListenerThread == null && Thread.currentThread().getId() != constructorMainThreadId)
			asynchronAnswerListenerThread = Thread.currentThread();
	}

	@Override
	public void errorOccurred(final int errorCodeIn, final int errorCodeExtended, final String message)
	{
		registerAsynchronousAnswerListenerThread();
		for (IAsynchronAnswerListener listener : asynchronyAnswerListeners) {
			listener.errorOccurred(errorCodeIn, errorCodeExtended, message);
		}
	}

	@Override
	public void inputAvailable(final byte[] data, final int datalen)
	{
		registerAsynchronousAnswerListenerThread();
		final IPrinterAnswer answer = new WNPP0xPrinterAnswer(data, datalen);
		if (isASB(answer))
			traceASB(answer.answerBytes());
		else if (isGSrAnswer(answer))
			traceGSr(answer.answerBytes());
		else
			traceData(answer.answerBytes());
		for (IAsynchronAnswerListener listener : asynchronyAnswerListeners) {
			listener.asynchronAnswerReceived(answer);
		}
	}

	private void traceData(final byte[] answerBytes)
	{
		if (log.isTraceEnabled()) {
			log.trace("WNPP0xDCALPrinterDevice.traceData(): data bytes = %d", answerBytes.length);
			for (int i = 0; i < answerBytes.length; i++) {
				log.trace("WNPP0xDCALPrinterDevice.traceData(): data[byte %d][0x%02x]", Integer.valueOf(i),
						Byte.valueOf(answerBytes[i]));
			}
		}
	}

	private void traceGSr(final byte[] answerBytes)
	{
		if (log.isTraceEnabled()) {
			log.trace("WNPP0xDCALPrinterDevice.traceGSr(): GSr bytes = " + answerBytes.length);
			if ((answerBytes[0] & 1) == 1) {
				log.trace("WNPP0xDCALPrinterDevice.traceGSr(): GSr[byte 0][bit 0] = Paper near end");
			}
			if ((answerBytes[0] & 2) == 2) {
				log.trace("WNPP0xDCALPrinterDevice.traceGSr(): GSr[byte 0][bit 1] = Paper near end");
			}
			if ((answerBytes[0] & 4) == 4) {
				log.trace("WNPP0xDCALPrinterDevice.traceGSr(): GSr[byte 0][bit 2] = Paper not present");
			}
			if ((answerBytes[0] & 8) == 8) {
				log.trace("WNPP0xDCALPrinterDevice.traceGSr(): GSr[byte 0][bit 3] = Paper not present");
			}
			if ((answerBytes[0] & 16) == 16) {
				log.trace("WNPP0xDCALPrinterDevice.traceGSr(): GSr[byte 0][bit 4] = RESERVED");
			}
			if ((answerBytes[0] & 32) == 32) {
				log.trace("WNPP0xDCALPrinterDevice.traceGSr(): GSr[byte 0][bit 5] = Undefined");
			}
			if ((answerBytes[0] & 64) == 64) {
				log.trace("WNPP0xDCALPrinterDevice.traceGSr(): GSr[byte 0][bit 6] = Undefined");
			}
			if ((answerBytes[0] & 128) == 128) {
				log.trace("WNPP0xDCALPrinterDevice.traceGSr(): GSr[byte 0][bit 7] = RESERVED");
			}
		}
	}

	private void traceASB(final byte[] answer)
	{
		if (log.isTraceEnabled()) {
			log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB bytes = " + answer.length);
			int byteNumber = 2;
			if ((answer[byteNumber] & 1) == 1) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 0] = Paper not present", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 2) == 2) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 1] = Reserved", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 4) == 4) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 2] = Near paper end", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 8) == 8) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 3] = RESERVED", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 16) == 16) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 4] = RESERVED", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 32) == 32) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 5] = Ticket present in output", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 64) == 64) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 6] = Virtual paper end", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 128) == 128) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 7] = Ticket aligned to notch", (byteNumber + 1));
			}
			byteNumber++;
			if ((answer[byteNumber] & 1) == 1) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 0] = Cover opened(0)", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 2) == 2) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 1] = Cover opened(1)", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 4) == 4) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 2] = Spooling", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 8) == 8) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 3] = Drag paper motor on", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 16) == 16) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 4] = RESERVED", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 32) == 32) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 5] = LF key pressed", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 64) == 64) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 6] = FF key pressed", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 128) == 128) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 7] = RESERVED", (byteNumber + 1));
			}
			byteNumber++;
			if ((answer[byteNumber] & 1) == 1) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 0] = Head temperature error", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 2) == 2) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 1] = RS232 COM error", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 4) == 4) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 2] = RESERVED", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 8) == 8) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 3] = Power supply voltage error", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 16) == 16) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 4] = RESERVED", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 32) == 32) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 5] = Not acknowledge command error", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 64) == 64) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 6] = Paper jam", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 128) == 128) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 7] = RESERVED", (byteNumber + 1));
			}
			byteNumber++;
			if ((answer[byteNumber] & 1) == 1) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 0] = Cutter error", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 2) == 2) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 1] = RESERVED", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 4) == 4) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 2] = RAM error", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 8) == 8) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 3] = EEPROM error", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 16) == 16) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 4] = RESERVED", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 32) == 32) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 5] = RESERVED", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 64) == 64) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 6] = RESERVED", (byteNumber + 1));
			}
			if ((answer[byteNumber] & 128) == 128) {
				log.trace("WNPP0xDCALPrinterDevice.traceASB(): ASB[byte %d][bit 7] = RESERVED", (byteNumber + 1));
			}
		}
	}

	@Override
	public void statusUpdateOccurred(int newStatus)
	{
		registerAsynchronousAnswerListenerThread();
		for (IAsynchronAnswerListener listener : asynchronyAnswerListeners) {
			listener.powerStatusChanged(newStatus);
		}
	}

	@Override
	public OSServiceConfiguration getOSServiceConfiguration()
	{
		return dcal != null ? dcal.getOSServiceConfiguration() : null;
	}

	@Override
	public void claim(final int timeout) throws JposException
	{
		dcal.claim(timeout);
	}

	@Override
	public void enable() throws JposException
	{
		dcal.enable();
	}

	@Override
	public void disable() throws JposException
	{
		dcal.disable();
	}

	@Override
	public void release() throws JposException
	{
		dcal.release();
	}

	@Override
	public void close() throws JposException
	{
		try {
			if (dcal != null)
				dcal.close();
		}
		catch (JposException je) {
			// a failing close of the DCAL is ignored
			log.warn("DCAL close failed - ignore it", je);
		}
		finally {
			dcal.removeEventListener(this);
		}
	}

	@Override
	public void send(byte[] sequence, int printerTimeout) throws JposException
	{
		final boolean writeSuccesfull;
		synchronized (writeAccess) {
			writeSuccesfull = dcal.write(sequence, 0, sequence.length, printerTimeout);
		}
		if (!writeSuccesfull) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "unsuccessful write to printer");
		}
	}

	@Override
	public int adjustProtocolTimeoutFor(int accumulatedProtocolTimeout, IPrintCommand command)
	{
		final int newTimeOutDelta = (command.byteArray().length * 9600 / 1000 * 4);
		return accumulatedProtocolTimeout + newTimeOutDelta;
	}

	IRetailDevice dcal()
	{
		return dcal;
	}

	@Override
	public int getCapPowerReporting()
	{
		int cap = JposConst.JPOS_PR_NONE;
		try {
			cap = dcal.getCapPowerReporting();
		}
		catch (JposException je) {
			log.warn("dcal.getCapPowerReporting() failed; defaulting to JPOS_PR_NONE", je);
		}
		return cap;
	}

}
