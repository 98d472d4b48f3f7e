/*
 * Holds one downloadable book entry: id, name, download address and the file's MD5 checksum.
 */
package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

public class DsnTask implements UnMix {
    public int book_id;
    public String file_md5;
    public String download_url;
    public String book_name;
}
