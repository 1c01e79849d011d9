/*
 * Stand-in for the device's SAX parser (Android's own parser needs a native library that
 * Robolectric lacks). Like the device's, the parsers it hands out are namespace aware, so handlers
 * get local names. Surefire names it in the javax.xml.parsers.SAXParserFactory system property.
 */

package fairstub;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class DeviceSAXParserFactory extends SAXParserFactory {
    private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

    public DeviceSAXParserFactory() {
        jdk.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        // Parsers are always namespace aware, and setNamespaceAware, setValidating and setSchema
        // on this factory are ignored, unlike a standard SAXParserFactory, whose parsers follow
        // them.
        return jdk.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jdk.getFeature(name);
    }
}
