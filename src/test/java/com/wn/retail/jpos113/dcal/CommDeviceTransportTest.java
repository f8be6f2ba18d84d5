/*
 * Tests the serial and USB transports and the dcalClass entry. Most tests start socat to link two
 * pseudo-terminals in a temporary directory. The near end is the port under test: SimpleCommDevice
 * gets it through the 'port' entry, JnaFactory through its device property. The test plays the
 * printer at the far end through plain file streams. Configurations come from entries that the
 * helper puts into a registry, which setUp installs for OSServiceConfiguration; tearDown stops
 * socat, clears the property and removes the directory.
 */
package com.wn.retail.jpos113.dcal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wn.retail.io.jna.ISimplePort;
import com.wn.retail.io.jna.JnaFactory;
import com.wn.retail.io.jna.exception.JnaDeviceNotConnectedException;
import com.wn.retail.jpos113.OSServiceConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.simple.SimpleEntry;
import jpos.config.simple.SimpleEntryRegistry;
import jpos.config.simple.SimpleRegPopulator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives both transports against a pseudo-terminal pair made by socat: the near end is the port, the
 * far end plays the printer.
 */
public class CommDeviceTransportTest {

	private File dir;
	private Process socat;
	private String near;
	private String far;
	private FileInputStream farIn;
	private FileOutputStream farOut;
	private final SimpleEntryRegistry registry = new SimpleEntryRegistry(new SimpleRegPopulator());

	@Before
	public void setUp() throws IOException {
		dir = Files.createTempDirectory("dcal").toFile();
		near = new File(dir, "near").getPath();
		far = new File(dir, "far").getPath();
		// The registry is installed before each test, so every OSServiceConfiguration built in the
		// test looks up the entries the configuration helper added.
		OSServiceConfiguration.setEntryRegistry(registry);
	}

