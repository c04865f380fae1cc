package com.jalnonia.app.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * A new file for the image editor's output, in an "edit" folder on external storage.
     */
    public static File genEditFile() {
        File folder = new File(Environment.getExternalStorageDirectory(), "edit");
        folder.mkdirs();
        String name = "edit_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.ENGLISH).format(new Date()) + ".jpg";
        return new File(folder, name);
    }
}
