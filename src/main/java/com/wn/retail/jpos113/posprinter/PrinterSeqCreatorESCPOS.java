package com.wn.retail.jpos113.posprinter;

import com.wn.retail.jpos.BitCheck;
import com.wn.retail.jpos113.images.RasterImage;
import com.wn.retail.jpos113.posprinter.PrintJob.IPrintCommand;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Provides the sequences for the ESC POS format and particular printer settings.
 */
public class PrinterSeqCreatorESCPOS extends PrinterSeqCreatorNonFunctional
{
	public static final byte ASB_FIRST_BYTE_MASK = (byte) 0x93;
    public static final byte ASB_FIRST_BYTE_PATTERN = (byte) 0x10;

    public static final byte ASB_234BYTE_PATTERN = (byte) 0x00;
    public static final byte ASB_234BYTE_MASK = (byte) 0x90;

	public static final byte DLE_EOT_ANSWER_MASK = (byte) 0x93; 
	public static final byte DLE_EOT_ANSWER_PATTERN = (byte) 0x12;

	public static final byte ESC_v_ANSWER_MASK = ASB_234BYTE_MASK; 
	public static final byte ESC_v_ANSWER_PATTERN = ASB_234BYTE_PATTERN;

	public static final byte GS_r_ANSWER_MASK = ASB_234BYTE_MASK; 
	public static final byte GS_r_ANSWER_PATTERN = ASB_234BYTE_PATTERN;

	public static final byte GS_ENQ_ANSWER_MASK = (byte) 0xA0; 
	public static final byte GS_ENQ_ANSWER_PATTERN = (byte) ( 0x80 );



	public static final String DLE_EOT_1 =    "\u0010\u0004\u0001";
	public static final String DLE_EOT_2 =    "\u0010\u0004\u0002";
	public static final String DLE_EOT_3 =    "\u0010\u0004\u0003"; 
	public static final String DLE_EOT_4 =    "\u0010\u0004\u0004"; 

	public static final String ESC_v =           "\u001bv";  

	public static final String GS_r_1 =                "\u001dr\u0001";

	public static final String ESC_INIT =         "\u001b@";

	public static final String GS_a_ff =  "\u001da\u00ff";

	public static final String GS_ENQ = "\u001d\u0005";

	private byte printMode = 0;
	private byte lastIssuedPrintMode = -1;
	private int alignment = -1; // left
	

    /** supported code pages for this printer model. */
    protected static  HashMap<Integer, String> mapSupportedEncodingCharacterSet = new HashMap<Integer, String>();

    /** text used to check whether a code page can be encoded by the JVM. */
    private static final String encodingTextToTest = "Hello world!";

