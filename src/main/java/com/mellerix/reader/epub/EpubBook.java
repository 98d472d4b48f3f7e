/*
 * Holds a parsed book's manifest, spine, metadata and base folder, and turns spine positions into
 * file URLs. The spine lists manifest keys in reading order, and each manifest entry maps
 * attribute names such as href and media-overlay to their values; those hrefs are joined onto
 * basePath to form paths.
 */
package com.mellerix.reader.epub;

import java.util.HashMap;
import java.util.List;

public class EpubBook {
    public String identifier;
    public String cover;
    public HashMap<String, HashMap<String, String>> manifest;
    public List<String> spine;
    public HashMap<String, String> metadata;
    public String basePath;

    public String format = "epub";

    public String getSpineHref(int i)
    {
        String url = "";

        if (spine != null && i < spine.size() && i >= 0) {
            String key = this.spine.get(i);

            HashMap<String, String> item = this.manifest.get(key);

            if (item == null) {
                url = "";
            }
            else {
                url = this.toFileUrl(item.get("href"));
            }
        }

        return url.endsWith(".ncx") ? "" : url;
    }

    public String getOverlayUrl(int i)
    {
        String url = "";
        if (spine != null && i < spine.size() && i >= 0) {
            String key = this.spine.get(i);

            if (this.manifest.containsKey(key)) {
                String overlayKey = this.manifest.get(key).get("media-overlay");
                if (this.manifest.containsKey(overlayKey)) {
                    String href = this.manifest.get(overlayKey).get("href");
                    url = this.basePath + "/" + href;
                }
            }
        }

        return url;
    }

    /**
     * An empty input gives null rather than a bare folder URL.
     */
    public String toFileUrl(String input)
    {
        return input.length() > 0 ? "file://" + basePath + "/" + input : null;
    }
}
