/*
 * Stores event bytes in a working file and turns each finished working file into a named file
 * inside a target subdirectory, from which batches are listed and deleted. The constructor derives
 * the working-file path, opens an o object on it and creates the target directory. Adding bytes
 * and the size and space checks all pass through that o object. rollOver closes that object,
 * copies out and deletes the working file, then opens a new o object on the same path.
 */
package io.fabric.sdk.android.services.b;

import android.content.Context;

import io.fabric.sdk.android.services.common.CommonUtils;
import io.fabric.sdk.android.services.common.o;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 实现事件存储接口，将事件存储在文件系统中
 */
public class h implements c {

    private final Context a;
    private final File b;
    private File f;
    private final String c;
    private final File d;
    private o e;

    public h(Context context, File workingDirectory, String workingFileName,
             String targetDirectoryName) throws IOException {
        this.a = context;
        this.b = workingDirectory;
        this.c = targetDirectoryName;

        d = new File(this.b, workingFileName);
        e = new o(d);

        e();
    }

    /**
     * 创建将保存所有完成的事件文件的目标目录
     */
    private void e() {
        f = new File(b, c);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    @Override
    public void add(byte[] eventBytes) throws IOException {
        e.add(eventBytes);
    }

    @Override
    public int getWorkingFileUsedSizeInBytes() {
        return e.usedBytes();
    }

    @Override
    public void rollOver(String targetFileName) throws IOException {
        // Closing first lets the copy read the complete working file; the new o object is opened
        // only after the old file has been deleted.
        e.close();
        a(d, new File(f, targetFileName));
        e = new o(d);
    }

    /**
     * 将源文件移动到目标文件
     */
    private void a(File source, File target) throws IOException {
        FileInputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = a(target);

            final byte[] buf = new byte[1024];
            CommonUtils.copyStream(inputStream, outputStream, buf);
        } finally {
            CommonUtils.closeOrLog(inputStream, "Failed to close file input stream");
            CommonUtils.closeOrLog((Closeable) outputStream, "Failed to close output stream");
            // Deleting in finally removes the source whether the copy finished or threw; any
            // exception still propagates to rollOver.
            source.delete();
        }
    }

    /**
     * FileOutputStream replaces an existing file of the same name, so reusing a target name
     * overwrites the earlier batch.
     */
    public OutputStream a(File target) throws IOException {
        return new FileOutputStream(target);
    }

    @Override
    public List<File> getBatchOfFilesToSend(int count) {
        List<File> files = new ArrayList<>();
        for (File file : f.listFiles()) {
            files.add(file);
            // The size is checked after each add, so a count of 0 or less still returns one file
            // when any exist; with count 3 and five files, the first three in listFiles order are
            // returned.
            if (files.size() >= count) {
                break;
            }
        }
        return files;
    }

    @Override
    public void deleteFilesToSend(List<File> files) {
        for (File file : files) {
            CommonUtils.logControlled(a, String.format("deleting sent analytics file %s", file.getName()));
            file.delete();
        }
    }

    @Override
    public List<File> getAllFilesInRollOverDirectory() {
        return Arrays.asList(f.listFiles());
    }

    @Override
    public void deleteWorkingFile() {
        try {
            // A failed close is ignored so the working file is still deleted.
            e.close();
        } catch (IOException e) {
            // Ignored
        }
        d.delete();
    }

    @Override
    public boolean isWorkingFileEmpty() {
        return e.isEmpty();
    }

    @Override
    public boolean canWorkingFileStore(int newEventSizeInBytes, int maxByteSizePerFile) {
        return e.hasSpaceFor(newEventSizeInBytes, maxByteSizePerFile);
    }

}
