/*
 * Reads the devices descriptor into a DevicesConfiguration by unmarshalling it with JAXB from a
 * SAX reader set up here. The reader is namespace-aware and is told not to fetch external entities
 * or external DTDs. Only errors while building that reader are caught and rethrown with the file
 * name. JAXB's own parse and binding errors pass through unchanged.
 */
package com.miverio.symphony.dal.simulator.util;

import com.miverio.symphony.dal.simulator.dto.DevicesConfiguration;

import java.io.File;

import javax.xml.bind.JAXB;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DeviceConfigurationParser {
    public static DevicesConfiguration read(File file) {
        try {
            // Parse with external entities and external DTDs disabled
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            // A parser that does not recognise one of these features throws a SAXException
            // subclass, so the read fails instead of going on without the setting.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
            // The file URI is the input's system ID, so the reader opens the file itself and can
            // resolve relative references against it.
            Source source = new SAXSource(xmlReader, new InputSource(file.toURI().toString()));
            return JAXB.unmarshal(source, DevicesConfiguration.class);
        } catch (ParserConfigurationException | SAXException e) {
            throw new RuntimeException("Unable to create XML parser for " + file, e);
        }
    }
}
