/*
 * Parses an XML file from disk into a DOM Document. It returns null for an empty path, a missing
 * file or any parse error, which is logged. The file is read whole into a string first and then
 * parsed from a StringReader.
 */
package com.mellerix.reader.util;

import android.text.TextUtils;
import android.util.Log;

import com.syridex.file.FileUtils;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlUtils {

    private static final String TAG = XmlUtils.class.getSimpleName();

    public static Document parseXml(String path) {
        Document doc = null;

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                String xml = FileUtils.readFileContent(new File(path));
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Namespace awareness matters to callers that use getLocalName, which returns
                    // null on nodes built by a parser that is not namespace-aware.
                    factory.setNamespaceAware(true);
                    try {
                        // Disabling external general and parameter entities stops a document from
                        // pulling in content from other files or URLs while it is parsed.
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException ignored) {
                        // not every parser supports these features
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(xml));
                    doc = builder.parse(is);
                } catch (Exception err) {
                    Log.e(TAG, err.getMessage());
                }
            }
        }

        return doc;
    }

    public static void releaseDocument(Document document) {
    }
}
