/*
 * Downloads a URL asynchronously and reports start, percentage progress, success or error to a
 * FileListener. It also has a static helper that opens the system package installer for a file
 * path. downlaodFile stores the listener and file name in fields that the response handler reads
 * later, so every download on one instance shares them.
 */
package com.valdabex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.valdabex.ValdaBexApplication;
import com.valdabex.listeners.FileListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FileUtil  {

	/**
	 * Each downlaodFile call overwrites these; a second download started before the first ends
	 * sends the first one's callbacks to the newer listener and file name.
	 */
	public  FileListener mFileListener;
	public  String mSaveFile;

	public void downlaodFile(String url,int timeout,String ContentType,String saveFileName,FileListener fileListener) {
		mFileListener=fileListener;	
		mSaveFile=saveFileName;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		List<String> fileTypes = new ArrayList<String>();
		fileTypes.add("application/octet-stream");
		fileTypes.add("application/vnd.android.package-archive");
		fileTypes.add("application/x-zip-compressed");
		fileTypes.add("text/plain");
		// A non-empty ContentType is added to the accepted types; a null one throws before the
		// request starts.
		if(!ContentType.isEmpty())
		{
			fileTypes.add(ContentType);
		}
		String[] ContentTypes=(String [])(fileTypes.toArray(new String[fileTypes.size()]));
		// The handler accepts only responses whose Content-Type is in this list, and others end in
		// onFailure.
		client.get(url, new BinaryHttpResponseHandler(ContentTypes)  
		 {	 
			
		    @Override  
		    public void onFinish() {  
		        super.onFinish();  
		    }  
		  
		    @Override  
		    public void onFailure(int statusCode, Header[] headers, byte[] binaryData,  
		            Throwable error) {  
		        super.onFailure(statusCode, headers, binaryData, error);  
		        mFileListener.OnError(error.toString());
		    }  
		  
		    @Override  
		    public void onStart() {  
		        super.onStart();
		        mFileListener.OnStart();
		    }  
		  
		    @Override  
		    public void onProgress(int bytesWritten, int totalSize) {  
		        super.onProgress(bytesWritten, totalSize);  
		        // For example, 512 of 2048 bytes gives 25; when totalSize is 0 the double division
		        // yields NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
		        int process=(int)(((double)bytesWritten/(double)totalSize)*100);
		        mFileListener.OnProcess(process);
		    }
		    @Override
			public void onSuccess(byte[] binaryData) {
				super.onSuccess(binaryData);
				Context context = ValdaBexApplication.getInstance().getContext();
				File path = new File(Environment.getExternalStorageDirectory().getPath()+ "/ctbox/");
				path.mkdir();
				// outputFile only builds the logged path; the bytes are written through
				// openFileOutput into the app's own files directory under mSaveFile.
				File outputFile = new File(path, mSaveFile);
				try {
					FileOutputStream output = context.openFileOutput(mSaveFile, Context.MODE_WORLD_READABLE);
					try {
						output.write(binaryData);
						output.flush();
					} finally {
						output.close();
					}
					// This runs only after close, so the listener is told once the file is fully
					// written; any write failure reaches OnError instead.
					mFileListener.OnSuccess(true,mSaveFile);
					SystemUtil.logger("download success! the path:" +outputFile.getAbsolutePath());
					
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					mFileListener.OnError(e.toString());
				}		
			}
		});
	}

	/**
	 * 更新安装apk文件
	 * 
	 * @param install_file
	 */
	public static void installApk(String install_file) {
		Intent mIntent = new Intent(Intent.ACTION_VIEW);   
		// This flag is needed because the activity is started from the application context, not
		// from an activity.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
		mIntent.setDataAndType(Uri.fromFile(new File(install_file)),   
                        "application/vnd.android.package-archive");     
		ValdaBexApplication.getInstance().getContext().startActivity(mIntent);  
	}

}
