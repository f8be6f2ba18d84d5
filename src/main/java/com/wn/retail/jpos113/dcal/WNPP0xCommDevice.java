package com.wn.retail.jpos113.dcal;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.posprinter.wnpp0x.WNPP0xPOSPrinterDeviceAdapter;

import java.util.StringTokenizer;

import jpos.JposConst;
import jpos.JposException;

/**
 * Communication device for the WNPP0x printer.
 * The port is shared through a SharedCommDevice (serial or USB).
 */
public class WNPP0xCommDevice extends IRetailDevice implements DCALEventListener, SimpleCommDeviceInterface {
	 /**
	  * Max size of the inputDataArray.
	  */
	 private static final int MAX_INPUT_BUFFER_LEN = 1024;

	 /**
	  * First byte of ASB message.
	  */
	 public static final int ASB_FIRST_BYTE_MASK = 0x10;
	 /**
	  * First byte pattern of ASB message.
	  */
	 public static final int ASB_FIRST_BYTE_PATTERN = 0x10;
	 /**
	  * Second byte of ASB message.
	  */
	 public static final int ASB_SECOND_BYTE_MASK = 0x0F;
	 /**
	  *Second byte pattern of ASB message.
	  */
	 public static final int ASB_SECOND_BYTE_PATTERN = 0x0F;
	 /**
	  * Third (fourth, fifth and sixth)  byte of ASB message.
	  */
	 public static final int ASB_234BYTE_PATTERN = 0x00;
	 /**
	  * Third (fourth, fifth and sixth)  byte of ASB message.
	  */
	 public static final int ASB_234BYTE_MASK = 0x90;
	 /**
	  * Size of ASB message.
	  */
	 private static final int ASB_SIZE = 6;
	 /**
	  * First byte of Status answer to DLE EOT command.
	  */
	 public static final int DLE_EOT_ANSWER_MASK = 0x12;
	 /**
	  * First byte pattern of DLE EOT answer.
	  */
	 public static final int DLE_EOT_ANSWER_PATTERN = 0x12;
	 /**
	  * Third byte of the Status answer to ESC v command.
	  */
	 public static final int ESC_v_ANSWER_MASK = 0x90;
	 /**
	  * Third byte pattern of the Status answer to  ESC v.
	  */
	 public static final int ESC_v_ANSWER_PATTERN = 0x00;
	 /**
	  * Printer status request  byte 1.
	  */
	 public static final String DLE_EOT_1 = "\u0010\u0004\u0001";
	 /**
	  * Printer status request  byte 2.
	  */
	 public static final String DLE_EOT_2 = "\u0010\u0004\u0002";
	 /**
	  * Printer status request  byte 3.
	  */
	 public static final String DLE_EOT_3 = "\u0010\u0004\u0003";
	 /**
	  * Printer status request  byte 4.
	  */
	 public static final String DLE_EOT_4 = "\u0010\u0004\u0004";
	 /**
	  * Printer status request byte 17-20.
	  */
	 public static final String DLE_EOT_17 = "\u0010\u0004\u0011";
	 /**
	  * Printer transmit status request.
	  */
	 public static final String ESC_v = "\u001bv";
	 /**
	  * Printer initialization.
	  */
	 public static final String ESC_INIT = "\u001b@";

	 /** Printer (used in the type field). */
	private static final int IS_PRINTER = 1;

	/** Subdevice printer (used in the type field). */
	private static final int IS_SUBDEVICE_PRINTER = 1;

	/** Subdevice bit mask (used in the type field). */
	private static final int IS_SUBDEVICE_MASK = 3;

	 /** ESC byte. */
	 private static final byte ESC = 0x1B;
	 /**  GS byte. */
	 private static final byte GS = 0x1D;
	 /** EOT Byte. */
	 private static final byte EOT = 0x04;
	 /** ENQ  byte. */
	 private static final byte ENQ = 0x05;

	 // properties
	 /**
	  * Name of the port used for communications.
	  */
	 private String portName = null;

	 /**
	  * Shared port device used for communications.
	  */
	 private SharedCommDevice sharedCOM;

