/*
 * Uploads crash reports to a collection address as form posts. Native dumps go through sendCash,
 * which zips the dump file, base64-encodes the archive and posts it with the game id and version
 * name; after an HTTP 200 it copies the dump to a ".bak" name and deletes it. Java errors go
 * through sendErroreLog, which writes a device and package header plus the error text to a log
 * file, gzips it and posts it with version code, "java" and the date. Both run inside
 * ProgressSendLogTask, which picks one by its mIsDmp flag; autoSendLog queues background tasks for
 * dumps found on storage, while sendLogAndCash shows a dialog and ends the process when done.
 */
package com.syvitia.android.battlemobile.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.syvitia.android.battlemobile.R;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 崩溃日志上报
 *
 */
public class UncaughtExceptionHandler  
{

	/** 采集数据地址 **/
	static final String m_bugUrl = "http://crash-collect.example/bugcollect.php";
	/**
	 * Used only by autoSendLog, so setContext must be called before it.
	 */
	private Context mContext = null;
	
	public void setContext(Context context)
	{
		mContext = context;
	}

	/**
	 * Foreground upload: a progress dialog is shown, and the process is killed after the upload;
	 * an ncash of 1 sends a dump, anything else sends Java error text.
	 */
	public void sendLogAndCash(String strInPath,int ncash,Context mContext)
	{
		ProgressSendLogTask mTask = new ProgressSendLogTask();
		mTask.setmStrInPath(strInPath, ncash, false, mContext);
		mTask.execute();
	}

	/**
	 * 自动采集数据
	 */
	public void autoSendLog()
	{
		try 
		{
			// 创建 文件目录夹
			File _path = new File("/mnt/sdcard/external-sd");
			// A missing folder is created and the method returns, since a new folder holds no
			// dumps yet.
			if ( _path != null && !_path.exists() ) 
			{
				_path.mkdirs();
				return;
			}
			// 获得所有dmp 文件
			File[] files = _path.listFiles(new FilenameFilter() 
			{
				@Override
				public boolean accept(File dir, String filename) 
				{
					return filename.endsWith(".dmp");
				}
			});
			// 逐个处理文件
			if(files != null)
			{
				// Each dump gets its own background task with no dialog, so the process keeps
				// running afterwards.
				for(File _file : files) 
				{
					ProgressSendLogTask mTask = new ProgressSendLogTask();
					mTask.setmStrInPath(_file.getPath(), 1, true, mContext);
					mTask.execute();
				}
			}
		}catch (Exception e)
		{
		}
	}

