/*
 * Downloads a URL into a local file on a background thread, resuming from whatever the file
 * already holds by sending an HTTP Range header. Each task's run opens the file and seeks to its
 * end, reports Start, then calls OnDownload until IsCompleted holds or three attempts have failed,
 * closes the file and reports Finish or Failure. Every report goes through OnCallback, which
 * stores the state code in State and hands the whole task to the ICallBack, so handlers read
 * DownloadSize, TotalSize and pro from it. Handlers run on the download thread, not the caller's.
 */
package com.syvitia.android.battlemobile.tool;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class Downloader {

	/**
	 * State codes that OnCallback writes into DownloadTask.State before calling the handler.
	 */
	public static final int Start = 1;
	public static final int Downloading = 2;
	public static final int Finish = 3;
	public static final int Failure = 4;
	public static final int Error = 5;
	
	private static Downloader _DownLoader = null;
	
	public interface ICallBack {
		
		public void hand(DownloadTask task);
	}
	
	
	/**
	 * An inner, non-static thread class, so each task is tied to the Downloader instance that
	 * AddTask creates it from.
	 */
	public class DownloadTask extends Thread {
		
		/**
		 * Parsed form of a Content-Range header: first byte, last byte and full length of the
		 * resource.
		 */
		protected class DownloadInformation {
			public int TotalSize;
			public int DownloadCursor;
			public int NextDownloadCursor;
		}
		
		/* |内部变量| */
		private int _RetryCount = 0;
		/**
		 * Opened in "rwd" mode, so file content is written synchronously to storage on each write.
		 */
		private RandomAccessFile _Writer = null;
		public int DownloadSize = 0;
		public int TotalSize = 0;
		public String UrlRequestPath;
		public String LocalSavePath;
		public int Callback = -1;
		public ICallBack CallbackHandler = null;
		public int State = -1;
		/**
		 * Last progress percent reported; it resets to 0 at the start of each attempt.
		 */
		public int pro;
		
		public static final int ReadDataSize = 1024;
		public static final int MaxRetryCount = 3;
		/* |方法| */
		public DownloadTask(String urlRequestPath, 
						    String localSavePath, 
						    int callback, 
						    ICallBack callBack)
		{
			UrlRequestPath = urlRequestPath;
			LocalSavePath = localSavePath;
			Callback = callback;
			CallbackHandler = callBack;
			DownloadSize = 0;
			TotalSize = 0;
			State = -1;
			_RetryCount = 0;
		}
		
		/**
		 * False while the total is unknown or non-positive; with TotalSize 1000 it turns true once
		 * DownloadSize reaches 1000.
		 */
		public Boolean IsCompleted()
		{
			if(TotalSize <= 0)
				return false;
			return TotalSize <= DownloadSize;
		}
		
		/**
		 * The existing file length becomes the resume offset, and the writer seeks there so new
		 * bytes are appended after it.
		 */
		private void CreateFileIfNotExists()
		{
			File file = new File(LocalSavePath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				DownloadSize = (int)file.length();
				Log.i("DownLoader", "Exists File, Size:" + String.valueOf(DownloadSize));
			}
			
			try {
				_Writer = new RandomAccessFile(LocalSavePath, "rwd");
				_Writer.seek(DownloadSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void CloseFile() {
			if (_Writer != null)
				try {
					_Writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			Log.i("DownLoader", "Finish Download, Close File");
		}
		
		/**
		 * "bytes 500-999/1000" gives TotalSize 1000, DownloadCursor 500, NextDownloadCursor 999;
		 * any missing prefix, '/' or '-' returns null, and a non-numeric part throws, which
		 * OnDownload's catch turns into Error.
		 */
		private DownloadInformation getDownloadInformation(String field)
		{
			Log.i("Downloader", "field : " + field);
			if(field == null || field.isEmpty())
				return  null;
			field = field.toLowerCase(Locale.ENGLISH);
			if(!field.startsWith("bytes "))
				return  null;
			
			String range = field.substring(new String("bytes ").length());
			if(range.isEmpty())
				return null;
			int index = range.indexOf('/');
			if(index == -1)
				return null;
			DownloadInformation downloadInformation = new DownloadInformation();
			downloadInformation.TotalSize = Integer.parseInt(range.substring(index + 1));
			range = range.substring(0, index);
			index = range.indexOf('-');
			if(index == -1)
				return null;
			downloadInformation.DownloadCursor = Integer.parseInt(range.substring(0, index));
			downloadInformation.NextDownloadCursor = Integer.parseInt(range.substring(index + 1));
			
			return downloadInformation;

		}
		/**
		 * State is set before the handler runs so the handler sees the current state.
		 */
		private void OnCallback(int state)
		{
			State = state;
			if (CallbackHandler != null)
				CallbackHandler.hand(this);			
		}
		
		/**
		 * Returns true when the file is already whole or the body was read to its end, and false
		 * on a status other than 200, 206 or the 416 case, or on any exception.
		 */
		private Boolean OnDownload() {
			try {
				// 设置读取范围.
				String range = "bytes=";
				range += Integer.toString(DownloadSize);
				range += "-";
				Log.i("Downloader", "Range:" + range);
				
				// 打开连接.
				URL url = new URL(UrlRequestPath);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("Content-Type", "plain/text; charset=UTF-8");
				conn.setRequestProperty("Range", range);
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.connect();
				
				// A range from the end of a file that is all here is refused with "bytes */size".
				if (conn.getResponseCode() == 416 && DownloadSize > 0
						&& ("bytes */" + DownloadSize).equalsIgnoreCase(conn.getHeaderField("Content-Range"))) {
					TotalSize = DownloadSize;
					return true;
				}
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK
						&& conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					Log.i("Downloader", "ResponseCode:" + String.valueOf(conn.getResponseCode()));
					Log.i("Downloader", "ResponseMessage:" + conn.getResponseMessage());
					return false;
				}
				
				// A 206 reply moves DownloadSize to the start byte the server chose and reports
				// Downloading once.
				DownloadInformation downloadInformation = getDownloadInformation(conn.getHeaderField("Content-Range"));
				
				if(downloadInformation != null){
					TotalSize = downloadInformation.TotalSize;
					DownloadSize = downloadInformation.DownloadCursor;
					pro = 0;
					OnCallback(Downloading);
				}else {
					// A full body (no Content-Range) starts the file again.
					DownloadSize = 0;
					_Writer.setLength(0);
				}
				pro = 0;
				// Only used when no total is known yet; getContentLength gives -1 when the length
				// is unknown.
				if (TotalSize == 0)
					TotalSize = conn.getContentLength();
				
				Log.i("Downloader", "DownloadSize:" + String.valueOf(DownloadSize));
				Log.i("Downloader", "TotalSize:" + String.valueOf(TotalSize));
				
				// Nothing is left to read, as when the server's start byte already equals the
				// total.
				if (DownloadSize == TotalSize)
				{
					Log.i("Downloader", "Had Downloaded File : " + LocalSavePath);
					return true;
				}
				
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
				byte[] readData = new byte[ReadDataSize];
				while (true) {
					int readCount = bis.read(readData);
					if (readCount <= 0) {
						Log.i("Downloader", "Read Over");
						// A body of unknown length (-1) is all here when it ends.
						if (TotalSize < 0)
							TotalSize = DownloadSize;
						OnCallback(Downloading);
						break;
					}
					
					_Writer.write(readData, 0, readCount);
					
					DownloadSize += readCount;
					// With 3072 of 10000 bytes this is 30; a callback fires only once it exceeds
					// the last reported value by more than 5.
					int temp = (int)((float)DownloadSize / TotalSize * 100);
					if ((temp - pro)> 5)
					{
						pro = temp;
						OnCallback(Downloading);
					}
				}
				bis.close();
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				OnCallback(Error);
				return false;
			}
			return true;
		}
		
		/**
		 * The file must be opened before OnDownload, which writes through _Writer; only attempts
		 * that return false count toward MaxRetryCount, so an attempt that ends early without an
		 * error is simply resumed.
		 */
		public void run()
		{
			CreateFileIfNotExists();
			
			OnCallback(Start);
			while (true) {
				if (IsCompleted())
					break;
				
				if (_RetryCount >= MaxRetryCount)
					break;
				
				if (!OnDownload())
					_RetryCount++;
			}
			CloseFile();
			
			if (IsCompleted())
			{
				OnCallback(Finish);
			}
			else
			{
				OnCallback(Failure);
			}
		}
	}
	
	/* |函数| */
	private Downloader() {}
	
	/**
	 * Each call starts a new thread at once; the task is not kept, so only its callback reports on
	 * it.
	 */
	public void AddTask(String urlRequestPath,
						String localSavePath,
						int callback,
						ICallBack callBack) {
		DownloadTask task = new DownloadTask(urlRequestPath, localSavePath, callback, callBack);
		task.start();
	}
	
	/**
	 * Creates the single instance lazily on first call.
	 */
	public static Downloader GetInstance() {
		if (_DownLoader == null)
			_DownLoader = new Downloader();
		return _DownLoader;
	}
}
