/*
 * Extracts book structure from EPUB XML that has already been parsed into DOM Documents, turning
 * elements and attributes into plain strings, lists and maps. getRootFile reads
 * META-INF/container.xml under an unpacked book directory and returns the package file path. The
 * caller parses that file and passes the Document to getManifest, getSpine, getMetadata,
 * getCoverImage, getGuide and getActiveClass. The methods keep no state between calls, so their
 * order does not matter. The manifest, spine, metadata and guide readers return an empty
 * collection when their element does not occur exactly once.
 */
package com.mellerix.reader.epub;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.mellerix.reader.util.XmlUtils;
import com.syridex.file.FileUtils;

public class EpubParser2
{
    private static final String TAG = EpubParser2.class.getSimpleName();

    public EpubParser2()
    {
    }

    /**
     * Scans only the direct children of a single metadata element for one whose property attribute
     * equals media:active-class, ignoring case, and returns its text content. For example, a meta
     * with that property and the text -epub-media-overlay-active yields that class name. Returns
     * null for a null document, for zero or several metadata elements, or when no child matches.
     */
    public static String getActiveClass(Document document)
    {
        NodeList nlmetadata;
        NodeList metadataList;
        Node node2;
        String s = null;
        if (document != null)
        {
            nlmetadata = document.getElementsByTagName("metadata");
            if (nlmetadata.getLength() == 1)
            {
                metadataList = nlmetadata.item(0).getChildNodes();
                for(int i = 0; i < metadataList.getLength(); i++)
                {
                    node2 = metadataList.item(i);
                    if (node2 != null)
                    {
                        // Text and comment children have null attributes, so only elements reach
                        // the property lookup.
                        if (node2.getAttributes() != null)
                        {
                            if (node2.getAttributes().getNamedItem("property") != null)
                            {
                                if (node2.getAttributes().getNamedItem("property").getNodeValue().equalsIgnoreCase("media:active-class"))
                                {
                                    s = node2.getTextContent();
                                    return s;
                                }
                            }
                        }
                    }
                }
            }
            // Logged on every miss, including a single metadata element that has no matching
            // child.
            Log.d(TAG, "metadata invalid");
        }
        return s;
    }
    
    /**
     * Tries the EPUB 3 form first: the first item element whose properties attribute equals
     * cover-image, ignoring case, has its href returned directly. A properties value that lists
     * several tokens does not match. Otherwise it falls back to the EPUB 2 meta name="cover"
     * entry. A null document throws NullPointerException.
     */
    public String getCoverImage(Document document)
    {
        NodeList itemList = document.getElementsByTagName("item");
        Node node;
        if(itemList != null)
        {
            for(int i = 0; i < itemList.getLength(); i++)
            {
                node = itemList.item(i);
                if((node.getAttributes().getNamedItem("properties") != null))
                {
                	if(node.getAttributes().getNamedItem("properties").getNodeValue().equalsIgnoreCase("cover-image"))
                	{
                        // A matching item without an href attribute throws NullPointerException
                        // here.
                        return node.getAttributes().getNamedItem("href").getNodeValue();
                	}
                	
                }
            }
        }
        
        String coverId = "";
        if(TextUtils.isEmpty(coverId))
        {
	        // Takes the content attribute of the first meta whose name is cover, ignoring case; a
	        // matching meta without content throws NullPointerException.
	        NodeList nlmetadata = document.getElementsByTagName("meta");
	        Node node2;
	        for(int i = 0; i < nlmetadata.getLength(); ++i)
	        {
	            node2 = nlmetadata.item(i);
	            if ((node2.getAttributes().getNamedItem("name") != null) && (node2.getAttributes().getNamedItem("name").getNodeValue().equalsIgnoreCase("cover")))
	            {
	                coverId = node2.getAttributes().getNamedItem("content").getNodeValue();
	                break;
	            }
	
	        }
        }
        // resolve the id from the cover meta entry to its manifest href
        if(!TextUtils.isEmpty(coverId))
        {
        	itemList = document.getElementsByTagName("item");
        	if(itemList != null)
            {
                for(int i = 0; i < itemList.getLength(); i++)
                {
                    node = itemList.item(i);
                    if((null != node.getAttributes()) && (null != node.getAttributes().getNamedItem("id")))
                    {
                    	if((node.getAttributes().getNamedItem("id").getNodeValue().equalsIgnoreCase(coverId)))
                    	{
                            coverId = node.getAttributes().getNamedItem("href").getNodeValue();
                    	}
                	}
                }
            }
        }

        // Worked example: meta name="cover" content="img1" plus an item with id img1 and href
        // images/c.jpg returns images/c.jpg. If no item has id img1, the id itself is returned.
        // With no cover meta at all, the result is the empty string.
        return coverId;
    }
    
