/*
 * Provides a preset SQLite database that ships as an app asset. ensureDatabase should run before
 * openReadable. It checks the copy in the app's database directory, deletes that copy if it cannot
 * be read or is not at version 5, and then copies the asset over it and stamps it with version 5.
 * onCreate and onUpgrade are empty, so all tables come from the copied asset.
 */
package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PresetDbHelper extends SQLiteOpenHelper{

    private static String dbName = "preset_data.db";
    private static String assetName = "preset_data.db";

    private final Context context;
    private final File databaseFile;
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i , int i2) {

    }


    public PresetDbHelper(Context context) {
        // The version 5 passed here is also checked in isCopiedDatabaseValid and stamped in
        // ensureDatabase. Keep all three values equal so that a copied file is accepted on the
        // next check.
        super(context, dbName, null, 5);

        this.context =context;
        this.databaseFile = context.getDatabasePath(dbName);
    }

    private boolean isCopiedDatabaseValid() {
        boolean isValid = false;

        String path = databaseFile.getAbsolutePath();

        SQLiteDatabase checkDb = null;

        try {
            checkDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch(SQLiteException e) {
            Log.d("dbg", "SQLite Exception!");
        }

        if(checkDb != null) {
            try {
                int ver = checkDb.getVersion();

                // Any other version, including the 0 that a file without a stored version reports,
                // leads to the file being deleted so that it is copied again.
                if (ver == 5) {
                    isValid = true;
                    checkDb.close();
                }else {
                    //旧バージョンアプリの時に利用したDBが残っていると、利用されないまま残り続ける
                    Log.d("dbg", "Delete old database file.");
                    File deleteFile = new File(path);
                    deleteFile.delete();
                }
            } catch (SQLiteException e) {
                //GetVersionの部分でException吐く場合は壊れているので、
                //ここで一度削除する。
                Log.d("dbg", "DB corrupted");
                File deleteFile = new File(path);
                deleteFile.delete();
            }
        }
        return isValid;
    }

    private void copyFromAssets() throws IOException {
        InputStream mInput = this.context.getAssets().open(assetName);
        OutputStream mOutput = new FileOutputStream(this.databaseFile);

        byte[] buffer = new byte[1024];
        int size;
        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
        while((size = mInput.read(buffer))>0) {
            mOutput.write(buffer, 0, size);
        }
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    @Override
    public synchronized void close() {
        // Closes the database field if it is set, then lets SQLiteOpenHelper close its own
        // connection.
        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

    public void ensureDatabase() {
        if(!isCopiedDatabaseValid()) {
            // Opening through the helper first creates the database file and its directory, so the
            // FileOutputStream in copyFromAssets has a place to write. The close call then
            // releases the file before it is overwritten.
            this.getReadableDatabase();
            this.close();
            try {

                this.copyFromAssets();
                String path = databaseFile.getAbsolutePath();
                SQLiteDatabase checkDb = null;
                try {
                    checkDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                } catch(SQLiteException e) {}
                if(checkDb != null) {
                    // The copied file's version is set to 5 so that the next isCopiedDatabaseValid
                    // call accepts it and skips copying again.
                    checkDb.setVersion(5);
                    checkDb.close();
                }
            }catch(IOException e) {
                // A failed copy is raised as an Error rather than a checked exception, so callers
                // of ensureDatabase do not have to declare or catch it.
                throw new Error("Error copying database");
            }
        }
    }

    public  SQLiteDatabase openReadable() {
        return this.getReadableDatabase();
    }

    private SQLiteDatabase database;

}
