/*
 * An Apache HttpClient SSL socket factory whose sockets come from its own TLS SSLContext rather
 * than from the superclass. The layered createSocket checks the host name with the inherited
 * verifier before returning the socket.
 */
package com.velvovik.library.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SystemTrustSslSocketFactory extends SSLSocketFactory {

    SSLContext sslContext = SSLContext.getInstance("TLS");

    public SystemTrustSslSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        // The truststore only goes to the superclass; the sockets built in this class come from
        // sslContext.
        super(truststore);

        // Null trust managers make the context use the platform's default certificate validation
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket: no host is known yet, so no host name check happens here.
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host,
                               int port, boolean autoClose) throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        // Checks the peer certificate against the host name; a mismatch throws, so the socket is
        // never returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

}
