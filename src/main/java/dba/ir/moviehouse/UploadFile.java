/*
 * Opens a system file chooser and passes the picked file to registered listeners. Choise starts
 * the picker for any file type from the owning activity with request code 501. Once the result
 * comes back, the caller passes the Uri to Do, which notifies each listener.
 */
package dba.ir.moviehouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UploadFile {


    private List<ReadListener> listeners = new ArrayList<>();

    private String TAG = "UPLOADING";
    private Context context;
    private String fileName;

   UploadFile() {
    }



    UploadFile(Context context) {
        this.context = context;

    }



    /**
     * The context is cast to Activity, so this needs the Activity constructor; the result reaches
     * that activity's onActivityResult with code 501.
     */
    public void Choise() {


        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), 501);



    }

    /**
     * Listeners are notified in the order they were added, each with an empty message.
     */
    public void Do(Uri fileUri) {
        for (ReadListener eventListener : listeners) {
            eventListener.done(fileUri, "");
        }
    }

    public void addListener(ReadListener toAdd) {
        listeners.add(toAdd);
    }


    public interface ReadListener {

        void done(Uri fileUri, String Msg);
        void failed();
    }

}
