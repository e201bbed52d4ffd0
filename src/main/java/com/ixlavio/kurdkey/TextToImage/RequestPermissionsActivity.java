package com.ixlavio.kurdkey.TextToImage;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Invisible host Activity that asks for storage permission from a non-Activity context and reports
 * the answer to one listener, then finishes.
 */
public class RequestPermissionsActivity extends Activity {
    /**
     * Set in onCreate and cleared when that instance is destroyed.
     */
    private static RequestPermissionsActivity sInstance;
    interface PermissionResultListener{
        void onResult(boolean result);
    }
    /**
     * Returns null until onCreate has run in this process.
     */
    public static RequestPermissionsActivity getInstance(){
     return sInstance;
    }

    /**
     * Asks only when the permission is not yet granted; when it is already granted, the listener
     * hears so at once and the Activity finishes.
     */
    public void requestStoragePermission() {
        // Checks the permission once; this result is not used.
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Check if permission has not been previously granted by user.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            // Permission has not been granted yet, request it now.
            ActivityCompat.requestPermissions(this, 
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            if (resultListener != null)
                resultListener.onResult(true);
            finish();
        }
    }
    /**
     * Attached from outside after a delay, so a result that arrives first sees null and reaches no
     * listener.
     */
    private PermissionResultListener resultListener;

public void setResultListener(PermissionResultListener resultListener){
    this.resultListener = resultListener;

}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The plain white view gives the otherwise empty Activity something to draw behind the
        // system dialog.
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setBackground(new ColorDrawable(Color.WHITE));
        setContentView(view);
        // The request is made one second after creation rather than directly in onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestStoragePermission();
            }
        }, 1000);
        // Published after the request has been scheduled but before it runs, so getInstance() is
        // non-null during the one-second wait.
        sInstance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sInstance == this)
            sInstance = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 1 is the request code passed in requestStoragePermission; other codes skip the callback
        // but still finish.
        if (requestCode == 1) {
            // An empty grantResults array means the request was cancelled, so it is treated as a
            // denial.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (resultListener!=null)
                    resultListener.onResult(true);
                Toast.makeText(this,"Permission Granted", Toast.LENGTH_SHORT).show();
                
            } else {
                Toast.makeText(this,"Permission Denied", Toast.LENGTH_SHORT).show();
                if (resultListener!=null)
                resultListener.onResult(false);
              
                
            }
        }finish();
    }
}
