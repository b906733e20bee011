package dba.ir.moviehouse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class ConnectToSQL {
    public static SQLiteDatabase database;

    public static void SetConnectDB(Context c) {
        //Database helper creating
        DataBaseHelper myDbHelper = new DataBaseHelper(c);
        // DB1 stays 0 until the first copy has succeeded, so CopyAgain runs once; a copy that
        // fails leaves the flag at 0 and the next start copies again.
        int db=Main.sharedPrefs.getInt("DB1",0);
        if(db==0)
        {
            myDbHelper.CopyAgain();
            Main.editor.putInt("DB1",1);
            Main.editor.commit();
        }
        //Look to the data base
        try {
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            // IOException is rethrown as an unchecked Error.
            throw new Error("Unable to create database");
        }

        database = myDbHelper.getWritableDatabase();
    }
}
