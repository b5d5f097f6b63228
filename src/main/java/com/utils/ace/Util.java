package com.utils.ace;

/**
 * Addresses of the recommended-book server: the book list (POST pageIndex, limit, appGuid), and the
 * prefixes that the list's "bookcover" and "bookUrl" names are appended to.
 */
public class Util {
    /**
     * Both prefixes end with a slash so a name can be appended directly.
     */
    public static String REQUEST_URL = "http://rec.books.example/ebook/recommendList.action";
    public static String HOME_URL_BOOK_COVER = "http://rec.books.example/cover/";
    public static String DOWNLOAD_APK_PREFIX_URL = "http://rec.books.example/book/";
}
