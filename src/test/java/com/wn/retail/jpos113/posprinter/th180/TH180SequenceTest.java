/*
 * Checks the TH180 sequence creator and status class without a device. It checks the bytes for
 * cuts and print modes, barcode validation refusals, how the initial status decodes, and how an
 * answer or another status updates a status object.
 */
package com.wn.retail.jpos113.posprinter.th180;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wn.retail.jpos113.posprinter.IPOSPrinterProxy;
import com.wn.retail.jpos113.posprinter.PrintJob.IPrintCommand;

import jpos.JposException;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;

public class TH180SequenceTest {

  private final TH180PrinterSequenceCreator creator = new TH180PrinterSequenceCreator();

  /**
   * Concatenates each command's bytes in list order; an empty list gives an empty array.
   */
  private static byte[] bytes(final List<IPrintCommand> commands) {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (final IPrintCommand command : commands) {
      out.write(command.byteArray(), 0, command.byteArray().length);
    }
    return out.toByteArray();
  }

  @Test
  public void fullCutIsGsV0() {
    assertArrayEquals(new byte[] { 0x1D, 'V', 0x00 }, bytes(creator.createPaperCut(100)));
  }

  @Test
  public void cutBelow100PercentIsPartialCutGsV1() {
    // Any percentage below 100, here 90, should give the partial cut GS V 1 rather than GS V 0.
    assertArrayEquals(new byte[] { 0x1D, 'V', 0x01 }, bytes(creator.createPaperCut(90)));
  }

  @Test
  public void boldIsEscExclamationWithEmphasizedBit() {
    // Bold on (turnOff false) is expected as a single ESC ! byte with bit 0x08 set.
    assertArrayEquals(new byte[] { 0x1B, '!', 0x08 }, bytes(creator.createBoldModeSelection(false)));
  }

  @Test
  public void doubleHighAndWideIsEscExclamationWithBothSizeBits() {
    // 0x30 is 0x10 | 0x20, both size bits in one ESC ! byte.
    assertArrayEquals(new byte[] { 0x1B, '!', 0x30 },
        bytes(creator.createDoubleHighAndWideModeSelection()));
  }

  /**
   * Only symbology, module width and data vary; a returned call fails the test, and any
   * JposException counts as the refusal.
   */
  private void assertBarcodeRefused(final int symbology, final int width, final String code) {
    try {
      creator.validatePrintInlineBarcode(symbology, 80, width, 0, -13, code);
      fail("accepted symbology " + symbology + ", width " + width + ", data '" + code + "'");
    } catch (final JposException expected) {
      // refused
    }
  }

  @Test
  public void barcodeDataLengthIsCheckedPerSymbology() {
    assertBarcodeRefused(104, 2, "40063813"); // EAN-13 takes 12 or 13 digits
    assertBarcodeRefused(107, 2, ""); // Codabar takes at least one
    // "%0257d" of 1 yields 257 characters, 256 zeros then '1', two over the limit.
    assertBarcodeRefused(108, 2, String.format("%0257d", 1)); // Code 39 takes at most 255
  }

  @Test
  public void barcodeModuleWidthIsCheckedOneToSix() {
    // The data is a valid 13 digits, so the module widths 0 and 7 are the only cause of refusal.
    assertBarcodeRefused(104, 0, "4006381333931");
    assertBarcodeRefused(104, 7, "4006381333931");
  }

  @Test
  public void initialAsbDecodesAsReady() {
    final TH180DCALPrinterDevice.TH180PrinterStatus status =
        new TH180DCALPrinterDevice.TH180PrinterStatus(TH180DCALPrinterDevice.INITIAL_ASB);
    assertFalse(status.offline());
    assertFalse(status.coverOpened());
    assertFalse(status.receiptEnd());
    assertFalse(status.receiptNearEnd());
    assertFalse(status.mechanicalError());
    assertFalse(status.autoCutterError());
    assertFalse(status.unrecoverableError());
    assertFalse(status.recoverableError());
  }

  @Test
  public void synchronizationAnswerReportsPaperEnd() {
    final TH180DCALPrinterDevice.TH180PrinterStatus status =
        new TH180DCALPrinterDevice.TH180PrinterStatus(TH180DCALPrinterDevice.INITIAL_ASB);
    // Every index answers 0x04, and the answer reports a length of 1.
    status.updatePrinterStatus(new IPOSPrinterProxy.IPrinterAnswer() { // ESC v answer: paper end
      public byte answerByte(final int index) {
        return 0x04;
      }

      public int answerLength() {
        return 1;
      }

      public byte[] answerBytes() {
        return new byte[] { 0x04 };
      }
    });
    assertTrue(status.receiptEnd());
  }

  @Test
  public void initialAsbIsTakenOverAsAsb() {
    // These bytes are not the initial block, so the assertion below can only pass if the update
    // copies the other status's bytes over them.
    final TH180DCALPrinterDevice.TH180PrinterStatus status = new TH180DCALPrinterDevice.TH180PrinterStatus(
        new byte[] { 0x7C, 0x6F, 0x6F, 0x6F });
    status.updatePrinterStatus(new TH180DCALPrinterDevice.TH180PrinterStatus(TH180DCALPrinterDevice.INITIAL_ASB));
    assertArrayEquals(TH180DCALPrinterDevice.INITIAL_ASB, status.statusBytes());
  }
}
