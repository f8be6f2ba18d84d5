package com.wn.retail.jpos113.dcal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.wn.retail.jpos113.posprinter.StandIn;

/**
 * The cash drawer behind a TH180 (jpos.xml entry TH180CashDrawer, TH180CommDevice(CD1)), driven the way a DCAL is
 * used, on the port the opened TH180 printer holds.
 */
public class CashDrawerTest {

	@Test
	public void opensTheDrawerAndReportsItsStateFromTheASB() throws Exception {
		try (StandIn standIn = StandIn.start("TH180")) {
			standIn.open();
			final BlockingQueue<Byte> states = new LinkedBlockingQueue<Byte>();
			final IRetailDevice drawer = TraceRetailDevice.instanciateRetailDevice("TH180CashDrawer", "");
			try {
				drawer.claim(1000);
				drawer.addEventListener(new DCALEventListener() {
					public void inputAvailable(final byte[] data, final int len) {
						states.add(data[0]);
					}

					public void errorOccurred(final int error, final int errorExtended, final String errorText) {
					}

					public void statusUpdateOccurred(final int status) {
					}
				});
				drawer.enable(); // switches the ASB on; the printer answers with it
				assertEquals("closed", Byte.valueOf((byte) 0), states.poll(2, TimeUnit.SECONDS));
				drawer.write(new byte[1], 0, 1, 1000);
			} finally {
				drawer.close();
			}
			// ESC p 0, pulse on 100 ms and off 200 ms in 2 ms units
			final String open = "\u001bp\u0000\u0032\u0064";
			for (int i = 0; i < 40 && !standIn.paperText().contains(open); i++) {
				Thread.sleep(50);
			}
			assertTrue(standIn.paperText(), standIn.paperText().contains(open));
		}
	}
}
