/*
 * Holds one downloaded or downloading video as plain string fields reached through getters and
 * setters. Being Serializable lets the whole object ride in an Intent extra; getThumbImage is the
 * only accessor that changes its value.
 */
package ralledex.com.ralledex.models;

import java.io.Serializable;

/**
 * A downloaded (or downloading) video: the file, its DownloadManager id ("-1000" for a file found
 * in the download folder) and its status ("0" running, "1" done). It goes to the players as the
 * Serializable "dl" extra.
 */
public class Download_ implements Serializable {

    private String id;
    private String path;
    private String fileName;
    private String fileSize;
    private String thumbImage;
    /**
     * Kept as a String; the class comment gives "-1000" for a file found in the folder rather than
     * one the DownloadManager runs.
     */
    private String downloadId;
    /**
     * A String, not a number: "0" while the download runs, "1" once it is done.
     */
    private String status;
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /** The poster url, or "-1" when there is none: the list then takes a frame of the file. */
    public String getThumbImage() {
        // Only null becomes "-1"; an empty string is returned unchanged.
        return thumbImage == null ? "-1" : thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
