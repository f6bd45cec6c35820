/*
 * Stand-in for Fabric's events storage interface (class name c as h imports it; Fabric's
 * EventsStorage), missing from the first commit: where analytics events are written and rolled over
 * into files to send. Only h implements it; nothing in the app uses it.
 */
package io.fabric.sdk.android.services.b;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface c {

    void add(byte[] data) throws IOException;

    int getWorkingFileUsedSizeInBytes();

    void rollOver(String targetName) throws IOException;

    List<File> getBatchOfFilesToSend(int maxBatchSize);

    void deleteFilesToSend(List<File> files);

    List<File> getAllFilesInRollOverDirectory();

    void deleteWorkingFile();

    boolean isWorkingFileEmpty();

    boolean canWorkingFileStore(int newEventSizeInBytes, int maxByteSizePerFile);
}
