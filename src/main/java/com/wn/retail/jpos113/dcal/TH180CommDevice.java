package com.wn.retail.jpos113.dcal;

import com.wn.retail.jpos113.OSServiceConfiguration;

import java.util.HashMap;
import java.util.StringTokenizer;

import jpos.JposConst;
import jpos.JposException;

/**
 *  Implements the support of the TH180 printer device. This class does not use the
 *  implementation inheritance technique, it uses the delegation pattern.
 */
public class TH180CommDevice extends IRetailDevice
  implements DCALEventListener, SimpleCommDeviceInterface
{
  private static final int MAX_INPUT_BUFFER_LEN = 1024;

  private static final int IS_PRINTER = 1;
  private static final int IS_CD1     = 2;

  private static final int IS_SUBDEVICE_PRINTER = 1;
  private static final int IS_SUBDEVICE_MASK = (0x03);

  private static final byte ESC = 0x1b;
  private static final byte GS  = 0x1d;
  private static final byte EOT = 0x04; // printer status
  private static final byte ENQ = 0x05; // CD status

  private SharedCommDevice sharedCOM = null; // ref. to the shared object
  private String           portName  = null;

  private boolean isOpened  = false;
  private boolean isClaimed = false;
  private boolean isEnabled = false;

  private int type = 0; // printer (0x01) or CD1 (0x02)

  // listeners:
  private DCALEventListener dcalListener = null;
  private Object syncListener = new Object(); // for synchronizing the listener list

  private Object  rwSyncObject = new Object(); // for synchronizing read() and input data

  // buffers for read data from device:
  private byte[] inputDataArray    = new byte[MAX_INPUT_BUFFER_LEN];
  /**
   * Number of buffered status answer bytes, and also the next write index.
   */
  private int    inputDataArraySentinel = 0;
  private byte[] asbBuffer = new byte[10];
  private int    asbBufferByteCounter = 0;
  /**
   * Starts true so that ASBs are never passed on as ordinary answers before enable().
   */
  private boolean filterASBMessages = true; // !! be sure to enable ASB initially !!

  // claimed subdevice ids per port
  private static HashMap<String,String> claimerRegistry = new HashMap<String,String>();

  private boolean invertCDStatusPolarity = false; // CD status polarity

  private static final byte[] ENABLE_ALL_ASB  =  // same as ESC o g
    {
      GS, 'a', (byte)0xcf
    };

  private static final byte[]  DISABLE_ALL_ASB = // same as ESC o @
    {
      GS, 'a', (byte)0x00
    };

  /**
   * Bytes 3 and 4 are filled in the constructor for the cash drawer only; otherwise they stay 0.
   */
  private final byte [] openCashDrawerCmd = { ESC, 'p', 0,0,0 }; // m=0, timings tOn, tOff {t * 2ms} set in the constructor

  /**
   *  Creates the device and attaches it to the shared communication device.
   *
   *  @param param is a comma separated list of keywords: Following keywords are allowed:
   *              "CD1", "PRT" and "USB".
   *              CD1 means the cash drawer, PRT means the printer and USB means USB communication
   *              settings and communication driver.
   *
   *  @param regEntries contains the key over which the shared object can be found.
   */
  public TH180CommDevice(String param, OSServiceConfiguration regEntries) throws JposException
  {
    String value;
    String usesName;
    String className;
    // Index 0 unless the USB keyword is given, then 2.
    String[] theBaseClass = { "SimpleCommDevice", "StdSimpleCommDevice", "USBCommDevice" };
    int theBaseClassIndex = 0; // default for TH180CommDevice

    int pulseOnTime, pulseOffTime;

    if ( debug )
      System.out.println("TH180CommDevice.<ctor>('"+param+"', "+regEntries+") called.");

    StringTokenizer st = new StringTokenizer(param, ",");
    while ( st.hasMoreTokens() )
    {
      value = st.nextToken().trim(); // remove blanks
      // A later keyword overrides an earlier one. Without CD1 or PRT, type stays 0: listener index
      // -1, write() sends nothing, read() and writeRead() throw.
      if ( value.equalsIgnoreCase("CD1")  )
          type = IS_CD1;
      else if ( value.equalsIgnoreCase("PRT")  )
          type = IS_PRINTER;
      else if ( value.equalsIgnoreCase("USB")  )
          theBaseClassIndex = 2;
      else throw new JposException(JposConst.JPOS_E_NOSERVICE,
            "configuration entry 'dcalClass' : wrong parameter '"+value+"' (CD1, PRT, or USB only allowed)" );
    }

    // The shared port key is looked up in this order: "uses", then "port", then the key name of
    // this entry.
    usesName = regEntries.getValue("uses");

    if ( usesName != null ) usesName = "service." + usesName; // syntax: uses="service.com3"
    else
    {
      usesName = regEntries.getValue("port");
      if ( usesName != null ) usesName = "WN.Ports." + usesName; // syntax: port="com3"
      else usesName = regEntries.getKeyName();
    }

    // instanciate now the shared comm.-device, if not already exists
    // and save the fact that there's a new instance. If the instance
    // already exists, add a new reference
    this.sharedCOM = SharedCommDevice.portExists( usesName );
    if ( this.sharedCOM == null )
    {
      className = theBaseClass[theBaseClassIndex];

      if ( debug )
        System.out.println("TH180CommDevice: sharedComm. instanciate(class "+className+") for '"+usesName+"'.");
      // A new shared device is built only for the first user of the key; later users just add a
      // reference.
      this.sharedCOM = SharedCommDevice.createInstance(className, "shared,asyncRead", regEntries);
    }
    else
    {
      if ( debug )
        System.out.println("TH180CommDevice: sharedComm.addRef() for '"+usesName+"'.");

      // busy counting of shared objects:
      this.sharedCOM.addRef();
    }

    // convert MS to lengths which fit to the ones specified in the TH180 doc:
    if ( type == IS_CD1 ) // valid only for CD
    {
      // Both pulse entries are required for the cash drawer; a missing or non-numeric value throws
      // JPOS_E_NOSERVICE.
      pulseOnTime  = getIntegerConfigKey(regEntries,"pulseOnTime");

      if ( pulseOnTime < 2 ) pulseOnTime = 2;
      if ( pulseOnTime > 150 ) pulseOnTime = 150;
      // Milliseconds are clamped to 2..150 and stored in 2 ms units: 100 ms gives 50, and 1 ms
      // becomes 2 ms, which gives 1.
      openCashDrawerCmd[3] = (byte) ( pulseOnTime / 2 );

      pulseOffTime = getIntegerConfigKey(regEntries,"pulseOffTime");

      if ( pulseOffTime < 2 ) pulseOffTime = 2;
      if ( pulseOffTime > 200 ) pulseOffTime = 200;
      // Off time is clamped to 2..200 ms, giving 1..100 units; both values fit in a signed byte.
      openCashDrawerCmd[4] = (byte) ( pulseOffTime / 2 );

      value = regEntries.getValue("invertedStatusPolarity");
      // Only the exact, case-sensitive text "true" inverts the polarity.
      invertCDStatusPolarity  = (value != null) && (value.equals("true"));

    }

    this.isOpened = true;
  }




  /**
   *  Reads a required integer configuration entry.
   */
  private final int getIntegerConfigKey(OSServiceConfiguration ossc, String key)
    throws JposException
  {
    // Reads a required integer entry. The value is trimmed before parsing; a missing entry and an
    // illegal value both throw JPOS_E_NOSERVICE.
    String value = ossc.getValue(key);
    if ( value != null )
    {
      try
      { return Integer.parseInt(value.trim());  }
      catch ( Exception e )
      {  throw new JposException(JposConst.JPOS_E_NOSERVICE,
            "illegal value of configuration entry '"+key+"' (="+value+") under "+ossc.getKeyName()); }
    }

    throw new JposException(JposConst.JPOS_E_NOSERVICE,
            "missing configuration entry '"+key+"' under "+ossc.getKeyName());
  }




  /**
   *  Determines the index of the DCAL Listener: 3 for the printer, 0 for the
   *  cash drawer, otherwise -1.
   */
  public int getSubDeviceListenerIndex()
  {
    if ( type == IS_PRINTER ) return 3;
    if ( type == IS_CD1 ) return 0;

    return -1;
  }




  /**
   *  Reading the settings to the specific port
   */
  public OSServiceConfiguration getOSServiceConfiguration()
  {
    return this.sharedCOM.getOSServiceConfiguration();
  }




  /**
   *  Gets the port description such as printer type, cash drawer type, ...
   *  by a subDevice Index #define in the DCAL.
   *
   *  @param subDevice : subDevice Index #define in the DCAL.
   *
   *  @return the description name of the device.
   */
  public String getDescription(int subDevice)
  {
    if ( this.type == IS_CD1 )
      return sharedCOM.getDescription(subDevice) + " behind TH180 printer (RJ12 port)";

    // else for Printer:
    return sharedCOM.getDescription(subDevice);
  }




  /**
   *  Closes the device.
   */
  public void close() throws JposException
  {
    if ( debug )
      System.out.println("TH180CommDevice.close() called (type="+type+").");

    if ( !this.isOpened )
      throw new JposException(JposConst.JPOS_E_CLOSED,
              "TH180CommDevice: for port "+this.portName+" is closed.");

    // Shuts down in the order disable, release, close, so the shared port's enable, claim and
    // reference counts each drop once.
    if ( this.isEnabled )
    {
      this.sharedCOM.disable();
      this.isEnabled = false;
    };

    if ( this.isClaimed )
    {
       this.release(); // also drops the claim registry entry
    };

    this.sharedCOM.close(); // free reference
    this.isOpened = false;
  }




  /**
   *  Returns if the device is already opened (close() not called) or not.
   */
  public boolean isOpened()
  {
    return this.isOpened;
  }




  /**
   *  Claims the device.
   */
  public void claim() throws JposException
  {
    claim(0);
  }




  /**
   *  Claims the device.
   *  When the port is already claimed by another object, an exception is delivered.
   *
   *  @param timeout the claim timeout
   */
  public void claim(final int timeout) throws JposException
  {
    if ( debug )
      System.out.println("TH180CommDevice.claim("+timeout+") called (type="+type+") (port="+this.sharedCOM.getPortNameCOM()+").");

    // Subdevice id handling:
    // If claimed, the subdevice id is appended to the registry value of the port.
    // A second claim of the same subdevice on the same port fails.

    String newRegistryString = null;

    if ( type != IS_CD1 ) // for CD1 nothing to be done here
    {
      // The registry value per port holds each claimed type wrapped in commas. A first printer
      // claim stores ",1,", and a second type is appended as ",1,,0,". A match of ",type," means
      // the subdevice is already claimed. This check runs before the isClaimed test below, so it
      // also applies to an instance that already holds the claim.
      if ( claimerRegistry.containsKey(this.sharedCOM.getPortNameCOM()) )
      {
        final String currentRegistryString = claimerRegistry.get(this.sharedCOM.getPortNameCOM());
        if ( currentRegistryString.indexOf("," + type + ",") >= 0 ) 
        {	
           throw new JposException(JposConst.JPOS_E_CLAIMED,
                "TH180CommDevice: for port " + this.sharedCOM.getPortNameCOM() + " is already claimed by another instance.");
        }

         newRegistryString = currentRegistryString + "," + type + ","; // add new state info
      }
      else
      {
         newRegistryString = "," + type + ","; // add new state info
      }
    }
    // END of special handling.


    if ( this.isClaimed ) return;

    this.sharedCOM.claim(timeout);

    isClaimed = true;

    // The registry changes only after sharedCOM.claim() succeeded, so a failed claim leaves no
    // entry.
    if ( newRegistryString != null ) // updates the register at this position only !
      claimerRegistry.put(this.sharedCOM.getPortNameCOM(), newRegistryString);
  }




  /**
   *  De-claim the device.
   */
  public void release() throws JposException
  {
    if ( debug )
      System.out.println("TH180CommDevice.release() called (type="+type+").");

    if ( !this.isClaimed )
      throw new JposException(JposConst.JPOS_E_NOTCLAIMED,
              "TH180CommDevice: for port "+this.portName+" is not claimed.");

    if ( this.isEnabled )
    {
      this.sharedCOM.disable();
      this.isEnabled = false;
    }

    // Only the last claimer turns the ASBs off, before the shared claim is dropped. A failed write
    // is ignored so that the release still happens.
    if ( this.sharedCOM.getClaimRef() == 1 ) // only for last owner, before unclaim()
    {
      // disable all ASB's:
      // catch eventual exceptions so that the release is still done
      try {
         this.sharedCOM.write(DISABLE_ALL_ASB, 0, DISABLE_ALL_ASB.length, 1000);
      }
      catch ( Exception e)
      {
        if (debug) {
           System.out.println("TH180CommDevice.release() disabling ASBs failed (type="+type+").");
        }
      }
    }

    // Calls the shared object; this.release() would recurse.
    this.sharedCOM.release();// release(); NOT this.release(); !
    this.isClaimed = false;

    if ( type != IS_CD1 ) // for CD1 nothing to be done here
    {
      if ( claimerRegistry.containsKey(this.sharedCOM.getPortNameCOM()) )
      {
        String currentRegistry = claimerRegistry.get(this.sharedCOM.getPortNameCOM());
         // Removes one ",type," entry; ",1," becomes an empty string, which stays in the map.
         int index = currentRegistry.indexOf("," + type + ",");
         if ( index >= 0 ) 
         {	
            currentRegistry = currentRegistry.substring(0, index) 
                              + currentRegistry.substring(index + ("," + type + ",").length());
         }

         claimerRegistry.put(this.sharedCOM.getPortNameCOM(), currentRegistry);
      }
    }
  }




  /**
   *  Returns if the device is already claimed or not.
   */
  public boolean isClaimed()
  {
    return this.isClaimed;
  }




  /**
   *  Enables the device.
   */
  public void enable () throws JposException
  {
    if ( debug )
      System.out.println("TH180CommDevice.enable() called (type="+type+").");

    if ( this.isEnabled ) return;

    this.sharedCOM.enable();

    // Activate the ASB's:
    asbBufferByteCounter = 0;
    if ( type == IS_CD1 || type == IS_PRINTER )
    {
      try
      {
        // Marks the printer as the selected subdevice in the shared flag. Two bits of that flag
        // (mask 0x03) hold the selection.
        if ( (this.sharedCOM.sharedFlag & IS_SUBDEVICE_MASK) != IS_SUBDEVICE_PRINTER )
        {  // only if to be written on
          // write may not be completely done
          if ( debug )  System.out.println("TH180CommDevice,"+type+":write() select printer");
          this.sharedCOM.sharedFlag  &= ~IS_SUBDEVICE_MASK;
          this.sharedCOM.sharedFlag  = IS_SUBDEVICE_PRINTER;
        }
        // Both the printer and the cash drawer turn on all ASBs on enable, with a 2000 ms write
        // timeout.
        this.sharedCOM.write(ENABLE_ALL_ASB, 0, ENABLE_ALL_ASB.length, 2000);
      }
      catch ( JposException je )
      {
        // disable in case of an error - and don't let this exception be overwritten by disable():
        try { this.sharedCOM.disable(); } catch ( JposException je2 ) {};
        // The shared port is disabled first, and its own exception is swallowed, so the caller
        // sees the original write failure. isEnabled stays false.
        throw je;
      }
    }

    this.isEnabled = true;
    // Every enable turns ASB filtering back on, overriding an earlier ESC ESC 'a' request.
    filterASBMessages = true; // !! filter ASB message in read data
  }




  /**
   *  Disables the device.
   */
  public void disable() throws JposException
  {
    if ( debug )
      System.out.println("TH180CommDevice.disable() called (type="+type+").");

    if ( !this.isEnabled ) return;

    this.sharedCOM.disable();
    this.isEnabled = false;
  }





  /**
   *  Returns if the device is already enabled or not.
   */
  public boolean isEnabled()
  {
    return this.isEnabled;
  }




  /**
   *  Adds listener. If a listener is already installed, an exception is delivered.
   */
  public void addEventListener(DCALEventListener l) throws JposException
  {
    synchronized (this.syncListener)
    {
      if ( this.dcalListener != null )
        throw new JposException(JposConst.JPOS_E_NOSERVICE,
              "TH180CommDevice: listener already installed.");

      // Only one listener is allowed. This instance registers with the shared port afterwards,
      // since data reaches the listener only through inputAvailable() here.
      this.dcalListener = l;
    }

    // ...otherwise nobody gets any data !
    this.sharedCOM.addEventListener(this);
  }




  /**
   *  Removes listener. No error if there's nothing to remove.
   */
  public void removeEventListener(DCALEventListener l)
  {
    synchronized (this.syncListener)
    {
      // Clears the listener whatever is passed in, so removing twice or with a different listener
      // is not an error.
      this.dcalListener = null; // accept also diff. listeners
    }

    this.sharedCOM.removeEventListener(this);
  }




  /**
   *  Flushes the communication stack.
   */
  public void flush(final int timeout)
  throws JposException
  {
    this.sharedCOM.flush( timeout );
    // Partial ASBs and buffered status answers are discarded together with the port data.
    asbBufferByteCounter = 0;
    inputDataArraySentinel = 0;
 }




   /**
   *  Writes data to the device.
   */
  public boolean write(byte[] data, int offset, int bytes, int timeout) throws JposException
  {
    boolean result = true;

    // empty data received, if input data cant be read by a previous read() operation:
    // -> if write() is called more than once without having called read() after writeRead
    synchronized (this.inputDataArray)
    {
      // Drops status answers left from an earlier request, so a later read() only sees answers
      // produced after this write.
      inputDataArraySentinel = 0; // flush data
    }

    /**
     *  Special handling of shared data. Because multiple threads can appear in this class
     *  all COMM write to the device must be done via class isolated synchronized sections.
     */
    synchronized ( this.sharedCOM ) // to be synchronized with SharedCommDevice
    {

    if ( debug )
      System.out.println("TH180CommDevice,"+type+":write(w="+bytes+",timeout="+timeout+")");

    if ( type == IS_PRINTER )
    {
      // Filter on special printer requests, like handshake switching:
      // ESC f enables/ disables Xon/Xoff
      // ESC a enables/disables ASB filtering
      if ( bytes == 4 && data[offset] == ESC && data[offset+1] == ESC )
      {
        if ( data[offset+2] == 'f' )
        {
          if ( (data[offset+3] & 0x01) == 0 )
             this.sharedCOM.enableFlowControl(false);
          else
             this.sharedCOM.enableFlowControl(true);

          return true; // ! Important !
        }
        else if ( data[offset+2] == 'a' )
        {
          filterASBMessages = ( (data[offset+3] & 0x01) != 0 ); // !! filter ASB message in read data

          return true; // ! Important !
        }
      }

      // write the standard stuff:
      if ( (this.sharedCOM.sharedFlag & IS_SUBDEVICE_MASK) != IS_SUBDEVICE_PRINTER )
      { // only if to be written on

        // write may not be completely done
        if ( debug )  System.out.println("TH180CommDevice,"+type+":write() select printer");
        this.sharedCOM.sharedFlag  &= ~IS_SUBDEVICE_MASK;
        this.sharedCOM.sharedFlag  = IS_SUBDEVICE_PRINTER;
      }

      if ( !this.sharedCOM.write(data, offset, bytes, timeout) )
        result = false;
    }
    else if ( type == IS_CD1 )
    {
      // first printer select command:
      if ( (this.sharedCOM.sharedFlag & IS_SUBDEVICE_MASK) != IS_SUBDEVICE_PRINTER )
      { // only if printer is not yet selected

        // write may not be completely done
        if ( debug )  System.out.println("TH180CommDevice,"+type+":write() select printer");
        this.sharedCOM.sharedFlag  &= ~IS_SUBDEVICE_MASK;
        this.sharedCOM.sharedFlag  = IS_SUBDEVICE_PRINTER;
      }

      // and then the open drawer command:
      if ( debug )  System.out.println("TH180CommDevice,"+type+":write() open drawer 1");
      // For the cash drawer the caller's data is ignored; the open drawer command is always sent
      // instead. A type that is neither printer nor drawer writes nothing and returns true.
      if ( !this.sharedCOM.write(this.openCashDrawerCmd, 0, this.openCashDrawerCmd.length, 2000) )
        result = false;
    }

    } // end special sync block

    return result;
  }




  /**
   *  Reads buffered answer data from the device.
   */
  public int read(byte[] data, int offset, int bytes, int timeout) throws JposException
  {
    int iret;

    if ( debug )
      System.out.println("TH180CommDevice,"+type+":read(, maxbytes="+bytes+",timeout="+timeout+") called:");

    if ( type != IS_PRINTER )
      throw new JposException(JposConst.JPOS_E_ILLEGAL,
              "TH180CommDevice: read() called for port "+this.portName+
              " not allowed (only for PRINTER/MICR/EXTERNALCOM)" );

    iret = waitForReadData("read", data, offset, bytes, timeout);

    if ( debug ) System.out.println("TH180CommDevice,"+type+":read() returns " + iret);
    return iret; // exit with byte count
  }




  /**
   *  Separating wait code from read, because it ist used in read() and in writeRead()
   */
  private int waitForReadData(String nameOfProc, // for Debug
                              byte[] data, int offset, int bytes, int timeout)
  {
    long tstop;
    int alreadyReadData = 0;

    // don't wait more than timeout MillisSec.
    tstop = System.currentTimeMillis() + timeout;

    while ( alreadyReadData < bytes )
    {
      synchronized (this.inputDataArray)
      {
        if ( debug )
          System.out.println("TH180CommDevice,"+type+":"+nameOfProc+
                    "(): InputDataPOSIN="+ inputDataArraySentinel +", alreadyRead="+ alreadyReadData);

        if ( inputDataArraySentinel > 0 )
        {
          // Takes bytes from the front and shifts the rest down. With 5 bytes buffered and 2 still
          // requested, 2 are copied, 3 move to index 0, and the count becomes 3.
          if ( bytes - alreadyReadData < inputDataArraySentinel ) // requested < avail. bytes
          { // get only requested byte, keep rest
            int len = bytes - alreadyReadData;

            // copy the requested byte to callers data array:
            System.arraycopy(this.inputDataArray, 0,          data, offset + alreadyReadData, len);

            // remove requested byte from the input data array:
            System.arraycopy(this.inputDataArray, len,  this.inputDataArray,               0, inputDataArraySentinel - len);
            inputDataArraySentinel -= len;
            alreadyReadData = bytes;
            return alreadyReadData; // exit with byte count
          }
          else // with remaining bytes:
          {
            System.arraycopy(this.inputDataArray, 0,          data, offset + alreadyReadData, inputDataArraySentinel);
            alreadyReadData += inputDataArraySentinel;

            inputDataArraySentinel = 0;

            if ( alreadyReadData == bytes ) return alreadyReadData; // exit with byte count
          }

        } // if( inputDataArraySentinel > 0 )
      } // synchronized (this.inputDataArray)


      // Else wait
      synchronized (this.rwSyncObject) // wait receives a notify() from inputAvailable()
      {
        // Each pass waits up to the full timeout, until inputAvailable() notifies. A timeout of 0
        // makes wait(0) block until the next notify.
        try { rwSyncObject.wait(timeout); } catch (InterruptedException ie)
         {  Thread.currentThread().interrupt(); }

         // check if there was sent data at last
         if ( inputDataArraySentinel == 0 && System.currentTimeMillis() > tstop )
          return alreadyReadData; // exit with byte count !!!
      }

    } // while ( alreadyRead < bytes )

    return alreadyReadData; // exit with byte count
  }



  /**
   *  Writes the request to the printer and waits for the answer data.
   *  The input buffer is flushed before the write, so only the answer of this
   *  request is returned.
   */
  public synchronized int writeRead(byte[] data, int dataOffset, int bytes,
                                    byte[] buffer, int bufferOffset, int bytesToRead, int timeout)
    throws JposException
  {
    int iret;
    boolean isNoSubDeviceSelection = false;

    // The 2-byte status requests GS ENQ and GS EOT leave the subdevice selection in the shared
    // flag untouched.
    if ( bytes == 2 &&
       ( data[dataOffset] == GS  &&  data[dataOffset+1] == ENQ ||
         data[dataOffset] == GS  &&  data[dataOffset+1] == EOT ) )
    {  isNoSubDeviceSelection = true; }

    if ( debug )
    {
      String commandName = "";
      if ( bytes > 1 ) // avoid ArrayIndexOutOfBoundsException !
      {
        if ( data[dataOffset] == GS  &&  data[dataOffset+1] == ENQ )
          commandName=" GS ENQ";
        else if ( data[dataOffset] == GS  &&  data[dataOffset+1] == EOT )
          commandName=" GS EOT";
        else if ( data[dataOffset] == ESC  &&  data[dataOffset+1] == 'v' )
          commandName=" ESC 'v'";
      }
      System.out.println("TH180CommDevice,"+type+":writeRead(w="+bytes+", r="+bytesToRead+",timeout="+timeout+") called:"+commandName);
    }

    if ( type != IS_PRINTER ) // PRINTER has range of writeRead commands
      throw new JposException(JposConst.JPOS_E_ILLEGAL,
              "TH180CommDevice: writeRead() called for port "+this.portName+
              " not allowed (only for PRINTER/MICR/EXTERNALCOM)" );

    /**
     *  Special handling of shared data. Because multiple threads can appear in this class
     *  all COMM write to the device must be done via class isolated synchronized sections.
     */
    synchronized ( this.sharedCOM ) // to be synchronized with SharedCommDevice
    {
      try {

      // select printer if not already selected:
      if ( !isNoSubDeviceSelection )
      {
        if ( (this.sharedCOM.sharedFlag & IS_SUBDEVICE_MASK) != IS_SUBDEVICE_PRINTER )
        { // only if printer is not yet selected
          if ( debug )  System.out.println("TH180CommDevice,"+type+":writeRead() select printer");
          this.sharedCOM.sharedFlag  &= ~IS_SUBDEVICE_MASK;
          this.sharedCOM.sharedFlag  = IS_SUBDEVICE_PRINTER;
        }
      }

      // empty data in the buffer, if input data cant be read (because an exception may have
      // occurred in the last wait() while processing the COMM.
      synchronized (this.inputDataArray)
      {
        // Flushed inside the port lock and before the write, so only the answer to this request is
        // returned.
        inputDataArraySentinel = 0; // flush data
      }

      // and write now
      this.sharedCOM.write(data, dataOffset, bytes, timeout);

      }
      catch ( JposException je1 )
      {
        throw je1;
      }

    } // synchronized ( this.sharedCOM ) // to be synchronized with SharedCommDevice



    // The wait runs outside the port lock, so other instances can write to the shared port
    // meanwhile.
    iret = waitForReadData("writeRead", buffer, bufferOffset, bytesToRead, timeout );

    if ( debug ) System.out.println("TH180CommDevice,"+type+":writeRead() returns " + iret);
    return iret;

  }




  /**
   *  Callback from comm. port to hdl. new data.
   */
   public void inputAvailable(final byte[] data, final int len)
   {
     byte[] inputData = new byte[len];
     int realInputLen = 0;
     byte[] realInput;

     if ( debug )
      System.out.println("TH180CommDevice(type=" + type + ").inputAvailable() from DEVICE: " +
                          TraceRetailDevice.Byte2String(data, 0, len) );


     for (int i=0; i < len; i++)
     {
       if ( !filterASBMessages  &&  asbBufferByteCounter>0  &&  debug )
         System.out.println("TH180CommDevice(type=" + type + ").inputAvailable()  >>  ASB Filter is off but bytes are stored !");

       // A byte whose bits under mask 0x93 equal 0x12 (bits 4 and 1 set, bits 7 and 0 clear) is a
       // status answer. It goes to the read buffer for read() or writeRead(), never to the
       // listener. This test comes before the ASB tests, so such a byte is taken even while an ASB
       // is half collected.
       if ( (data[i] & 0x93) == 0x12 ) // answers of GS ENQ and GS EOT
       {
         if ( debug )
           System.out.println("TH180CommDevice(type=" + type + ").inputAvailable()  >>  store DLE EOT answer for read() ...>>"+
                              TraceRetailDevice.Byte2String(data, i, 1) );

         synchronized (this.inputDataArray)
         { // both writes to device and reads from device are synchronized threadwise
           this.inputDataArray[inputDataArraySentinel] =  data[i];
           inputDataArraySentinel = (inputDataArraySentinel + 1)% this.inputDataArray.length;
         }

         synchronized (this.rwSyncObject) // to be notfied to read() or writeRead() in wait()
         {
            rwSyncObject.notify();
         }
       }
       else if ( filterASBMessages  &&
                 asbBufferByteCounter == 0  &&  (data[i] & 0x93) == 0x10 ) // first ASB header
       {
         this.asbBuffer[asbBufferByteCounter++] = data[i];
       }
       else if( asbBufferByteCounter > 0 )
       {
          // While an ASB is pending, only bytes with bits 7 and 4 clear are collected. Any other
          // byte is dropped here, neither stored nor forwarded. The pending count also survives
          // into the next inputAvailable() call.
          if ( (data[i] & 0x90) == 0 ) // second..fourth ASB data byte
          {
            this.asbBuffer[asbBufferByteCounter++] = data[i];

            // Exactly four bytes make one ASB. Only the first four slots of asbBuffer are ever
            // filled.
            if ( asbBufferByteCounter >= 4 )
            {
              if ( this.type == IS_CD1 )
              {
                 // generate a CD status report as byte
                 byte[] cdReadData = new byte[1];
                 // Bit 2 of the ASB start byte set means closed (0), clear means opened (1). With
                 // inverted polarity the result is flipped: start byte 0x14 gives 0, inverted 1.
                 cdReadData[0] = (byte) ( (this.asbBuffer[0] & 0x04) != 0 ? 0 : 1 ); // 0 for closed, 1 for opened drawer
                 cdReadData[0] = (byte) ( this.invertCDStatusPolarity ? 1 - cdReadData[0] : cdReadData[0] );

                 if ( debug )
                  System.out.println("TH180CommDevice(type=" + type + ").inputAvailable()  >>  fire CD Status ...>>"+
                                     TraceRetailDevice.Byte2String(this.asbBuffer, 0, 4) );

                 // second: inform listeners:
                 synchronized( this.syncListener )
                 {
                   if ( this.dcalListener != null  )
                     this.dcalListener.inputAvailable(cdReadData, 1);
                 }
              }
              else
              {
                if ( debug )
                  System.out.println("TH180CommDevice(type=" + type + ").inputAvailable()  >>          fire ASB = "+
                                     TraceRetailDevice.Byte2String(this.asbBuffer, 0, 4) );

                // second: inform listeners:
                // !! simply pass ASB to the DCAL/par. class:
                synchronized( this.syncListener )
                {
                  if ( this.dcalListener != null  )
                    this.dcalListener.inputAvailable(this.asbBuffer, 4);
                }
              }

              asbBufferByteCounter = 0; // after each full receipt flush anyhow
            }
          } // if ( (data[i] & 0x90) == 0 ) // second..fourth ASB data byte
       } // else if( asbBufferByteCounter > 0 ) // ASB stored to gain 4 bytes
       else
       {
         // this data is for DCAL or POSPrinter:
         if ( debug )
           System.out.println("TH180CommDevice(type=" + type + ").inputAvailable()  >>          store for ordinarty answer = "+
                              TraceRetailDevice.Byte2String(data, i, 1) );

         // inputData has len slots, so this index can never pass the array end. The ordinary
         // answers are delivered in one call after the loop, which means after any ASB or CD
         // status fired from the same chunk.
         inputData[ realInputLen ] = data[i];
         realInputLen++;
       }
     } // for (...) ...

     if ( realInputLen > 0 )
     {
       realInput = new byte[realInputLen];

       // strip buffer before fireing:
       System.arraycopy(inputData, 0, realInput, 0, realInputLen);

       if ( debug )
        System.out.println("TH180CommDevice(type=" + type + ").inputAvailable()  >>          fire answers = "+
                           TraceRetailDevice.Byte2String(realInput, 0, realInputLen) );

       // everything else is an answer:
       synchronized( this.syncListener )
       {
         if ( this.dcalListener != null  )
           this.dcalListener.inputAvailable(realInput, realInputLen);
       }
     }

   }




  /**
   *  Get communication error
   */
  public void errorOccurred(final int error, final int errorExtended,
                                    final String errorLocation)
  {
     synchronized( this.syncListener )
     {
       if ( this.dcalListener != null  )
         this.dcalListener.errorOccurred(error, errorExtended, errorLocation);
     }

     // Reset after the listener is told, so a partial ASB or status answer is never completed with
     // data from after the error.
     asbBufferByteCounter = 0;
     inputDataArraySentinel = 0; // flush the input buffer
  }





  /**
   *  Gets the device status update
   */
  public void statusUpdateOccurred(final int error)
  {
     synchronized( this.syncListener )
     {
       if ( this.dcalListener != null  )
         this.dcalListener.statusUpdateOccurred(error);
     }
  }




  /**
   *  The ioControl()-function can be used for special IOCTL activities.
   */
  public void ioControl(String commandName, Object param)
    throws JposException
  {
    this.sharedCOM.ioControl(commandName, param);
  }




  /**
   *  Returns the power reporting capability of the shared port.
   */
  public int getCapPowerReporting()
    throws JposException
  {
    return this.sharedCOM.getCapPowerReporting();
  }

}
