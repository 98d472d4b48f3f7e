/*
 * Version check result: description lines, the latest version name and code, two update flags and
 * a download URL.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

public class VersionInfo implements UnMix {

    public String[] descriptions;
    public String latest_version_name;

    public boolean has_new_version;
    public int latest_version_code;
    public boolean force_upgrade;
    public String download_url;

}
