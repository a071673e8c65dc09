/*
 * Stores JSON objects and arrays as text files named by key under the cache folder's ACache
 * subfolder, each file starting with an expiry time in milliseconds. The public put methods turn
 * the JSON into a string and share one private writer. The getters share one private reader, parse
 * its text back, and turn any read or parse failure into null. An instance holds no in-memory
 * entries, so each get call makes a new instance over the same files.
 */
package org.zalbevik.chihuobang.widget;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Disk cache of JSON replies, one file per key in the app's cache folder. The first line of a file
 * is the time it expires; an entry read after that time is deleted and reads as null.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // The result of mkdirs is ignored; if the folder can't be made, writes fail with a printed
        // trace and reads find no file and return null.
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    /**
     * @param saveTime 保存时间，单位：秒
     */
    public void put(String key, JSONObject value, int saveTime) {
        put(key, value == null ? null : value.toString(), saveTime);
    }

    public void put(String key, JSONArray value, int saveTime) {
        put(key, value == null ? null : value.toString(), saveTime);
    }

    public JSONObject getAsJSONObject(String key) {
        String value = getAsString(key);
        try {
            return value == null ? null : new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        String value = getAsString(key);
        try {
            return value == null ? null : new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A null value leaves nothing cached under the key.
     */
    private void put(String key, String value, int saveTime) {
        File file = new File(dir, key);
        if (value == null) {
            file.delete();
            return;
        }
        // saveTime is in seconds, and 1000L makes the product a long so large times can't overflow
        // int; for example, 3600 puts the deadline 3,600,000 ms ahead.
        long deadline = System.currentTimeMillis() + saveTime * 1000L;
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            // The deadline fills the first line, so the reader takes it with readLine, and
            // everything after it, newlines included, is the value.
            out.write(deadline + "\n" + value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getAsString(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            // A missing or non-numeric first line makes parseLong throw NumberFormatException,
            // which is caught below and reads as null without deleting the file.
            if (System.currentTimeMillis() > Long.parseLong(in.readLine())) {
                file.delete();
                return null;
            }
            StringBuilder value = new StringBuilder();
            char[] buf = new char[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                value.append(buf, 0, n);
            }
            return value.toString();
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }
}
