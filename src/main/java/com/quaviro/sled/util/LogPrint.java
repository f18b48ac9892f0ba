package com.quaviro.sled.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quaviro.sled.atcompile.ATCompileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every log call needs ATCompileUtil.LOG_PRINT_ENABLED plus its own level flag. toast checks only
 * its own flag, which defaults to off.
 */
public class LogPrint {
	public static boolean time = true;
	public static boolean debug = true; 
	public static boolean warning = true;
	public static boolean error = true;
	public static boolean toast = false;
	
	public static void toast(Context context, String value){
		if(toast)
			Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
	}
	
	public static void printTime(){
		if(ATCompileUtil.LOG_PRINT_ENABLED && time){
			// Frame 1 is the direct caller of this method; its file and line are logged.
			StackTraceElement ste = new Throwable().getStackTrace()[1]; 
			if (ste != null) 
			{
				SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss"); 
				Date curDate=new Date(System.currentTimeMillis());
				Log.d("TIME", "[" + ste.getFileName() + ":" + ste.getLineNumber() +  "]: " + System.currentTimeMillis());
			}
		}
	}
	
	public static void mark(){
		if(ATCompileUtil.LOG_PRINT_ENABLED && debug){
			StackTraceElement ste = new Throwable().getStackTrace()[1]; 
			if (ste != null) 
			{
				Log.d("DEBUG", "[" + ste.getFileName() + ":" + ste.getLineNumber() + "]: " );
			}
		}
	}
	
	public static void debug(Object obj){
		debug(null, obj);
	}

    /**
     * A null or empty tag falls back to "DEBUG".
     */
    public static void debug(String tag, Object obj){
		if(ATCompileUtil.LOG_PRINT_ENABLED && debug){
            if (TextUtils.isEmpty(tag)) tag = "DEBUG";
            int i = 0;
			Throwable throwable = new Throwable(); 
			StackTraceElement ste = null; 
			// Starts at frame 1 and skips every frame whose file name contains "LogPrint", so
			// debug(obj) → debug(tag, obj) still reports the outside caller. A frame with a null
			// file name stops the walk and is logged as-is.
			while(true){
				ste = throwable.getStackTrace()[++i];
				if(ste == null || ste.getFileName() == null || !ste.getFileName().contains("LogPrint"))
					break;
			}
			Log.i(tag, "[" + ste.getFileName() + ":" + ste.getLineNumber() + "]: " + obj);
		}
	}
	
	public static void warning(Object obj){
		warning(null, obj);
	}

    public static void warning(String tag, Object obj){
        if(ATCompileUtil.LOG_PRINT_ENABLED && warning){
            if (TextUtils.isEmpty(tag)) tag = "WARNING";
            int i = 0;
            Throwable throwable = new Throwable();
            StackTraceElement ste = null;
            // Same caller search as in debug.
            while(true){
                ste = throwable.getStackTrace()[++i];
                if(ste == null || ste.getFileName() == null || !ste.getFileName().contains("LogPrint"))
                    break;
            }
            Log.w(tag, "[" + ste.getFileName() + ":" + ste.getLineNumber() + "]: " + obj);
        }
    }
	
	public static void error(Object obj){
        error(null, obj);
	}

    public static void error(String tag, Object obj){
        if(ATCompileUtil.LOG_PRINT_ENABLED && error){
            if (TextUtils.isEmpty(tag)) tag = "ERROR";
            int i = 0;
            Throwable throwable = new Throwable();
            StackTraceElement ste = null;
            // Same caller search as in debug.
            while(true){
                ste = throwable.getStackTrace()[++i];
                if(ste == null || ste.getFileName() == null || !ste.getFileName().contains("LogPrint"))
                    break;
            }
            Log.e(tag, "[" + ste.getFileName() + ":" + ste.getLineNumber() + "]: " + obj);
        }
    }
}
