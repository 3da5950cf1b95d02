/*
 * Keeps the photo list in one private app file as a single JSON document. WritePhotoData wraps the
 * list in a LocalPhoto and overwrites the whole file, and ReadPhotoData reads it back in full and
 * parses it with Gson. CreateFile and ClearFile both leave the file empty, and EmptyFile then
 * reports true because empty content parses to null. Reading throws FileNotFoundException until
 * the file has been written or created once.
 */
package com.obsarix.obsarix.Logic;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class LocalPhotoStore {
    private String fileName = "LocalData.txt";


    public void WritePhotoData(List<LocalPhoto.Photo> photos, Activity activity) throws IOException {
        LocalPhoto localPhoto = new LocalPhoto();
        localPhoto.Photos = photos;
        Gson gson = new Gson();
        String result = gson.toJson(localPhoto);
        FileOutputStream out = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
        out.write(result.getBytes());
        out.close();
    }

    public LocalPhoto ReadPhotoData(Activity activity) throws IOException {
        FileInputStream fin = activity.openFileInput(fileName);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(fin, "UTF8"));
        String content="";
        // Reads one character at a time until -1 marks the end, so the entire file is in content
        // before Gson sees it.
        int symbol = reader.read();
        while(symbol!=-1)
        {
            content+=(char)symbol;
            symbol = reader.read();
        }
        reader.close();
        Gson gson = new Gson();
        return gson.fromJson(content, LocalPhoto.class);
    }

    public boolean EmptyFile(Activity activity) throws IOException {
        LocalPhoto lp = ReadPhotoData(activity);
        if(lp==null) return true;
        else return false;
    }

    public void CreateFile(Activity activity) throws IOException {
        activity.openFileOutput(fileName, Context.MODE_PRIVATE).close();
    }

    public void ClearFile(Activity activity) throws IOException {
        FileOutputStream out = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
        out.write("".getBytes());
        out.close();
    }

}
