/*
 * Keeps three device identifiers (UIID, UUID and ADID) in IGGDeviceStorage, and mirrors UUID and
 * ADID into files in a package-named folder on external storage. Reads check the storage first,
 * then the file. The getOrCreate variants then fall back to a random UUID or to DeviceUtil's
 * advertising ID, and save what they get. File access needs WRITE_EXTERNAL_STORAGE and mounted
 * external storage, and file writes also need IGGSDK's isUseExternalStorage flag. fetchAdidAsync
 * runs the ADID lookup on a new thread and hands the result to an AdidCallback.
 */
package com.syvitia.sdk;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.util.DeviceUtil;
import com.syvitia.util.PermissionsChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * @Class : IdsManager
 * @desc:用于处理UUID和ADID相关的存取
 */
public class IdsManager {
	
    private static final String TAG = "IGGIdsManager";

    /**
     * Both names are appended after the package folder; each file holds only the raw id text
     * written by writeFile, with no key or line structure.
     */
    private final static String GAME_INFO_FILE = "/gameinfo.properties";
    private static final String ADID_FILE = "/adid.info";
    
    /**
     * Used for permission checks, the package-name folder and the advertising ID lookup.
     */
    private Context context = null;
    private IGGDeviceStorage deviceStorage = null;

    //上下文对象
    public IdsManager(Context context) {
        this.context = context;
        // Each instance gets its own storage wrapper, and every storage read and write in this
        // class goes through it.
        deviceStorage = new IGGDeviceStorage(context);
    }
 
    //获取或生成UIID
    public String getOrCreateUIID() {
        // UIID lives only in deviceStorage and has no external-file copy, unlike UUID and ADID.
        String uuid = deviceStorage.getUIID();
        if (!TextUtils.isEmpty(uuid)) {
            Log.e(TAG, "create UIID(IGGDeviceStorage):" + uuid);
            return uuid;
        }
        // Saving the new random value makes later calls return the same id instead of generating
        // again.
        uuid = UUID.randomUUID().toString();
        deviceStorage.setUIID(uuid);
        return uuid;
    }
    
    
    //获取或创建UUID
    public String getOrCreateUUID() {
        // The lookup order is device storage, then the external file, then a fresh random UUID.
        String uuid = deviceStorage.getUUID();
        if (!TextUtils.isEmpty(uuid)) {
            Log.e(TAG, "create UUID(IGGDeviceStorage):" + uuid);
            return uuid;
        }
        
        // readUUIDFile returns "" when permission is missing, storage is unmounted, the file is
        // absent or reading fails, so one empty check covers every case.
        uuid = readUUIDFile();
        
        // A value found in the file is returned but not copied into deviceStorage, so the next
        // call reads the file again.
        if (!TextUtils.isEmpty(uuid)) {
            Log.e(TAG, "create UUID(File ExternalStorage):" + uuid);
            return uuid;
        }
 
        //创建UUID
        uuid = UUID.randomUUID().toString();
        //保存UUID
        deviceStorage.setUUID(uuid);
        	//给用户外部文件存储的UUID
        if(IGGSDK.sharedInstance().isUseExternalStorage()) {
        	// writeUUIDFile repeats the permission and mount checks, so this call may write
        	// nothing.
        	writeUUIDFile(uuid);        	
        }
        
        return uuid;
    }

