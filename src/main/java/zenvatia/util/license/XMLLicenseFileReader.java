/*
 * Reads a license XML file into a LicenseInfo. The constructor turns the file name into a file
 * URL. getLicenseInfo parses it with Xerces and takes the first Parameters element under the root.
 * It copies the text of that element's first Expiration, Address and UserLimit children through
 * the LicenseInfo string setters, then stores the first Signature element's text as the license
 * key. Absent elements leave the constructor defaults in place.
 */
package zenvatia.util.license;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

class XMLLicenseFileReader {
    URL licenseURL;

    public XMLLicenseFileReader (String filename) {
        try {
            this.licenseURL = (new File(filename)).toURL();
        } catch (MalformedURLException me) {
            throw new RuntimeException("Invalid filename specified");
        }
    }

    public LicenseInfo getLicenseInfo() throws MalformedLicenseInfoException, IOException {
        LicenseInfo license = new LicenseInfo();
        NodeList nodes;
        Element root;
        Element parameters;
        Element signature;
        Text data;

        try {
            DOMParser parser = new DOMParser();
            // never resolve external entities or DTDs
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.parse(licenseURL.toString());
            Document document = parser.getDocument();
            root = document.getDocumentElement();

            nodes = root.getElementsByTagName("Parameters");
            if (nodes != null && nodes.getLength() > 0) {
                parameters = (Element) nodes.item(0);

                nodes = parameters.getElementsByTagName("Expiration");
                if (nodes != null && nodes.getLength() > 0) {
                    // Each element read must have text as its first child, and the value is passed
                    // untrimmed, so a UserLimit with surrounding spaces fails Integer.parseInt.
                    data = (Text) nodes.item(0).getFirstChild();
                    // IllegalArgumentExceptions from the setters for bad values propagate out of
                    // this method unchanged.
                    license.setExpiration (data.getData());
                }

                nodes = parameters.getElementsByTagName("Address");
                if (nodes != null && nodes.getLength() > 0) {
                    data = (Text) nodes.item(0).getFirstChild();
                    license.setSubnet (data.getData());
                }

                nodes = parameters.getElementsByTagName("UserLimit");
                if (nodes != null && nodes.getLength() > 0) {
                    data = (Text) nodes.item(0).getFirstChild();
                    license.setUserLimit (data.getData());
                }

            }

            // getElementsByTagName searches all descendants, so the first Signature anywhere under
            // the root is used, even one nested inside Parameters.
            nodes = root.getElementsByTagName("Signature");
            if (nodes != null && nodes.getLength() > 0) {
                signature = (Element) nodes.item(0);
                data = (Text) signature.getFirstChild();

                license.setLicenseKey (data.getData());
            }

        } catch (SAXException e) {
            // Parse and DOM errors become MalformedLicenseInfoException; an IOException from
            // reading the URL propagates for the caller to wrap.
            throw new MalformedLicenseInfoException("SAXException during parse");
        } catch (DOMException e) {
            throw new MalformedLicenseInfoException("DOMException during parse");
        }

        return license;
    }

} // XMLLicenseFileReader
