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

public final class WNVKP80IIICommDevice extends IRetailDevice {

	private final Object syncListenerAccess = new Object(); // Must be synchronized whenever the dcalListener is used

	private final OSServiceConfiguration deviceConfiguration;
	private final ISimplePort device;
	private DeviceConnector deviceConnector = null;
	private DCALEventListener dcalListener = null;
	private volatile boolean isOpened = false;
	private volatile boolean isClaimed = false;
	private volatile boolean isEnabled = false;

	private final WNLogger log;

	/** buffer for read data not already read through {@link #read(byte[], int, int, int)} */
	private final ReadBuffer readBuffer = new ReadBuffer();

	public WNVKP80IIICommDevice (final String deviceName, final OSServiceConfiguration regEntries) throws JposException {
		final String loggerBaseName = "POSPrinter." + regEntries.getValue("logicalName");
		log = WNLoggerFactory.getLogger(loggerBaseName, this.getClass().getName());
		
		deviceConfiguration = regEntries;
		
		/*
		 * Create the USB device handle from the configured vendor, product and interface IDs.
		 */
		final int usbVendorId = regEntries.getMandatoryIntValue("vendorID");
		final int usbProductId = regEntries.getMandatoryIntValue("productID");
		// When miNo is not configured, -1 is passed on to the factory.
		final int usbMi = regEntries.getOptionalValue("miNo", -1);

		// This only creates the handle. The device is first opened by claim().
		device =  JnaFactory.getUsbPrintDevice(usbVendorId, usbProductId, usbMi);
		
		isOpened = true;
	}

	public boolean isOpened () {
		return isOpened;
	}

	@Override
	public void close () throws JposException {
		// Disable comes before release, matching the order that release itself checks.
		if (isEnabled) {
			disable();
		}
		if (isClaimed) {
			release();
		}
		isOpened = false;
	}

	public void claim () throws JposException {
		claim(1);
	}

