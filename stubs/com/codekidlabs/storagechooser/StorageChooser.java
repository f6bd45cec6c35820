/*
 * Stand-in for codekidX's StorageChooser: a small working file picker and folder chooser.
 * show() opens a dialog listing the folder given by withPredefinedPath (or the primary
 * storage); with allowCustomPath the user walks into folders and back up (".."). With
 * setType("file") files are listed too and a tapped file is the choice; otherwise only folders
 * are listed and OK chooses the folder shown. The OnSelectListener gets the chosen path.
 * withMemoryBar adds a bar showing how full that storage is; showHidden lists hidden entries.
 */
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StorageChooser {

    private static final String FILE_PICKER = "file";

    private final Activity activity;
    private final String startPath;
    private final boolean showMemoryBar;
    private final boolean allowCustomPath;
    private final boolean showHidden;
    private final String type;
    private OnSelectListener onSelectListener;

    private StorageChooser(Builder builder) {
        activity = builder.activity;
        startPath = builder.predefinedPath != null
                ? builder.predefinedPath
                : Environment.getExternalStorageDirectory().getAbsolutePath();
        showMemoryBar = builder.showMemoryBar;
        allowCustomPath = builder.allowCustomPath;
        showHidden = builder.showHidden;
        type = builder.type;
    }

    public interface OnSelectListener {

        void onSelect(String path);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * The folder list opens at once on the start folder. The library's chooser first shows an
     * overview of the storage volumes, each with its memory bar, unless skipOverview is set.
     */
    public void show() {
        showFolder(new File(startPath));
    }

    private void showFolder(final File folder) {
        final boolean filePicker = FILE_PICKER.equals(type);
        final List<File> entries = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isHidden() && !showHidden) {
                    continue;
                }
                if (child.isDirectory() || filePicker) {
                    entries.add(child);
                }
            }
        }
        // folders first, then by name
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        final boolean canGoUp = allowCustomPath && folder.getParentFile() != null;
        if (canGoUp) {
            entries.add(0, folder.getParentFile());
        }

        String[] names = new String[entries.size()];
        for (int i = 0; i < names.length; i++) {
            File entry = entries.get(i);
            if (canGoUp && i == 0) {
                names[i] = "..";
            } else {
                names[i] = entry.isDirectory() ? entry.getName() + "/" : entry.getName();
            }
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle(folder.getAbsolutePath())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        File picked = entries.get(which);
                        if (picked.isDirectory() && allowCustomPath) {
                            showFolder(picked);
                        } else {
                            select(picked.getAbsolutePath());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (!filePicker) {
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    select(folder.getAbsolutePath());
                }
            });
        }
        if (showMemoryBar) {
            dialog.setView(memoryBar(folder));
        }
        dialog.show();
    }

    private ProgressBar memoryBar(File folder) {
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        long total = folder.getTotalSpace();
        if (total > 0) {
            bar.setProgress((int) ((total - folder.getFreeSpace()) * 100 / total));
        }
        return bar;
    }

    private void select(String path) {
        if (onSelectListener != null) {
            onSelectListener.onSelect(path);
        }
    }

    public static class Builder {

        private Activity activity;
        private String predefinedPath;
        private boolean showMemoryBar;
        private boolean allowCustomPath;
        private boolean showHidden;
        private String type;

        public Builder() {
        }

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        // The real chooser shows its dialog as a fragment; this one shows a plain dialog on the
        // activity's window, so it needs no fragment manager.
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder withMemoryBar(boolean showMemoryBar) {
            this.showMemoryBar = showMemoryBar;
            return this;
        }

        public Builder allowCustomPath(boolean allowCustomPath) {
            this.allowCustomPath = allowCustomPath;
            return this;
        }

        public Builder showHidden(boolean showHidden) {
            this.showHidden = showHidden;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder withPredefinedPath(String path) {
            this.predefinedPath = path;
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(this);
        }
    }
}