    static
    {
    	mapSupportedEncodingCharacterSet.put(998/*see CodePage spec JavaPos*/, "ASCII");
    	mapSupportedEncodingCharacterSet.put(420/*see CodePage spec JavaPos*/,   "Cp420");
    	mapSupportedEncodingCharacterSet.put(424/*see CodePage spec JavaPos*/,   "Cp424");
    	mapSupportedEncodingCharacterSet.put(437/*see CodePage spec JavaPos*/,   "Cp437");
    	mapSupportedEncodingCharacterSet.put(500/*see CodePage spec JavaPos*/,   "Cp500");
    	mapSupportedEncodingCharacterSet.put(737/*see CodePage spec JavaPos*/,   "Cp737");
    	mapSupportedEncodingCharacterSet.put(775/*see CodePage spec JavaPos*/,   "Cp775");
    	mapSupportedEncodingCharacterSet.put(838/*see CodePage spec JavaPos*/,   "Cp838");
    	mapSupportedEncodingCharacterSet.put(850/*see CodePage spec JavaPos*/,   "Cp850");
    	mapSupportedEncodingCharacterSet.put(852/*see CodePage spec JavaPos*/,   "Cp852");
    	mapSupportedEncodingCharacterSet.put(855/*see CodePage spec JavaPos*/,   "Cp855");
    	mapSupportedEncodingCharacterSet.put(856/*see CodePage spec JavaPos*/,   "Cp856");
    	mapSupportedEncodingCharacterSet.put(857/*see CodePage spec JavaPos*/,   "Cp857");
    	mapSupportedEncodingCharacterSet.put(858/*see CodePage spec JavaPos*/,   "Cp858");
    	mapSupportedEncodingCharacterSet.put(860/*see CodePage spec JavaPos*/,   "Cp860");
    	mapSupportedEncodingCharacterSet.put(861/*see CodePage spec JavaPos*/,   "Cp861");
    	mapSupportedEncodingCharacterSet.put(862/*see CodePage spec JavaPos*/,   "Cp862");
    	mapSupportedEncodingCharacterSet.put(863/*see CodePage spec JavaPos*/,   "Cp863");
    	mapSupportedEncodingCharacterSet.put(864/*see CodePage spec JavaPos*/,   "Cp864");
    	mapSupportedEncodingCharacterSet.put(865/*see CodePage spec JavaPos*/,   "Cp865");
    	mapSupportedEncodingCharacterSet.put(866/*see CodePage spec JavaPos*/,   "Cp866");
    	mapSupportedEncodingCharacterSet.put(868/*see CodePage spec JavaPos*/,   "Cp868");
    	mapSupportedEncodingCharacterSet.put(869/*see CodePage spec JavaPos*/,   "Cp869");
    	mapSupportedEncodingCharacterSet.put(870/*see CodePage spec JavaPos*/,   "Cp870");
    	mapSupportedEncodingCharacterSet.put(871/*see CodePage spec JavaPos*/,   "Cp871");
    	mapSupportedEncodingCharacterSet.put(874/*see CodePage spec JavaPos*/,   "Cp874");
    	mapSupportedEncodingCharacterSet.put(875/*see CodePage spec JavaPos*/,   "Cp875");
    	mapSupportedEncodingCharacterSet.put(918/*see CodePage spec JavaPos*/,   "Cp918");
    	mapSupportedEncodingCharacterSet.put(921/*see CodePage spec JavaPos*/,   "Cp921");
    	mapSupportedEncodingCharacterSet.put(922/*see CodePage spec JavaPos*/,   "Cp922");
    	mapSupportedEncodingCharacterSet.put(930/*see CodePage spec JavaPos*/,   "Cp930");
    	mapSupportedEncodingCharacterSet.put(933/*see CodePage spec JavaPos*/,   "Cp933");
    	mapSupportedEncodingCharacterSet.put(937/*see CodePage spec JavaPos*/,   "Cp937");
    	mapSupportedEncodingCharacterSet.put(939/*see CodePage spec JavaPos*/,   "Cp939");
    	mapSupportedEncodingCharacterSet.put(942/*see CodePage spec JavaPos*/,   "Cp942");
    	mapSupportedEncodingCharacterSet.put(943/*see CodePage spec JavaPos*/,   "Cp943");
    	mapSupportedEncodingCharacterSet.put(948/*see CodePage spec JavaPos*/,   "Cp948");
    	mapSupportedEncodingCharacterSet.put(949/*see CodePage spec JavaPos*/,   "Cp949");
    	mapSupportedEncodingCharacterSet.put(950/*see CodePage spec JavaPos*/,   "Cp950");
    	mapSupportedEncodingCharacterSet.put(964/*see CodePage spec JavaPos*/,   "Cp964");
    	mapSupportedEncodingCharacterSet.put(970/*see CodePage spec JavaPos*/,   "Cp970");
    	mapSupportedEncodingCharacterSet.put(1006/*see CodePage spec JavaPos*/,  "Cp1006");
    	mapSupportedEncodingCharacterSet.put(1025/*see CodePage spec JavaPos*/,  "Cp1025");
    	mapSupportedEncodingCharacterSet.put(1026/*see CodePage spec JavaPos*/,  "Cp1026");
    	mapSupportedEncodingCharacterSet.put(1046/*see CodePage spec JavaPos*/,  "Cp1046");
    	mapSupportedEncodingCharacterSet.put(1047/*see CodePage spec JavaPos*/,  "Cp1047");
    	mapSupportedEncodingCharacterSet.put(1097/*see CodePage spec JavaPos*/,  "Cp1097");
    	mapSupportedEncodingCharacterSet.put(1098/*see CodePage spec JavaPos*/,  "Cp1098");
    	mapSupportedEncodingCharacterSet.put(1112/*see CodePage spec JavaPos*/,  "Cp1112");
    	mapSupportedEncodingCharacterSet.put(1122/*see CodePage spec JavaPos*/,  "Cp1122");
    	mapSupportedEncodingCharacterSet.put(1123/*see CodePage spec JavaPos*/,  "Cp1123");
    	mapSupportedEncodingCharacterSet.put(1124/*see CodePage spec JavaPos*/,  "Cp1124");
    	mapSupportedEncodingCharacterSet.put(1140/*see CodePage spec JavaPos*/,  "Cp1140");
    	mapSupportedEncodingCharacterSet.put(1141/*see CodePage spec JavaPos*/,  "Cp1141");
    	mapSupportedEncodingCharacterSet.put(1142/*see CodePage spec JavaPos*/,  "Cp1142");
    	mapSupportedEncodingCharacterSet.put(1143/*see CodePage spec JavaPos*/,  "Cp1143");
    	mapSupportedEncodingCharacterSet.put(1144/*see CodePage spec JavaPos*/,  "Cp1144");
    	mapSupportedEncodingCharacterSet.put(1145/*see CodePage spec JavaPos*/,  "Cp1145");
    	mapSupportedEncodingCharacterSet.put(1146/*see CodePage spec JavaPos*/,  "Cp1146");
    	mapSupportedEncodingCharacterSet.put(1147/*see CodePage spec JavaPos*/,  "Cp1147");
    	mapSupportedEncodingCharacterSet.put(1148/*see CodePage spec JavaPos*/,  "Cp1148");
    	mapSupportedEncodingCharacterSet.put(1149/*see CodePage spec JavaPos*/,  "Cp1149");
    	mapSupportedEncodingCharacterSet.put(1250/*see CodePage spec JavaPos*/,  "Cp1250");
    	mapSupportedEncodingCharacterSet.put(1251/*see CodePage spec JavaPos*/,  "Cp1251");
    	mapSupportedEncodingCharacterSet.put(1252/*see CodePage spec JavaPos*/,  "Cp1252");
    	mapSupportedEncodingCharacterSet.put(1253/*see CodePage spec JavaPos*/,  "Cp1253");
    	mapSupportedEncodingCharacterSet.put(1254/*see CodePage spec JavaPos*/,  "Cp1254");
    	mapSupportedEncodingCharacterSet.put(1255/*see CodePage spec JavaPos*/,  "Cp1255");
    	mapSupportedEncodingCharacterSet.put(1256/*see CodePage spec JavaPos*/,  "Cp1256");
    	mapSupportedEncodingCharacterSet.put(1257/*see CodePage spec JavaPos*/,  "Cp1257");
    	mapSupportedEncodingCharacterSet.put(1258/*see CodePage spec JavaPos*/,  "Cp1258");
    	mapSupportedEncodingCharacterSet.put(1381/*see CodePage spec JavaPos*/,  "Cp1381");
    	mapSupportedEncodingCharacterSet.put(1383/*see CodePage spec JavaPos*/,  "Cp1383");
    	mapSupportedEncodingCharacterSet.put(33722/*see CodePage spec JavaPos*/, "Cp33722");
    	mapSupportedEncodingCharacterSet.put(37/*see CodePage spec JavaPos*/,    "Cp037");
    	mapSupportedEncodingCharacterSet.put(273/*see CodePage spec JavaPos*/,   "Cp273");
    	mapSupportedEncodingCharacterSet.put(277/*see CodePage spec JavaPos*/,   "Cp277");
    	mapSupportedEncodingCharacterSet.put(278/*see CodePage spec JavaPos*/,   "Cp278");
    	mapSupportedEncodingCharacterSet.put(280/*see CodePage spec JavaPos*/,   "Cp280");
    	mapSupportedEncodingCharacterSet.put(284/*see CodePage spec JavaPos*/,   "Cp284");
    	mapSupportedEncodingCharacterSet.put(285/*see CodePage spec JavaPos*/,   "Cp285");
    	mapSupportedEncodingCharacterSet.put(297/*see CodePage spec JavaPos*/,   "Cp297");
    }

