package com.wn.retail.jpos113.posprinter.th250;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jpos.JposConst;
import jpos.JposException;

/**
 * Implement the interfaces between the IRetailDevice and
 * the POSPrinterProxyASBBased
 * 
 */
final class TH250DCALPrinterDevice implements POSPrinterProxyASBBased.IPrinterDevice,
                                              DCALEventListener {
      
   /**
    * The aliveness test sequence (GS ENQ).
    */
   private final static ByteSequence gsEnqSequence = ByteSequence.createByteSequence("\u001d\u0005");
   
   private final static String ESC_v = "\u001bv";
   
   /**
    * ESC v is the synchronous status format
    */
   private final static ByteSequence escvSequence = ByteSequence.createByteSequence(ESC_v);
   
   /**
    * The initial ASB used for freshly created status objects.
    */
   final static byte  []  INITIAL_ASB = {0x10, 0x00, 0x00, 0x00};
   /**
    * This is the initial, standard printer initialization sequence. Note that the
    * binary ASB report mode will also be enabled. 
    */
   private final ByteSequence printerInitializationSequence;
   
   /**
    * The passive printer finalize sequence. 
    * Disables the automatic full status back.
    */
   private final ByteSequence printerFinalizeSequence;
   
   /**
    * The retail device.
    */
   private final IRetailDevice retailDevice;   
   
   /**
    * The log of the device.
    */
   private final WNLogger log;

   /**
    * Serializes the write access to the DCAL device.
    */
   private final Object writeAccess = new Object();

   /**
    * List of registered asynchron answer listeners consuming 
    * asynchron answers received from the printer
    */
   private final List<POSPrinterProxyASBBased.IPrinterDevice.IAsynchronAnswerListener> 
   								asynchronyAnswerListeners = new CopyOnWriteArrayList<POSPrinterProxyASBBased.IPrinterDevice.IAsynchronAnswerListener>();
   
   /**
    * At the time of instantiation, we store the main thread. This way it can be
    * decided if the current operations is performed by the main thread or by the
    * async. answer thread.
    */
   private final long   				constructorMainThreadId = Thread.currentThread().getId();
   
   /**
    * Indicates an RS232 connection. Only then the offline bit (status byte 0,
    * bit 3) is evaluated by the printer status.
    */
   private boolean isRS232BasedConnection;
	    
   /**
    * Create this class from a logical name
    * 
    * @param logicalDeviceName
    * @param loggerBaseName
    * 
    * @throws JposException
    *    if JposException is thrown by the used IRetailDevice
    */
   TH250DCALPrinterDevice(String logicalDeviceName, String loggerBaseName) throws JposException {
		
		this.log = WNLoggerFactory.getLogger(loggerBaseName, TH250DCALPrinterDevice.class.getSimpleName());
		this.retailDevice = TraceRetailDevice.instanciateRetailDevice("POSPrinter." + logicalDeviceName, "");
		retailDevice.addEventListener(this);
		
		log.trace("class '%s' has been instantiated for " +
		        "open name '%s'", new Object[]{TH250DCALPrinterDevice.class.getSimpleName(), logicalDeviceName});			
	
		ByteSequenceBuilder builder = new ByteSequenceBuilder();
		builder.add(TH250PrinterSequenceCreator.RESET_PRINTER_ESC_AT);
		builder.add(TH250PrinterSequenceCreator.ENABLE_ASB_GSa);
		this.printerInitializationSequence = builder.toByteSequence();
		this.printerFinalizeSequence = TH250PrinterSequenceCreator.DISABLE_AUTOMATIC_FULL_STATUS;
		
		loadConfiguration(retailDevice.getOSServiceConfiguration());
		
		if( logicalDeviceName.endsWith("RS232") ){
			isRS232BasedConnection = true; // its RS232
		}else{
			isRS232BasedConnection = false; // or SI or something else
		}
	}


	@Override
	public PrintJob.IPrintCommand createPrinterSynchronizationCmd() {		
		return escvSequence;
	}

	@Override
	public boolean isPrinterSynchronizationAnswer(
			IPOSPrinterProxy.IPrinterAnswer answer) {
		return isESCvAnswer(answer);
	}

	// ==========================================================================
	//   ACTUAL PART WITH TH250 SPECIFIC ASPECTS 
	// ==========================================================================
	/**
	 * Test the parameter bytes for GS r - nothing else
	 * 
	 * @param answer
	 * @return true if the answer comes from GS r
	 */
	private static boolean isGSrAnswer( IPOSPrinterProxy.IPrinterAnswer answer ){
		if( answer.answerLength() != 1){
			return false;
		}else{
			byte answSignificantBits = answer.answerByte(0);
			return ( (answSignificantBits & ~0x6F) == 0x00);
		}
		
	}                                                                         
	
	/**
	 * Test the parameter bytes for ESC v - nothing else
	 * 
	 * @param answer
	 * @return true if the answer comes from ESC v
	 */
	private static boolean isESCvAnswer( IPOSPrinterProxy.IPrinterAnswer answer ){
		if( answer.answerLength() != 1){
			return false;
		}else{
			byte answSignificantBits = answer.answerByte(0);
			return ( (answSignificantBits & ~0x6F) == 0x00);
		}
		
	}                                                                         
	
	@Override
	public boolean isAlivenessTestAnswer(IPOSPrinterProxy.IPrinterAnswer answer) {
		if (answer.answerLength() != 1) {
			return false;
		} else {
			return isGS_ENQ_Answer(answer.answerByte(0));
		}
	}
	
	/**
	 * Test the parameter bytes for GS ENQ - nothing else
	 * 
	 * @param answer
	 * @return true if the answer comes from GS ENQ
	 */
	private static boolean isGS_ENQ_Answer(IPOSPrinterProxy.IPrinterAnswer answer) {
		if (answer.answerLength() != 1) {
			return false;
		}
		else {
			byte answSignificantBits = answer.answerByte(0);
			return (answSignificantBits & ~0x5F) == -128;
		}
		
	}  
	
	/**
	 * Test a single answer byte for GS ENQ; the byte is sign extended,
	 * so bit 7 set yields -128.
	 * 
	 * @param answerByte
	 * @return true if the byte comes from GS ENQ
	 */
	private static boolean isGS_ENQ_Answer(byte answerByte) {
		return (answerByte & ~0x5F) == -128;
	}
	
	/**
	 * Test the parameter bytes for ASB - nothing else
	 * 
	 * @param answer
	 * @return if beeing an ASB answer
	 */
	private static boolean isASB( IPOSPrinterProxy.IPrinterAnswer answer ){
		if( answer.answerLength() != 4){
			return false;
		}else{
			byte [] answSignificantBits = answer.answerBytes();
			return ( ((answSignificantBits[0] & ~0x6C) == 0x10) && 
					 ((answSignificantBits[1] & ~0x6F) == 0x00) &&
					 ((answSignificantBits[2] & ~0x6F) == 0x00) &&
					 ((answSignificantBits[3] & ~0x6F) == 0x00));
		}
		
	}

	@Override
	public PrintJob.IPrintCommand createPrinterInitCmd() {
		return printerInitializationSequence;
	}

	/**
	 * Create the commandsequence for alive test (GS ENQ).
	 * 
	 * @return the command
	 */
	private PrintJob.IPrintCommand createAlivenessTestCmd() {
		return gsEnqSequence;
	}

	@Override
	public boolean isPrinterStatusAnswer( IPOSPrinterProxy.IPrinterAnswer answer ){
		return isASB(answer);
	}
	
	@Override
	public IPOSPrinterProxy.IPrinterAnswer receiveAlivenessAnswer( 
										int alivenessAnswerTimeout ) 
					throws JposException {
		byte [] answerByte = new byte [1];
		int readCount = retailDevice.read( answerByte, 0, answerByte.length, 
												alivenessAnswerTimeout );		
		
		if( readCount == 0 ){
			// timeout => it was no answer at all!
			return IPOSPrinterProxy.IPrinterAnswer.NO_ANSWER;
		}
		else{			
			return new TH250PrinterAnswer(answerByte);
		}
	}

	/**
	 * Construct a IPrinterAnswer from a known TH250 response
	 */
	private static class TH250PrinterAnswer implements IPOSPrinterProxy.IPrinterAnswer{
		private final byte [] answer;
		TH250PrinterAnswer( byte [] answer ){
			this(answer, answer.length);
		}
		TH250PrinterAnswer( byte [] answer, int len ){
			this.answer = new byte [ len ];
			System.arraycopy( answer, 0, this.answer, 0, len);
			
		}
		
		@Override
		public byte answerByte(int index) {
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

		public String toString(){
			return byteArrayToString( answer );
		}
	}
	
	@Override
	public IPOSPrinterProxy.IPrinterAnswer initialAlivenessAnswer() {
		byte [] answerByte = {0};
		return new TH250PrinterAnswer(answerByte);
	}

	@Override
	public IPOSPrinterProxy.IPrinterAnswer specializeOfflineError( 
							int alivenessAnswerTimeout, 
							int sendReceiveTimeout ) throws JposException {
		byte [] answerByte = new byte [3];
		
		sendAlivenessTestCmdWhileHandShakeDisabled(ByteSequence.createByteSequence("\u0010\u0004\u0002"),  sendReceiveTimeout);
		answerByte[0] = receiveAlivenessAnswer(alivenessAnswerTimeout).answerByte(0);
		sendAlivenessTestCmdWhileHandShakeDisabled(ByteSequence.createByteSequence("\u0010\u0004\u0003"),  sendReceiveTimeout);
		answerByte[1] = receiveAlivenessAnswer(alivenessAnswerTimeout).answerByte(0);
		sendAlivenessTestCmdWhileHandShakeDisabled(ByteSequence.createByteSequence("\u0010\u0004\u0004"),  sendReceiveTimeout);
		answerByte[2] = receiveAlivenessAnswer(alivenessAnswerTimeout).answerByte(0);
		
		return new TH250PrinterAnswer(answerByte);
	}

	private void sendAlivenessTestCmdWhileHandShakeDisabled( 
			PrintJob.IPrintCommand alivenessTestCmd,
			int sendTimeout ) throws JposException{
		
		boolean successfullyWritten;
		synchronized (writeAccess) {
			successfullyWritten = retailDevice.write(
					alivenessTestCmd.byteArray(), 0,
					alivenessTestCmd.byteArray().length, sendTimeout);
		}
		if( ! successfullyWritten){
			throw new JposException( JposConst.JPOS_E_FAILURE, "unsuccessful write to pos printer");
		}
	}
	
	@Override
	public void sendAlivenessTestCmd(int sendTimeout) throws JposException {
		sendAlivenessTestCmdWhileHandShakeDisabled(createAlivenessTestCmd(), sendTimeout);		
	}

	@Override
	public void addAsynchronAnswerListener(
			POSPrinterProxyASBBased.IPrinterDevice.IAsynchronAnswerListener listener) {
		asynchronyAnswerListeners.add(listener);
	}

	@Override
	public void removeAsynchronAnswerListener(
			POSPrinterProxyASBBased.IPrinterDevice.IAsynchronAnswerListener listener) {
		asynchronyAnswerListeners.remove(listener);
	}

	static class TH250PrinterStatus implements POSPrinterProxyASBBased.IPrinterDevice.IPrinterStatus{

		private volatile byte printerStatusByte0 = 0;
		private volatile byte printerStatusByte1 = 0;
		private volatile byte printerStatusByte2 = 0;
		private volatile byte printerStatusByte3 = 0;
		
		private final boolean isRS232BasedConnection;
		
		TH250PrinterStatus( byte [] status, boolean isRS232BasedConnection ){
			printerStatusByte0 = status[0];
			printerStatusByte1 = status[1];
			printerStatusByte2 = status[2];
			printerStatusByte3 = status[3];
			this.isRS232BasedConnection = isRS232BasedConnection;
		}
		
		TH250PrinterStatus( byte [] initialAsb ){
			this(initialAsb, false); // no info about connection -> not treated as RS232
		}
		
		public String toString(){
			return byteArrayToString( statusBytes() );
		}
		
		@Override
		public POSPrinterProxyASBBased.IPrinterDevice.IPrinterStatus duplicate() {
			return new TH250PrinterStatus( statusBytes(), isRS232BasedConnection );
		}

		public byte [] statusBytes(){
			return new byte [] { printerStatusByte0, printerStatusByte1, 
					            printerStatusByte2, printerStatusByte3 }; 
		}
		
		@Override
		public void updatePrinterStatus( IPOSPrinterProxy.IPrinterAnswer answer ) {
			if (isESCvAnswer(answer)) {
				updatePrinterStatusFromESCvAnswer(answer);
			} else if (isGSrAnswer(answer)) {
				updatePrinterStatusFromGSr1Answer(answer);
			} else if (isASB(answer)) {
				updatePrinterStatusFromASB(answer);
			}
		}
		
		private void updatePrinterStatusFromASB( IPOSPrinterProxy.IPrinterAnswer printerStatus){
			byte [] answer = printerStatus.answerBytes();
			assert( isASB(printerStatus) );
			
			printerStatusByte0 = answer[0];
			printerStatusByte1 = answer[1];
			printerStatusByte2 = answer[2];
			printerStatusByte3 = answer[3];
		}
		
		private void updatePrinterStatusFromESCvAnswer( IPOSPrinterProxy.IPrinterAnswer synchronizationAnswer){
			assert( isESCvAnswer(synchronizationAnswer) );
			
			if( synchronizationAnswer.answerLength() >= 1) {
				// bit 0: receipt near end (status 2, bits 0 and 1)
				if( BitCheck.isBit0Set(synchronizationAnswer.answerByte(0)) ){
					printerStatusByte2 = BitCheck.setBit0( printerStatusByte2 );
					printerStatusByte2 = BitCheck.setBit1( printerStatusByte2 );
				}else{
					printerStatusByte2 = BitCheck.resetBit0( printerStatusByte2 );
					printerStatusByte2 = BitCheck.resetBit1( printerStatusByte2 );
				}
			 
				// bit 1: cover open (status 0, bit 5)
				if( BitCheck.isBit1Set(synchronizationAnswer.answerByte(0)) ){
					printerStatusByte0 =BitCheck.setBit5( printerStatusByte0 );
				}else{
					printerStatusByte0 =BitCheck.resetBit5( printerStatusByte0 );
				}
				// bit 2: receipt end (status 2, bits 2 and 3)
				if( BitCheck.isBit2Set(synchronizationAnswer.answerByte(0)) ){
					printerStatusByte2 = BitCheck.setBit2( printerStatusByte2 );
					printerStatusByte2 = BitCheck.setBit3( printerStatusByte2 );
				}else{
					printerStatusByte2 = BitCheck.resetBit2( printerStatusByte2 );
					printerStatusByte2 = BitCheck.resetBit3( printerStatusByte2 );
				}
			 
				// bit 3: auto cutter error (status 1, bit 3)
				if( BitCheck.isBit3Set(synchronizationAnswer.answerByte(0)) ){
					printerStatusByte1 = BitCheck.setBit3( printerStatusByte1 );
				}else{
					printerStatusByte1 = BitCheck.resetBit3( printerStatusByte1 );
				}
				// bit 5: unrecoverable error (status 1, bit 5)
				if( BitCheck.isBit5Set(synchronizationAnswer.answerByte(0)) ){
					printerStatusByte1 = BitCheck.setBit5( printerStatusByte1 );
				}else{
					printerStatusByte1 = BitCheck.resetBit5( printerStatusByte1 );
				}
				// bit 6: recoverable error (status 1, bit 6)
				if( BitCheck.isBit6Set(synchronizationAnswer.answerByte(0)) ){
					printerStatusByte1 = BitCheck.setBit6( printerStatusByte1 );
				}else{
					printerStatusByte1 = BitCheck.resetBit6( printerStatusByte1 );
				}
			}
		}
		
		private void updatePrinterStatusFromGSr1Answer( IPOSPrinterProxy.IPrinterAnswer synchronizationAnswer ){
			assert( isGSrAnswer(synchronizationAnswer) );
			
			if( synchronizationAnswer.answerLength() >= 1){
			
			// bit 0: receipt paper near end (status 2, bit 0)
			if( BitCheck.isBit0Set(synchronizationAnswer.answerByte(0)) ){
				printerStatusByte2 = BitCheck.setBit0( printerStatusByte2 );
			}else{
				printerStatusByte2 = BitCheck.resetBit0( printerStatusByte2 );
			}
			// bit 1: cover open (status 0, bit 5)
			if( BitCheck.isBit1Set(synchronizationAnswer.answerByte(0)) ){
				printerStatusByte0 =BitCheck.setBit5( printerStatusByte0 );
			}else{
				printerStatusByte0 =BitCheck.resetBit5( printerStatusByte0 );
			}
			
			// bit 2: receipt paper out (status 2, bit 2)
			if( BitCheck.isBit2Set(synchronizationAnswer.answerByte(0)) ){
				printerStatusByte2 = BitCheck.setBit2( printerStatusByte2 );
			}else{
				printerStatusByte2 = BitCheck.resetBit2( printerStatusByte2 );
			}
			
			}
		}
		
		@Override
		public void updatePrinterStatus(IPOSPrinterProxy.IPrinterStatus otherPrinterStatus) {
			if( otherPrinterStatus instanceof TH250PrinterStatus ){
				IPOSPrinterProxy.IPrinterAnswer answer = new TH250PrinterAnswer( ((TH250PrinterStatus)otherPrinterStatus).statusBytes() ); 
				updatePrinterStatus(answer);
			}			
		}

		/**
		 * Update the status from the GS ENQ answers
		 */
		@Override
		public void updatePrinterStatusAfterAlivenessTest(IPOSPrinterProxy.IPrinterAnswer printerStatus) {
			byte [] answerByte = printerStatus.answerBytes();
			
			byte statusByteNewBits = 0x0;
			
			if(isGS_ENQ_Answer(printerStatus)){
				statusByteNewBits |= answerByte[0] & 0x1; // status 2, bit 0 (receipt near end)
				statusByteNewBits |= answerByte[0] & 0x2; // status 2, bit 1
				printerStatusByte2 |= statusByteNewBits;
				
				statusByteNewBits = 0x0;
				statusByteNewBits |= (answerByte[0] & 0x4) << 3; // cover is open is status 0 bit5
				statusByteNewBits |= (answerByte[0] & 0x8) >> 1; // status 0 bit2
				printerStatusByte0 |= statusByteNewBits;
				
				statusByteNewBits |= (answerByte[0] & 0x10) >> 2; // not applied to the status bytes
			}
		}
		
		/**
		 * Merges the three answers collected by specializeOfflineError
		 * into the status bytes. Bits are only set, never cleared.
		 */
		@Override
		public void updatePrinterStatusAtOfflineSituation(
								IPOSPrinterProxy.IPrinterAnswer answer) {
			byte [] answerByte = answer.answerBytes();
			
			byte statusByteNewBits = 0x0;
			
			statusByteNewBits |= (answerByte[0] & 0x4) << 3; // cover is open is status 0 bit5
			statusByteNewBits |= (answerByte[0] & 0x8) << 3; // status 0 bit6
			printerStatusByte0 |= statusByteNewBits;
			
			statusByteNewBits = 0x0;
			statusByteNewBits |= answerByte[1] & 0x8; // auto cutter error is status 1 bit3
			statusByteNewBits |= answerByte[1] & 0x20; // unrecoverable error is status 1 bit5
			statusByteNewBits |= answerByte[1] & 0x40; // recoverable error is status 1 bit6
			printerStatusByte1 |= statusByteNewBits;
			
			statusByteNewBits = 0x0;
			statusByteNewBits |= (answerByte[2] & 0x4) >> 2; // receipt near end is status 2 bit0
			statusByteNewBits |= (answerByte[2] & 0x20) >> 3; // receipt end is status 2 bit2
			printerStatusByte2 |= statusByteNewBits;
			
		}
	
		@Override
		public boolean cashDrawerClosed() {
			return BitCheck.isBit2Set(printerStatusByte0);
		}

		@Override
		public boolean offline() {
			if(isRS232BasedConnection ){
				return BitCheck.isBit3Set(printerStatusByte0);
				
			}else{
				return false; // offline state can't be sure -> better don't know
			}
		}

		@Override
		public boolean coverOpened() {
			return BitCheck.isBit5Set(printerStatusByte0);
		}

		@Override
		public boolean feedButtonPressed() {
			return BitCheck.isBit6Set(printerStatusByte0);
		}

		boolean macroExecute(){
			return BitCheck.isBit0Set(printerStatusByte1);
		}

		boolean panelSwitch(){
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
			return false;
		}

		@Override
		public boolean receiptNearEnd() {
			return BitCheck.isBit0Set(printerStatusByte2);
		}

		@Override
		public boolean journalEnd() {
			return false;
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
		
		boolean fwDownloadFailed(){
			return BitCheck.isBit5Set(printerStatusByte3);
		}
	}
	
	@Override
	public POSPrinterProxyASBBased.IPrinterDevice.IPrinterStatus initialPrinterStatus() {
		return new TH250PrinterStatus( INITIAL_ASB, isRS232BasedConnection );
	}

	
	/**
	 * Hex representation of the bytes, followed by the character in brackets
	 * in case it is a letter or digit.
	 * 
	 * @param byteArray
	 * @return a printer representation
	 */
	private static String byteArrayToString(byte []  byteArray) {
		StringBuilder result = new StringBuilder((byteArray.length));
		for ( int i = 0; i < byteArray.length; ++i) {
			result.append("" + Integer.toHexString( byteArray[i] & 0xFF ));
			char c = (char)byteArray[i];
			if( Character.isLetterOrDigit(c) ){
				result.append( "('" + c + "')");
			}
			result.append(" ");
		}
		return result.toString();
	}
	
	/**
	 * The thread delivering the asynchron answers. It is registered at the
	 * first event callback not coming from the constructing thread.
	 */
	private volatile Thread   asynchronAnswerListenerThread = null;
	
	@Override
	public Thread asynchronAnswerListenerThread() {
		return asynchronAnswerListenerThread;
	}
	
	private void registerAsynchronousAnswerListenerThread(){
		if( asynchronAnswerListenerThread == null && 
				Thread.currentThread().getId() != constructorMainThreadId ){
			asynchronAnswerListenerThread = Thread.currentThread();
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	// Implementation of the DCALEventListener interface                       //
	///////////////////////////////////////////////////////////////////////
	
	/**
	 * An error occurred on the event thread. The thread where this call
	 * arrives will be stored as the asynchron answer thread.
	 */
	@Override
	public void errorOccurred(int deviceError, int deviceErrorEx,
			String errorMessage) {
		registerAsynchronousAnswerListenerThread();

		for (POSPrinterProxyASBBased.IPrinterDevice.IAsynchronAnswerListener listener : asynchronyAnswerListeners) {
			listener.errorOccurred(deviceError, deviceErrorEx, errorMessage);
		}
	}

	
	/**
	 * Data has been received on the event thread. The thread where this call
	 * arrives will be stored as the asynchron answer thread.
	 */
	@Override
	public void inputAvailable(byte [] data, int datalen) {
		registerAsynchronousAnswerListenerThread();
		
		final IPOSPrinterProxy.IPrinterAnswer answer = new TH250PrinterAnswer(data, datalen);				
		for( POSPrinterProxyASBBased.IPrinterDevice.IAsynchronAnswerListener listener: asynchronyAnswerListeners ){
			listener.asynchronAnswerReceived(answer);
		}
		
		// only logs received recoverable errors
		{
		    TH250PrinterStatus printerStatus = new TH250PrinterStatus( INITIAL_ASB,  isRS232BasedConnection );
		    printerStatus.updatePrinterStatus( answer );
		    if( printerStatus.recoverableError() ){
		    	log.debug("recoverableError received");
		    }
		}
	}
	
	/**
	 * Forwards power status changes to the registered asynchron answer
	 * listeners.
	 */
	@Override
	public void statusUpdateOccurred(int newStatus) {
		registerAsynchronousAnswerListenerThread();

		for (POSPrinterProxyASBBased.IPrinterDevice.IAsynchronAnswerListener listener : asynchronyAnswerListeners) {
			listener.powerStatusChanged(newStatus);
		}

	}


	// ==========================================================================
	// OTHER SPECIALIZATIONS - SIMPLE PASS THROUGH
	// ==========================================================================


	@Override
	public OSServiceConfiguration getOSServiceConfiguration() {
		if (retailDevice != null) {
			return retailDevice.getOSServiceConfiguration();
		}
		else {
			return null;
		}
	}

	@Override
	public void claim(int timeout) throws JposException {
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
	public void close() throws JposException{
		try{
			if (retailDevice != null) {
				retailDevice.close();
			}
		}catch( JposException je ){
			// do not propagate - just trace+ignore in order to continue shutdown
			log.warn( "DCAL close failed - ignore it", je );
		}
		finally {
			retailDevice.removeEventListener(this);
		}
	}

	@Override
	public void send(byte [] sequence, int printerTimeout) throws JposException{
					
		boolean writeSuccessful;
		synchronized ( writeAccess ){
			writeSuccessful = retailDevice.write(sequence, 0, sequence.length, printerTimeout );
		}
		if( ! writeSuccessful ){
			throw new JposException( JposConst.JPOS_E_FAILURE, "unsuccessful write to printer");
		}
	}

	@Override
	public int adjustProtocolTimeoutFor(
			int accumulatedProtocolTimeout,
			PrintJob.IPrintCommand command) {
		
		// the timeout grows with the length of the command
		final int newTimeOutDelta = command.byteArray().length 
				* 9600
				/ 1000
				 * 4
				 ;
		return accumulatedProtocolTimeout + newTimeOutDelta;
	}

	/**
	 * @return The DCAL device.
	 */
	IRetailDevice dcal() {
		return retailDevice;
	}

	@Override
	public int getCapPowerReporting() {
		int cap = JposConst.JPOS_PR_NONE;
		try {
			cap = retailDevice.getCapPowerReporting();
		}
		catch (JposException je) {
			log.warn("dcal.getCapPowerReporting() failed; defaulting to JPOS_PR_NONE", je);
		}
		
		return cap;
	}

	@Override
	public PrintJob.IPrintCommand createPrinterFinalizeCmd() {
		return printerFinalizeSequence;
	}

	/**
	 * The recoveryMethod configuration parameter will be interpreted at 
	 * construction time.
	 * 
	 * The int value will be used instead.
	 */
	private int recoveryMethod = RECOVER_RESTART_METHOD;
    private final static int RECOVER_RESTART_METHOD = 1;
    private final static int RECOVER_CLEAR_METHOD = 2;
    

	/**
	 * The name of the configuration property to decide how to work in case of
	 * a printer recovering
	 */
	private final static String CONF_RECOVERY_METHOD = "recoveryMethod";

	private static final String CONF_INFO_CONNECTION_TYPE = "infoConnectionType";

	
	/**
	 * The recovery method used if the property is not configured.
	 */
	private final static String DEFAULT_RECOVERY_METHOD = "restart";
	
	private void loadConfiguration( OSServiceConfiguration serviceConfiguration ){
        
        String recoveryMethodConfig = serviceConfiguration.getOptionalValue(
                CONF_RECOVERY_METHOD, DEFAULT_RECOVERY_METHOD);
        if( recoveryMethodConfig.equalsIgnoreCase( "restart" ) ){
        	recoveryMethod = RECOVER_RESTART_METHOD;
        }
        else if( recoveryMethodConfig.equalsIgnoreCase( "clear" ) ){
        	recoveryMethod = RECOVER_CLEAR_METHOD;
        }
        else{
            log.warn("configuration property '%s' has the illegal configuration value '%s', possible "
        			+ "values: ['restart','clear']", new Object[]{CONF_RECOVERY_METHOD, recoveryMethodConfig});        	
        }
        log.debug("configuration property '%s' = %d", new Object[]{CONF_RECOVERY_METHOD, recoveryMethod});
        
        try {
            String configValue = serviceConfiguration.getMandatoryStringValue(CONF_INFO_CONNECTION_TYPE);
            if( configValue.equalsIgnoreCase( "RS232" ) ){
            	isRS232BasedConnection = true; // its RS232
            }
            log.debug("configuration property '%s' = '%s'", new Object[]{CONF_INFO_CONNECTION_TYPE, configValue});      
        } catch (JposException e) {
            log.warn("configuration entry '%s' is missing", CONF_INFO_CONNECTION_TYPE);          	
        }
	}
}