	 /**
	  * If device is open.
	  */
	 private boolean isOpened = false;

	 /**
	  * Device is claim for communication.
	  */
	 private boolean isClaimed = false;

	 /**
	  * Device is enabled for communication.
	  */
	 private boolean isEnabled = false;

	 /**
	  * Subdevice type.
	  */
	 private int type = 0;

	 /**
	  * Event Listener for the subdevice.
	  */
	private DCALEventListener dcalListener = null;

	 /**
	  * Object to synchronise listener manipulations.
	  */
	 private Object syncListener = new Object();

	 /**
	  * Object used to wake up readers waiting for data in inputDataArray.
	  */
	 private Object rwSyncObject = new Object();

	 /**
	  * Input buffer.
	  */
	 private byte[] inputDataArray = new byte[MAX_INPUT_BUFFER_LEN];

	 /**
	  * Position in the inpuDataArray.
	  */
	 private int inputDataArraySentinel = 0;

	 /**
	  * Input buffer for ASB message.
	  */
	 private byte[] asbBuffer = new byte[ASB_SIZE];

	 /**
	  * Position in the asbBuffer.
	  */
	 private int asbBufferByteCounter = 0;

	 /**
	  * How to process ASB messages.
	  * true -> filter ASB messages in incoming data.
	  * false -> fire ASB messages as they are.
	  */
	 private boolean filterASBMessages = true;

	private WNLogger log;

	 /** Command written on the last release to disable ASB messages from the printer. */
	private static final byte[] DISABLE_ALL_ASB = {0x1D, (byte) 0xE0, 0x00};

	 /**
	  * Constructor (called in OPEN, with parameters from FrameWork).
	  *
	  * @param sparam - parameter from JavaPOS configuration (dcalClass)
	  * @param regEntries - complete configuration for this Subdevice.
	  * @throws jpos.JposException if FrameWork conditions fail.
	  */
	public WNPP0xCommDevice(String sparam, OSServiceConfiguration regEntries) throws JposException {
		// This is the log4j "category", ie. package and class name to use with
		// the logger.
		String loggerBaseName = "POSPrinter." + regEntries.getValue("logicalName");
		log = WNLoggerFactory.getLogger(loggerBaseName, WNPP0xPOSPrinterDeviceAdapter.class.getName());


		String[] theBaseClass = {"SimpleCommDevice", "StdSimpleCommDevice", "USBCommDevice", };
		int theBaseClassIndex=0;
		if(debug) System.out.println("WNPP0xCommDevice.<ctor>('"+sparam+"', "+regEntries+") called.");

		StringTokenizer st = new StringTokenizer(sparam, ",");
		while(st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if(token.equalsIgnoreCase("PRT"))
			{
				type = IS_PRINTER;
			}
			else if(token.equalsIgnoreCase("USB"))
			{
				theBaseClassIndex=2;
			}
			else throw new JposException(JposConst.JPOS_E_NOSERVICE,"configuration entry 'dcalClass' : wrong parameter '"+token+"' (CD1, PRT, or USB only allowed)");
		}

		String usesName = regEntries.getValue("uses");
		if(usesName != null) {
			usesName = "service."+usesName;
		}
		else {
			usesName = regEntries.getValue("port");
			if(usesName != null) {
				usesName = "WN.Ports."+usesName;
			}
			else {
				usesName = regEntries.getKeyName();
			}
		}

		sharedCOM = SharedCommDevice.portExists(usesName);
		if(sharedCOM == null) // create new and "open" shared data structure
		{
			String className = theBaseClass[theBaseClassIndex];
			if(debug) System.out.println("WNPP0xCommDevice: sharedComm. instanciate(class "+className+") for '"+usesName+"'.");
			sharedCOM = SharedCommDevice.createInstance(className, "asyncRead", regEntries);
		}
		else { // already exists
			if(debug) System.out.println("WNPP0xCommDevice: sharedComm.addRef() for '"+usesName+"'.");
			sharedCOM.addRef(); // increment reference counter for this port
		}
		isOpened = true;
	}

