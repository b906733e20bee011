// Stand-in for ksoap2-android's SoapEnvelope, written for this project: a SOAP 1.1 envelope that
// writes its request body and reads the reply body (a SOAP Fault becomes an IOException).
package org.ksoap2;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class SoapEnvelope {
    public static final int VER11 = 110;
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The first element inside the reply's Body, set by {@link #parse}. */
    protected Element bodyIn;

    public SoapEnvelope(int version) {
        if (version != VER11) throw new IllegalArgumentException("only SOAP 1.1 (110) is supported");
    }

    /** The whole request envelope as text. */
    public String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV)
                .append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>");
        writeBody(sb);
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    /** Appends the Body's content; the serialization envelope writes its SoapObject here. */
    protected void writeBody(StringBuilder sb) {
    }

    /** Reads a SOAP 1.1 reply; a Fault (or anything that is not an envelope) throws IOException. */
    public void parse(InputStream in) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler()); // report errors by exception, not on stderr
            root = b.parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("reply is not XML: " + e.getMessage(), e);
        }
        if (!ENV.equals(root.getNamespaceURI()) || !"Envelope".equals(root.getLocalName()))
            throw new IOException("reply is not a SOAP 1.1 envelope");
        Element body = firstChild(root, "Body");
        if (body == null) throw new IOException("SOAP reply has no Body");
        Element content = firstChild(body, null);
        if (content != null && ENV.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
            Element code = firstChild(content, "faultcode"), text = firstChild(content, "faultstring");
            throw new IOException("SOAP Fault " + (code == null ? "" : code.getTextContent().trim()) + ": "
                    + (text == null ? "" : text.getTextContent().trim()));
        }
        bodyIn = content;
    }

    /** The first child element with this local name (any name when null). */
    protected static Element firstChild(Element parent, String localName) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        return null;
    }
}