	@After
	public void tearDown() throws InterruptedException, IOException {
		// socat is set only by tests that call startSocat; the other tests skip this step.
		if (socat != null) {
			farIn.close();
			farOut.close();
			socat.destroy();
			socat.waitFor();
		}
		// Cleared so that a device path set by one test does not reach the next one.
		System.clearProperty(JnaFactory.DEVICE_PROPERTY);
		// The directory holds the pty links and socat.log, and File.delete does not remove a
		// non-empty directory, so the files go first.
		for (final File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	@Test(timeout = 20000)
	public void serialPortCarriesDataBothWaysOnTheReaderThread() throws Exception {
		startSocat();
		final OSServiceConfiguration configuration = configuration("port", near);
		final SharedCommDevice port = SharedCommDevice.createInstance("SimpleCommDevice", "shared,asyncRead", configuration);
		// The shared port is registered under "WN.Ports." plus its port name; the last step checks
		// that close removes that registration again.
		assertSame(port, SharedCommDevice.portExists("WN.Ports." + near));
		final Listener printer = new Listener();
		port.addEventListener(printer);

		port.claim(1000);
		port.enable();
		// Offset 1 and length 3 send only 1D 61 CF from the five bytes; if the offset were
		// ignored, readFar(3) would return the leading 0.
		assertTrue(port.write(new byte[] { 0, 0x1D, 0x61, (byte) 0xCF, 0 }, 1, 3, 2000));
		assertArrayEquals(new byte[] { 0x1D, 0x61, (byte) 0xCF }, readFar(3));

		// Bytes written at the far end come back through the port's reader to the listener's
		// inputAvailable, not through a read call.
		writeFar(new byte[] { 0x14, 0x00 });
		assertArrayEquals(new byte[] { 0x14, 0x00 }, printer.next());
		assertNotSame(Thread.currentThread(), printer.thread);

		port.disable();
		port.release();
		port.close();
		assertNull(SharedCommDevice.portExists("WN.Ports." + near));
	}

	@Test(timeout = 20000)
	public void usbPortReadsWithTimeoutAndIsUnblockedByClose() throws Exception {
		startSocat();
		// The property gives JnaFactory its device path, here the near pty.
		System.setProperty(JnaFactory.DEVICE_PROPERTY, near);
		final ISimplePort port = JnaFactory.getUsbPrintDevice(0x0AA7, 0x0304, -1);
		port.open();
		assertEquals(ISimplePort.State.OPEN, port.getState());

		port.write(new byte[] { 0x10, 0x04, 0x01 }, 1000);
		assertArrayEquals(new byte[] { 0x10, 0x04, 0x01 }, readFar(3));

		final byte[] buffer = new byte[16];
		// Nothing has been sent yet, so the 200 ms read returns 0.
		assertEquals(0, port.read(buffer, 200));
		writeFar(new byte[] { 0x12 });
		assertEquals(1, port.read(buffer, 2000));
		assertEquals(0x12, buffer[0]);

		// An array so that the Runnable can store its result: -1 means not finished, -2 means the
		// read threw.
		final int[] pending = { -1 };
		final Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					pending[0] = port.read(new byte[16], 10000);
				} catch (final Exception e) {
					pending[0] = -2;
				}
			}
		});
		reader.start();
		// Gives the reader time to block in its 10 s read before close is called.
		Thread.sleep(300);
		port.close();
		reader.join(2000);
		// Close makes the pending read return 0 instead of throwing.
		assertEquals(0, pending[0]);
		assertEquals(ISimplePort.State.CLOSED, port.getState());
	}

	/** The aliveness answer is read with a timeout: a printer that sends nothing gives 0 bytes, not a hang. */
	@Test(timeout = 5000)
	public void th250ReadWithoutAnswerTimesOut() throws Exception {
		final TH250CommDevice dcal = new TH250CommDevice("", configuration("vendorID", "0x0aa7", "productID", "0x0000"));
		assertEquals(0, dcal.read(new byte[1], 0, 1, 200));
	}

	@Test
	public void usbPortWithoutDeviceNodeIsNotConnected() throws Exception {
		System.setProperty(JnaFactory.DEVICE_PROPERTY, new File(dir, "absent").getPath());
		try {
			JnaFactory.getUsbPrintDevice(0x0AA7, 0x0304, -1).open();
			fail("opened an absent device");
		} catch (final JnaDeviceNotConnectedException e) {
			// expected
		}
	}

	@Test
	public void dcalClassNamesTheDeviceAndItsParameter() throws Exception {
		// The parameter PRT in parentheses overrides the empty param passed below; index 3 is the
		// printer listener index.
		configuration("dcalClass", "TH180CommDevice(PRT)", "port", near);
		final IRetailDevice dcal = TraceRetailDevice.instanciateRetailDevice("POSPrinter.Test", "");
		try {
			final IRetailDevice wrapped = ((TraceRetailDevice) dcal).getWrappedDcal();
			assertTrue(wrapped instanceof TH180CommDevice);
			assertEquals(3, ((TH180CommDevice) wrapped).getSubDeviceListenerIndex());
		} finally {
			dcal.close();
		}
	}

	@Test(timeout = 20000)
	public void th180ClosedWhileClaimedCanBeClaimedAgain() throws Exception {
		startSocat();
		configuration("dcalClass", "TH180CommDevice(PRT)", "port", near);
		final IRetailDevice first = TraceRetailDevice.instanciateRetailDevice("POSPrinter.Test", "");
		first.claim(1000);
		// The first device is closed while still claimed, so the second claim succeeds only if
		// close gave the port up.
		first.close();
		final IRetailDevice second = TraceRetailDevice.instanciateRetailDevice("POSPrinter.Test", "");
		try {
			second.claim(1000);
		} finally {
			second.close();
		}
	}

	@Test
	public void unknownDcalClassIsNoService() throws Exception {
		// A name without a dot is looked up in the dcal package; no such class exists there, so
		// creation fails with JPOS_E_NOSERVICE.
		configuration("dcalClass", "NoSuchCommDevice", "port", near);
		try {
			TraceRetailDevice.instanciateRetailDevice("POSPrinter.Test", "");
			fail("created an unknown class");
		} catch (final JposException e) {
			assertEquals(JposConst.JPOS_E_NOSERVICE, e.getErrorCode());
		}
	}

	/**
	 * Registers the entry "Test" with the given name/value pairs.
	 */
	private OSServiceConfiguration configuration(final String... properties) throws JposException {
		final SimpleEntry entry = new SimpleEntry("Test", null);
		// Arguments are name/value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the missing value.
		for (int i = 0; i < properties.length; i += 2) {
			entry.addProperty(properties[i], properties[i + 1]);
		}
		registry.addJposEntry("Test", entry);
		return new OSServiceConfiguration("Test");
	}

	private void startSocat() throws Exception {
		// raw,echo=0 passes bytes unchanged and echoes nothing back, so the far end reads exactly
		// what the port writes.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + near, "pty,raw,echo=0,link=" + far)
				.redirectErrorStream(true).redirectOutput(new File(dir, "socat.log")).start();
		// Waits at most 50 × 100 ms = 5 s for socat to create both links.
		for (int i = 0; i < 50 && !(new File(near).exists() && new File(far).exists()); i++) {
			Thread.sleep(100);
		}
		assertTrue("socat made no pty links", new File(near).exists() && new File(far).exists());
		farIn = new FileInputStream(far);
		farOut = new FileOutputStream(far);
	}

	private byte[] readFar(final int n) throws IOException {
		final byte[] data = new byte[n];
		for (int got = 0; got < n;) {
			// FileInputStream.read may return fewer bytes than asked, so the loop reads until all
			// n have arrived.
			got += farIn.read(data, got, n - got);
		}
		return data;
	}

	private void writeFar(final byte[] data) throws IOException {
		farOut.write(data);
	}

	private static final class Listener implements DCALEventListener, SimpleCommDeviceInterface {

		/**
		 * Capacity 16: add throws IllegalStateException once 16 inputs are waiting.
		 */
		private final BlockingQueue<byte[]> input = new ArrayBlockingQueue<byte[]>(16);
		/**
		 * Volatile because the reader thread writes it and the test thread reads it.
		 */
		volatile Thread thread;

		byte[] next() throws InterruptedException {
			// Returns null after 5 s without input, and the assertArrayEquals that uses it then
			// fails.
			return input.poll(5, TimeUnit.SECONDS);
		}

		@Override
		public int getSubDeviceListenerIndex() {
			return 3;
		}

		@Override
		public void inputAvailable(final byte[] data, final int len) {
			thread = Thread.currentThread();
			// Only the first len bytes are copied, so each queued array is exactly the received
			// input.
			final byte[] copy = new byte[len];
			System.arraycopy(data, 0, copy, 0, len);
			input.add(copy);
		}

		@Override
		public void errorOccurred(final int error, final int errorExtended, final String errorText) {
		}

		@Override
		public void statusUpdateOccurred(final int status) {
		}
	}
}
