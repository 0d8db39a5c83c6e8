/*
 * Persists one UserCacheData per account as a JSON file in the app cache directory, named by the
 * account plus the @userCache suffix, and reads it back. save serialises with Gson and writes the
 * text with writeUTF, so load must read it with readUTF, which expects that length prefix.
 * Failures in either direction are logged, not thrown.
 */
package com.brinevan.ptgpsvm.dao;

import com.google.gson.Gson;
import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptgpsvm.PTApplication;
import com.brinevan.ptgpsvm.pojo.UserCacheData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Describe: 缓存用户信息，每次登录的时候自动加载内容
 *
 */
public class UserCacheDao {


    /******************************** LruCache KEY *************************************/

    private static final String LRU_KEY_USER_CACHE = "UserCacheDao.UserCacheData";

    /**
     * 文件后缀
     */
    private static final String FILE_NAME = "@userCache";

    /**
     * 保存登录缓存信息(每次登录成功后调用)
     *
     * @param dataUserCache 用户缓存信息
     */
    public void save(UserCacheData dataUserCache) {

        // dataUserCache must not be null, since its account is read here, outside the try block.
        File file = new File(CommonUtil.getAppCachePath(PTApplication.getAppContext()), dataUserCache.getAccount()  + FILE_NAME);

        try {
            file.createNewFile();
            Gson gson = new Gson();
            String json = gson.toJson(dataUserCache);

            FileOutputStream fout = new FileOutputStream(file);
            DataOutputStream dataOut = new DataOutputStream(fout);
            // writeUTF writes a two-byte length prefix and throws when the encoded JSON exceeds
            // 65535 bytes; the catch then logs that error.
            dataOut.writeUTF(json);
            dataOut.close();
            fout.close();

        } catch (Exception e) {
            PTLog.e("save Exception", e);
        }
    }



    /**
     * 加载登录缓存信息(每次启动登录的时候 调用)
     *
     * @param account 登录帐号
     * @return 用户信息
     */
    public UserCacheData load(String account) {
        UserCacheData dataUserCache = null;
        File file = new File(CommonUtil.getAppCachePath(PTApplication.getAppContext()), account + FILE_NAME);

        // A missing file, unreadable data or unparsable JSON all yield null.
        if (file.exists()) {
            try {
                FileInputStream fin = new FileInputStream(file);
                DataInputStream dataIn = new DataInputStream(fin);
                String json = dataIn.readUTF();
                dataIn.close();
                fin.close();

                Gson gson = new Gson();
                dataUserCache = gson.fromJson(json, UserCacheData.class);

            } catch (Exception e) {
                PTLog.e("load Exception", e);
            }
        }

        return dataUserCache;
    }

    public void logout() {}

}
