// Stand-in for ksoap2's HttpTransportSE, written for this app: posts a SOAP 1.1 envelope with
// java.net.HttpURLConnection and hands the reply to the envelope. An HTTP error throws.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        SoapSerializationEnvelope sobre = (SoapSerializationEnvelope) envelope;
        byte[] peticion = sobre.escribirPeticion().getBytes("UTF-8");
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            con.setRequestProperty("SOAPAction", soapAction);
            con.setFixedLengthStreamingMode(peticion.length);
            OutputStream out = con.getOutputStream();
            out.write(peticion);
            out.close();
            int codigo = con.getResponseCode();
            boolean ok = codigo == HttpURLConnection.HTTP_OK;
            // A .NET service answers a fault with status 500 and the fault (XML) in the body,
            // which leerRespuesta turns into an exception; any other error status throws below.
            String tipo = con.getContentType();
            InputStream in = ok ? con.getInputStream()
                    : (tipo != null && tipo.contains("xml") ? con.getErrorStream() : null);
            if (in != null) {
                try {
                    sobre.leerRespuesta(in);
                } finally {
                    in.close();
                }
            }
            if (!ok) {
                throw new IOException("HTTP " + codigo + " " + con.getResponseMessage());
            }
        } finally {
            con.disconnect();
        }
    }
}
