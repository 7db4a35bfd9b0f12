package com.caldenex.trackaship;

import android.net.SSLCertificateSocketFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import shipservice.ShipService;

/**
 * Stand-in for the device's TLS sockets, which Robolectric lacks: the JVM's own, trusting the certificate
 * that the build made for the ship-service replacement. The client still checks the host name.
 */
@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory {
	@Implementation
	protected Socket createSocket(Socket socket, String host, int port, boolean close) throws Exception {
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trusts only the certificates in the key store that ShipService.keys loads from KEYS.
		trust.init(ShipService.keys(TestSupport.KEYS));
		SSLContext context = SSLContext.getInstance("TLS");
		// No client keys are given, and the default source of randomness is used.
		context.init(null, trust.getTrustManagers(), null);
		// TLS is layered over the already-connected socket, closing it with this one when close is
		// true.
		return context.getSocketFactory().createSocket(socket, host, port, close);
	}
}
