/*
 * Checks TLS certificate chains by delegating to the first trust manager that a
 * TrustManagerFactory builds from a given key store, while server checks also depend on the
 * current app's lenientSsl flag. If a server check throws, the exception is caught rather than
 * rethrown. The code then finds the HttpRequest behind the current network thread and either shows
 * a message box while the checking thread waits, or marks the request cancelled. The waiting
 * thread and both button listeners share trustManager as a monitor, and a button click calls
 * notify to release the wait.
 */
package com.calvolia.adapter.database;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.device.LanguageManager;
import com.calvolia.request.HttpRequest;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.TextItem;
import com.calvolia.widget.UiManager;
import com.calvolia.net.NetworkHttpHandler;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Wraps the platform's default-algorithm trust manager for the given key store.
 */
public class CertTrustManager implements X509TrustManager {

	private X509TrustManager trustManager = null;

	/**
	 * An empty trust manager array is reported as NoSuchAlgorithmException. The first entry is
	 * cast to X509TrustManager and would throw ClassCastException if it were another kind.
	 */
	public CertTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
		String algorithm      = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tf = TrustManagerFactory.getInstance(algorithm);
		tf.init(keyStore);
		TrustManager trustManagers[] = tf.getTrustManagers();
		if (trustManagers.length == 0) {
			throw new NoSuchAlgorithmException("no trust manager found");
		}
		trustManager = (X509TrustManager) trustManagers[0];
	}
	
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if (trustManager != null) {
			trustManager.checkClientTrusted(chain, authType);
		}
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		// isMain becomes true only when an app is current and not lenient, so a lenient app never
		// gets the dialog and a failing request is cancelled instead.
		boolean isMain = false;
		boolean lenient = false;
		try {
			if (AppManager.currentApp != null) {
				lenient = AppManager.currentApp.lenientSsl;
				isMain = !lenient;
			} 

			if (!lenient) {
				if (trustManager != null) {
					trustManager.checkServerTrusted(chain, authType);
				} else if (chain != null){
					int chainLength = chain.length;
					if (chainLength > 0) {
						for(int i = 0; i < chainLength; ++ i) {
							chain[i].checkValidity();
						}
					}
				}
			}
			else {
				// In lenient mode only each certificate's validity dates are checked, and chain
				// signing is not.
				if (chain != null){
					int chainLength = chain.length;
					if (chainLength > 0) {
						for(int i = 0; i < chainLength; ++ i) {
							chain[i].checkValidity();
						}
					}
				}
				else if (trustManager != null) {
					trustManager.checkServerTrusted(chain, authType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			Thread thread = Thread.currentThread();
			// Reads Thread's private target field, which holds the Runnable the thread was started
			// with, to reach the request being sent.
			Object target = PlatformUtil2.getDeclaredFieldValue(Thread.class, thread, "target");
			final HttpRequest request;
			if (target instanceof NetworkHttpHandler.HttpWork) {
				request = ((NetworkHttpHandler.HttpWork) target).requestData;
				// A silent request also suppresses the dialog.
				isMain = isMain & !request.isSilent();
			}
			else
				request = null;

			if (isMain) {
				synchronized (trustManager) {
					final MessageBox dialog = new MessageBox(1);
					TextItem backButton = new TextItem(LanguageManager.backLabel);
					backButton.loadAsync(new ClickListener() {

						@Override
						public void componentClick(BaseWidget component, int x, int y, int buttonId) {
							synchronized (trustManager) {
								dialog.hide();
								dialog.showText(null);

								trustManager.notify();
								if (request != null) 
									request.setCancelled(true);
							}
						}
					});

					TextItem continueButton = new TextItem(LanguageManager.continueDialog);
					continueButton.loadAsync(new ClickListener() {

						@Override
						public void componentClick(BaseWidget component, int x, int y, int buttonId) {
							synchronized (trustManager) {
								dialog.hide();
								dialog.showText(null);

								trustManager.notify();
							}
						}
					});

					UiManager.showMessage(dialog, MessageBox.title, LanguageManager.serverTrustText, null, 8, 
							(byte) 6,
							false, false, new TextItem[] {backButton, continueButton});
					
					try {
						// wait releases the monitor so a click handler can enter, then blocks this
						// thread until that handler calls notify.
						trustManager.wait();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			else {
				if (request != null)
					request.setCancelled(true);
			}
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Returns null instead of an empty array when no delegate exists.
		return (trustManager != null) ? trustManager.getAcceptedIssuers() : null;
	}
}
