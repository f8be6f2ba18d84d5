package com.wn.retail.jpos113.dcal;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.io.jna.ISimplePort;
import com.wn.retail.io.jna.JnaFactory;
import com.wn.retail.io.jna.exception.JnaDeviceNotConnectedException;
import com.wn.retail.io.jna.exception.JnaException;
import com.wn.retail.io.jna.exception.JnaIllegalStateException;
import com.wn.retail.io.jna.exception.JnaOperationFailedException;
import com.wn.retail.io.jna.exception.JnaTimeoutException;
import com.wn.retail.jpos113.OSServiceConfiguration;

import jpos.JposConst;
import jpos.JposException;

/**
 * This class implements the communication (dcal) level of the TH250 printer.
 */
public class TH250CommDevice extends IRetailDevice {

	static	int 	ASB_SIZE = 4;
	/*
	 * First byte of an automatic status back (ASB) message
	 */
	private final static int ASB_FIRST_BYTE_MASK 	= 0x93;
	public  final static int ASB_FIRST_BYTE_PATTERN = 0x10;
	/*
	 * Second to fourth byte of an automatic status back (ASB) message
	 */
	public final static int ASB_234BYTE_MASK 	 	= 0x90;
	public final static int ASB_234BYTE_PATTERN 	= 0x00;
	

	
	/*
	 * Answer to DLE EOT one byte command
	 */
	public final static int DLE_EOT_ANSWER_MASK = 0x93;
	public final static int DLE_EOT_ANSWER_PATTERN = 0x12;
	/*
	 * Answer to GS EOT one byte command
	 */
	public final static int GS_EOT_ANSWER_MASK = 0x93;
	public final static int GS_EOT_ANSWER_PATTERN = 0x12;
	/*
	 * Answer to GS ENQ one byte command
	 */
	public final static int GS_ENQ_ANSWER_MASK = 0x80;
	public final static int GS_ENQ_ANSWER_PATTERN = 0x80;
	/*
	 * Answer to ESC u 0
	 */
	final static int ESC_u_0_ANSWER_MASK = 0xfc;
	final static int ESC_u_0_ANSWER_PATTERN = 0x00;
	/*
	 * Answer to ESC v
	 */
	final static int ESC_v_ANSWER_MASK = 0x98;
	final static int ESC_v_ANSWER_PATTERN = 0x00;
	/*
	 * Answer to GS I
	 */
	final static int GS_I_ANSWER_MASK = 0x90;
	final static int GS_I_ANSWER_PATTERN = 0x00;

	final static int GS_r_ANSWER_MASK = 0x90;
	final static int GS_r_ANSWER_PATTERN = 0x00;
	/*
	 *  Answer to Batch mode
	 */
	static final int BATCH_MODE_ANSWER_PATTERN = 0x00;
	// Answer to Synchronisation
	static final int SYNCHRONISATION_ANSWER_PATTERN = 0x00;
	static final int SYNCHRONISATION_ANSWER_MASK = 0x90;

	private static final int IS_PRINTER = 1; // device is a printer

	private int type = IS_PRINTER;

	/*
	 * Waiting time for the synchronisation answer in milliseconds
	 */
	static final int synchronisationAnswerWaitTime = 3000;

	/*
	 * Answer mask and pattern for the aliveness test command answer
	 */
	final static byte ALIVENESS_TEST_ANSWER_MASK = (byte) 0xED;
	final static int ALIVENESS_TEST_ANSWER_PATTERN = 0x12;

	/*
	 * Waiting time for the aliveness answer in milliseconds
	 */
	static final int livenessAnswerWaitTime = 1000;

	private final Object syncListenerAccess = new Object();
	private final OSServiceConfiguration deviceConfiguration;
	private final ISimplePort device;
	private DeviceConnector deviceConnector = null;

	/*
	 * Attributes
	 */
	private DCALEventListener dcalListener = null;
	private volatile boolean isOpened = false;
	private volatile boolean isClaimed = false;
	private volatile boolean isEnabled = false;

	private final WNLogger log;
	private final ReadBuffer readBuffer = new ReadBuffer();
	
