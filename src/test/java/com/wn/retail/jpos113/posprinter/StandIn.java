package com.wn.retail.jpos113.posprinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jpos.JposException;
import jpos.POSPrinter;
import printer.PrinterStandIn;

/**
 * Test helper: runs the printer stand-in (stubs/printer) for one model in this process, at the far end of a socat
 * pseudo-terminal pair. The service opens /tmp/posprinter/&lt;model&gt;: the serial models as their port, the USB models
 * through the JnaFactory stand-in, whose system property is set here.
 */
public final class StandIn implements AutoCloseable {

	private static final File DIR = new File("/tmp/posprinter");

	private final Process socat;
	private final PrinterStandIn printer;
	private final Thread thread;
	private final File paper;
	private final String model;
	private POSPrinter opened;
	/** Held while the stand-in runs, so that test runs in other processes do not take the same pty links. */
	private final FileLock lock;

	private StandIn(final String model, final FileLock lock, final Process socat, final PrinterStandIn printer, final File paper) {
		this.model = model;
		this.lock = lock;
		this.socat = socat;
		this.printer = printer;
		this.paper = paper;
		this.thread = new Thread(printer, "printer stand-in");
		this.thread.setDaemon(true);
		this.thread.start();
	}

	public static StandIn start(final String model) throws IOException, InterruptedException {
		DIR.mkdirs();
		final FileLock lock = new RandomAccessFile(new File(DIR, model + ".lock"), "rw").getChannel().lock();
		final File port = new File(DIR, model);
		final File end = new File(DIR, model + ".standin");
		final File paper = new File(DIR, model + ".paper");
		port.delete();
		end.delete();
		new FileOutputStream(paper).close();
		final Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + end)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		final long deadline = System.currentTimeMillis() + 5000;
		while (!(port.exists() && end.exists())) {
			if (!socat.isAlive() || System.currentTimeMillis() > deadline) {
				socat.destroy();
				throw new IOException("socat did not create " + port + " and " + end);
			}
			Thread.sleep(20);
		}
		final PrinterStandIn printer;
		try {
			printer = new PrinterStandIn(model, end, paper);
		} catch (final Throwable e) {
			socat.destroy();
			lock.release();
			throw e;
		}
		if (model.equals("TH250") || model.equals("WNVKP80III")) {
			System.setProperty("com.wn.retail.io.jna.device", port.getPath());
		}
		return new StandIn(model, lock, socat, printer, paper);
	}

	/** The model's logical name opened through jpos.POSPrinter, claimed and enabled; closed by {@link #close()}. */
	public POSPrinter open() throws JposException {
		return open(model);
	}

	/** The given logical name, configured on this stand-in's port, opened, claimed and enabled. */
	public POSPrinter open(final String logicalName) throws JposException {
		opened = new POSPrinter();
		opened.open(logicalName);
		opened.claim(1000);
		opened.setDeviceEnabled(true);
		return opened;
	}

	/** Every byte the stand-in has received so far. */
	public byte[] paper() throws IOException {
		return Files.readAllBytes(paper.toPath());
	}

	public String paperText() throws IOException {
		return new String(paper(), StandardCharsets.ISO_8859_1);
	}

	/** cover-open, cover-closed, paper-out, paper-near-end or paper-ok */
	public void state(final String word) throws IOException {
		printer.state(word);
	}

	@Override
	public void close() throws IOException {
		if (opened != null) {
			try {
				opened.close();
			} catch (final JposException e) {
				throw new IOException(e);
			}
		}
		socat.destroy();
		try {
			socat.waitFor();
			thread.join(2000);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		printer.close();
		lock.channel().close();
	}
}