	 /**
	  * Returns the index of the subdevice listener (used to send the ASB to right subdevice listener).
	  * @return the index of the listener.
	  */
	public int getSubDeviceListenerIndex() {
		if(type==IS_PRINTER) return 3;
		return -1; // invalid listener
	}
	 /**
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#getOSServiceConfiguration()
	  */
	@Override
	public OSServiceConfiguration getOSServiceConfiguration() {
		return sharedCOM.getOSServiceConfiguration();
	}

	 /**
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#getDescription(int)
	  */
	public String getDescription(int idx) {
		return sharedCOM.getDescription(idx);
	}


	 /** Closes device: disables and releases it if needed, then closes the shared port.
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#close()
	  */
	@Override
	public void close() throws JposException {
		if(debug) System.out.println("WNPP0xCommDevice.close() called (type="+type+").");
		if(!isOpened) throw new JposException(JposConst.JPOS_E_CLOSED, "WNPP0xCommDevice: for port " + portName+" is closed.");

		if(isEnabled) { sharedCOM.disable(); isEnabled = false; }
		if(isClaimed) { sharedCOM.release(); isClaimed = false; }
		sharedCOM.close();
		isOpened = false;
	}

	 /** Returns if the device is open.
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#isOpened()
	  */
	public boolean isOpened() {
		return isOpened;
	}

	/** Default claim: without timeout, claim device.
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#claim()
	  */
	public void claim() throws JposException {
		claim(0); // from IRetailDevice
	}

	 /** Claims the shared port for communication.
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#claim(int timeout)
	  */
	@Override
	public void claim(int timeout) throws JposException {
		if(debug) System.out.println("WNPP0xCommDevice.claim("+timeout+") called (type="+type+") (port="+sharedCOM.getPortNameCOM()+").");
		if(isClaimed) return;
		sharedCOM.claim(timeout);
		isClaimed = true;
	}

	/** Releases device from communication; the last claimer disables the ASB messages first.
	 * @throws jpos.JposException E_NOTCLAIMED if device not yet claimed
	 * @see com.wn.retail.jpos113.dcal.IRetailDevice#release()
	 */
	@Override
	public void release() throws JposException {
		if(debug) System.out.println("WNPP0xCommDevice.release() called (type="+type+").");
		if(!isClaimed) throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "WNPP0xCommDevice: for port " + portName+" is not claimed.");
		if(isEnabled) { sharedCOM.disable(); isEnabled = false; }

