// Stand-in for ksoap2-android's HttpTransportSE, written for this project: posts a SOAP 1.1
// envelope over HttpURLConnection and hands the reply to the envelope; HTTP errors throw IOException.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            c.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            c.setFixedLengthStreamingMode(request.length);
            try (OutputStream os = c.getOutputStream()) {
                os.write(request);
            }
            int code = c.getResponseCode();
            if (code / 100 != 2) {
                // A .NET service reports a Fault with HTTP 500: parse() throws with its faultstring.
                String detail = "";
                InputStream err = c.getErrorStream();
                if (err != null) try (InputStream in = err) {
                    envelope.parse(in);
                } catch (IOException e) {
                    detail = ": " + e.getMessage();
                }
                throw new IOException("HTTP " + code + " from " + url + detail);
            }
            try (InputStream in = c.getInputStream()) {
                envelope.parse(in);
            }
        } finally {
            c.disconnect();
        }
    }
}
