package com.evdevan.makerspace.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.InformationBean;
import com.evdevan.makerspace.vo.LoginListVo;
import com.evdevan.makerspace.vo.LoginVo;
import com.evdevan.makerspace.vo.MicroShopBean;
import com.evdevan.makerspace.vo.RetailBean;
import com.evdevan.makerspace.vo.UrlVo;
import com.evdevan.makerspace.vo.UserVo;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsers for the login replies and the lists of the home, shop and service pages. Each takes the
 * whole reply as a String.
 * <p>
 * Reply keys read here (the list entries carry the bean field names as keys):
 * <ul>
 * <li>login replies (register, SMS login, third-party login and binding): "tok", "uid", "rol",
 * and the object "user" {nickname, photo};</li>
 * <li>NET_HOME_DATA: "indexad", "indexad2", "indexad3" (UrlVo: content, linkaddress, name),
 * "information" (InformationBean: title, type, content), "hometype" (LoginListVo: id, dm, dmnr,
 * state), "buyingsgoods" and "buyingsservice" (GroupOrderBean: id, groupname, groupprice,
 * retailprice, image, personnum, assessment, abbreviation), "retails" (RetailBean) and "wstore"
 * (MicroShopBean);</li>
 * <li>GET_NEW_SHOPDETAIL: "shopad" (UrlVo);</li>
 * <li>GET_NEWSERVICE_INFO: "top" and "list" (GroupOrderBean).</li>
 * </ul>
 * A missing or malformed list gives an empty list, so a page still renders its other rows.
 */
public class AnalLogin {

    public static LoginVo getLoginVo(String json) {
        LoginVo loginVo = new LoginVo();
        try {
            JSONObject object = new JSONObject(json);
            loginVo.setTok(object.optString("tok", null));
            loginVo.setUid(object.optString("uid", null));
            loginVo.setRol(object.optString("rol", null));
            JSONObject user = object.optJSONObject("user");
            if (user != null) {
                UserVo userVo = new UserVo();
                userVo.setNickname(user.optString("nickname"));
                userVo.setPhoto(user.optString("photo"));
                loginVo.setUserVo(userVo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginVo;
    }

    public static ArrayList<UrlVo> getIndexAdPics(String json) {
        return getList(json, "indexad", new TypeToken<ArrayList<UrlVo>>() {
        }.getType());
    }

    public static ArrayList<UrlVo> getIndexAdPics2(String json) {
        return getList(json, "indexad2", new TypeToken<ArrayList<UrlVo>>() {
        }.getType());
    }

    public static ArrayList<UrlVo> getIndexAdPics3(String json) {
        return getList(json, "indexad3", new TypeToken<ArrayList<UrlVo>>() {
        }.getType());
    }

    public static ArrayList<UrlVo> getNewShopAdPics(String json) {
        return getList(json, "shopad", new TypeToken<ArrayList<UrlVo>>() {
        }.getType());
    }

    public static ArrayList<InformationBean> getInfomation(String json) {
        return getList(json, "information", new TypeToken<ArrayList<InformationBean>>() {
        }.getType());
    }

    public static ArrayList<LoginListVo> getHomeTypes(String json) {
        return getList(json, "hometype", new TypeToken<ArrayList<LoginListVo>>() {
        }.getType());
    }

    public static ArrayList<GroupOrderBean> getBuyingsGoodsGroup(String json) {
        return getList(json, "buyingsgoods", new TypeToken<ArrayList<GroupOrderBean>>() {
        }.getType());
    }

    public static ArrayList<GroupOrderBean> getBuyingsserviceGroup(String json) {
        return getList(json, "buyingsservice", new TypeToken<ArrayList<GroupOrderBean>>() {
        }.getType());
    }

    public static ArrayList<RetailBean> getHomeRetails(String json) {
        return getList(json, "retails", new TypeToken<ArrayList<RetailBean>>() {
        }.getType());
    }

    public static ArrayList<MicroShopBean> getMicroShops(String json) {
        return getList(json, "wstore", new TypeToken<ArrayList<MicroShopBean>>() {
        }.getType());
    }

    public static ArrayList<GroupOrderBean> getTopNewServices(String json) {
        return getList(json, "top", new TypeToken<ArrayList<GroupOrderBean>>() {
        }.getType());
    }

    public static ArrayList<GroupOrderBean> getBottomNewServices(String json) {
        return getList(json, "list", new TypeToken<ArrayList<GroupOrderBean>>() {
        }.getType());
    }

    /**
     * Gson-reads the array under key into a list of the given type; an empty list when the key is
     * missing or the array cannot be read.
     */
    private static <T> ArrayList<T> getList(String json, String key, Type type) {
        try {
            JSONArray array = new JSONObject(json).optJSONArray(key);
            if (array != null) {
                ArrayList<T> list = new Gson().fromJson(array.toString(), type);
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
