package com.hbisoft.pickit;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A small replacement of the PickiT library (no registry here serves it): getPath copies the picked
 * URI into a file in the cache directory, named after the document's display name (an extension is
 * added from the MIME type when the name has none), and reports that file's path through
 * PickiTCallbacks; deleteTemporaryFile deletes it.
 */
public class PickiT {
    private final Context context;
    private final PickiTCallbacks listener;
    private File tempFile;

    public PickiT(Context context, PickiTCallbacks listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Copies uri to a cache file and reports its path; apiLevel is kept for the library's signature. */
    public void getPath(Uri uri, int apiLevel) {
        listener.PickiTonStartListener();
        try {
            File dir = new File(context.getCacheDir(), "pickit");
            dir.mkdirs();
            File file = new File(dir, displayName(uri));
            deleteTemporaryFile();
            tempFile = file;
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) throw new java.io.FileNotFoundException("Cannot open " + uri);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            listener.PickiTonCompleteListener(file.getAbsolutePath(), false, true, true, "");
        } catch (Exception e) {
            listener.PickiTonCompleteListener(null, false, true, false, e.getMessage());
        }
    }

    /** Deletes the last copied file. */
    public void deleteTemporaryFile() {
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }

    private String displayName(Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (Exception ignored) {
        }
        if (name == null) name = uri.getLastPathSegment();
        if (name == null) name = "file";
        name = new File(name).getName();
        if (!name.contains(".")) {
            String type = context.getContentResolver().getType(uri);
            String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (ext != null) name += "." + ext;
        }
        return name;
    }
}
