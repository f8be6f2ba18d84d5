package com.wn.retail.jpos113.posprinter.wnvkp80iii;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.wn.retail.jpos113.posprinter.PrintJob.IPrintCommand;

import java.io.ByteArrayOutputStream;
import java.util.List;

import jpos.POSPrinterConst;

import org.junit.Test;

public class WNVKP80IIISequenceTest {

    private final WNVKP80IIIPrinterSequenceCreator creator = new WNVKP80IIIPrinterSequenceCreator();

    private static byte[] bytes(final List<IPrintCommand> commands) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (IPrintCommand command : commands) {
            out.write(command.byteArray(), 0, command.byteArray().length);
        }
        return out.toByteArray();
    }

    @Test
    public void cutIsFullCutGSV0() {
        assertArrayEquals(new byte[]{0x1D, 'V', 0}, bytes(creator.createPaperCut(100)));
    }

    @Test
    public void boldIsEscExclamationWithBit3() {
        assertArrayEquals(new byte[]{0x1B, '!', 0x08}, bytes(creator.createBoldModeSelection(false)));
    }

    @Test
    public void doubleSizeIsEscExclamationWithBits4And5() {
        assertArrayEquals(new byte[]{0x1B, '!', 0x30}, bytes(creator.createDoubleHighAndWideModeSelection()));
    }

    @Test
    public void qrCodeIsFlushMarginAndGSParenK() {
        final byte[] expected = {
            0x1B, 'd', 0,
            0x1D, 'L', 0, 0,
            0x1D, '(', 'k', 3, 0, 0x31, 'A', 0,
            0x1D, '(', 'k', 3, 0, 0x31, 'B', 3,
            0x1D, '(', 'k', 3, 0, 0x31, 'C', 4,
            0x1D, '(', 'k', 3, 0, 0x31, 'E', 0,
            0x1D, '(', 'k', 7, 0, 0x31, 'P', 0x31, '1', '2', '3', '4',
            0x1D, '(', 'k', 3, 0, 0x31, 'Q', 0x31};
        assertArrayEquals(expected, bytes(creator.createPrintInlineBarcode(POSPrinterConst.PTR_BCS_QRCODE, 3, 4, 0,
                POSPrinterConst.PTR_BC_TEXT_NONE, "1234")));
    }

    @Test
    public void initialStatusIsReady() {
        final WNVKP80IIIDCALPrinterDevice.WNVKP80IIIPrinterStatus status =
                new WNVKP80IIIDCALPrinterDevice.WNVKP80IIIPrinterStatus(WNVKP80IIIDCALPrinterDevice.INITAL_PRINTER_ASB);
        assertFalse(status.offline());
        assertFalse(status.coverOpened());
        assertFalse(status.receiptEnd());
        assertFalse(status.receiptNearEnd());
        assertFalse(status.autoCutterError());
        assertFalse(status.recoverableError());
        assertFalse(status.unrecoverableError());
    }
}
