/*
 * A download's source url, target directory and file name.
 */
package com.alnenix.hx;

public class DownloadParams {
    public String url;
    public String savePath;
    public String fileName;
}
