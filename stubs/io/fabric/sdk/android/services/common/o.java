/*
 * Stand-in for Fabric's QueueFile (class name o as h imports it), missing from the first commit: the
 * working file that events are appended to. Here a plain file that each record is appended to,
 * prefixed by its length.
 */
package io.fabric.sdk.android.services.common;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class o implements Closeable {

    private final RandomAccessFile file;

    public o(File file) throws IOException {
        this.file = new RandomAccessFile(file, "rw");
    }

    /**
     * Appends one record: its length (4 bytes), then its bytes.
     */
    public synchronized void add(byte[] data) throws IOException {
        file.seek(file.length());
        file.writeInt(data.length);
        file.write(data);
    }

    /**
     * Counts only the records of a plain file that starts empty, while the real queue file also
     * counts its header and so never reports zero.
     */
    public synchronized int usedBytes() {
        try {
            return (int) file.length();
        } catch (IOException e) {
            return 0;
        }
    }

    public synchronized boolean isEmpty() {
        return usedBytes() == 0;
    }

    /**
     * Whether a record of eventSizeInBytes still fits without the file growing past maxSizeInBytes.
     */
    public synchronized boolean hasSpaceFor(int eventSizeInBytes, int maxSizeInBytes) {
        return usedBytes() + 4 + eventSizeInBytes <= maxSizeInBytes;
    }

    @Override
    public synchronized void close() throws IOException {
        file.close();
    }
}