    private static final List<com.wn.retail.jpos113.posprinter.PrintJob.IPrintCommand> EMPTY_PRINT_COMMAND_LIST = new ArrayList<IPrintCommand>( 0 );


	public List<com.wn.retail.jpos113.posprinter.PrintJob.IPrintCommand> createPrintModeEscSeq()
	{
		if (printMode != lastIssuedPrintMode)
		{
			lastIssuedPrintMode = printMode;
			final ArrayList<IPrintCommand> result = new ArrayList<IPrintCommand>();
			result.add(ByteSequence.createByteSequence("\u001b!" + (char) (printMode & 0xFF)));
	        // no validation! Implement in sub-class if needed
	        return result;
		}
		else
            return EMPTY_PRINT_COMMAND_LIST;
	}

	protected int currentAlignmentMode()
	{
		return alignment;
	}

	@Override
	public void reset()
	{
		printMode = 0;
		lastIssuedPrintMode = -1;
		alignment = -1; // left
	}

    /**
     * List with one element selecting centered alignment.
     * @return
     */
    @Override
    public List<IPrintCommand> createCenterModeSelection()
    {
    	this.alignment = -2; // center
        final ArrayList<IPrintCommand> result = new ArrayList<IPrintCommand>();
        result.add(ByteSequence.createByteSequence("\u001ba\u0001"));
        // no validation
        return result;
    }
    