	/**
	 * Constructor
	 * @throws JposException 
	 */
	@SuppressWarnings("deprecation")
	public TH250CommDevice(String configurationFile, OSServiceConfiguration regEntries) throws JposException {
		String loggerBaseName = "POSPrinter" + "." + regEntries.getValue("logicalName");
		log = WNLoggerFactory.getLogger(loggerBaseName, getClass().getName());		
		this.deviceConfiguration = regEntries;
		
		int usbVendorId = regEntries.getMandatoryIntValue("vendorID");
		int usbProductId = regEntries.getMandatoryIntValue("productID");
		// miNo is optional, and -1 is passed when it is not configured.
		int usbMi = regEntries.getOptionalValue("miNo", -1);
		device = JnaFactory.getUsbPrintDevice(usbVendorId, usbProductId, usbMi);
		
		// Only the port object is created here; the port itself is opened in claim().
		isOpened = true;
	}
	
	

	


	/**
	 * Returns true if the device is currently in an opened state.
	 * 
	 * @return true if the device is currently in opened state and false if not.
	 */
	public boolean isOpened() {
		return isOpened;
	}

	/**
	 * Calls the disable and release method in form of the target service
	 * of this common device. Sets the opened flag to false.
	 * 
	 * @throws JposException specifying the reason of failure
	 */
	public void close() throws JposException {
		// Each step runs only when needed, since disable() and release() throw if the device is
		// not in the matching state.
		if (isEnabled) {
			disable();
		}
		if (isClaimed) {
			release();
		}

		isOpened = false;
	}

	/**
	 * Works equivalently to the abstract claim method, but with specifying
	 * an timeout value of 1 millisecond.
	 * @throws JposException specifying the reason of failure
	 */
	public void claim() throws JposException {
		claim(1);
	}

	/**
	 * Tries to claim the device.
	 * @param timeout in milliseconds, currently unused.
	 * @throws JposException specifying the reason of failure
	 */
	public void claim(int timeout) throws JposException {
		if (isOpened == false) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.claim() not allowed while isClosed==false");
		}

