// Stand-in for ksoap2-android's SoapSerializationEnvelope, written for this project: writes the
// SoapObject as <name xmlns="ns"><key>text</key>...</name> and returns the reply's result text.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the parameters are in the operation's namespace (else they are unqualified). */
    public boolean dotNet;
    private SoapObject out;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        out = (SoapObject) soapObject;
    }

    @Override
    protected void writeBody(StringBuilder sb) {
        if (out == null) return;
        String ns = escape(out.namespace == null ? "" : out.namespace);
        String op = dotNet ? out.name : "n0:" + out.name;
        sb.append('<').append(op).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(ns).append("\">");
        for (int i = 0; i < out.keys.size(); i++) {
            String key = out.keys.get(i);
            Object value = out.values.get(i);
            if (value == null) sb.append('<').append(key).append(" xsi:nil=\"true\"/>");
            else sb.append('<').append(key).append('>').append(escape(value.toString()))
                    .append("</").append(key).append('>');
        }
        sb.append("</").append(op).append('>');
    }

    /** The text of the first element inside the reply's operation element, or null if it is empty or absent. */
    public Object getResponse() {
        Element result = firstChild(bodyIn, null);
        if (result == null) return null;
        String text = result.getTextContent();
        return text == null || text.isEmpty() ? null : new SoapPrimitive(text);
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