    /**
     * Override validation and do nothing.
     *
     * @throws JposException
     */
    @Override
    public void validateCenterModeSelection() throws JposException
    {
    }

    /**
     * List with one element selecting right justified alignment.
     * @return
     */
    @Override
    public List<IPrintCommand> createRightJustifyModeSelection()
    {
    	this.alignment = -3; // right
        final ArrayList<IPrintCommand> result = new ArrayList<IPrintCommand>();
        result.add(ByteSequence.createByteSequence("\u001ba\u0002"));
        // no validation
        return result;
    }

    /**
     * No validation necessary here.
     *
     * @throws JposException
     */
    @Override
    public void validateRightJustifyModeSelection() throws JposException
    {
    }
    
    /**
     * List with one element selecting left justified alignment.
     * @return
     */
    @Override
    public List<IPrintCommand> createLeftJustifyModeSelection()
    {
    	this.alignment = -1; // left
        final ArrayList<IPrintCommand> result = new ArrayList<IPrintCommand>();
        result.add(ByteSequence.createByteSequence("\u001ba\u0000"));
        // no validation
        return result;
    }

    /**
     * No validation necessary here.
     *
     * @throws JposException
     */
    @Override
    public void validateLeftJustifyModeSelection() throws JposException
    {
    }
    
	@Override
	public List<IPrintCommand> createBoldModeSelection(final boolean turnOff)
	{
        if (turnOff)
        {
        	printMode &= 0xF7;
        }
        else
        {
        	printMode |= 0x08;
        }
        return createPrintModeEscSeq();
	}

	/**
	 * No validation necessary here.
	 */
	@Override
	public void validateBoldModeSelection(final boolean turnOff) throws JposException
	{
	}


    /**
     * Double wide, double high printing.
     * @return
     */
    @Override
    public List<IPrintCommand> createDoubleHighAndWideModeSelection()
    {
    	printMode = (byte) ( 0x30  | (printMode & (byte) 0xcf));
        return createPrintModeEscSeq();
    }

    /**
     * No validation necessary here.
     */
    @Override
    public void validateDoubleHighAndWideModeSelection() throws JposException
    {
    }

    /**
     * Double wide, normal high printing.
     * @return
     */
    @Override
    public List<IPrintCommand> createDoubleWideModeSelection()
    {
    	printMode = (byte) ( 0x20 | (printMode & (byte) 0xcf));
        return createPrintModeEscSeq();
    }

    /**
     * No validation necessary here.
     */
    @Override
    public void validateDoubleWideModeSelection() throws JposException
    {
    }
    