		if (isClaimed) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.claim() not allowed while isClaimed==true");
		}
		// A new DeviceConnector is needed for each claim because a Java Thread can be started only
		// once. It starts paused until enable().
		deviceConnector = new DeviceConnector();
		deviceConnector.startConnection();
		isClaimed = true;
	}

	/**
	 * It stops forwarding event of the common device specific back to
	 * the target service and releases the device.
	 * @throws JposException specifying the reason of failure
	 */
	public void release() throws JposException {
		if (isOpened == false) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.release() not allowed while isClosed==false");
		}

		if (isClaimed == false) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.release() not allowed while isClaimed==false");
		}

		if (isEnabled) {
			disable();
		}

		deviceConnector.stopConnection();
		isClaimed = false;
	}

	/**
	 * Returns true in case a previous successfully claim() was made, false if not.
	 * 
	 * @return true in case a previous successfully claim() was made, false if not.
	 */
	public boolean isClaimed() {
		return isClaimed;
	}

	/**
	 * Enables reading from the device.
	 * @throws JposException specifying the reason of failure
	 */
	public void enable() throws JposException {
		if (isOpened == false) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.enable() not allowed while isClosed==false");
		}

		if (isClaimed == false) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.enable() not allowed while isClaimed==false");
		}

		if (isEnabled) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.enable() not allowed while isEnabled==true");
		}

		// start device receiver
		deviceConnector.shouldPause = false;
		deviceConnector.resumeFromPause();

		isEnabled = true;
	}

	/**
	 * Disables reading from the device.
	 *
	 * @throws JposException specifying the reason of failure
	 */
	public void disable() throws JposException {
		if (isOpened == false) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.disable() not allowed while isClosed==false");
		}

		if (isClaimed == false) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.disable() not allowed while isClaimed==false");
		}

		if (isEnabled == false) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.disable() not allowed while isEnabled==false");
		}

		//stop device receiver
		deviceConnector.shouldPause = true;
		deviceConnector.resumeFromPause();

		isEnabled = false;
	}

	/**
	 * Returns true in case a previous successfully enable() was made, false if not.
	 * 
	 * @return true in case a previous successfully enable() was made, false if not.
	 */
	public boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * Add a DCALEventListener to this object.
	 * @param l to add listener.
	 * @throws JposException specifying the reason of failure
	 */
	public void addEventListener(DCALEventListener l) throws JposException {
		synchronized (syncListenerAccess) {
			// Only one listener is held; a second add throws until the first is removed.
			if (dcalListener != null) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "DCALEventListener already registered (internal error)");
			}

			dcalListener = l;
		} // end sync listener access
	}

	/**
	 * Remove only if previously added DCALEventListener.
	 * @param l listener to remove.
	 */
	public void removeEventListener(DCALEventListener l) {
		synchronized (syncListenerAccess) {
			if (dcalListener == l) {
				dcalListener = null;
			}
		} // end sync listener access
	}

	/**
	 * Synchronous writing of a data block.
	 * The timeout value is interpreted in milliseconds.
	 * 
	 * @throws JposException specifying the reason of failure
	 */
	public boolean write(byte[] data, int offset, int bytes, int timeout) throws JposException {
		try {
			// The caller's array is passed unchanged only when the slice covers all of it;
			// otherwise the slice is copied first.
			if (offset == 0 && data.length == bytes) {
				device.write(data, timeout);
			} else {
				byte[] slice = new byte[bytes];
				System.arraycopy(data, offset, slice, 0, bytes);
				device.write(slice, timeout);
			}
			return true;
		} catch (JnaDeviceNotConnectedException e) {
			// Only a disconnect maps to JPOS_E_OFFLINE; every other failure becomes
			// JPOS_E_FAILURE.
			throw new JposException(JposConst.JPOS_E_OFFLINE, "dcal.write() failed: " + e.getMessage());
		} catch (JnaIllegalStateException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.write() failed: " + e.getMessage());
		} catch (JnaOperationFailedException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.write() failed: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.write() failed: " + e.getMessage());
		} catch (JnaTimeoutException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.write() failed: " + e.getMessage());
		}
	}

	/**
	 * Synchronous reading of a data block.
	 * The timeout value is interpreted in milliseconds.
	 * 
	 * @param buffer
	 * @param offset start position in the target buffer
	 * @param maxBytes maximum number of bytes to read
	 * @param timeout in milliseconds
	 * @return number of bytes read
	 * @throws JposException specifying the reason of failure
	 */
	public int read(byte[] buffer, int offset, int maxBytes, int timeout) throws JposException {
		return readBuffer.read(buffer, offset, maxBytes, timeout);
	}

	/**
	 * Synchronous writing and reading of a data block is not supported.
	 * Always throws a JposException.
	 *
	 */
	public int writeRead(byte[] data, int dataOffset, int bytes, byte[] buffer, int bufferOffset, int maxBytes,
			int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.writeRead() not allowed");
	}

	/**
	 * This method returns the configuration of the device specific os layer.
	 * @return configuration of the os layer
	 */
	public OSServiceConfiguration getOSServiceConfiguration() {
		return deviceConfiguration;
	}

    public String getDescription(int idx)
    {
        switch (idx)
        {
            default: return "";
        }
    }

	private class DeviceConnector extends Thread {
        private final Object deviceConnectorSleep = new Object();
		private volatile boolean shouldFinish = false;
		private volatile boolean shouldPause = true;

		private volatile boolean isOffline = false;

		private byte buffer[] = new byte[128];

		private static final int DEFAULT_TIMEOUT = 1000;

		private int readTimeout = DEFAULT_TIMEOUT;
		private int asbByteCounter = 0;
		private int dataByteCounter = 0;
		private byte asbBuffer[];

		
		public DeviceConnector() {
			super();
		}


		@Override
		public void run() {
			// Errors never end this loop. A failed close or open is retried after 100 ms, and only
			// stopConnection() ends it through shouldFinish.
			while (shouldFinish == false) {
				// check if device should be disconnected
				if (isOffline) {
					// After a disconnect the port is closed first, so the open step below starts a
					// fresh connection.
					if (device.getState() != ISimplePort.State.CLOSED) {
						try {
							device.close();
						} catch (JnaException e) {
							continue;
						} finally {
							// The finally pause also runs on the continue above, so a failing
							// close is retried at most every 100 ms.
							pause(100);
						}
					}
				}
				
				// try to get connected
				try {
					if (device.getState() == ISimplePort.State.CLOSED) {
						device.open();
					}
				} catch (JnaException e) {
					pause(100);
					continue;
				}

				// check if disabled for reading
				if (shouldPause) {
					// Waiting on deviceConnectorSleep lets enable(), disable() and
					// stopConnection() cut this wait short through resumeFromPause().
					pause(DEFAULT_TIMEOUT);
					continue;
				}

				// reading
				try {
					// readTimeout bounds the blocking read, so shouldFinish and shouldPause are
					// checked about once per second even when no data arrives.
					int bytesRead = device.read(buffer, readTimeout);
					// Any read that returns without an exception ends the offline state and
					// reports power online once, even if it returned no bytes.
					if (isOffline) {
						isOffline = false;
						fireStatusUpdateOccurred(JposConst.JPOS_SUE_POWER_ONLINE);
					}

					if (bytesRead > 0) {
						processInput(buffer, bytesRead);
					}
				} catch (JnaDeviceNotConnectedException e) {
					// Because isOffline is now set, the next pass closes and reopens the port.
					isOffline = true;
					fireStatusUpdateOccurred(JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
				} catch (JnaException e) {
					fireErrorOccurred(JposConst.JPOS_E_FAILURE, 0, "native error: " + e.getMessage());
					synchronized (this) {
						try {
							wait(100);
						} catch (InterruptedException interrupted) {
							Thread.currentThread().interrupt();
						}
					}
				}
			}
		}

		private void pause(int pauseTime) {
			synchronized (deviceConnectorSleep) {
				try {
					deviceConnectorSleep.wait(pauseTime);
				} catch (InterruptedException e) {
				    Thread.currentThread().interrupt();
				}
			}
		}
		
		void resumeFromPause() {
			synchronized (deviceConnectorSleep) {
				deviceConnectorSleep.notify();
			}
		}

		public void stopConnection() {
			// The order matters. shouldFinish is set before the thread is woken, and closing the
			// port ends a pending read, so the thread sees the flag on its next pass.
			shouldFinish = true;

			try { device.close(); } catch (JnaException e) { }
			resumeFromPause();
			try { join(30000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
			
			// last try to close if still not closed
			try { if (device.getState() != ISimplePort.State.CLOSED) { device.close(); } } catch (JnaException e) {}
		}


		public void startConnection() throws JposException {
			try {
				// The port is opened on the caller's thread, so claim() fails at once if it cannot
				// be opened. The thread starts only after a successful open.
				device.open();
			} catch (JnaIllegalStateException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.claim() failed: " + e.getMessage());
			} catch (JnaOperationFailedException e) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.claim() failed: " + e.getMessage());
			} 
			catch (JnaDeviceNotConnectedException e) {
				throw new JposException(JposConst.JPOS_E_OFFLINE, "dcal.claim() failed: " + e.getMessage());
			}
			start();
		}



		/**
		 * Notifies the registered DCALEventListener via its errorOccurred method.
		 */
		private void fireErrorOccurred(int jposErrorCode, int jposErrorCodeExtended, String errorString) {
			synchronized (syncListenerAccess) {
				if (dcalListener != null) {
					dcalListener.errorOccurred(jposErrorCode, jposErrorCodeExtended, errorString);
				}
			} // end sync listener access
		}

		/**
		 * Notifies the registered DCALEventListener via its inputAvailable method.
		 */
		private void fireInputAvailable(final byte[] buffer, final int len) {
			// The listener runs on the connector thread while syncListenerAccess is held, so
			// addEventListener and removeEventListener block until the callback returns.
			synchronized (syncListenerAccess) {
				if (dcalListener != null) {
					dcalListener.inputAvailable(buffer, len);
				}
			} // end sync listener access
		}

		/**
		 * Notifies the registered DCALEventListener via its statusUpdateOccurred method.
		 */
		private void fireStatusUpdateOccurred(int jposPowerState) {
			synchronized (syncListenerAccess) {
				if (dcalListener != null) {
					dcalListener.statusUpdateOccurred(jposPowerState);
				}
			} // end sync listener access
		}

		/*
		 * Separates ASB messages and realtime / DLE EOT answers from data answers.
		 */
		private void processInput(byte[] buffer, int len) {
			if (debug)
				System.out.println("TH2350CommDevice(type=" + type + ").processInput() from DEVICE: "
						+ TraceRetailDevice.Byte2String(buffer, 0, len));

			// Sized to len because dataByteCounter is reset to 0 after every call that collected
			// data, so at most len data bytes are stored.
			byte[] dataBuffer = new byte[len];

			// Bytes are classified one at a time, and the order of the tests settles overlaps. A
			// first ASB byte is recognised only while no ASB is being collected. During
			// collection, any byte with (b & 0x90) == 0 is taken as the next ASB byte. Any byte
			// with bit 7 set counts as a GS ENQ answer before the DLE EOT test is reached.
			// Example: 0x14 & 0x93 = 0x10 starts an ASB, while 0x16 & 0x93 = 0x12 is a DLE EOT
			// answer.
			for (int i = 0; i < len; i++) {
				// check for ASB
				if (asbByteCounter == 0 && isFirstASBAnswerByte(buffer[i])) {
					// A new array is allocated for every ASB, so an array already passed to the
					// listener is not overwritten by later bytes here.
					asbBuffer = new byte[TH250CommDevice.ASB_SIZE];
					asbBuffer[asbByteCounter] = buffer[i];

					if (asbByteCounter > 0) {
						log.trace("first ASB byte received before end of ASB");
					}

					asbByteCounter = 1;
					// check for ASB
				} else if (asbByteCounter > 0 && isASBAnswerByte(buffer[i])) {
					asbBuffer[asbByteCounter++] = buffer[i];

					if (asbByteCounter >= ASB_SIZE) {
						log.trace("fire ASB           >> [%02x][%02x][%02x][%02x]", asbBuffer[0], asbBuffer[1],
								asbBuffer[2], asbBuffer[3]);
						if (debug)
							System.out.println("TH250CommDevice >> fire ASB = "
									+ TraceRetailDevice.Byte2String(asbBuffer, 0, ASB_SIZE));

						// Complete ASBs go to the listener at once, ahead of any data bytes from
						// the same read, which are fired after the loop.
						fireInputAvailable(asbBuffer, asbByteCounter);
						asbByteCounter = 0;
					}
					// check for realtime answer byte
				} else if (isGS_ENQ_Answer(buffer[i])) {
					byte[] realtimeBuffer = new byte[1];
					realtimeBuffer[0] = buffer[i];

					if (debug)
						System.out.println("TH250CommDevice >> received  realtime command answer >> "
								+ TraceRetailDevice.transformFromByteArray(realtimeBuffer, 0, realtimeBuffer.length));

					log.trace("realtime answer received [%02x]", realtimeBuffer[0] & 0xFF);
					// nothing to fire for realtime answer
					readBuffer.append(realtimeBuffer, realtimeBuffer.length);
					// check for DLE EOT answer byte
				} else if (isDLE_EOT_Answer(buffer[i])) {
					byte[] realtimeBuffer = new byte[1];
					realtimeBuffer[0] = buffer[i];

					if (debug)
						System.out.println("TH250CommDevice >> received DLE EOT answer >> "
								+ TraceRetailDevice.transformFromByteArray(realtimeBuffer, 0, realtimeBuffer.length));

					log.trace("realtime answer received [%02x]", realtimeBuffer[0] & 0xFF);
					// nothing to fire for realtime answer
					readBuffer.append(realtimeBuffer, realtimeBuffer.length);
					// all other data bytes
				} else {
					dataBuffer[dataByteCounter] = buffer[i];
					log.trace("Data byte received[%d]", dataBuffer[dataByteCounter]);
					if (debug)
						System.out.println("TH250CommDevice data byte received >> "
								+ TraceRetailDevice.transformFromByteArray(dataBuffer, 0, dataBuffer.length));
					dataByteCounter++;
				}
			}

			// only if there are data answers
			if (0 != dataByteCounter) {
				byte[] realInput = new byte[dataByteCounter];
				System.arraycopy(dataBuffer, 0, realInput, 0, dataByteCounter);

				if (debug)
					System.out
							.println("TH250CommDevice(type=" + type + ").inputAvailable()  >>          fire answers = "
									+ TraceRetailDevice.Byte2String(realInput, 0, dataByteCounter));
				log.trace("fire Data bytes "
						+ TraceRetailDevice.transformFromByteArray(realInput, 0, realInput.length));
				synchronized (syncListenerAccess) {
					fireInputAvailable(realInput, realInput.length);
					dataByteCounter = 0;

				} // end sync listener access
			}
		}

		private boolean isFirstASBAnswerByte(byte answerByte) {
			return ((answerByte & ASB_FIRST_BYTE_MASK) == ASB_FIRST_BYTE_PATTERN) ? true : false;
		}


		private boolean isASBAnswerByte(byte answerByte) {
			return ((answerByte & ASB_234BYTE_MASK) == ASB_234BYTE_PATTERN)
					? true : false;
		}

		private boolean isDLE_EOT_Answer(byte answerByte) {
			return ((answerByte & DLE_EOT_ANSWER_MASK) == DLE_EOT_ANSWER_PATTERN) ? true : false;
		}

		private boolean isGS_ENQ_Answer(byte answerByte) {
			return ((answerByte & GS_ENQ_ANSWER_MASK) == GS_ENQ_ANSWER_PATTERN) ? true : false;
		}
	}

	private static class ReadBuffer {
		private final Object syncReadBuffer = new Object();
		private byte[] readBuffer = new byte[128];

		/**
		 * offset is not rewound when the buffer empties; the space in front of it is reclaimed
		 * only when append copies to a new array.
		 */
		int offset = 0;
		int length = 0;

		public void append(byte[] buffer, int len) {
			synchronized (syncReadBuffer) {
				// The buffer grows when the free space behind the unread bytes is too small, and
				// the unread bytes are moved to index 0. Example: capacity 128, offset 120, length
				// 5 and len 4 give a new 129-byte array with the old bytes at 0..4, the new ones
				// at 5..8, and length 9.
				if ((readBuffer.length - offset - length) < len) {
					byte[] newBuffer = new byte[offset + length + len];
					System.arraycopy(readBuffer, offset, newBuffer, 0, length);
					System.arraycopy(buffer, 0, newBuffer, length, len);
					readBuffer = newBuffer;
					offset = 0;
					length = length + len;
				} else {
					System.arraycopy(buffer, 0, readBuffer, offset + length, len);
					length += len;
				}
				// Wakes a reader blocked in read().
				syncReadBuffer.notify();
			}
		}

		public int read(byte[] buffer, int offset, int maxBytes, int timeout) throws JposException {
			synchronized (syncReadBuffer) {
				if (length == 0) {
					try {
						// The loop waits until a byte arrives or the timeout has passed; then 0
						// bytes are returned. Timeouts of 0 or less become 1 ms because wait(0)
						// has no limit. An interrupt leaves the loop, and 0 bytes may then be
						// returned.
						final long end = System.currentTimeMillis() + (timeout > 0 ? timeout : 1);
						while (length == 0 && System.currentTimeMillis() < end) {
							syncReadBuffer.wait(Math.max(1, end - System.currentTimeMillis()));
						}
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				// At most maxBytes are returned; the rest stay for the next call.
				final int max = Math.min(maxBytes, length);
				System.arraycopy(readBuffer, this.offset, buffer, offset, max);
				this.offset += max;
				length -= max;
				return max;
			}
		}
	}



	public void flush(int timeout) throws JposException {
		// nothing to do
	}
	
	@Override
	public int getCapPowerReporting() {
		return JposConst.JPOS_PR_STANDARD;
	}
}
