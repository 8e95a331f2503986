// Stand-in for the in-house org.resilientefforts library (not served by any registry):
// a bean that writes itself to XML and reads one back, done by java.beans.XMLEncoder/XMLDecoder.
package org.resilientefforts.beans;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class GenericObjectBean implements Serializable {

	public String toXML() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(out);
		encoder.writeObject(this);
		encoder.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static Object decodeXML(String xml) {
		XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		try {
			return decoder.readObject();
		} finally {
			decoder.close();
		}
	}
}
