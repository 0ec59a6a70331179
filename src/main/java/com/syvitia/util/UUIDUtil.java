/*
 * Gives the device a lasting UUID, kept in IGGDeviceStorage and, when the SDK enables external
 * storage, also in a file under a folder named after the app package on the sd card. getUUID makes
 * a random UUID on first use and, if the file already exists, takes the file's value instead.
 * setUUID writes the file only when it is missing. getSDUUID only reads it. Any sd-card access
 * without the write permission is handed to the SDK's permission delegate as a Runnable and
 * happens later, if at all.
 */
package com.syvitia.util;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.sdk.IGGSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class UUIDUtil {

	  /**
	   * The name starts with a slash, so the built paths hold a double slash, which File treats as
	   * one separator.
	   */
	  private static final String FILENAME = "/gameinfo.properties";
	  private static final String TAG = "UUIDUtil";
	  
	  /**
	   * Returns the UUID kept in device storage, and makes and saves a random one on the first
	   * call. On a first call with external storage on, an existing sd-card file's contents are
	   * returned and kept instead of the new value. If the write permission is missing, the sd-card
	   * step is deferred to the permission callback and this returns null.
	   */
	  public static String getUUID(final Context context){
		//取得從本機上取得裝置資訊的物件
	    IGGDeviceStorage deviceStorage = new IGGDeviceStorage(context);
	    //從本機上取得儲存的UUID字串
	    String storageUUID = deviceStorage.getUUID();
	    String uuid = null;
	    //如果非第一次取UUID，會得到UUID
	    if(storageUUID!=null && !storageUUID.equals("")){
	    	uuid = storageUUID;
	    	// A stored value, once present, is always returned as is, and the sd card is not
	    	// checked again.
	    	Log.e(TAG, "get storageUUID:" + uuid);
	    }else{//若第一次取得，會得到空字串
	    	String uuidString = UUID.randomUUID().toString();
	    	//儲存UUID進入SharePreferences
	    	deviceStorage.setUUID(uuidString);
	    	
	    	//是否使用外部儲存空間(SD卡)
	    	if(IGGSDK.sharedInstance().isUseExternalStorage()) {
	    		//檢查是否有寫入外部儲存空間的權限
		        if (!(PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
		        	//取得uuid字串
		        	uuid = getUUIDIntenal(context, uuidString);
		        	// Replaces the random value just saved with what getUUIDIntenal returns, which
		        	// is the file's old contents when the file exists.
		        	deviceStorage.setUUID(uuid);
		        } else {
		        	//建立Runnable物件
		            Runnable runnable = new Runnable() {
		                // Runs only once the permission is granted. By then getUUID has already
		                // returned null, so only later calls see the stored value.
		                @Override
		                public void run() {
		                	//取得uuid字串
		                	deviceStorage.setUUID(getUUIDIntenal(context, uuidString));
		                }
		            };
		            //向SDK使用者要求外部儲存空間的權限
		            IGGSDK.sharedInstance().getDevicePermissionsDelegate().requestDeviceIdPermissions(runnable);
		        }
	    	}else {
	    		// With external storage off, the new random UUID is both stored and returned.
	    		uuid = uuidString;
	    	}
	    }
	    
	    return uuid;
	  }
	  
	  /**
	   * Returns the sd-card value if the file exists and can be read. Otherwise it writes the
	   * given uuid to a new file and returns that uuid. If the card is not mounted or any file
	   * step fails, it falls back to the given uuid.
	   */
	  private static String getUUIDIntenal(final Context context, final String uuid){
		  String newUUID = uuid;
		  //檢查SD卡是否存在
		    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){    //如果SD卡存在
			    //取得sd卡目錄路徑
		      File path = Environment.getExternalStorageDirectory();
		      Log.i(TAG, "sdcard path:" + path + "/");
		      
		      //取得SD卡目錄
		      File sdCardDir = Environment.getExternalStorageDirectory();
		      //取得這個路徑下的資料夾
		      String realPath = sdCardDir.getPath() + "/" + DeviceUtil.getAppPackageName(context);
		      File f = new File(realPath);
		       
		      //如果不存在就建立檔案夾
		      if (!f.exists()) { 
		        // The result of mkdir is not checked. If it fails, opening the file below throws
		        // and the catch returns the given uuid.
		        f.mkdir();
		      }
		      
		      //取得儲存uuid的檔案路徑
		      File sdCardFile = new File(Environment.getExternalStorageDirectory()+"/"+
		    		  DeviceUtil.getAppPackageName(IGGSDK.sharedInstance().getApplication()) + "/" + FILENAME);
		      
		      //該檔案不存在
		      if (!sdCardFile.exists()) {

		        try (FileOutputStream os = new FileOutputStream(sdCardFile)) {
		        	//將目前產生的uuid儲存至檔案中
		          byte[] bytes = newUUID.getBytes();
		          os.write(bytes);
		          
		          Log.i(TAG,"save uuid success");
		          
		        } catch (Exception e) {
		          System.out.println(e.getStackTrace());
		          System.out.println(e.getMessage());
		          
		          Log.e(TAG,"save uuid failed");
		          
		          // Even when the write fails, the caller still gets the new value.
		          return newUUID;
		        }	
		    
		      }else{//檔案存在
		    	//取得uuid並回傳
		        try (FileInputStream fis1 = new FileInputStream(sdCardFile)) {
		          // available() is used as the whole file size, and one read fills the buffer. The
		          // bytes are then decoded with the platform default charset.
		          byte[] b1 = new byte[fis1.available()];
		          fis1.read(b1);
		          
		          Log.i(TAG,"get old uuid:" + new String(b1));
		          newUUID = new String(b1);
		          
		          return newUUID;
		        } catch (Exception e) {
		          System.out.println(e.getMessage());
		          
		          Log.e(TAG,"get new uuid:" + newUUID);
		          
		          return newUUID;
		        }
		      }
		    }		    
		  return newUUID;
	  }

	  
	  
	/**
	 * Writes uuid to the sd-card file only if the file does not exist yet, and never overwrites
	 * it. It does no permission check and does not touch IGGDeviceStorage.
	 */
	public static void setUUID(Context context, final String uuid){
		
	    //是否使用外部儲存空間(SD卡)
		if(IGGSDK.sharedInstance().isUseExternalStorage() &&
				Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			//取得sd卡目錄路徑
			File path = Environment.getExternalStorageDirectory();
			Log.i(TAG, "sdcard path:" + path + "/");
	      
			//取得SD卡目錄
			File sdCardDir = Environment.getExternalStorageDirectory();
			//取得這個路徑下的資料夾
			String realPath = sdCardDir.getPath() + "/" + DeviceUtil.getAppPackageName(context);
			File f = new File(realPath);
			
			//如果不存在就建立檔案夾
			if (!f.exists()) { 
				f.mkdir();
			}
			//取得儲存uuid的檔案路徑
			File sdCardFile = new File(Environment.getExternalStorageDirectory() + "/" + 
					DeviceUtil.getAppPackageName(IGGSDK.sharedInstance().getApplication()) + "/" + FILENAME);
	      	//該檔案不存在
			if (!sdCardFile.exists()) {
				try (FileOutputStream os = new FileOutputStream(sdCardFile)) {
					//將目前產生的uuid儲存至檔案中
					byte[] bytes = uuid.getBytes();
					os.write(bytes);
					Log.i(TAG,"save uuid success");
				} catch (Exception e) {
					System.out.println(e.getStackTrace());
					System.out.println(e.getMessage());
					Log.e(TAG,"save uuid failed");
				} 
			}
		}
	}
	
	/**
	 * Returns "" when external storage is off, null when the write permission is missing, and
	 * otherwise the file's contents or "".
	 */
	public static String getSDUUID(final Context context){
	    String sduuid = "";
	    
	    if(IGGSDK.sharedInstance().isUseExternalStorage()) {
	    	if (!(PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
	    		sduuid = getSDUUIDIntenal(context);
	    	}else{
	    		Runnable runnable = new Runnable() {
	                @Override
	                public void run() {
	                    // The value read here after the permission grant is not given back to the
	                    // caller.
	                    getSDUUIDIntenal(context);
	                }
	            };
	        IGGSDK.sharedInstance().getDevicePermissionsDelegate().requestDeviceIdPermissions(runnable);
	        //權限尚未取得時回傳null
	        sduuid = null;
	        }
	    }
	    
	    return sduuid;
	}
	
	
	/**
	 * Reads the sd-card file without creating it. It returns "" when the card is not mounted, the
	 * file is missing or the read fails.
	 */
	private static String getSDUUIDIntenal(final Context context){
	    String sduuid = "";
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){    //如果SD卡存在
		    //取得sd卡目錄路徑
	      File path = Environment.getExternalStorageDirectory();
	      Log.i(TAG, "sdcard path:" + path + "/");
	      //取得SD卡目錄
	      File sdCardDir = Environment.getExternalStorageDirectory();
	      //取得這個路徑下的資料夾
	      String realPath = sdCardDir.getPath() + "/" + DeviceUtil.getAppPackageName(context);
	      File f = new File(realPath);
	      
	      //如果不存在就建立檔案夾
	      if (!f.exists()) { 
	    	  f.mkdir();
	      }

	      //取得儲存uuid的檔案路徑
	      File sdCardFile = new File(Environment.getExternalStorageDirectory()+"/"+
	    		  DeviceUtil.getAppPackageName(IGGSDK.sharedInstance().getApplication()) + "/" + FILENAME);
	      
	      //檔案不存在則回傳空字串
	      if (!sdCardFile.exists()) {
	        return sduuid;
	      }else{//檔案存在
	    	//取得uuid並回傳
	        try (FileInputStream fis1 = new FileInputStream(sdCardFile)) {
	          byte[] b1 = new byte[fis1.available()];
	          fis1.read(b1);
	          
	          sduuid = new String(b1);
	          Log.i(TAG,"get old uuid:" + sduuid);
	          return sduuid;
	        } catch (Exception e) {
	          System.out.println(e.getMessage());
	          
	          Log.e(TAG,"get new uuid:" + sduuid);
	          
	          return sduuid;
	        }
	      }
	    }else{
	    	return sduuid;
	    }
	}
}
