/*
 * Plain stand-in for the receipt printer device (TH180, TH250, WNPP0x or WNVKP80III), used for runs and tests here.
 * It sits at the far end of the wire the real printer would use: one end of a pseudo-terminal pair made by socat
 * (stubs/printer-standin.sh, or StandIn in the tests). It appends every byte it receives to a paper file, answers the
 * status requests the model's code sends, sends the model's automatic status back (ASB) while the code has it switched
 * on, and steps over the payload of commands that carry binary data, so that payload is never taken for a request.
 */
package printer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;

public final class PrinterStandIn implements Runnable {

	private static final int DLE = 0x10;
	private static final int DC1 = 0x11;
	private static final int ESC = 0x1B;
	private static final int FS = 0x1C;
	private static final int GS = 0x1D;
	private static final int US = 0x1F;

	private final String model;
	/** TH250 has its own commands: DC1 raster lines, US commands, GS k 0x3D with a two-byte length. */
	private final boolean th250;
	/** WNPP0x and WNVKP80III send the 6-byte full status (switched by GS 0xE0 n), TH180 and TH250 the 4-byte ASB (GS a n). */
	private final boolean fullStatus;
	private final InputStream in;
	private final OutputStream out;
	private final OutputStream paper;

	private boolean asbOn;
	private boolean coverOpen;
	private boolean paperNearEnd;
	private boolean paperOut;

	/** The command read so far, and the payload bytes still to step over. */
	private final byte[] cmd = new byte[8];
	private int len;
	private int skip;

	public PrinterStandIn(final String model, final File pty, final File paperFile) throws IOException {
		if (!model.matches("TH180|TH250|WNPP0x|WNVKP80III")) {
			throw new IllegalArgumentException("unknown model '" + model + "' (TH180, TH250, WNPP0x, WNVKP80III)");
		}
		this.model = model;
		this.th250 = model.equals("TH250");
		this.fullStatus = model.startsWith("WN");
		this.paper = new FileOutputStream(paperFile, true);
		this.in = new FileInputStream(pty);
		this.out = new FileOutputStream(pty);
	}

	/** Reads the wire until the pseudo-terminal goes away. */
	@Override
	public void run() {
		final byte[] buffer = new byte[4096];
		try {
			int n;
			while ((n = in.read(buffer)) >= 0) {
				paper.write(buffer, 0, n);
				for (int i = 0; i < n; i++) {
					take(buffer[i] & 0xFF);
				}
			}
		} catch (final IOException e) {
			// socat has stopped or the stand-in was closed
		}
	}

	/** Takes a state word: cover-open, cover-closed, paper-out, paper-near-end or paper-ok. */
	public synchronized void state(final String word) throws IOException {
		final byte[] before = asb();
		switch (word) {
		case "cover-open":
			coverOpen = true;
			break;
		case "cover-closed":
			coverOpen = false;
			break;
		case "paper-out":
			paperOut = true;
			paperNearEnd = false;
			break;
		case "paper-near-end":
			paperOut = false;
			paperNearEnd = true;
			break;
		case "paper-ok":
			paperOut = false;
			paperNearEnd = false;
			break;
		default:
			throw new IllegalArgumentException("unknown state word '" + word
					+ "' (cover-open, cover-closed, paper-out, paper-near-end, paper-ok)");
		}
		if (asbOn && !Arrays.equals(before, asb())) {
			send(asb());
		}
	}

	public void close() throws IOException {
		try {
			in.close();
			out.close();
		} finally {
			paper.close();
		}
	}

	private synchronized void take(final int b) throws IOException {
		if (skip > 0) {
			skip--;
			return;
		}
		cmd[len++] = (byte) b;
		if (len == 2 && u(0) == DLE && b != 0x04 && b != 0x05) {
			// a DLE that starts no realtime command is a plain byte
			len = 0;
			take(b);
			return;
		}
		if (len < headerLength()) {
			return;
		}
		skip = payloadLength();
		command();
		len = 0;
	}

	/** Length of the command in cmd up to its payload, as far as the bytes read so far tell. */
	private int headerLength() {
		final int a = u(0);
		if (a != DLE && a != ESC && a != FS && a != GS && !(a == US && th250)) {
			return 1;
		}
		if (len < 2) {
			return 2;
		}
		final int b = u(1);
		switch (a) {
		case DLE: // DLE EOT n, DLE ENQ n
			return 3;
		case ESC:
			return b == '@' || b == 'v' ? 2 : b == 'p' ? 5 : 3;
		case FS: // FS q n xL xH yL yH, FS p n m, FS P n1 n2 n3 n4 (WNVKP80III presentation)
			return b == 'q' ? 7 : b == 'p' ? 4 : b == 'P' ? 6 : 2;
		case US: // TH250: US 05 n, US 03 'U' n
			return b == 0x03 ? 4 : 3;
		default:
			if (b == 0x05) { // GS ENQ
				return 2;
			}
			if (b == 'L' || b == 0x8D) {
				return 4;
			}
			if (b == '(') { // GS ( fn pL pH
				return 5;
			}
			if (b == 'v') { // GS v 0 m xL xH yL yH
				return 8;
			}
			if (b == 'k') { // GS k m n, TH250 also GS k 0x3D nL nH
				return len > 2 && th250 && u(2) == 0x3D ? 5 : 4;
			}
			return 3;
		}
	}