	/**
	 * Opens the device and starts the device connector thread.
	 */
	@Override
	public void claim (final int timeout) throws JposException {

		// sanity checks
		if (!isOpened) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.claim() not allowed while isClosed==false");
		}
		if (isClaimed) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.claim() not allowed while isClaimed==true");
		}


		// The connector starts paused, so data is read only after enable().
		deviceConnector = new DeviceConnector();
		deviceConnector.startConnection();
		
		isClaimed = true;
	}

	@Override
	public void release () throws JposException {
		// sanity checks
		if (!isOpened) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.release() not allowed while isClosed==false");
		}
		if (!isClaimed) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.release() not allowed while isClaimed==false");
		}
		if (isEnabled) {
			disable();
		}

		// Setting isClaimed to false only after the connector thread has stopped keeps a new claim
		// from starting a second thread first.
		deviceConnector.stopConnection();
		isClaimed = false;
	}

	public boolean isClaimed () {
		return isClaimed;
	}

	@Override
	public void enable () throws JposException {
		// sanity checks
		if (!isOpened) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.enable() not allowed while isClosed==false");
		}
		if (!isClaimed) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.enable() not allowed while isClaimed==false");
		}
		if (isEnabled) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.enable() not allowed while isEnabled==true");
		}

		/* Send the device thread in running mode, the device is already opened. */
		deviceConnector.shouldPause = false;
		deviceConnector.resumeFromPause();
		
		isEnabled = true;
	}

	@Override
	public void disable () throws JposException {
		// sanity checks
		if (!isOpened) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.disable() not allowed while isClosed==false");
		}
		if (!isClaimed) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.disable() not allowed while isClaimed==false");
		}
		if (!isEnabled) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.disable() not allowed while isEnabled==false");
		}

		/* Put the device thread into pause mode, no data is read from the device while disabled. */
		deviceConnector.shouldPause = true;
		deviceConnector.resumeFromPause();
		
		isEnabled = false;
	}

	public boolean isEnabled () {
		return isEnabled;
	}

	@Override
	public void addEventListener (final DCALEventListener listener) throws JposException {
		// Only one listener is allowed. Events are delivered while this lock is held, so a running
		// callback holds up add and remove.
		synchronized(syncListenerAccess) {
			if (dcalListener != null) {
				throw new JposException(JposConst.JPOS_E_FAILURE, "DCALEventListener already registered (internal error)");
			}
			dcalListener = listener;
		}
	}

	@Override
	public void removeEventListener (final DCALEventListener listener) {
		synchronized(syncListenerAccess) {
			// Only the registered instance unregisters; other listeners are ignored.
			if (dcalListener == listener) {
				dcalListener = null;
			}
		}
	}

	@Override
	public boolean write (final byte[] data, final int offset, final int bytes, final int timeout) throws JposException {

		try {
			// The caller's array is passed through unchanged only when it is sent whole. A
			// sub-range is copied first.
			if (offset == 0 && data.length == bytes) {
				device.write(data, timeout);
			} else {
				final byte[] dataPart = new byte[bytes];
				System.arraycopy(data, offset, dataPart, 0, bytes); // throws exception if array sizes or offsets fail
				device.write(dataPart, timeout);
			}
			return true;
		} catch (final JnaDeviceNotConnectedException e) {
			// Only a disconnected device maps to JPOS_E_OFFLINE, while every other failure maps to
			// JPOS_E_FAILURE.
			throw new JposException(JposConst.JPOS_E_OFFLINE, "dcal.write() failed: " + e.getMessage());
		} catch (final JnaIllegalStateException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.write() failed: " + e.getMessage());
		} catch (final JnaOperationFailedException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.write() failed: " + e.getMessage());
		} catch (final IllegalArgumentException e) { // sign boundaries, array size, byte length, ...
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.write() failed: " + e.getMessage());
		} catch (final JnaTimeoutException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.write() failed: " + e.getMessage());
		}
	}
	
	@Override
	public int read (final byte[] buffer, int offset, int maxBytes, int timeout) throws JposException {
		return readBuffer.read(buffer, offset, maxBytes, timeout);
	}

	public int writeRead (final byte[] data, final int dataOffset, final int bytes, final byte[] buffer, final int bufferOffset,
			final int maxBytes, final int timeout) throws JposException {
		// Combined write and read is always rejected.
		throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.writeRead() not allowed");
	}

	@Override
	public OSServiceConfiguration getOSServiceConfiguration () {
		return deviceConfiguration;
	}

	public String getDescription (final int type) {
		// Every description type yields an empty string.
		switch (type) {
			default:
				return "";
		}
	}

	public void flush (int timeout) throws JposException {
	}
	
	private class DeviceConnector extends Thread {

		private final Object deviceConnectorSleep = new Object();

		private volatile boolean shouldFinish = false;
		/**
		 * It is true initially so that the thread opens the device but does not read before
		 * enable().
		 */
		private volatile boolean shouldPause = true; // paused until the device is enabled

		private volatile boolean isOffline = false;

		/**
		 * Each device read fetches at most 128 bytes.
		 */
		private byte[] buffer = new byte[128];

		private static final int DEFAULT_TIMEOUT = 1000;
		private int readTimeout = DEFAULT_TIMEOUT; // [ms]

		
		/*
		 * ASB detection and parsing components
		 */
		private int asbByteCounter = 0;
		private int dataByteCounter = 0;
		private byte[] asbBuffer;
		

		@Override
		public void run () {
			while (!shouldFinish) {

				// device offline?
				if (isOffline && device.getState() != ISimplePort.State.CLOSED) { // don't spam device if already in closed state
					try {
						device.close();
					} catch (final JnaException e) { // retry endlessly
						continue;
					} finally {
						pause(100); // give OS some time to settle down
					}
				}

				// try to open the device if closed
				try {
					// The device is opened before the pause check, so it is kept open while
					// disabled.
					if (device.getState() == ISimplePort.State.CLOSED) {
						device.open(); // exception thrown if opening fails
					}
				} catch (final JnaException e) {
					pause(100); // give OS some time to settle down
					continue;
				}
				
				// sleep because HW is disabled?
				if (shouldPause) {
					pause(1000); // disabled by software
					continue;
				}

				// read data from device and handle data
				try {
					// The read timeout also bounds how long shouldFinish and shouldPause can go
					// unchecked while reading, with the default of 1000 ms.
					final int readCount = device.read(buffer, readTimeout);

					// The online event fires only on the first successful read after an offline
					// one.
					if (isOffline) {
						isOffline = false;
						fireStatusUpdateOccurred(JposConst.JPOS_SUE_POWER_ONLINE);
					}

					if (readCount > 0) {
						processInput(buffer, readCount);
					}
				} catch (final JnaDeviceNotConnectedException e) {
					isOffline = true;
					fireStatusUpdateOccurred(JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
				} catch (final JnaException e) {
					fireErrorOccurred(JposConst.JPOS_E_FAILURE, 0, "native error: " + e.getMessage());
					// This wait is on the thread object, not deviceConnectorSleep, so
					// resumeFromPause does not cut it short.
					synchronized (this) {
						try {
							wait(100); // short delay before retrying
						} catch (final InterruptedException ie) {
							Thread.currentThread().interrupt();
						}
					}
				}
			}
		}

		/**
		 * Waits for the given amount of milliseconds or until {@link #resumeFromPause()} is called. When the thread is
		 * interrupted, the interrupted state of the current Thread is restored and the method returns immediately.
		 * 
		 * @param ms - milliseconds to wait
		 */
		private void pause (final int ms) {
			synchronized (deviceConnectorSleep) {
				try {
					deviceConnectorSleep.wait(ms);
				} catch (final InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
			}
		}
		
		void resumeFromPause () {
			synchronized (deviceConnectorSleep) {
				deviceConnectorSleep.notify();
			}
		}

		public void stopConnection () {

			// set thread and device to finished and release
			shouldFinish = true;
			
			// close the device to unblock a pending read in run()
			try {
				device.close();
			}catch(JnaException e) {
				// ignored, the device is closed again below if necessary
			}

			/* Wake up the device thread so it can leave the run loop. */		 
			resumeFromPause();

			// wait for the thread to finish
			try {
				join(30000);
			} catch (final InterruptedException e1) {
				Thread.currentThread().interrupt();
			}
			try {
				if(device.getState() != ISimplePort.State.CLOSED){
					device.close();
				}
			}catch(final JnaException e){
				// ignored
			}
		}

		public void startConnection () throws JposException {
			try{	
				// The device is opened in the caller's thread so that claim fails at once with a
				// JposException. The thread is started only after a successful open.
				device.open();
			}catch(final JnaIllegalStateException e){
				throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.claim() failed: " + e.getMessage());
			}catch(final JnaOperationFailedException e){
				throw new JposException(JposConst.JPOS_E_FAILURE, "dcal.claim() failed: " + e.getMessage());
			}catch(final JnaDeviceNotConnectedException e){
				throw new JposException(JposConst.JPOS_E_OFFLINE, "dcal.claim() failed: " + e.getMessage());
			}
			start();
		}

		private void fireErrorOccurred (final int jposErrorCode, final int jposErrorCodeExtended, final String errorString) {
			synchronized (syncListenerAccess) {
				if (dcalListener != null) {
					dcalListener.errorOccurred(jposErrorCode, jposErrorCodeExtended, errorString);
				}
			}
		}

		private void fireInputAvailable (final byte[] buffer, final int len) {
			synchronized (syncListenerAccess) {
				if (dcalListener != null) {
					dcalListener.inputAvailable(buffer, len);
				}
			}
		}

		private void fireStatusUpdateOccurred (final int jposPowerState) {
			synchronized (syncListenerAccess) {
				if (dcalListener != null) {
					dcalListener.statusUpdateOccurred(jposPowerState);
				}
			}
		}

		private void processInput (final byte[] buffer, final int len) {
	
			/*
			 * Data buffer with extra room for bytes carried over from an incomplete ASB.
			 */
			byte[] dataBuffer = new byte[len + 6];
			
			// asbByteCounter and asbBuffer are fields, so an ASB split across two device reads is
			// still assembled. A 0x10 with the counter at 0 starts it, and bytes 2 to 5 are taken
			// whatever their value.
			for (int n = 0; n < len; ++n) {
				
				switch (buffer [n]) {					
					case 0x0F:
						switch(asbByteCounter) {
							case 0: //is no ASB
								dataBuffer[dataByteCounter] = buffer[n];
								++dataByteCounter;	
							break;
							case 1:
								asbBuffer[asbByteCounter] = buffer[n];
								log.info("Second ASB byte received["+asbByteCounter+"][" + asbBuffer[asbByteCounter]+"]");
								++asbByteCounter;
							break;							
							default:
							if (asbByteCounter >= 2 && asbByteCounter < 6) {
								asbBuffer[asbByteCounter] = buffer[n];
								++asbByteCounter; // 2, 3, 4, 5
								fireCompleteAsb();
							} else {
								dataBuffer[dataByteCounter] = buffer[n];
								++dataByteCounter;
							}								
							break;
						}
						
					break;
					case 0x10:
						switch(asbByteCounter) {
							case 0: //first start byte found
								//create new empty byte array for ASB
								asbBuffer = new byte[6];
								asbBuffer[asbByteCounter] = buffer[n];
								log.info("First ASB byte received["+asbByteCounter+"][" + asbBuffer[asbByteCounter]+"]");
								++asbByteCounter;
							break;							
							/*
							 * start byte received again: treat it as data
							 */
							case 1:
								log.info("First ASB byte received again and is no ASB byte");
								dataBuffer[dataByteCounter] = buffer[n];	
								++dataByteCounter;
							break;
							default:
							if (asbByteCounter >= 2 && asbByteCounter < 6) {
								asbBuffer[asbByteCounter] = buffer[n];
								++asbByteCounter; // 2, 3, 4, 5
								if(6 == asbByteCounter) {
									log.info("Last ASB byte received ASB is complete");
								}
								fireCompleteAsb();
							} else {
								dataBuffer[dataByteCounter] = buffer[n];
								++dataByteCounter;
							}								
							break;
						}
					break;
					default:
						// A lone 0x10 followed by an ordinary byte was not an ASB, so both bytes
						// are passed on as data in their original order.
						if(asbByteCounter == 1) {
							log.info("Data byte received after ASB start["+buffer [n]+"]");
							/*
							 * Data byte received instead of ASB byte 
							 * 1. copy read ASB bytes to data byte array and ignore ASB
							 */
							
							asbByteCounter = 0;
							log.info("Copy non ASB byte["+asbBuffer [asbByteCounter]+"] to dataBuffer["+dataByteCounter+"].");
							dataBuffer[dataByteCounter] = asbBuffer[asbByteCounter];
							++dataByteCounter;
							
							/*
							 * 2. append this Data byte to buffer
							 */
							log.info("append Data byte to dataBuffer["+dataByteCounter+"]");
							dataBuffer[dataByteCounter] = buffer [n];
							++dataByteCounter;
							
						}else if (asbByteCounter >= 2 && asbByteCounter < 6) {
							asbBuffer[asbByteCounter] = buffer[n];
							log.info("ASB byte received["+asbByteCounter+"][" + asbBuffer[asbByteCounter]+"]");
							++asbByteCounter; // 2, 3, 4, 5
							fireCompleteAsb();
						} else {	
	
							// A matching byte goes to readBuffer for read(), not to the listener,
							// so read() only ever returns these single realtime answer bytes.
							if (isDLE_EOT_Answer(buffer [n])) {
								final byte[] realtimeBuffer = new byte[1];
								realtimeBuffer[0] = buffer [n];
								readBuffer.append(realtimeBuffer, realtimeBuffer.length);
							} else {
								dataBuffer[dataByteCounter] = buffer [n];
								log.info("Data bytes received["+dataByteCounter+"][" + dataBuffer[dataByteCounter]+"]");
								++dataByteCounter;
							}		

						}
					break;
				}
				
			}

			if (dataByteCounter > 0) {
				fireInputAvailable(dataBuffer, dataByteCounter);
			}
			dataByteCounter = 0;
		}

		/**
		 * Once all 6 bytes are in, the ASB is delivered as its own inputAvailable event, before the data
		 * bytes of the same read, and the next one starts empty.
		 */
		private void fireCompleteAsb() {
			if (asbByteCounter == 6) {
				fireInputAvailable(asbBuffer, asbBuffer.length);
				asbBuffer = new byte[6];
				asbByteCounter = 0;
			}
		}

		/**
		 * Checks if a read byte has bits 1 and 4 set and bits 0 and 7 cleared.
		 * @param answerByte
		 * @return true if DLE-EOT answer is recognized
		 */
		private boolean isDLE_EOT_Answer(final byte answerByte) {
			// Mask 0x93 keeps bits 7, 4, 1 and 0. For example 0x12 and 0x16 both give 0x12 and
			// match, while 0x13 (bit 0 set) and 0x92 (bit 7 set) do not. Only bytes outside an ASB
			// reach this test, and 0x0F and 0x10 never do.
			return (answerByte & 0x93) == 0x12;
		}
	}

	/**
	 * Special read buffer which buffers appended data and blocks reads until data is available or the timeout has passed.
	 */
	private static class ReadBuffer {
		private final Object syncReadBuffer = new Object();
		
		private byte[] readBuffer = new byte[128]; // buffer for read() to return data to client
		int offset = 0; // offset of readable data in readBuffer
		int length = 0; // amount of readable data in readBuffer

		/**
		 * Adds read data from device to the read buffer.
		 */
		public void append (final byte[] buffer, final int len) {
			synchronized (syncReadBuffer) { // thread synchronization (not cross process!)
				// With too little room after the data, the pending bytes are compacted to the
				// front of a new array. For example, with capacity 128, offset 100, length 20 and
				// len 10, only 8 bytes are free, so a 130-byte array is made with the data at
				// 0..29.
				if (readBuffer.length - offset - length < len) { // reallocate readBuffer
					final byte[] newBuffer = new byte[offset + length + len];
					System.arraycopy(readBuffer, offset, newBuffer, 0, length); // throws exception if array sizes or offsets fail
					System.arraycopy(buffer, 0, newBuffer, length, len); // throws exception if array sizes or offsets fail
					readBuffer = newBuffer;
					offset = 0;
					length += len;
				} else { // append data to readBuffer
					System.arraycopy(buffer, 0, readBuffer, offset + length, len); // throws exception if array sizes or offsets fail
					length += len;
				}
				
				// Wakes one reader that is blocked in read().
				syncReadBuffer.notify();
			}
		}
		
		/**
		 * Reads data from read buffer, blocking until data is available or the timeout has passed.
		 */
		public int read (final byte[] buffer, int offset, int maxBytes, final int timeout) throws JposException {
			final int max;
			synchronized (syncReadBuffer) {
				// get data from local read buffer
				if (length == 0) { // no data pending => wait for data

					try {
						// wait(0) would wait without a limit, so a non-positive timeout
						// becomes 1 ms. When the timeout has passed without data, read returns 0.
						final long end = System.currentTimeMillis() + (timeout > 0 ? timeout : 1);
						while (length == 0 && System.currentTimeMillis() < end) {
							syncReadBuffer.wait(Math.max(1, end - System.currentTimeMillis()));
						}
					} catch (final InterruptedException e) {
						// When interrupted with nothing buffered, length is still 0 and read
						// returns 0.
						Thread.currentThread().interrupt();
					}
				}

				// When maxBytes is smaller than the buffered data, the rest stays buffered for the
				// next read.
				max = Math.min(maxBytes, length);
				System.arraycopy(readBuffer, this.offset, buffer, offset, max); // throws exception if array sizes or offsets fail
				this.offset += max;
				length -= max;
			}
			return max;
		}
	}
}