    /**
     * Normal wide, double high printing.
     * @return
     */
    @Override
    public List<IPrintCommand> createDoubleHighModeSelection()
    {
    	printMode = (byte) ( 0x10 | (printMode & (byte) 0xcf));
        return createPrintModeEscSeq();
    }

    /**
     * No validation necessary here.
     */
    @Override
    public void validateDoubleHighModeSelection() throws JposException
    {
    }   


	@Override
	public List<IPrintCommand> createFeedLines(final int numberOfLines)
	{
		if (numberOfLines == 1)//most common
			return ByteSequence.createByteSequence((byte) 0x0A).asPrintCommandList();
		else
		{
			final ArrayList<IPrintCommand> result = new ArrayList<>();
			int lines = numberOfLines;
			if (lines < 0)
				lines = 0;//just take 0 - no feeding
	    	for (int i = 0; i < (lines / 255); i++)
	    	{
	    		result.add(ByteSequence.createByteSequence("\u001bd\u00ff"));
	    	}
			result.add(ByteSequence.createByteSequence("\u001bd" + (char) (lines % 255 & 0xFF)));
	        // no validation necessary
	        return result;
		}
	}

	@Override
	public void validateFeedLines(int numberOfLines) throws JposException
	{
	}


	@Override
	public List<IPrintCommand> createNormalModeSelection()
	{
		reset();
        final ArrayList<IPrintCommand> result = new ArrayList<IPrintCommand>();
        result.add(ByteSequence.createByteSequence(ESC_INIT));
        return result;
	}

	@Override
	public void validateNormalModeSelection() throws JposException
	{
	}



    /**
     * Normal wide, normal high printing.
     * @return
     */
    @Override
    public List<IPrintCommand> createSingleHighAndWideModeSelection()
    {
    	printMode = (byte) (printMode & (byte) 0xcf);
        return createPrintModeEscSeq();
    }
    
    /**
     * No validation necessary here.
     */
    @Override
    public void validateSingleHighAndWideModeSelection() throws JposException
    {
    }



    /**
     * Underline print mode
     * Note: if turnOff is true, underlining is turned off, otherwise it is turned on
     * 
     * @return
     */
    @Override
    public List<IPrintCommand> createUnderlineModeSelection(final boolean turnOff, final int thickness)
    {
    	final ArrayList<IPrintCommand> result = new ArrayList<>();
        if (turnOff)
        {
           	result.add(ByteSequence.createByteSequence("\u001b-\u0000"));
           	printMode = (byte) (printMode & (byte) (0xff - 0x80));//delete Bit 7
        }
        else
        {
        	printMode = (byte) (printMode | (byte) (0x80));//set Bit 7
            if (thickness < 0)
            	//use default Escape Sequence to switch on underline command
            	result.add(ByteSequence.createByteSequence("\u001b-\u0001"));
            else
            	switch (thickness)
            	{
            	case 0:
                	result.add(ByteSequence.createByteSequence("\u001b-\u0001"));
            		break;
            	case 1:
                	result.add(ByteSequence.createByteSequence("\u001b-\u0001"));
            		break;
            	case 2:
                	result.add(ByteSequence.createByteSequence("\u001b-\u0002"));
            		break;
            	default:
                	result.add(ByteSequence.createByteSequence("\u001b-\u0002"));
                	break;
            	}
        }
        // no validation
        return result;
    }

