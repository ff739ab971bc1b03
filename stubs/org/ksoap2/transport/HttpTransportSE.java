/*
 * Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE, which no registry serves:
 * only the members this app calls, written from its callers.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/** Calls a SOAP service over HTTP. */
public class HttpTransportSE {
    private final String url;
    private final int timeout;

    /** timeout: connect and read time-out in milliseconds. */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** POSTs the envelope's request with the SOAPAction header and reads the answer into it. */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.toXml().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int code = connection.getResponseCode();
            String error = "HTTP " + code + " " + connection.getResponseMessage();
            String type = connection.getContentType();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null || code >= 400 && (type == null || !type.contains("xml"))) {
                throw new IOException(error);
            }
            try {
                // A SOAP fault, which comes with HTTP 500, throws its faultstring here.
                envelope.parse(in);
            } finally {
                in.close();
            }
            if (code >= 400) {
                throw new IOException(error);
            }
        } finally {
            connection.disconnect();
        }
    }
}
