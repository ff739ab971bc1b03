/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope, which no registry serves:
 * only the members this app calls, written from its callers.
 */
package org.ksoap2;

/** A SOAP envelope: the body sent (bodyOut) and the body answered (bodyIn). */
public class SoapEnvelope {
    /** SOAP 1.1 envelopes (namespace ENV), the only version this stand-in writes. */
    public static final int VER10 = 100;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        if (version != VER10) {
            throw new IllegalArgumentException("Unsupported SOAP version " + version);
        }
    }
}
