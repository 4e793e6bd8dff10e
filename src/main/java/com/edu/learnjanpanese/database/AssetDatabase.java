package com.edu.learnjanpanese.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetDatabase {
    /**
     * Copies the bundled asset into the app's databases directory on first use, then opens it by
     * name. An existing file is never replaced, so a changed asset under the same name is never
     * copied.
     */
    public static SQLiteDatabase openAssetDatabase(Context context, final String dbName){
        try {
            String path = context.getApplicationInfo().dataDir + "/databases/"+dbName;

            if (!(new File(path).exists())) {
                InputStream dbStream;

                dbStream = context.getAssets().open(dbName);


                File f=new File(context.getApplicationInfo().dataDir + "/databases/");
                if(!f.exists()){
                    f.mkdir();
                }

                FileOutputStream fOutStream = new FileOutputStream(path);

                // Copy the database into the destination
                try {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = dbStream.read(buffer)) > 0) {
                        fOutStream.write(buffer, 0, length);
                    }

                    fOutStream.flush();
                } finally {
                    fOutStream.close();
                    dbStream.close();
                }
            }


        } catch (IOException e) {
            // A failed copy leaves no file behind and is thrown, so no partial or empty database
            // is opened and the next open copies the asset again.
            e.printStackTrace();
            context.getDatabasePath(dbName).delete();
            throw new RuntimeException(e);
        }

        return context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);

    }

}
