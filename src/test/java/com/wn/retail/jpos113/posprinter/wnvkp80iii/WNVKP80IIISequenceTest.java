package com.wn.retail.jpos113.posprinter.wnvkp80iii;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wn.retail.io.jna.JnaFactory;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.dcal.DCALEventListener;
import com.wn.retail.jpos113.dcal.WNVKP80IIICommDevice;
import com.wn.retail.jpos113.posprinter.ByteSequence;
import com.wn.retail.jpos113.posprinter.IPOSPrinterProxy.IPrinterAnswer;
import com.wn.retail.jpos113.posprinter.POSPrinterProxyASBBased;
import com.wn.retail.jpos113.posprinter.PrintJob.IPrintCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.simple.SimpleEntry;
import jpos.config.simple.SimpleEntryRegistry;
import jpos.config.simple.SimpleRegPopulator;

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
            0x1D, '(', 'k', 3, 0, 0x31, 'Q', 0x31,
            0x1D, 'L', 0, 0};
        assertArrayEquals(expected, bytes(creator.createPrintInlineBarcode(POSPrinterConst.PTR_BCS_QRCODE, 3, 4, 0,
                POSPrinterConst.PTR_BC_TEXT_NONE, "1234")));
    }

    /** A centered PDF417 ends by going back to left justification and keeps the error correction (scheme '1', ratio 1). */
    @Test
    public void pdf417KeepsItsErrorCorrectionAndResetsTheAlignment() {
        final String printed = new String(bytes(creator.createPrintInlineBarcode(POSPrinterConst.PTR_BCS_PDF417, 3, 4,
                POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_NONE, "1234")), StandardCharsets.ISO_8859_1);
        assertTrue(printed, printed.contains("\u001d(k\u0004\u00000E1\u0001"));
        assertTrue(printed, printed.endsWith("0Q0\u001ba\u0000"));
    }

    @Test
    public void barcodeValidationChecksLengthWidthAndSymbology() throws JposException {
        creator.validatePrintInlineBarcode(POSPrinterConst.PTR_BCS_EAN13, 80, 2, -2, POSPrinterConst.PTR_BC_TEXT_BELOW, "4006381333931");
        assertTrue(refused(POSPrinterConst.PTR_BCS_EAN13, 2, "40063813339"));
        assertTrue(refused(POSPrinterConst.PTR_BCS_EAN13, 0, "4006381333931"));
        assertTrue(refused(POSPrinterConst.PTR_BCS_MAXICODE, 2, "4006381333931"));
    }

    private boolean refused(final int symbology, final int width, final String code) {
        try {
            creator.validatePrintInlineBarcode(symbology, 80, width, -2, POSPrinterConst.PTR_BC_TEXT_NONE, code);
            return false;
        } catch (final JposException e) {
            return true;
        }
    }

    /** Two status blocks ending in 0x0F and 0x10 each reach the listener; a read with nothing to read ends at its timeout. */
    @Test(timeout = 10000)
    public void commDeviceDeliversEveryAsbAndReadEndsAtItsTimeout() throws Exception {
        final File node = File.createTempFile("WNVKP80III", ".node");
        node.deleteOnExit();
        Files.write(node.toPath(), new byte[]{0x10, 0x0F, 0, 0, 0, 0x0F, 0x10, 0x0F, 1, 0, 0, 0x10});
        final SimpleEntryRegistry registry = new SimpleEntryRegistry(new SimpleRegPopulator());
        final SimpleEntry entry = new SimpleEntry("VKP", null);
        entry.addProperty("vendorID", "0x0aa7");
        entry.addProperty("productID", "0");
        registry.addJposEntry("VKP", entry);
        OSServiceConfiguration.setEntryRegistry(registry);
        System.setProperty(JnaFactory.DEVICE_PROPERTY, node.getPath());
        final WNVKP80IIICommDevice device = new WNVKP80IIICommDevice("VKP", new OSServiceConfiguration("VKP"));
        System.clearProperty(JnaFactory.DEVICE_PROPERTY);
        final BlockingQueue<byte[]> input = new LinkedBlockingQueue<>();
        device.addEventListener(new DCALEventListener() {
            public void inputAvailable(final byte[] data, final int len) {
                input.add(Arrays.copyOf(data, len));
            }

            public void errorOccurred(final int error, final int errorExtended, final String errorText) {
            }

            public void statusUpdateOccurred(final int status) {
            }
        });
        device.claim();
        device.enable();
        try {
            assertArrayEquals(new byte[]{0x10, 0x0F, 0, 0, 0, 0x0F}, input.poll(5, TimeUnit.SECONDS));
            assertArrayEquals(new byte[]{0x10, 0x0F, 1, 0, 0, 0x10}, input.poll(5, TimeUnit.SECONDS));
            assertEquals(0, device.read(new byte[1], 0, 1, 200));
        } finally {
            device.close();
        }
    }

    @Test
    public void initialStatusIsReady() {
        final WNVKP80IIIDCALPrinterDevice.WNVKP80IIIPrinterStatus status =
                new WNVKP80IIIDCALPrinterDevice.WNVKP80IIIPrinterStatus(WNVKP80IIIDCALPrinterDevice.INITIAL_PRINTER_ASB);
        assertFalse(status.offline());
        assertFalse(status.coverOpened());
        assertFalse(status.receiptEnd());
        assertFalse(status.receiptNearEnd());
        assertFalse(status.autoCutterError());
        assertFalse(status.recoverableError());
        assertFalse(status.unrecoverableError());
    }

    private static IPrinterAnswer answer(final byte... bytes) {
        return new IPrinterAnswer() {
            public byte answerByte(final int index) {
                return bytes[index];
            }

            public int answerLength() {
                return bytes.length;
            }

            public byte[] answerBytes() {
                return bytes;
            }
        };
    }

    /** The printer ID queries of enable: an answer left unread before the query is not taken as its reply. */
    @Test(timeout = 10000)
    public void printerIdQueriesSkipAnswersQueuedBeforeThem() throws Exception {
        final SimpleEntryRegistry registry = new SimpleEntryRegistry(new SimpleRegPopulator());
        registry.addJposEntry("Test", new SimpleEntry("Test", null));
        OSServiceConfiguration.setEntryRegistry(registry);
        final OSServiceConfiguration configuration = new OSServiceConfiguration("Test");
        final POSPrinterProxyASBBased.IPrinterDevice.IAsynchronAnswerListener[] listener = {null};
        final POSPrinterProxyASBBased proxy = new POSPrinterProxyASBBased((POSPrinterProxyASBBased.IPrinterDevice) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{POSPrinterProxyASBBased.IPrinterDevice.class}, (device, method, args) -> {
                    switch (method.getName()) {
                    case "getOSServiceConfiguration":
                        return configuration;
                    case "initialPrinterStatus":
                        return new WNVKP80IIIDCALPrinterDevice.WNVKP80IIIPrinterStatus(WNVKP80IIIDCALPrinterDevice.INITIAL_PRINTER_ASB);
                    case "addAsynchronAnswerListener":
                        listener[0] = (POSPrinterProxyASBBased.IPrinterDevice.IAsynchronAnswerListener) args[0];
                        return null;
                    case "send": // the printer replies 'A' 'B'
                        listener[0].asynchronAnswerReceived(answer((byte) 'A', (byte) 'B'));
                        return null;
                    case "adjustProtocolTimeoutFor":
                        return args[0];
                    default:
                        return method.getReturnType() == boolean.class ? false : null;
                    }
                }), null, "Test");
        final IPrintCommand query = ByteSequence.createByteSequence("\u001dI\u0001");
        listener[0].asynchronAnswerReceived(answer((byte) 9));
        assertEquals('A', proxy.executeAndAnswer(query).get(0).answerByte(0));
        listener[0].asynchronAnswerReceived(answer((byte) 9));
        assertArrayEquals(new byte[]{'A', 'B'}, proxy.executeAndAnswer(query, 2).get(0).answerBytes());
    }
}
