/*
 * Opens an unpacked book folder into an EpubBook and reads its media-overlay clips. open stores
 * the folder path and builds the book through loadBook, with EpubParser2 locating the package file
 * and extracting metadata, manifest and spine. readAudioClips and loadContentDocument use that
 * stored path and book, so open must run first.
 */
package com.mellerix.reader.epub;

import java.util.ArrayList;
import java.util.List;

import com.mellerix.reader.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EpubParser {

    private final String TAG = EpubParser.class.getSimpleName();

    EpubBook book;
    String path;

    /**
     * Re-reads the package document from disk on every call; the result is null when the root file
     * is missing or cannot be parsed.
     */
    public Document loadContentDocument()
    {
        EpubParser2 contentLoader = new EpubParser2();
        String contentFilePath = contentLoader.getRootFile(path);
        return XmlUtils.parseXml(contentFilePath);
    }

    /**
     * Builds one SmilClip per par element of the spine item's overlay file, in document order.
     * clipBegin and clipEnd default to "0" when absent. The audio path is resolved against the
     * overlay's folder; e.g. /b/smil/p1.smil with src ../a.mp3 gives /b/smil/../a.mp3.
     */
    public List<SmilClip> readAudioClips(int spineIndex)
    {
        ArrayList<SmilClip> clips = new ArrayList<>();
        String overlayUrl = this.book.getOverlayUrl(spineIndex);

        if (overlayUrl != null && !overlayUrl.isEmpty()) {

            Document doc = XmlUtils.parseXml(overlayUrl);

            if (doc != null) {
                NodeList nodes = doc.getElementsByTagName("par");
                if (nodes.getLength() > 0) {
                    Document contentDoc = loadContentDocument();
                    // The active class comes from the package document, read once per call and
                    // applied to every clip.
                    String activeClass = EpubParser2.getActiveClass(contentDoc);
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node parent = nodes.item(i);
                        NodeList child = parent.getChildNodes();

                        String audioHref = "";

                        String fragmentId = "";

                        String src = "";

                        String clipBegin = "";

                        String clipEnd = "";

                        for (int j = 0; j < child.getLength(); j++) {
                            Node childNode = child.item(j);

                            if (childNode.getLocalName() != null) {

                                if (childNode.getLocalName().equalsIgnoreCase("text")) {
                                    src = childNode.getAttributes().getNamedItem("src").getNodeValue();
                                }

                                if (childNode.getLocalName().equalsIgnoreCase("audio")) {
                                    clipBegin = childNode.getAttributes().getNamedItem("clipBegin") != null ? childNode.getAttributes().getNamedItem("clipBegin").getNodeValue() : "0";
                                    clipEnd = childNode.getAttributes().getNamedItem("clipEnd") != null ? childNode.getAttributes().getNamedItem("clipEnd").getNodeValue() : "0";
                                    audioHref = overlayUrl.substring(0, overlayUrl.lastIndexOf("/") + 1) + childNode.getAttributes().getNamedItem("src").getNodeValue();
                                    // The fragment is taken when the audio element is seen, so it
                                    // comes from a text element that precedes it in the par;
                                    // otherwise it is empty.
                                    fragmentId = src.substring(src.indexOf('#') + 1);
                                }

                            }

                        }

                        // A par with no audio child still yields a clip, with empty href, fragment
                        // and times.
                        clips.add(new SmilClip(audioHref, fragmentId, clipBegin, clipEnd, activeClass));
                    }
                }
            }

        }


        return clips;
    }

    /**
     * The returned book is never null; when the package file is not found its fields stay unset.
     * basePath is the package file's folder; e.g. /books/x/OEBPS/content.opf gives /books/x/OEBPS.
     */
    public EpubBook loadBook()
    {
        EpubBook epub = new EpubBook();
        EpubParser2 contentLoader = new EpubParser2();
        String contentFilePath = contentLoader.getRootFile(path);
        if (contentFilePath != null) {
            epub.basePath = contentFilePath.substring(0, contentFilePath.lastIndexOf('/'));

            Document contentDoc = loadContentDocument();
            if (contentDoc != null) {
                epub.format = contentLoader.detectFormat(path);
                epub.metadata = contentLoader.getMetadata(contentDoc);
                epub.identifier = epub.metadata.get("identifier");
                epub.cover = contentLoader.getCoverImage(contentDoc);
                // Manifest and spine are filled only when metadata is non-empty; otherwise they
                // stay null.
                if (epub.metadata != null && epub.metadata.size() > 0) {
                    epub.manifest = contentLoader.getManifest(contentDoc);
                    epub.spine = contentLoader.getSpine(contentDoc);
                }
            }
        }
        return epub;
    }

    /**
     * Must be called before readAudioClips or loadContentDocument, which read the path and book
     * stored here.
     */
    public EpubBook open(String path)
    {
        this.path = path;
        this.book = this.loadBook();
        return this.book;
    }
}
