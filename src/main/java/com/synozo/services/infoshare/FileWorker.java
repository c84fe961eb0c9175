/*
 * Wraps the app's private file storage: WriteToFile replaces a file's whole content, ReadFromFile
 * returns a file's text or an empty string, and DeleteFile removes the file. I/O errors are logged
 * and swallowed, so callers get an empty read instead of an exception.
 */
package com.synozo.services.infoshare;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileWorker
{
    public static void WriteToFile(Context context, String data, String filename)
    {
        // MODE_PRIVATE truncates any previous content, so each write stores the full value;
        // getBytes uses the platform default charset.
        try (FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            outputStream.write(data.getBytes());
        } catch (IOException E) {
            Log.e(Constants.LOG_TAG, E.getMessage());
            E.printStackTrace();
        }
    }

    public static String ReadFromFile(Context context, String filename)
    {
        // Stays empty when the file is missing or reading fails, which Controller treats as no
        // stored data.
        String data = "";

        try {
            File file = context.getFileStreamPath(filename);

            if(!file.isFile()) return data;
            if(!file.exists()) return data;

            FileInputStream inputStream = context.openFileInput(filename);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line = bufferedReader.readLine();
            StringBuilder dataBuilder = new StringBuilder();
            // Lines are rejoined with single newlines and no trailing one, e.g. file text a\nb\n
            // reads back as a\nb.
            while(line != null)
            {
                dataBuilder.append(line);
                line = bufferedReader.readLine();
                if(line != null) dataBuilder.append('\n');
            }

            // Closing the reader also closes the underlying stream.
            inputStreamReader.close();
            data = dataBuilder.toString();
        }
        catch (IOException E)
        {
            Log.e(Constants.LOG_TAG, E.getMessage());
            E.printStackTrace();
        }
        return data;
    }

    public static void DeleteFile(Context context, String filename)
    {
        context.deleteFile(filename);
    }

    private static boolean CheckIfFileExist(Context context, String filename)
    {
        File file = new File(context.getFilesDir() + filename);

        if(!file.exists() || !file.isFile())
            return false;

        return true;
    }
}
