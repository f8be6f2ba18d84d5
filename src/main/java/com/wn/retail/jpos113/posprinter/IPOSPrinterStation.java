package com.wn.retail.jpos113.posprinter;

import com.wn.retail.jpos113.images.RasterImage;

/**
 * Common capabilities for the station types: receipt, slip, journal.
 * <p>
 * These common capabilities are not covered by JPOS because JPOS uses
 * distinct classes for every station type but defines only a set of common
 * methods, constants, and events for all station types. Within this JPOS
 * adapter we want to avoid the pain of writing all functions again for all
 * the station types. We rather want to write the common code only once and
 * use separate handling code for the station type related subtleties.
 *
 */
public interface IPOSPrinterStation extends OSServiceConfigurable {

    // -- capabilities published during enabling--

    /** The station is present regardless the state of the ink ribbon. */
    boolean getCapStationIsPresent();

    /** The station can detect a near-end of paper. */
    boolean getCapHasNearEndSensor();

    /** The station can detect an end of paper. */
    boolean getCapHasEmptySensor();

    // -- ink ribbons --
    
    boolean getCapHasCartridgeRemovedSensor();
    /**
     * Like the paper sensors above, each of these cartridge flags only says whether the station
     * can detect the condition, not whether it is present now.
     */
    boolean getCapHasCartridgeEmptySensor();
    boolean getCapHasCartridgeCleaningSensor();
    boolean getCapHasCartridgeNearEndSensor();

    
    // -- configuration parameters --
    boolean getQualityModeEnabled();

    /**
     * The quality mode setting is a configuration parameter, unlike the capabilities above, which
     * are published during enabling.
     */
    void setQualityModeEnabled(boolean enable);
    
    
    // -- paper states
    
    /** PaperEnd signal indicates that paper is empty */
    boolean isPaperEnd();

    /**
     * PaperNearEnd indication that paper might be empty soon. This is a
     * combined signal of low sensor and roll-end sensor. Currently one of
     * the signals is received but not necessarily both.
     */
    boolean isPaperNearEnd();

    /** returns values constraint to {@code jpos.constant.CPOS_CPI_XX}. */
    int[] getSupportedCharsPerLineList();

    /** {@code jpos.constant.CPOS_CPI_XX}*/
    int getCurrentLineChars();

    /** {@code jpos.constant.CPOS_CPI_XX}*/
    void setCurrentLineChars( int cpi );
    
    
    // -- sizes and layout
    
    int getCurrentLineHeight();
    /**
     * The height set here is the unit that Receipt.getLinesToPaperCut counts in.
     */
    void setLineHeight( int newHeight );
    
    void setDefaultLineHeight();
    
    int getCurrentLineSpacing();
    void setLineSpacing( final int newSpacing );
    
    void setDefaultLineSpacing();
    
    /** in 0.1 mm */
    int getCurrentLineWidth();
    
    /**
     * The line width is in 0.1 mm while these are dots per inch, so a conversion is needed; e.g. a
     * width of 720 (72 mm) at 180 dpi is about 510 dots.
     */
    int getHorizontalDpiResolution();
    int getVerticalDpiResolution();

    /**
     * Create an object that creates commands for the target printer.
     * Different printers require different commands.
     */
    IUPOSEscSeqReplacerAndOEMCodeEncoder.IPrinterSeqCreator commandCreator();

    /** If the got color cartridges there are more than one. 0 if only one head. */
    int cartridgeState();
    /** If the got color cartridges there are more than one. returns a one-based index. */
    int currentCartridge();
    /**
     * Takes the same one-based numbering that currentCartridge returns.
     */
    void setCurrentCartridge( int newCartridgeNumber );
    
    
    // -- station specific sub interfaces
    
    interface ReceiptOrSlip extends IPOSPrinterStation {

        boolean getCapBarCode();

        boolean getCapBitmap();

        boolean getCapLeft90();

        boolean getCapRight90();

        boolean getCapRotate180();

        /**
         * Sideways limits apply to the rotated print directions flagged by getCapLeft90 and
         * getCapRight90.
         */
        int getSidewaysMaxChars();

        int getSidewaysMaxLines();

        /**
         * Transfers the given raster image data into the printers non-volatile memory.
         * <p>
         * The caller is responsible to assign a useful raster image number.
         * 
         * @param imageNumber number used to afterwards refer to the image
         * @param image content as raster image
         * @param width target printed width, in printer dots,
         *  0 means use image width as returned from {@code image.width()}.
         */
        void saveRasterImage( int imageNumber, RasterImage image, int width );
        
    }
    
    /**
     * Adds the cut and mark feed capabilities that only the receipt station has.
     */
    interface Receipt extends ReceiptOrSlip {

        boolean getCapMarkFeedToTakeUp();
        boolean getCapMarkFeedToCutter();
        boolean getCapMarkFeedToCurrentTOF();
        boolean getCapMarkFeedToNextTOF();

        boolean getCapPapercut();

        /** in units of {@link #getCurrentLineHeight() }, not time! */
        int getLinesToPaperCut();

    }

    interface Slip extends ReceiptOrSlip {

        boolean getCapFullslip();

        boolean getCapBothSidesPrint();

        /**
         * The number of lines that can still be printed between the near-end and end signals.
         */
        int getLinesNearEndToEnd();

        int getMaxLines();

    }

    /**
     * The journal has no features beyond the common ones, so the type only tells the station
     * apart.
     */
    interface Journal extends IPOSPrinterStation {
    }

    
}
