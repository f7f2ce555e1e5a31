package com.evdevan.makerspace.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores one Serializable object (a JSON String, or a map of beans) per file in the app's private
 * files directory, with Java serialization.
 */
public class ReadAndWriteUtil {

    /**
     * The object stored under fileName, or null when the file is missing or cannot be read.
     */
    public static Object readFromFile(Context context, String fileName) {
        ObjectInputStream in = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(fileName);
            in = new ObjectInputStream(fis);
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the file's content with the object. A failure is only logged.
     */
    public static void writeToFile(Context context, Object object, String fileName) {
        ObjectOutputStream out = null;
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
