// Stand-in for ksoap2-android's SoapPrimitive, written for this project: the text of a reply's
// result element; toString() gives that text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