    /**
     * Each guide child with attributes must have type and href; a missing one throws
     * NullPointerException, while a missing title is left out of the map. Text nodes pass
     * isElementNode but have null attributes, so they are
     * skipped.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
	public List<HashMap<String, String>> getGuide(Document document)
    {
    	ArrayList<HashMap<String, String>> guide = new ArrayList<HashMap<String, String>>();
        NodeList nlguide = document.getElementsByTagName("guide");
        // Returns an empty list unless exactly one guide element exists; the maps keep the order
        // in which the references appear.
        if(nlguide.getLength() == 1)
        {
            NodeList guideList = nlguide.item(0).getChildNodes();
            Node guideNode;
            HashMap<String, String> map;
            for(int i = 0; i < guideList.getLength(); i++)
            {
                guideNode = guideList.item(i);

                if(isElementNode (guideNode)  && guideNode.getAttributes() != null)
                {
                    String type = guideNode.getAttributes().getNamedItem("type").getNodeValue();
                    String href = guideNode.getAttributes().getNamedItem("href").getNodeValue();
                    String title = (null != guideNode.getAttributes().getNamedItem("title")) ? guideNode.getAttributes().getNamedItem("title").getNodeValue() : null;
                    map = new HashMap<String, String>();
                    if(type != null)
                    {
                    	map.put("type", type);
                    }
                    if(href != null)
                    {
                    	map.put("href", href);
                    }
                    if(title != null)
                    {
                    	map.put("title", title);
                    }
                    guide.add(map);
                }
            }
        }
        return guide;
    }

    /**
     * Maps each manifest item id to a map with the keys href, media (holding the media-type value)
     * and media-overlay. Absent attributes are stored as empty strings rather than left out, so
     * all three keys are present. Only direct children of a single manifest element are read; with
     * zero or several, the map is empty and a message is logged.
     */
    public HashMap<String, HashMap<String, String>> getManifest(Document document)
    {
        HashMap<String, HashMap<String,String>> items = new HashMap<String, HashMap<String,String>>();
        NodeList nlmanifest = document.getElementsByTagName("manifest");
        if(nlmanifest.getLength() == 1)
        {
            NodeList nlitems = nlmanifest.item(0).getChildNodes();
            Node currentItem;
            HashMap<String, String> item;
            for(int i = 0; i < nlitems.getLength(); i++)
            {
                currentItem = nlitems.item(i);

                if(isElementNode (currentItem) && currentItem.getAttributes() != null)
                {
                	String href = "";
                	String id = "";
                	String mediaType = "";
                	String mediaOverlay = "";
                    if(null != currentItem.getAttributes().getNamedItem("href"))
                    {
                        href = currentItem.getAttributes().getNamedItem("href").getNodeValue();
                    }
                    if(null != currentItem.getAttributes().getNamedItem("id"))
                    {
                        id = currentItem.getAttributes().getNamedItem("id").getNodeValue();
                    }
                    if(null != currentItem.getAttributes().getNamedItem("media-type"))
                    {
                        mediaType = currentItem.getAttributes().getNamedItem("media-type").getNodeValue();
                    }
                    if(null != currentItem.getAttributes().getNamedItem("media-overlay"))
                    {
                        mediaOverlay = currentItem.getAttributes().getNamedItem("media-overlay").getNodeValue();
                    }
                    
                    // Every element child is stored under its id. Children lacking an id all share
                    // the key "", and, as with duplicate ids, the later one replaces the earlier.
                    if(id != null)
                    {
                        item = new HashMap<String, String>();
                    	if(null != href)
                    	{
                    		item.put("href", href);
                    	}
                    	if(null != mediaType)
                    	{
                            item.put("media", mediaType);
                    	}
                    	if(null != mediaOverlay)
                    	{
                            item.put("media-overlay", mediaOverlay);
                    	}
                        
                        items.put(id, item);
                    }
                }
            }
        }
        else
        {
            Log.d(EpubParser2.TAG, "manifest invalid");
        }
        return items;
    }
    
