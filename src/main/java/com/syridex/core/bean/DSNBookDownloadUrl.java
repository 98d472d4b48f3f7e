/*
 * Pairs an integer id with a download URL and that file's MD5.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

public class DSNBookDownloadUrl implements UnMix {
    public int id;
    public String download_url;
    public String file_md5;
}
