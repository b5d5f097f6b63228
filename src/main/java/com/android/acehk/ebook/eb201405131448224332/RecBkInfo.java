/*
 * Holds one recommended book. RecBkListActivity fills it from each JSON entry and reads it back to
 * build list rows and detail Intents. Every value except id is stored as the server's string, so
 * counts, prices and sizes are only shown as text and are never parsed. Field names and accessor
 * names differ (for example, bookDes goes through getBookDetails/setBookDetails), so trace a value
 * by its accessor.
 */
package com.android.acehk.ebook.eb201405131448224332;

public class RecBkInfo {

    long id;
    String bookName;
    String bookAuthor;
    /**
     * Holds the cover address after RecBkListActivity has prepended Util.HOME_URL_BOOK_COVER to
     * the server's value.
     */
    String bookCoverUrl;
    String pbTime;
    String bookDes;
    String publisher;
    /**
     * Stored with Util.DOWNLOAD_APK_PREFIX_URL already prepended by RecBkListActivity.
     */
    String downloadUrl;
    /**
     * Filled from the server's purchaseCount field.
     */
    String downloadCount;
    String price;
    String bookSize;
    String uploader;

    public long getId() {
        return id;
    }

    /**
     * Takes a boxed Long and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getBookname() {
        return bookName;
    }

    public void setBookname(String bookname) {
        this.bookName = bookname;
    }

    public String getBookauthor() {
        return bookAuthor;
    }

    public void setBookauthor(String bookauthor) {
        this.bookAuthor = bookauthor;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookcover) {
        this.bookCoverUrl = bookcover;
    }

    public String getPbTime() {
        return pbTime;
    }

    public void setPbTime(String pbTime) {
        this.pbTime = pbTime;
    }

    public String getBookDetails() {
        return bookDes;
    }

    public void setBookDetails(String bookDes) {
        this.bookDes = bookDes;
    }

    public String getBookPublisher() {
        return publisher;
    }

    public void setBookPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getBookDownloadUrl() {
        return downloadUrl;
    }

    public void setBookDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getBookDownloadCount() {
        return downloadCount;
    }

    public void setBookDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getBookPrice() {
        return price;
    }

    public void setBookPrice(String price) {
        this.price = price;
    }

    public String getBookSize() {
        return bookSize;
    }

    public void setBookSize(String bookSize) {
        this.bookSize = bookSize;
    }

    public String getBookUploader() {
        return uploader;
    }

    public void setBookUploader(String uploader) {
        this.uploader = uploader;
    }

}
