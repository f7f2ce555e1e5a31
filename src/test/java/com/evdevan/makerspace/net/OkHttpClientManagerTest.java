/*
 * Calls OkHttpClientManager's form post and file upload against ApiConfig's login and image URLs,
 * then checks the JSON answers. A good login gives sta "1" and a non-empty tok, and a wrong
 * password gives another sta and an err text.
 */
package com.evdevan.makerspace.net;

import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server setting sends the app's own URLs to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest extends AppTestBase {

    @Test
    public void loginChecksThePassword() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("mob", "13800000001");
        params.put("pwd", "123456");
        JSONObject ok = new JSONObject(OkHttpClientManager.post(ApiConfig.URL_LOGIN, params));
        assertEquals("1", ok.getString("sta"));
        assertFalse(ok.getString("tok").isEmpty());

        // Only pwd changes in the reused map, so any difference in the answer comes from the
        // password alone.
        params.put("pwd", "654321");
        JSONObject wrong = new JSONObject(OkHttpClientManager.post(ApiConfig.URL_LOGIN, params));
        assertFalse("1".equals(wrong.getString("sta")));
        assertFalse(wrong.getString("err").isEmpty());
    }

    @Test
    public void uploadStoresTheFileWithNullParams() throws Exception {
        File file = File.createTempFile("avatar", ".jpg");
        // Three bytes are written so the upload carries a file that is not empty.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The cast hands the varargs parameter a null array itself, not an array holding one null
        // element, which is the null-params case the test name refers to.
        JSONArray answer = new JSONArray(OkHttpClientManager.post(ApiConfig.USER_SAVEIMG, "file", file, (Param[]) null));
        // Only the first element of the answer array is read, and it is expected to hold a path
        // under /data/upload/.
        assertTrue(answer.getString(0).contains("/data/upload/"));
    }
}
