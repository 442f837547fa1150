package com.lorleza.android.timebosscloud.AppData;

import android.content.Context;

import app.cloud.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A text file of UTF-16LE lines in the app's files folder.
 */
public class LogFile {
    private File file;

    public void init(Context context, String fileName) {
        file = new File(context.getFilesDir(), fileName);
    }

    public String getFilePath() {
        return file.getPath();
    }

    /**
     * A missing or unreadable file gives no lines.
     */
    public List<String> getLines() {
        try {
            return Util.readLinesUtf16(getFilePath());
        } catch (IOException e) {
            return new ArrayList<String>();
        }
    }

    public void addLine(String line) {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-16le");
            try {
                writer.write(line + "\r\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // a line that cannot be written is dropped
        }
    }

    public void clear() {
        file.delete();
    }
}
