/*
 * Saves and loads Java-serialized objects as files in the app's cache directory, and can wipe that
 * directory. saveObject and readObject turn a name into a path under getCacheDir and open buffered
 * object streams through helpers that return null on failure. Every exception is swallowed, so
 * callers see only a missing write or a null read.
 */
package com.calledor.mentaldoctor.manager;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class DataManager {
    private Context context;

    /**
     * Names start with a slash because getPath appends them directly to the cache directory path.
     */
    private static final String USER_INFO = "/user_info.ser";
    private static final String RECENT_SEARCH_CAR = "/RECENT_search.ser";

    public DataManager(Context context) {
        this.context = context;
    }

    /**
     * 객체를 캐시 디렉터리에 파일 이름(name)으로 저장하도록
     */
    private void saveObject(Object obj, String name) {
        try {
            // Any failure, including a null stream from getObjectOutput, ends in the empty catch,
            // so the caller cannot tell whether the file was written.
            ObjectOutput output = getObjectOutput(getPath(name));
            try {
                output.writeObject(obj);
            } finally {
                output.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 캐시 디렉터리에서 해당 이름(name)의 파일 내용을 객체로 변환하여 반환
     */
    private Object readObject(String name) {
        // Stays null when the file is missing, unreadable or not a serialized object; callers must
        // cast the result to the expected type.
        Object obj = null;
        try {
            ObjectInput input = getObjectInput(getPath(name));
            try {
                obj = input.readObject();
            } finally {
                input.close();
            }
        } catch (Exception e) {
        }

        return obj;
    }

    private String getPath(String name) {
        return context.getCacheDir().getAbsolutePath() + name;
    }

    private ObjectInput getObjectInput(String path) {
        ObjectInput input = null;
        // Returns null if opening the file or reading the stream header fails.
        try {
            InputStream file = new FileInputStream(path);
            InputStream buffer = new BufferedInputStream(file);
            input = new ObjectInputStream(buffer);
        } catch (Exception e) {
        }

        return input;
    }

    private ObjectOutput getObjectOutput(String path) {
        ObjectOutput output = null;
        try {
            OutputStream file = new FileOutputStream(path);
            OutputStream buffer = new BufferedOutputStream(file);
            output = new ObjectOutputStream(buffer);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return output;
    }

    public void removeAll() {
        File dir = context.getCacheDir();
        // Deletes each direct entry of the cache directory, including files this class did not
        // write; File.delete does not remove non-empty subdirectories.
        File files[] = new File(dir.getAbsolutePath()).listFiles();

        for (File f : files) {
            f.delete();
        }
    }
}