    /**
     * Stores the text content of each direct element child of a single metadata element, keyed by
     * its local name. Repeated elements, such as several creators, keep only the last one's text.
     */
    public HashMap<String, String> getMetadata(Document document)
    {
        HashMap<String, String> metadata = new HashMap<String, String>();
        NodeList nlmetadata = document.getElementsByTagName("metadata");
        if(nlmetadata.getLength() == 1)
        {
            NodeList metadataList = nlmetadata.item(0).getChildNodes();
            Node metadataItem;
            for(int i = 0; i < metadataList.getLength(); i++)
            {
            	metadataItem = metadataList.item(i);
                if(metadataItem.getNodeType() == Node.ELEMENT_NODE)
                {
                    metadata.put(metadataItem.getLocalName(), metadataItem.getTextContent());
                }
                
            }
        }
        else
        {
            Log.d(TAG, "metadata invalid");
        }
        return metadata;
    }
    
    /**
     * Returns root, a slash and the full-path of the first rootfile element in
     * root/META-INF/container.xml. For example, root /sdcard/book with full-path OEBPS/content.opf
     * gives /sdcard/book/OEBPS/content.opf. Returns null when parseXml gives no Document or there
     * is no rootfile; a rootfile without full-path throws NullPointerException.
     */
    public String getRootFile(String root)
    {
        String rootFileAttr = null;
        // String.valueOf turns a null root into the text null, so the lookup then targets a
        // relative path.
        String containerFilePath = (new StringBuilder(String.valueOf(root))).append("/META-INF/container.xml").toString();
        Document document = XmlUtils.parseXml(containerFilePath);
        if(document != null)
        {
            NodeList nlrootFile = document.getElementsByTagName("rootfile");
            if((nlrootFile != null) && (nlrootFile.getLength() > 0))
            {
                rootFileAttr = nlrootFile.item(0).getAttributes().getNamedItem("full-path").getNodeValue();
                return root + "/" + rootFileAttr;
            }
        }
        
        if(null == rootFileAttr)
        {
            Log.d(TAG, "no root file found");
        }
        
        return null;
    }
    
    /**
     * Returns the toc attribute of a single spine element followed by each itemref idref in
     * reading order. For example, toc ncx with itemrefs c1 and c2 gives [ncx, c1, c2]. Index 0
     * holds the toc entry, which is empty when the attribute is missing, so chapter ids start at
     * index 1. With zero or several spine elements, the list is empty.
     */
    public List<String> getSpine(Document document)
    {
    	List<String> spine = new ArrayList<String>();
        String toc = "";
        NodeList nlspine = document.getElementsByTagName("spine");
        if(nlspine.getLength() == 1)
        {
            Node nspine = nlspine.item(0);
            toc = (null != nspine.getAttributes().getNamedItem("toc"))?nspine.getAttributes().getNamedItem("toc").getNodeValue() : "";
            spine.add(toc);
            String idref;
            NodeList spineItems = nspine.getChildNodes();
            Node spineItem;
            for(int i = 0; i < spineItems.getLength(); i++)
            {
                spineItem = spineItems.item(i);
                // Children without idref are skipped, so they do not shift the chapter indexes.
                if(isElementNode (spineItem) && spineItem.getAttributes() != null && null != spineItem.getAttributes().getNamedItem("idref"))
                {
                    idref = spineItem.getAttributes().getNamedItem("idref").getNodeValue();
                    spine.add(idref);
                }
            }
        }
        return spine;
    }
    
    /**
     * Returns epub when root/mimetype exists and its content contains application/epub+zip
     * anywhere, so surrounding whitespace or newlines still match; otherwise returns null.
     */
    public String detectFormat(String root)
    {
        String format = (String) null;
        String mimetypeFilePath = (new StringBuilder(String.valueOf(root))).append("/mimetype").toString();
        File mimetypeFile = new File(mimetypeFilePath);
        if((mimetypeFile.exists()) && (FileUtils.readFileContent(mimetypeFile).indexOf("application/epub+zip") != -1))
        {
            format = "epub";
        }
        return format;
    }

	// true for every node except comments
	boolean isElementNode(Node node)
	{
		// Text, CDATA and processing-instruction nodes therefore return true, which is why callers
		// also check getAttributes for null to keep only elements.
		return node.getNodeType() != 8 && true;
	}

}
