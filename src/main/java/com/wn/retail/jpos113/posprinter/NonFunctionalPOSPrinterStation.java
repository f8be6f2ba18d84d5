/*
 * Provides station objects that stand in for a journal or slip station the printer does not have.
 * Every query returns an absent value: no station, no sensors, zero line sizes and counts, empty
 * lists, 1 dot per inch, unknown cartridge state and cartridge 1. Setters and configuration
 * loading do nothing. Two shared singletons, one per station kind, are exposed as public static
 * fields, so callers can always hold a non-null station object even when the hardware lacks that
 * station.
 */
package com.wn.retail.jpos113.posprinter;

import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.images.RasterImage;

import jpos.JposException;
import jpos.POSPrinterConst;

public abstract class NonFunctionalPOSPrinterStation implements IPOSPrinterStation {
	
	/** shared instance of a NON functional journal station */
	public static final NonFunctionalJournalStation NonFunctionalJournalStation = new NonFunctionalJournalStation();
	
/////////////////////////////////////////////////////	
/// some constants for easier readability (otherwise with the meaning like 'false' and '0' the code would be
/// harder to read)
	private static final int[] EMPTY_INT_ARRAY = new int[0];
	private static final boolean HAS_NO_SENSOR = false;
	private static final boolean SUPPORTS_NO_QUALITY_MODE_SETTING = false;
	private static final boolean NOT_IMPLEMENTED = false;
	private static final int NOT_SUPPORTED = 0;
	/**
	 * A zero-length array shared by all callers; it has no elements, so no caller can change its
	 * contents.
	 */
	private static final int[] NO_LIST = EMPTY_INT_ARRAY;
	private static final int NOT_SET = 0;
	private static final int NO_LINE_SPACING = 0;
	private static final int NO_LINE_HEIGHT = 0;
	private static final int NO_LINE_WIDTH = 0;
	/**
	 * Returns 1 rather than 0, which keeps the resolution valid for
	 * MapModeConverter.getMapModeConverterFor. That method rejects values below 1 and divides by
	 * the dpi.
	 */
	private static final int ONE_DOT_PER_INCH = 1;
	
/// constants end	
/////////////////////////////////////////////////////
	
	public static final NonFunctionalSlipStation NonFunctionalSlipStation = new NonFunctionalSlipStation();

	/**
	 * Construction reads none of the static fields. This matters because the journal singleton is
	 * created during class initialization before EMPTY_INT_ARRAY and NO_LIST are assigned, so a
	 * constructor that read them would see null.
	 */
	protected NonFunctionalPOSPrinterStation(){
		
	}
	
	public void loadConfiguration(OSServiceConfiguration deviceConfiguration) throws JposException {
		// nothing to do for a dummy non functional station here
	}	

	/**
	 * This method and getCapHasNearEndSensor are final, unlike the other answers here, so no
	 * subclass can report the station or its near-end sensor as present.
	 */
	public final boolean getCapStationIsPresent() {
		return false;
	}
	
	public final boolean getCapHasNearEndSensor() {
		return HAS_NO_SENSOR;
	}

	public boolean getCapHasEmptySensor() {
		return HAS_NO_SENSOR;
	}

	public boolean getCapHasCartridgeRemovedSensor() {
		return HAS_NO_SENSOR;
	}

	public boolean getCapHasCartridgeEmptySensor() {
		return HAS_NO_SENSOR;
	}

	public boolean getCapHasCartridgeCleaningSensor() {
		return HAS_NO_SENSOR;
	}

	public boolean getCapHasCartridgeNearEndSensor() {
		return HAS_NO_SENSOR;
	}

	public boolean getQualityModeEnabled() {
		return SUPPORTS_NO_QUALITY_MODE_SETTING;
	}

	public void setQualityModeEnabled(boolean value) {
		// nop
	}

	public boolean isPaperEnd() {
		return false;
	}

	public boolean isPaperNearEnd() {
		return false;
	}

	public int[] getSupportedCharsPerLineList() {
		return NO_LIST;
	}

	public int getCurrentLineChars() {
		return NOT_SET;
	}

	public void setCurrentLineChars(int lineChars) {
		// nop
	}

	public int getCurrentLineHeight() {
		return NO_LINE_HEIGHT;
	}

	public void setLineHeight(int height) {
		// nop
	}

	public void setDefaultLineHeight() {
		// nop
	}

	public int getCurrentLineSpacing() {
		return NO_LINE_SPACING;
	}

	public void setLineSpacing(int spacing) {
		// nop
	}

	public void setDefaultLineSpacing() {
		// nop
	}

	public int getCurrentLineWidth() {
		return NO_LINE_WIDTH;
	}

	public int getHorizontalDpiResolution() {
		return ONE_DOT_PER_INCH;
	}

	public int getVerticalDpiResolution() {
		return ONE_DOT_PER_INCH;
	}

	public IUPOSEscSeqReplacerAndOEMCodeEncoder.IPrinterSeqCreator commandCreator() {
		return PrinterSeqCreatorNonFunctional.NonFunctionalPrinterSeqCreator;
	}

	public int cartridgeState() {
		return POSPrinterConst.PTR_CART_UNKNOWN;
	}

	/**
	 * Always reports cartridge 1 while the state stays unknown. setCurrentCartridge ignores its
	 * argument, so this value never changes.
	 */
	public int currentCartridge() {
		return 1;
	}

	public void setCurrentCartridge(int cartridge) {
	}

	/**
	 * Takes all of its behaviour from the base class and only adds the Journal type, so the shared
	 * instance can be used wherever a journal station is expected.
	 */
	private final static class NonFunctionalJournalStation extends NonFunctionalPOSPrinterStation implements IPOSPrinterStation.Journal {
		// nothing more to implement here
	}

	/**
	 * Adds the slip-only queries; each capability answers false and each count answers 0.
	 */
	private final static class NonFunctionalSlipStation extends NonFunctionalPOSPrinterStation implements IPOSPrinterStation.Slip {

		public boolean getCapBarCode() {
			return NOT_IMPLEMENTED;
		}

		public boolean getCapBitmap() {
			return NOT_IMPLEMENTED;
		}

		public boolean getCapLeft90() {
			return NOT_IMPLEMENTED;
		}

		public boolean getCapRight90() {
			return NOT_IMPLEMENTED;
		}

		public boolean getCapRotate180() {
			return NOT_IMPLEMENTED;
		}

		public int getSidewaysMaxChars() {
			return NOT_SUPPORTED;
		}

		public int getSidewaysMaxLines() {
			return NOT_SUPPORTED;
		}

		public boolean getCapFullslip() {
			return  NOT_IMPLEMENTED;
		}

		public boolean getCapBothSidesPrint() {
			return NOT_IMPLEMENTED;
		}

		public int getLinesNearEndToEnd() {
			return NOT_SUPPORTED;
		}

		public int getMaxLines() {
			return NOT_SUPPORTED;
		}

		/**
		 * The image is discarded, so nothing saved here can be printed later.
		 */
		public void saveRasterImage(int imageNumber, RasterImage rasterImage, int alignmentInDots) {
			// nop, nothing to do in a non functional slip station
		}
		
	}

}