    // 创建子线程获取Adid
    public void fetchAdidAsync(final AdidCallback callback) {
        // Each call starts a new thread, and the callback runs on that background thread. A null
        // callback skips the lookup entirely.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdidReady(getOrCreateADID());
                }
            }
        }).start();
    }
    
    //创建或获取ADID
    public String getOrCreateADID() {
    	//1. 从IGGDeviceStorage中获取ADID
        String adid = deviceStorage.getADID();
        if (!TextUtils.isEmpty(adid)) {
            Log.e(TAG, "create ADID(IGGDeviceStorage):" + adid);
            return adid;
        }
        
        //2.通过设备文件拿到ADID
        adid = readADIDFile();
        if (!TextUtils.isEmpty(adid)) {
            Log.e(TAG, "create ADID(File ExternalStorage):" + adid);
            return adid;
        }

        //3.获取广告ID并保存
        adid = DeviceUtil.getAdvertisingId(context);
        // If no advertising ID is available, nothing is saved, so the next call queries DeviceUtil
        // again.
        if (!TextUtils.isEmpty(adid)) {
            deviceStorage.setADID(adid);
            
            // The file copy is written only after the value was saved to device storage.
            if (IGGSDK.sharedInstance().isUseExternalStorage()) {
                writeADIDFile(adid);            	
            }
        }

        return adid;
    }

    //返回ADID
    public String getADID() {
        // Read-only counterpart of getOrCreateADID: it never queries the advertising ID.
        String adid = deviceStorage.getADID();
        if (!TextUtils.isEmpty(adid)) {
            Log.e(TAG, "get ADID(IGGDeviceStorage):" + adid);
            return adid;
        }
        
        adid = readADIDFile();
        if (!TextUtils.isEmpty(adid)) {
            Log.e(TAG, "get ADID(File ExternalStorage):" + adid);
            return adid;
        }

        return "";
    }

    //返回UUID
    public String getUUID() {
    	// 1. 从IGGDeviceStorage中获取
        String uuid = deviceStorage.getUUID();
        // Unlike getOrCreateUUID, the file is consulted only when external storage is enabled and
        // write permission is held.
        if (!TextUtils.isEmpty(uuid)) {
            Log.e(TAG, "get UUID(IGGDeviceStorage):" + uuid);
            return uuid;
        }
         
        // 2. sdk的调用者可以指定不使用外部存储
        if(IGGSDK.sharedInstance().isUseExternalStorage()) {
        	//3.给用户权限的时候
        	if(!PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
        		return readUUIDFile();        		
        	}        	
        }
        return "";
    }

    //设置新的UUID
    public void setUUID(String uuid) {
        // Empty or null input is ignored, so a stored id can't be cleared through this method.
        if (TextUtils.isEmpty(uuid))
            return;

        // Device storage is updated first; the file copy depends on the flag, permission and mount
        // state.
        deviceStorage.setUUID(uuid);
        if(IGGSDK.sharedInstance().isUseExternalStorage()) {
        	writeUUIDFile(uuid); 
        }
    }

    //写入ADID
    public void setADID(String adid) {
    	// 不为空才进行处理
        if (TextUtils.isEmpty(adid)){
            return;
        }

        // Same order as setUUID: storage first, then the optional file copy.
        deviceStorage.setADID(adid);
        if(IGGSDK.sharedInstance().isUseExternalStorage()) {
        	 writeADIDFile(adid);       	        	
        }
    }

    //写入UUID
    private void writeUUIDFile(String uuid) {
    	//1.在写SD卡之前 必须要保证有写SD卡权限
        if (PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        //2. 判断非空
        if(TextUtils.isEmpty(uuid)) 
        	return;
        //3.判断是否挂载SD卡，可以使用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            
        	Log.i(TAG, "sdcard path:"+ Environment.getExternalStorageDirectory() + "/");
            //指定文件夹和文件夹路径
            String uuidDirPath = Environment.getExternalStorageDirectory().getPath() + "/" + DeviceUtil.getAppPackageName(context);
            // mkdir creates only the package folder directly under the external storage root.
            File fileDir = new File(uuidDirPath);

            // 创建文件夹
            if(!fileDir.exists()){
                fileDir.mkdir();
            }


            File file = getUUIDFile();

            // An existing file is rewritten only when its content differs; for example, a file
            // holding "abc" is left untouched for uuid "abc".
            if(!file.exists()){
                writeFile(file, uuid);
            }else{
                String curruuid = readUUIDFile();
                if(!TextUtils.equals(curruuid, uuid))
                    //更新
                    writeFile(file, uuid);
            }
        }
    }

    //写入ADID文件，加入ADID到文件中，
    private void writeADIDFile(String adid) {
        if (PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        if(TextUtils.isEmpty(adid))
            return;
        
        //同样判断SD卡是否挂载
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.i(TAG, "sdcard path:"+ Environment.getExternalStorageDirectory() + "/");
            // Same package folder as the UUID file, so both ids sit side by side.
            String adidDirPath = Environment.getExternalStorageDirectory().getPath() + "/" + DeviceUtil.getAppPackageName(context);
            File fileDir = new File(adidDirPath);
            //创建目录
            if(!fileDir.exists()){
                fileDir.mkdir();
            }

            File file = getADIDFile();

            // Same compare-before-write rule as writeUUIDFile, using readADIDFile for the current
            // value.
            if(!file.exists()){
                writeFile(file, adid);
            }else{
                // 文件存在：更新现有adid
                String curradid = readADIDFile();
                // adid
                if(!TextUtils.equals(curradid, adid))
                    writeFile(file, adid);
            }
        }
    }


    
    //读取UUID文件
    private String readUUIDFile() {
    	//1.要有写的权限
        if (PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "";
        }

        //2.判断SD卡的状态
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.i(TAG, "sdcard path:"+ Environment.getExternalStorageDirectory() + "/");

            
            // The same path writeUUIDFile uses, built by getUUIDFile.
            File file = getUUIDFile();

            if(!file.exists()) {
            	 return "";
			}

            //输入流读取     读取文件中uuid数据
            try (FileInputStream inputStream = new FileInputStream(file)) {
                // The buffer is sized from available() and filled by a single read, and the whole
                // content is used as the id without trimming.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                Log.i(TAG, "restore uuid:" + new String(buffer));
                // Decoded with the platform default charset, matching getBytes() in writeFile.
                return new String(buffer);
            }catch (Exception e){
                Log.e(TAG, "restore uuid fail!");
                e.printStackTrace();
                return "";
            }
        }

        return "";
    }


    //读取ADID文件
    private String readADIDFile() {
        if (PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "";
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.i(TAG, "sdcard path:"+ Environment.getExternalStorageDirectory() + "/");

            File file = getADIDFile();

            if(!file.exists()) {
                return "";
            }

            //输入流读取     读取文件中adid数据
            try (FileInputStream inputStream = new FileInputStream(file)) {
                // Same single-read approach as readUUIDFile; the whole file content becomes the
                // ADID.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                Log.i(TAG, "restore adid:" + new String(buffer));

                return new String(buffer);
            }catch (Exception e){
                Log.e(TAG, "restore adid fail!");
                e.printStackTrace();
                return "";
            }
        }

        return "";
    }
    
    
    
    private File getUUIDFile() {
        // The path is external storage root, then package name, then the file-name constant.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + GAME_INFO_FILE );
        return file;
    }

    private File getADIDFile() {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + "/" + ADID_FILE );
        return file;
    }
   
    
    
    
    private void writeFile(File file, String content) {
        // FileOutputStream without append replaces the whole file content on each write.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(content.getBytes());

            Log.i(TAG, "save id success");
        } catch (Exception e) {
            e.getStackTrace();
            Log.e(TAG, "save id failed");
        }
    }
    
    /**
     * Receives the result of getOrCreateADID, which may be empty when no advertising ID was found.
     */
    public interface AdidCallback {
        void onAdidReady(String adid);
    }

}