    /**
     * Validates that the thickness value is up to 2
     */
	@Override
	public void validateUnderlineModeSelection(final boolean turnOff, final int thickness) throws JposException
	{
        if (turnOff || (thickness <= 2))
        {
        }
        else
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Thickness value is out of supported range (up to 2)");
        }
	}
	

    /**
     * Italic character print mode
     * Note: if turnOff is true, italic printing is turned off, otherwise it is turned on
     * 
     * @return
     */
    @Override
    public List<IPrintCommand> createItalicModeSelection(final boolean turnOff)
    {
    	final ArrayList<IPrintCommand> result = new ArrayList<>();
        if (turnOff)
        {
        	result.add(ByteSequence.createByteSequence("\u001b4\u0000"));
        }
        else
        {
        	result.add(ByteSequence.createByteSequence("\u001b4\u0001"));
        }
        return result;

    }

    /**
     * No validation necessary here.
     */
    @Override
    public void validateItalicModeSelection(final boolean turnOff) throws JposException
    {
    }

    /**
     * Turns HRI char position value into character for Escape sequence 
     * 
     * @param textPosition The same as HRITextPosition for "printBarCode(...)"
     */
	protected static char mapHRITextPosition(final int textPosition)
	{
		char result;
		switch (textPosition)
		{
		case POSPrinterConst.PTR_BC_TEXT_NONE: // No print
			result = '0';
			break;
		case POSPrinterConst.PTR_BC_TEXT_ABOVE: // above barcode
			result = '1';
			break;
		case POSPrinterConst.PTR_BC_TEXT_BELOW: // under barcode
			result = '2';
			break;
		default: // using the number directly
			int useValue;
			if (textPosition < 0)
				useValue = 0;
			else if (textPosition > 3)
				useValue = 3;
			else
				useValue = textPosition;
			result = (char) (0x30 + useValue & 0xFF);
		}
		return result;
	}

    /**
     * Turns alignment integer into character for Escape sequence 
     * 
     * @param alignment The alignment value (-2 center, -3 right, otherwise left)
     */
	protected static char mapAlignment(final int alignment)
	{
		char result;
		switch (alignment)
		{
		case -2: // center
			result = '1';//center
			break;
		case -3: // right
			result = '2';//right
			break;
        default: // otherwise using normal alignment
			result = '0';
			break;
		}
		return result;
	}

	@Override
	public void testEncoding(final int characterSet) throws UnsupportedEncodingException
	{
		final Charset charset = mapCharset(characterSet);
		if (charset == null)
			throw new UnsupportedEncodingException("The given characterSet '" + characterSet + "' is not listed in the supported characterSetList!");
		else
        {
			encodingTextToTest.getBytes(charset.name());
        }
	}

	@Override
	public List<IPrintCommand> encode(final int characterSet, final String textToEncode)
	{
		final List<IPrintCommand> result = new ArrayList<IPrintCommand>();
		final Charset charset = mapCharset(characterSet);
		try
		{
			final byte[] encodedByteArray;
			if (charset == null)
			{
				encodedByteArray = textToEncode.getBytes();
			}
			else
			{
				encodedByteArray = textToEncode.getBytes(charset.name());
			}
			result.add(ByteSequence.createByteSequence(encodedByteArray));
		}
		catch (UnsupportedEncodingException e)
		{
			result.add(ByteSequence.createByteSequence(textToEncode));
		}
		return result;
	}

	private Charset mapCharset(final int characterSet)
	{
		final Charset result;
    	final String charsetName = mapSupportedEncodingCharacterSet.get(characterSet);
    	if (charsetName != null)
    	{
    		result = Charset.forName(charsetName);
    	}
    	else
    	{
    		result = null;
    	}
		return result;
	}

	@Override
	public boolean encodingFailed(final int characterSet, final String text)
	{
		return false;
	}

	@Override
	public final List<IPrintCommand> createEmbeddedData(final CharSequence embeddedSequence)
	{
		return createUnencodedAsIs(embeddedSequence);
	}

	@Override
	public List<IPrintCommand> createUnencodedAsIs(final CharSequence rawData)
	{
		final ByteSequenceBuilder seqBuilder = new ByteSequenceBuilder(); 
		for (int i = 0; i < rawData.length(); i++)
			seqBuilder.add((byte) (rawData.charAt(i) & 0xFF));
		List<IPrintCommand> cmdList = new ArrayList<IPrintCommand>(1);
		cmdList.add(seqBuilder.toByteSequence());
		return cmdList;
	}

	public void useCompressedFont()
	{
		printMode |= 0x01;
	}

	public void useStandardFont()
	{
		printMode = BitCheck.mask(printMode, (byte) 0xFE);
	}

	@Override
	public List<IPrintCommand> createRasterImagePrint(final RasterImage rasterImage, final int alignmentInDots)
	{
		return EMPTY_PRINT_COMMAND_LIST;
	}

}