		if(sharedCOM.getClaimRef() == 1) { // last subdevice has released shared COM port
			// disable ASB messages
			try {
				sharedCOM.write(DISABLE_ALL_ASB, 0, DISABLE_ALL_ASB.length, 1000);
			}
			catch (Exception e) {
				if(debug) System.out.println("WNPP0xCommDevice.release() disabling ASBs failed (type="+type+").");
			}
		}
		sharedCOM.release();
		isClaimed = false;
	}

	 /** Returns if the device is claimed.
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#isOpened()
	  * @return true if claimed; false otherwise
	  */
	public boolean isClaimed() {
		return isClaimed;
	}

	 /** Enables Device.
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#enable()
	  */
	@Override
	public void enable() throws JposException {
		if(debug) System.out.println("WNPP0xCommDevice.enable() called (type="+type+").");
		if(isEnabled) return;
		sharedCOM.enable();

		asbBufferByteCounter = 0; // reset ASB receive counter before starting a new receive transaction

		if(type==IS_PRINTER && ((sharedCOM.sharedFlag&IS_SUBDEVICE_MASK) != IS_SUBDEVICE_PRINTER)) {
			if(debug) System.out.println("WNPP0xCommDevice,"+type+":write() select printer");

			sharedCOM.sharedFlag &= ~IS_SUBDEVICE_MASK;
			sharedCOM.sharedFlag = IS_SUBDEVICE_PRINTER; // select printer
		}

		isEnabled = true;
		filterASBMessages = true;
	}

	/** Disables Device.
	 * @see com.wn.retail.jpos113.dcal.IRetailDevice#disable()
	 */
	@Override
	public void disable() throws JposException {
		if(debug) System.out.println("WNPP0xCommDevice.disable() called (type="+type+").");
		if(!isEnabled) return;
		sharedCOM.disable();
		isEnabled = false;
	}

	 /** Returns if the device is enabled.
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#isOpened()
	  * @return true if enabled; false otherwise
	  */
	public boolean isEnabled() {
		return isEnabled;
	}

	 /**
	  * Adds event listener.
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#addEventListener(DCALEventListener listener)
	  */
	@Override
	public void addEventListener(DCALEventListener listener) throws JposException {
		synchronized(syncListener) {
			if(dcalListener != null) throw new JposException(JposConst.JPOS_E_NOSERVICE,"WNPP0xCommDevice: listener already installed.");
			dcalListener = listener;
		}
		sharedCOM.addEventListener(this);
	}

	 /** Removes event listener.
	  * @param listener listener to be removed.
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#removeEventListener(DCALEventListener listener)
	  */
	@Override
	public void removeEventListener(DCALEventListener listener) {
		synchronized(syncListener) {
			dcalListener = null;
		}
		sharedCOM.removeEventListener(this);
	}

	/** Flushes the input stream.
	  * @throws jpos.JposException if flush failed.
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#flush(int timeout)
	  */
	public void flush(int timeout) throws JposException {
		sharedCOM.flush(timeout);
		// clear the partially received ASB and the input buffer
		asbBufferByteCounter = 0;
		inputDataArraySentinel = 0;
	}

	 /**
	  * Writes data only for the port printer into the port.
	  * @param data
	  * @param offset
	  * @param bytes
	  * @param timeout specified in millisecond
	  * @return true if write succeeded.
	  * @throws JposException if write failed.
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#write(byte[] data, int offset, int bytes, int timeout)
	  */
	@Override
	public boolean write(byte[] data, int offset, int bytes, int timeout) throws JposException
	{
		synchronized(inputDataArray) {
			inputDataArraySentinel = 0; // reset input buffer on write
		}
		synchronized(sharedCOM)
		{
			if(debug) System.out.println("WNPP0xCommDevice,"+type+":write(w="+bytes+",timeout="+timeout+")");

			if(type==IS_PRINTER) // write and read only for printer
			{
				// handle internal commands only for this printer adapter!!!!
				// handle flow control on/off
				if(bytes==4 && data[offset]==ESC && data[offset+1]==ESC && data[offset+2] == 'f')
				{
					if((data[offset+3] & 0x01)==0) sharedCOM.enableFlowControl(false); // disable flow control
					else sharedCOM.enableFlowControl(true); // enable it
					return true; // do not write command to printer
				}
				// handle filtering of ASB on/off
				if(bytes==4 && data[offset]==ESC && data[offset+1]==ESC && data[offset+2] == 'a')
				{
					filterASBMessages = (data[offset+3] & 0x01) != 0;
					return true; // do not write command to printer
				}
				if((sharedCOM.sharedFlag&IS_SUBDEVICE_MASK) != IS_SUBDEVICE_PRINTER) {
					if(debug) System.out.println("WNPP0xCommDevice,"+type+":write() select printer");

					sharedCOM.sharedFlag &= ~IS_SUBDEVICE_MASK;
					sharedCOM.sharedFlag = IS_SUBDEVICE_PRINTER; // write command selects printer
				}
				if(!sharedCOM.write(data, offset, bytes, timeout)) return false;
			}
			return true;
		}
	}

	 /**
	  * Reads data only for the port printer from the port.
	  * @param buffer
	  * @param offset
	  * @param maxBytes
	  * @param timeout
	  * @return number of bytes read.
	  * @throws JposException if read failed.
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#read(byte[], int offset, int maxBytes, int timeout)
	  */
	@Override
	public int read(byte[] buffer, int offset, int maxBytes, int timeout) throws JposException {
		if(debug) System.out.println("WNPP0xCommDevice,"+type+":read(, maxbytes="+maxBytes+",timeout="+timeout+") called:");

		if(type!=IS_PRINTER) throw new JposException(JposConst.JPOS_E_ILLEGAL, "WNPP0xCommDevice: read() called for port " + portName+" not allowed (only for PRINTER/MICR/EXTERNALCOM)");

		int iret = waitForReadData("read", buffer, offset, maxBytes, timeout);

		if(debug)System.out.println("WNPP0xCommDevice,"+type+":read() returns "+iret);
		return iret;
	}

	private int waitForReadData(String nameOfProc, byte[] buffer, int offset, int maxBytes, int timeout) {
		long tstop = System.currentTimeMillis() + timeout;
		int alreadyReadData = 0;
		while (alreadyReadData < maxBytes) // try to read all maxBytes
		{
			// inputDataArraySentinel or inputDataArray manipulation
			synchronized(inputDataArray) {
				if(debug) System.out.println("WNPP0xCommDevice,"+type+":"+nameOfProc+"(): InputDataPOSIN="+inputDataArraySentinel+", alreadyRead="+alreadyReadData);

				if(inputDataArraySentinel > 0) {
					if((maxBytes-alreadyReadData) < inputDataArraySentinel) {
						int len = (maxBytes-alreadyReadData);
						System.arraycopy(inputDataArray, 0, buffer, offset + alreadyReadData, len);
						System.arraycopy(inputDataArray, len, inputDataArray, 0, inputDataArraySentinel - len);
						inputDataArraySentinel -= len; // sub - moved already read data from current input pointer
						return maxBytes;
					}
					System.arraycopy(inputDataArray, 0, buffer, offset + alreadyReadData, inputDataArraySentinel);
					alreadyReadData += inputDataArraySentinel;
					inputDataArraySentinel = 0;
					if(alreadyReadData == maxBytes) return maxBytes; // typical optimisation return
				}
			}
			// wait phase
			synchronized(rwSyncObject) {
				try {
					rwSyncObject.wait(timeout);
				}
				catch(InterruptedException ie)
				{
					Thread.currentThread().interrupt();
				}

				if(inputDataArraySentinel == 0 && System.currentTimeMillis() > tstop)
					{
						return alreadyReadData; // timeout: return what was read so far
					}
			}
		}
		return alreadyReadData;
	}

	 /**
	  * Write command to port and read answer.
	  * @param data
	  * @param dataOffset
	  * @param bytes
	  * @param buffer
	  * @param bufferOffset
	  * @param maxBytes
	  * @param timeout
	  * @return number of bytes read.
	  * @throws JposException if write/read failed.
	  * @see com.wn.retail.jpos113.dcal.IRetailDevice#writeRead(byte[], int, int, byte[], int, int, int)
	  */
	public synchronized int writeRead(byte[]    data,     int dataOffset,   int bytes,
		  							  byte[]    buffer,   int bufferOffset, int maxBytes,
	                                   int    timeout) throws JposException {
		boolean isNoSubDeviceSelection = false;
		if(bytes==2 && ((data[dataOffset]==GS && data[dataOffset+1]==ENQ) || (data[dataOffset]==GS && data[dataOffset+1]==EOT))) isNoSubDeviceSelection = true;

	    if(debug) {
	    	String details = "";
	    	if(bytes>1)
	    	{
	    		if(data[dataOffset]==GS	&& data[dataOffset+1]==ENQ) details = DLE_EOT_1;
				else if(data[dataOffset]==GS && data[dataOffset+1]==EOT) details = DLE_EOT_2;
	    		else if(data[dataOffset]==ESC	&& data[dataOffset+1]=='v') details = ESC_v;
	    	}

	    	System.out.println("WNPP0xCommDevice,"+type+":writeRead(w="+bytes+", r="+maxBytes+",timeout="+timeout+") called:"+details);
	    }

	    if(type!=IS_PRINTER) throw new JposException(JposConst.JPOS_E_ILLEGAL, "WNPP0xCommDevice: writeRead() called for port " + portName+" not allowed (only for PRINTER/MICR/EXTERNALCOM)");

	    synchronized (sharedCOM)
  		{
	      try {
	    	if(!isNoSubDeviceSelection && (sharedCOM.sharedFlag & IS_SUBDEVICE_MASK) != IS_SUBDEVICE_PRINTER) {
		    	if(debug) System.out.println("WNPP0xCommDevice,"+type+":writeRead() select printer");

				sharedCOM.sharedFlag &= ~IS_SUBDEVICE_MASK;
				sharedCOM.sharedFlag = IS_SUBDEVICE_PRINTER; // select printer
			}

	    	// manipulate only under synchronisation object of ioBuffer!!!
	    	synchronized(inputDataArray) {
	    		inputDataArraySentinel = 0;
	    	}

	    	sharedCOM.write(data, dataOffset, bytes, timeout);
	      }
	      catch (JposException je) {
	    	  throw je;
	      }
  		}

  		int iret = waitForReadData("writeRead", buffer, bufferOffset, maxBytes, timeout);

  		if(debug) System.out.println("WNPP0xCommDevice,"+type+":writeRead() returns "+iret);

  		return iret;
	}

	 /**
	  * The method is called from the SharedCommDevice to signal incoming data fro the device.
	  * @see com.wn.retail.jpos113.dcal.DCALEventListener#inputAvailable(byte[], int)
	  */
	@Override
	public void inputAvailable(byte[] data, int len) {
		if(debug) System.out.println("WNPP0xCommDevice(type="+type+").inputAvailable() from DEVICE: "+TraceRetailDevice.Byte2String(data,0,len));

	    // filter out the ASB message

		// pre initialize array
	    byte[] inputData = new byte[len];
	    int realInputLen = 0;
	    for (int i = 0; i < len; i++) {
	    	if(!filterASBMessages && asbBufferByteCounter>0) {
	    	}
	        // answer to DLE/EOT from printer
	        if((data[i] & DLE_EOT_ANSWER_MASK) == DLE_EOT_ANSWER_PATTERN)
	        {
	    		// insert data[i] into inputDataArray under synchronisation
	        	synchronized(inputDataArray) {
	        		inputDataArray[inputDataArraySentinel] = data[i];
	        		inputDataArraySentinel = (inputDataArraySentinel + 1) % inputDataArray.length;
	        	}
	    		// wake up waiting read() and writeRead()
	        	synchronized(rwSyncObject)
	        	{
	        		rwSyncObject.notify();
	        	}
	        }
	         else if(filterASBMessages && asbBufferByteCounter==0 && (data[i] & ASB_FIRST_BYTE_MASK) == ASB_FIRST_BYTE_PATTERN) { // first byte of an ASB message
	             asbBuffer[asbBufferByteCounter++] = data[i];
	         }
	         else if(filterASBMessages && asbBufferByteCounter == 1 && (data[i] & ASB_SECOND_BYTE_MASK) == ASB_SECOND_BYTE_PATTERN) {
	             asbBuffer[asbBufferByteCounter++] = data[i];
	         }
	         else if(asbBufferByteCounter > 1) {
	             asbBuffer[asbBufferByteCounter++] = data[i];
	             if(asbBufferByteCounter>=ASB_SIZE) {
	                 // complete ASB received - fire it to the listener
				     if(debug) System.out.println("WNPP0xCommDevice(type="+type+").inputAvailable()  >>          fire ASB = " +TraceRetailDevice.Byte2String(asbBuffer,0,ASB_SIZE));
				     synchronized(syncListener) {
					     if(debug) System.out.println("WNPP0xCommDevice(type="+type+").inputAvailable()  >>          fire ASB in synchronized " );
				           if(dcalListener!=null) dcalListener.inputAvailable(asbBuffer, ASB_SIZE);
				     }
				     if(debug) System.out.println("WNPP0xCommDevice(type="+type+").inputAvailable()  >>    after fire ASB = ");
                     traceASB(asbBuffer);
	                 asbBufferByteCounter = 0;
	             }
	         }
	         else {   // fire ordinary answers
				 if(debug) System.out.println("WNPP0xCommDevice(type="+type+").inputAvailable()  >>          store for ordinarty answer = " +TraceRetailDevice.Byte2String(data,i,1));
	             inputData[realInputLen] = data[i];
	             realInputLen++;
	         }
	    }

        if(realInputLen > 0) {
        	byte[] realInput = new byte[realInputLen];
        	System.arraycopy(inputData, 0, realInput, 0, realInputLen);
	    	if(debug) System.out.println("WNPP0xCommDevice(type="+type+").inputAvailable()  >>          fire answers = " +TraceRetailDevice.Byte2String(realInput,0,realInputLen));

			// forward the remaining data to the listener
			synchronized(syncListener) {
	    	   if(dcalListener!=null) dcalListener.inputAvailable(realInput, realInputLen);
			}
        }
	}

    /**
     * Traces the set bits of the ASB status bytes 3 to 6.
     */
    private void traceASB(byte[] asbBuffer) {
        log.debug("WNPP0xCommDevice.traceASB(): ASB bytes");
    	int byteNumber;
        byteNumber = 2;
        if((asbBuffer[byteNumber] & 1) == 1) {
        	log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 0] = Paper not present",  byteNumber+1);
        }
        if((asbBuffer[byteNumber] & 2) == 2) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 1] = Reserved",  byteNumber+1);
        }
        if((asbBuffer[byteNumber] & 4) == 4) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 2] = Near paper end",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 8) == 8) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 3] = RESERVED",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x10) == 0x10) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 4] = RESERVED",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x20) == 0x20) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 5] = PP01 = Ticket present in output",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x40) == 0x40) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 6] = Virtual paper end",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x80) == 0x80) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 7] = Ticket aligned to notch",  byteNumber+1);
		}

        byteNumber++;
        if((asbBuffer[byteNumber] & 1) == 1) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 0] = Cover opened(0)",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 2) == 2) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 1] = Cover opened(1)",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 4) == 4) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 2] = Spooling",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 8) == 8) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 3] = Drag paper motor on",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x10) == 0x10) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 4] = RESERVED",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x20) == 0x20) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 5] = LF key pressed",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x40) == 0x40) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 6] = FF key pressed",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x80) == 0x80) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 7] = RESERVED",  byteNumber+1);
		}

        byteNumber++;
        if((asbBuffer[byteNumber] & 1) == 1) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 0] = Head temperature error",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 2) == 2) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 1] = RS232 COM error",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 4) == 4) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 2] = RESERVED",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 8) == 8) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 3] = Power supply voltage error",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x10) == 0x10) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 4] = RESERVED",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x20) == 0x20) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 5] = Not acknowledge command error",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x40) == 0x40) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 6] = Paper jam",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x80) == 0x80) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 7] = RESERVED",  byteNumber+1);
		}

        byteNumber++;
        if((asbBuffer[byteNumber] & 1) == 1) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 0] = Cutter error",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 2) == 2) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 1] = RESERVED",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 4) == 4) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 2] = RAM error",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 8) == 8) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 3] = EEPROM error",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x10) == 0x10) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 4] = RESERVED",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x20) == 0x20) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 5] = RESERVED",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x40) == 0x40) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 6] = RESERVED",  byteNumber+1);
		}
        if((asbBuffer[byteNumber] & 0x80) == 0x80) {
			log.debug("WNPP0xCommDevice.traceASB(): ASB[byte %d][bit 7] = RESERVED",  byteNumber+1);
		}
    }

	/**
	 * Forwards the error to the listener and resets the receive state.
	 */
	@Override
	public void errorOccurred(int errorCode, int errorCodeExtended, String errorText) {
		synchronized(syncListener) {
			if(dcalListener!=null) dcalListener.errorOccurred(errorCode, errorCodeExtended, errorText);
		}

    	asbBufferByteCounter = 0; // reset state on error
    	inputDataArraySentinel = 0; // reset state on error
	}

	/**
	 * Forwards status information to the listener.
	 */
	@Override
	public void statusUpdateOccurred(int status) {
		synchronized(syncListener) {
			if(dcalListener!=null) dcalListener.statusUpdateOccurred(status);
		}
	}

	/**
	 * Simply forward ioControl call to the same function of the SharedCommDevice.
	 */
	public void ioControl(String commandName, Object param) throws JposException {
		sharedCOM.ioControl(commandName, param);
	}

	/**
	 * Returns the power reporting capability of the shared port.
	 */
	@Override
	public int getCapPowerReporting() throws JposException {
		return sharedCOM.getCapPowerReporting();
	}
}
