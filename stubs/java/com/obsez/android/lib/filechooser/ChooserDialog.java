// Stand-in for the android-file-chooser library's ChooserDialog, written for this project: a dialog
// that lists a folder's folders and files, opens folders, and reports the file the user picks.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChooserDialog {
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private final Context context;
    private File folder;
    private Result listener;
    private DialogInterface.OnCancelListener cancelListener;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;
    private final List<File> entries = new ArrayList<>();

    public ChooserDialog(Context context) {
        this.context = context;
    }

    /** The folder to start in (for a file, the folder holding it). */
    public ChooserDialog withStartFile(String path) {
        File f = path == null ? null : new File(path);
        folder = f != null && f.isFile() ? f.getParentFile() : f;
        return this;
    }

    public ChooserDialog withChosenListener(Result listener) {
        this.listener = listener;
        return this;
    }

    public ChooserDialog withOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public ChooserDialog build() {
        if (folder == null) folder = context.getFilesDir();
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        dialog = new AlertDialog.Builder(context)
                .setTitle(folder.getAbsolutePath())
                .setAdapter(adapter, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.cancel())
                .setOnCancelListener(cancelListener)
                .create();
        // Set on the ListView itself, so a click on a folder does not close the dialog.
        dialog.getListView().setOnItemClickListener((parent, view, position, id) -> open(entries.get(position)));
        list(folder);
        return this;
    }

    public ChooserDialog show() {
        if (dialog == null) build();
        dialog.show();
        return this;
    }

    private void open(File f) {
        if (f.isDirectory()) {
            list(f);
            return;
        }
        dialog.dismiss();
        if (listener != null) listener.onChoosePath(f.getAbsolutePath(), f);
    }

    /** Shows "..", then the folders, then the files of this folder, each group by name. */
    private void list(File dir) {
        folder = dir;
        entries.clear();
        File[] files = dir.listFiles();
        List<File> sorted = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(sorted, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        if (dir.getParentFile() != null) entries.add(dir.getParentFile());
        entries.addAll(sorted);
        adapter.clear();
        for (File f : entries)
            adapter.add(f.equals(dir.getParentFile()) ? ".." : f.isDirectory() ? f.getName() + "/" : f.getName());
        adapter.notifyDataSetChanged();
        dialog.setTitle(dir.getAbsolutePath());
    }
}
