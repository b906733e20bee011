// Stand-in for ksoap2-android's SoapObject, written for this project: an operation (namespace and
// name) with its named parameters, in the order they were added.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> keys = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        keys.add(name);
        values.add(value);
        return this;
    }
}
