package com.calvolia.net;

import static org.junit.Assert.assertTrue;

import com.calvolia.app.AppManager;
import com.calvolia.app2.MSCCore;
import com.calvolia.net.support.App;
import com.calvolia.net.support.StubServer;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.widget.StyledElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class UploadProbeTest {
	@Test
	public void probe() throws Exception {
		StubServer stub = new StubServer();
		App app = new App();
		MSCCore.getInstance().processCmd(null, (byte) 100,
				new Object[] { "demo", "demo123", null, new Vector<StyledElement>(), false, false, 1 });
		assertTrue(App.runUntil(() -> AppManager.currentApp.loginRequest != null, 10000));
		byte[] data = new byte[122880];
		new Random(7).nextBytes(data);
		File src = File.createTempFile("report", ".bin");
		Files.write(src.toPath(), data);
		HttpRequest request = CommandFactory.create(AppManager.currentApp.appId);
		request.setUrl("?action=upload&file=" + src.getPath());
		MSCCore.getInstance().processHref(request);
		App.runUntil(() -> stub.last("_MSC_ACTION_", "Filecomplete") != null, 15000);
		synchronized (stub.server.received) {
			for (java.util.Map<String, String> m : stub.server.received) {
				System.out.println("RECEIVED " + m);
			}
		}
		app.stop();
		stub.stop();
	}
}