	/**
	 * 采集数据,上报
	 * @param strPath
	 * @param mContext
	 */
	private static void sendCash(String strPath,Context mContext) 
	{
		try
		{
			// The header built here is only logged; what is uploaded is the zip of the file at
			// strPath.
			StringBuilder mbuff = new StringBuilder();
			String crash_info = strPath;
			if (crash_info==null) 
			{
				crash_info = "ndk crash";
			}
			// With no context or unmounted external storage, the process is killed instead of
			// uploading.
			if (mContext==null) 
			{
				android.os.Process.killProcess(android.os.Process.myPid());
				return; 
			}
			String state = Environment.getExternalStorageState(); 
			if(!state.equals(Environment.MEDIA_MOUNTED)) 
			{
				android.os.Process.killProcess(android.os.Process.myPid());
				return;
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = formatter.format(new Date());
			//获取包信息
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			String versionName = info.versionName + " ("+ info.versionCode +")";
			mbuff.append(date);
			mbuff.append("----------\n");
			mbuff.append(String.format("Package:%s  Version:%s\n", mContext.getPackageName(), versionName));
			mbuff.append("Model:");
			mbuff.append(Build.MODEL);
			mbuff.append("\n");
			mbuff.append("Device:");
			mbuff.append(Build.DEVICE);
			mbuff.append("\n");
			mbuff.append("Product:");
			mbuff.append(Build.PRODUCT);
			mbuff.append("\n");
			mbuff.append("Manufacturer:");
			mbuff.append(Build.MANUFACTURER);
			mbuff.append("\n");
			mbuff.append("Version:");
			mbuff.append(Build.VERSION.RELEASE);
			mbuff.append("\n");	
			mbuff.append(crash_info);
			mbuff.append("\n");
			try 
			{	

				String logPath = "/mnt/sdcard/external-sd";
				String strLog = mbuff.toString();
				Log.e("iggsdk:wing crash", strLog);
				File _path = new File(logPath);
				if (!_path.exists()) 
				{                          
					_path.mkdirs();  
				}	
				String filePath = logPath + "/live_crash.zip";
				// The dump path is zipped into one fixed archive name, which each upload
				// overwrites.
				FileHelp.ZipFolder(crash_info, filePath);
				FileInputStream fis_logs = new FileInputStream(logPath + "/live_crash.zip");
				byte[] buffs_logs = new byte[fis_logs.available()+1];
				fis_logs.read(buffs_logs);
				fis_logs.close();
				TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(IGGURLHelper.route(m_bugUrl));                        //创建代表请求的对象,参数是访问的服务器地址  
				List<NameValuePair> urlEncodedFormParams = new ArrayList<NameValuePair>();        //设置参数  
				String gid = IGGSDK.sharedInstance().getGameId();
				// The game id comes from the SDK singleton, and the version name doubles as the
				// report title.
				urlEncodedFormParams.add(new BasicNameValuePair("g_id", gid));
				urlEncodedFormParams.add(new BasicNameValuePair("b_title", info.versionName));
				Log.d("iggsdk:info.versionName is ---------",info.versionName);
				String _encodeStr = Base64.encodeToString(buffs_logs, Base64.DEFAULT);      
				urlEncodedFormParams.add(new BasicNameValuePair("b_info", _encodeStr));
				httpPost.setEntity(new UrlEncodedFormEntity(urlEncodedFormParams));
				long _id = System.currentTimeMillis() % 1024;  
				HttpResponse httpResponse = httpClient.execute(httpPost);            //发送请求,并返回服务器的响应对象   
				int statusCode = httpResponse.getStatusLine().getStatusCode();      //取出响应的状态代码 
				// Only on HTTP 200 is the dump renamed away from ".dmp", so a failed upload leaves
				// the file for the next autoSendLog pass to send again.
				if(statusCode == HttpStatus.SC_OK)
				{
					Log.d("iggsdk:dump push seccess ---------",m_bugUrl);
					FileHelp.copyFile(crash_info, crash_info + ".bak");
					FileHelp.DeleteFile(crash_info);
				}

				Log.d("iggsdk:dump push end ---------",m_bugUrl);
			}
			catch (Exception e) 
			{
				// Exceptions are logged here and swallowed by the outer catch, so a failed upload
				// does not stop the task.
				Log.e("CrashHandler", "an error occured while writing file...", e);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 采集java异常
	 * @param strPath 崩溃信息
	 * @param mContext
	 */
	public static void sendErroreLog(String strPath,Context mContext) 
	{
		try
		{
			// Here strPath holds the error text itself, not a file path; null becomes a fixed
			// placeholder.
			StringBuilder mbuff = new StringBuilder();
			String crash_info = strPath;
			if (crash_info==null) 
			{
				crash_info = "ndk crash";
			}
			if (mContext==null) 
			{
				android.os.Process.killProcess(android.os.Process.myPid());
				return; 
			}
			String state = Environment.getExternalStorageState(); 
			if(!state.equals(Environment.MEDIA_MOUNTED)) 
			{
				android.os.Process.killProcess(android.os.Process.myPid());
				return;
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = formatter.format(new Date());
			//获取包信息
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			String versionName = info.versionName + " ("+ info.versionCode +")";
			mbuff.append(date);
			mbuff.append("----------\n");
			mbuff.append(String.format("Package:%s  Version:%s\n", mContext.getPackageName(), versionName));
			mbuff.append("Model:");
			mbuff.append(Build.MODEL);
			mbuff.append("\n");
			mbuff.append("Device:");
			mbuff.append(Build.DEVICE);
			mbuff.append("\n");
			mbuff.append("Product:");
			mbuff.append(Build.PRODUCT);
			mbuff.append("\n");
			mbuff.append("Manufacturer:");
			mbuff.append(Build.MANUFACTURER);
			mbuff.append("\n");
			mbuff.append("Version:");
			mbuff.append(Build.VERSION.RELEASE);
			mbuff.append("\n");	
			mbuff.append(crash_info);
			mbuff.append("\n");
			try 
			{	
				// Logs are kept under a per-package "debug" folder on external storage.
				String logPath = Environment.getExternalStorageDirectory().getPath() + "/data/" + mContext.getPackageName() + "/debug/";
				String strLog = mbuff.toString();
				Log.e("wing crash", strLog);
				File _path = new File(logPath);
				if (!_path.exists()) 
				{
					_path.mkdirs();  
				}	
				// 创建崩溃java日志
				File _file = new File(logPath + "live_crash.log");
				if (!_file.exists()) { _file.createNewFile(); }
				// 填充崩溃log数据
				FileOutputStream fos = new FileOutputStream(_file, false);
				fos.write(strLog.getBytes());
				fos.close();
				// 对采集的log文件进行压缩
				BufferedReader reader_log = new BufferedReader(
						new InputStreamReader(new FileInputStream(logPath + "live_crash.log"),"UTF8"));
				BufferedOutputStream output_log = new BufferedOutputStream(
						new GZIPOutputStream(new FileOutputStream(logPath + "live_crash.gz")));

				// Copies the log into the gzip stream one character at a time, re-encoding each
				// character as UTF-8.
				int i_temp = 0;
				while((i_temp = reader_log.read()) != -1) 
				{
					output_log.write(String.valueOf((char)i_temp).getBytes("UTF8"));
				}
				
				reader_log.close();
				output_log.close();
				FileInputStream fis_logs = new FileInputStream(logPath + "live_crash.gz");
				byte[] buffs_logs = new byte[fis_logs.available()+1];
				fis_logs.read(buffs_logs);
				fis_logs.close();
				TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(IGGURLHelper.route(m_bugUrl));                        //创建代表请求的对象,参数是访问的服务器地址  
				List<NameValuePair> urlEncodedFormParams = new ArrayList<NameValuePair>();        //设置参数  
				// Fields differ from the dump upload: version code, a "java" memo, the report date
				// and the base64 gzip data.
				urlEncodedFormParams.add(new BasicNameValuePair("version", ""+info.versionCode));
				urlEncodedFormParams.add(new BasicNameValuePair("memo", "java"));
				urlEncodedFormParams.add(new BasicNameValuePair("date", date));
				String _encodeStr = Base64.encodeToString(buffs_logs, Base64.DEFAULT);      
				urlEncodedFormParams.add(new BasicNameValuePair("data", _encodeStr));
				httpPost.setEntity(new UrlEncodedFormEntity(urlEncodedFormParams));
				HttpResponse httpResponse = httpClient.execute(httpPost);            //发送请求,并返回服务器的响应对象   
				int statusCode = httpResponse.getStatusLine().getStatusCode();      //取出响应的状态代码   

			}
			catch (Exception e) 
			{
				Log.e("iggsdk:CrashHandler", "an error occured while writing file...", e);
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void sendLog(String strPath,Context mContext) 
	{
	}
	
	/**
	 * setmStrInPath must be called before execute, because onPreExecute and doInBackground read
	 * the fields it sets.
	 */
	public class ProgressSendLogTask extends AsyncTask<Void, Integer, Integer>
	{
		/** 路径 **/
		private String mStrInPath;
		/** 上下文 **/
		private Context mcontext = null;
		/** 进度模态框 **/
		private ProgressDialog mDialog = null;
		/** 为1时上报dmp文件,否则上报java异常 **/
		private int mIsDmp = 0;
		/** 是否后台 **/
		private boolean m_bIsBackFlag = false;
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			
		}
		
		public void setmStrInPath(String mStrInPath, int mnIsDmp, boolean bIsBackFlag,Context mContext)
		{
			this.mStrInPath = mStrInPath;
			this.mcontext = mContext;
			this.mIsDmp = mnIsDmp;
			m_bIsBackFlag = bIsBackFlag;
		}

		@Override
		protected void onPreExecute() {
			// Background tasks skip the dialog; foreground ones need a non-null context for its
			// strings.
			if ( !m_bIsBackFlag )
			{
				mDialog = ProgressDialog.show(mcontext, mcontext.getResources().getString(R.string.chashTitle), mcontext.getResources().getString(R.string.chashConten));
			}
		}

		@Override
		protected Integer doInBackground(Void... params) 
		{
			// mIsDmp of 1 sends a dump file; any other value sends Java error text.
			if ( mIsDmp == 1 )
			{
				sendCash(mStrInPath, mcontext);
			}
			else
				sendErroreLog(mStrInPath, mcontext);

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) 
		{
			// Only foreground tasks dismiss their dialog and then kill the process; background
			// tasks leave it running.
			if ( mDialog != null && !m_bIsBackFlag )
			{
				mDialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		
	} 
}
