/*
 * Appends timestamped lines to one of two text files in a Push_Log folder, switching files once
 * the current one passes FILE_SIZE. The folder path, init flag and context are static and shared
 * by all callers. write triggers initialize through the context from setContext if
 * initialize(Context) has not run first. initialize chooses the folder and creates it with
 * createDir.
 */
package m.client.push.library.common;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class PushFileLog {

	private static String m_strLogFileFolderPath = "";
	private static String m_strLogFileName1 = "push_log1.txt";
	private static String m_strLogFileName2 = "push_log2.txt";
	
	/**
	 * 1024 × 1024 × 10 = 10,485,760 bytes per file before rotation.
	 */
	private static int FILE_SIZE = 1024*1024*10;
	private static boolean isInit = false;
	private static Context mContext = null;

	/**
	 * Set the global context used for automatic initialization
	 */
	public static void setContext(Context context) {
		mContext = context;
	}
	
	private static void initialize() {
		initialize(mContext);
	}
	
	/**
	 * Initialize for filelog
	 * If you don't use this method, It try initialize automatically. 
	 */
	public static void initialize(Context ctx) {
		// Set before the folder is resolved, so a later write does not run initialization again.
		isInit = true;

		try {
			boolean bSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

			if (bSDCardExist) {
				m_strLogFileFolderPath = ctx.getExternalFilesDir(null).getCanonicalPath() + "/Push_Log";
			} 
			else {
				m_strLogFileFolderPath = Environment.getExternalStorageDirectory() + "/Push_Log";
			}
		} 
		catch (IOException e) {
			try {
				m_strLogFileFolderPath = ctx.getFilesDir().getCanonicalPath() + "/Push_Log";
			} 
			catch (IOException ie) {
				m_strLogFileFolderPath = Environment.getExternalStorageDirectory() + "/Push_Log";
			}
		}
		
		createDir(m_strLogFileFolderPath);
	}

	public static void createDir(String path){
		String full_temp = "";
		// Builds the path one segment at a time and creates each missing level; "/a/b" checks "/",
		// "/a" and "/a/b" in that order.
		String[] pathArray = path.split("/");
		for(int i = 0; i < pathArray.length; i++){
			String temp = File.separator + pathArray[i];
			full_temp += temp;
			File root = new File(full_temp);
			if(!root.exists()){
				root.mkdir();
			}
		}
	}

	/**
	 * Write the log to text file
	 */
	public static void write(String strMessage, Object... args) {
		if(!isInit) initialize();

		try {
			String _strMessage = strMessage;

			if (strMessage == null || strMessage.length() == 0)  {
				return;
			}

			// With no args, format is skipped, so a message containing % is written as it is.
			if ( args.length != 0 ) {
				_strMessage  = String.format(strMessage, args);
			}

			_strMessage = getCurrentTime() + " " + _strMessage + "\r\n";
			FileOutputStream fos = null;

			// Rotate between two log files once the current one exceeds FILE_SIZE
			File file = null;
			File file1 = new File(m_strLogFileFolderPath+"/"+m_strLogFileName1);
			// Example: file1 passes the limit and is newer than file2, so file2 is deleted and
			// receives writes. When file2 then passes the limit, file1 is deleted and restarts.
			if(file1.length() > FILE_SIZE)
			{
				File file2 = new File(m_strLogFileFolderPath+"/"+m_strLogFileName2);
				if(file1.lastModified() > file2.lastModified()) {
					file2.delete();
					file2 = new File(m_strLogFileFolderPath+"/"+m_strLogFileName2);
				}
				if(file2.length() > FILE_SIZE) {
					file1.delete();
					file1 = new File(m_strLogFileFolderPath+"/"+m_strLogFileName1);
					file = file1;
				}
				else {
					file = file2;
				}
			}
			else {
				file = file1;
			}

			try {
				fos = new FileOutputStream(file, true);
				if (fos != null)  {
					fos.write(_strMessage.getBytes());
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			} 
			finally {
				try {
					if (fos != null)  {
						fos.close();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			// Errors are only printed, never thrown, so logging never interrupts the caller.
			e.printStackTrace();
		}
	}

	/**
	 * Get system time
	 */
	private static String getCurrentTime() {
		Date d = new Date();
		CharSequence s = DateFormat.format("yyyy-MM-dd hh:mm:ss", d.getTime());
		String strTime = s.toString();
		return strTime;
	}
}
