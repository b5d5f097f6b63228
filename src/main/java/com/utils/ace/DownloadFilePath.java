/*
 * Holds fixed storage paths: an absolute folder for book files and a relative path for the cover
 * image cache.
 */
package com.utils.ace;

public class DownloadFilePath {
    public final static String E_BOOK_FILE_PATH = "/sdcard/adEbook/";// file
    // path
    public final static String E_BOOK_IMAGE_CACHE_PATH = "/adEbook/coverCache";// image
                                                                                // cache
                                                                                // path

}