	/** Number of binary data bytes that follow the complete command in cmd. */
	private int payloadLength() {
		final int a = u(0);
		final int b = len > 1 ? u(1) : -1;
		if (a == DC1 && th250) { // one raster line of 576 dots
			return 72;
		}
		if (a == GS && b == 'k') {
			return len == 5 ? u16(3) : u(3);
		}
		if (a == GS && b == '(') {
			return u16(3);
		}
		if (a == GS && b == 'v') { // bytes per row times rows
			return u16(4) * u16(6);
		}
		if (a == FS && b == 'q') { // as the sequence creators send it: width and height in dots, raster rows
			return u16(5) * ((u16(3) + 7) / 8);
		}
		return 0;
	}

	private void command() throws IOException {
		if (len < 2) {
			return;
		}
		final int a = u(0);
		final int b = u(1);
		final int n = len > 2 ? u(2) : -1;
		if (a == GS && (fullStatus ? b == 0xE0 : b == 'a')) {
			asbOn = n != 0;
			if (asbOn) {
				send(asb());
			}
			return;
		}
		final byte[] answer = answer(a, b, n);
		if (answer != null) {
			send(answer);
		}
	}

	/** The model's answer to the request a b n, or null if the model's code sends no such request. */
	private byte[] answer(final int a, final int b, final int n) {
		if (a == DLE && b == 0x04 && n >= 1 && n <= 4) {
			return dleEot(n);
		}
		switch (model) {
		case "TH180":
			return a == ESC && b == 'v' ? bytes(paperSensor()) : null;
		case "TH250":
			if (a == ESC && b == 'v') { // bit 0 near end, bit 1 cover, bit 2 paper end
				return bytes((paperNearEnd ? 0x01 : 0) | (coverOpen ? 0x02 : 0) | (paperOut ? 0x04 : 0));
			}
			return a == GS && b == 0x05 ? bytes(0x80 | (paperNearEnd ? 0x03 : 0) | (coverOpen ? 0x04 : 0)) : null;
		case "WNPP0x":
			return a == GS && b == 'r' && n == 1 ? bytes(paperSensor()) : null;
		default: // WNVKP80III
			if (a == ESC && b == 'v') {
				return bytes(paperSensor());
			}
			if (a == GS && b == 'I') { // model, type (autocutter), ROM version
				return n == 1 ? bytes(0x20) : n == 2 ? bytes(0x02) : n == 3 ? bytes('1', '.', '0', '0') : null;
			}
			return null;
		}
	}

	/** ESC v / GS r 1 paper sensor status: bits 0-1 near end, bits 2-3 paper end. */
	private int paperSensor() {
		return paperOut ? 0x0C : paperNearEnd ? 0x03 : 0;
	}

	/** DLE EOT n: 1 printer, 2 offline cause, 3 error cause, 4 paper sensor status. */
	private byte[] dleEot(final int n) {
		int status = 0x12;
		if (n == 2) {
			status |= (coverOpen ? 0x04 : 0) | (paperOut ? 0x20 : 0);
		} else if (n == 4) {
			status |= (paperNearEnd ? 0x0C : 0) | (paperOut ? 0x60 : 0);
		}
		return bytes(status);
	}

	private byte[] asb() {
		if (fullStatus) { // 10 0F paper user recoverable unrecoverable
			return bytes(0x10, 0x0F, paperOut ? 0x01 : paperNearEnd ? 0x04 : 0, coverOpen ? 0x01 : 0, 0, 0);
		}
		// TH180: bit 2 set = the cash drawer behind it is closed
		return bytes(0x10 | (coverOpen ? 0x20 : 0) | (model.equals("TH180") ? 0x04 : 0), 0, paperSensor(), 0);
	}

	private void send(final byte[] answer) throws IOException {
		out.write(answer);
		out.flush();
	}

	private int u(final int i) {
		return cmd[i] & 0xFF;
	}

	private int u16(final int i) {
		return u(i) + 256 * u(i + 1);
	}

	private static byte[] bytes(final int... values) {
		final byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (byte) values[i];
		}
		return result;
	}

	/** Runs the stand-in for MODEL on the pseudo-terminal PTY, paper to PAPERFILE; state words come on stdin. */
	public static void main(final String[] args) throws IOException, InterruptedException {
		if (args.length != 3) {
			System.err.println("usage: printer.PrinterStandIn MODEL PTY PAPERFILE");
			System.exit(2);
		}
		final PrinterStandIn standIn = new PrinterStandIn(args[0], new File(args[1]), new File(args[2]));
		final Thread reader = new Thread(standIn, "printer stand-in");
		reader.setDaemon(true);
		reader.start();
		final BufferedReader words = new BufferedReader(new InputStreamReader(System.in));
		String word;
		while ((word = words.readLine()) != null) {
			if (!word.trim().isEmpty()) {
				try {
					standIn.state(word.trim());
				} catch (final IllegalArgumentException e) {
					System.err.println(e.getMessage());
				}
			}
		}
		reader.join();
	}
}
