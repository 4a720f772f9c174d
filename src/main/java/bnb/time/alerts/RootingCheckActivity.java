/*
 * Decides whether the device looks rooted before moving on. It first tries to start an su process,
 * and only if that throws does it check four fixed paths for an existing file. A rooted result
 * shows a toast and closes the screen. Otherwise Sound_Select is started, and this activity
 * finishes in both cases.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import bnb.Time_alerts.R;

import common.BB;

import java.io.File;

public class RootingCheckActivity extends Activity
{
    public final static String ROOTING_PATH_1 = "/system/bin/su";
    public final static String ROOTING_PATH_2 = "/system/xbin/su";
    public final static String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public final static String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
    
    public final static String ROOT_PATH = Environment.getExternalStorageDirectory()+"";

    /**
     * Checked in this order; the first existing path ends the scan.
     */
    public String[] RootFilesPath = new String[] {
            ROOTING_PATH_1,
            ROOTING_PATH_2,
            ROOTING_PATH_3,
            ROOTING_PATH_4
    };
    
    
    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState );
        setContentView(R.layout.agree);



        boolean isRootingFlag = false;

        // exec throws if no "su" command can be started. Any successful start counts as rooted,
        // and the process is destroyed at once, which also closes its streams.
        try {
            Runtime.getRuntime().exec("su").destroy();
            isRootingFlag = true;
        } catch( Exception e ) {
        }

        if( !isRootingFlag) {
            // The file check runs only when starting su failed, so a successful exec alone is
            // enough to count as rooted.
            isRootingFlag = checkRootingFiles(createFiles(RootFilesPath));
        }
        
 
        if( isRootingFlag ) {
            BB.Toast(getApplicationContext(),"루팅된 폰입니다.");
            finish();
        }
        else
        {
            startActivity(new Intent(RootingCheckActivity.this,Sound_Select.class));
            finish();
        }
    }
    /**
     * Wraps each path in a File in the same order, so the result has the same length as the input.
     */
    private File[] createFiles( String[] paths) {

        File[] result = new File[paths.length];

        for( int i = 0, len = paths.length; i < len; i++) {
            result[i] = new File(paths[i]);
        }

        return result;

    }

    private boolean checkRootingFiles( File...files ) {

        boolean result = false;

        for( File file : files ){
            // Null entries are skipped. An existing file or directory at the path counts.
            if( file == null ) continue;

            if( file.exists() ) {
                result = true;
                break;
            }
        }

        return result;

    }
}
