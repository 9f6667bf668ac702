package de.valmevel.downloadmanager;

/**
 * Passed to DownloadManager; without one, UpdateManager offers only the browser dialogs.
 */
public interface DownloadInterface {

    public void startDownload(String path);

}
