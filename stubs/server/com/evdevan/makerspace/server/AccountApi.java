/*
 * Server stand-in (see CampusServer): accounts — SMS codes, register, logins, third-party
 * binding, passwords, profile, uploads.
 */
package com.evdevan.makerspace.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

class AccountApi extends Api {

    private static final SecureRandom RANDOM = new SecureRandom();

    AccountApi(Store st) {
        super(st);
    }

    @Override
    void register(CampusServer s) {
        s.on("user/register/app_sms_ver_code", this::codeForRegister);
        s.on("user/register/app_sms_return_code", this::codeForKnownPhone);
        s.on("user/login/app_sms_return_login", this::codeForAnyPhone);
        s.on("user/login/app_sms_return_other", this::codeForAnyPhone);
        s.on("user/register/app_register_v2", this::registerUser);
        s.on("user/login/app_login", this::login);
        s.on("user/login/app_pwd_login", this::codeLogin);
        s.on("user/login/app_login_other", this::otherLogin);
        s.on("user/login/app_tie_other", this::bindPhone);
        s.on("user/login/app_tie_other_update", this::moveBoundPhone);
        s.on("user/register/app_reset_pwd", this::resetPassword);
        s.on("user/profile/app_password", this::changePassword);
        s.on("user/profile/app_user_get", this::userGet);
        s.on("user/profile/app_user_edit", this::userEdit);
        s.on("user/profile/app_user_get_mob", this::userMobile);
        s.on("user/profile/app_biz_home_page", this::bizHome);
        s.on("user/profile/app_user_type", this::bizHome);
        s.on("user/public/app_user_phone", this::devicePhone);
        s.on("user/profile/app_biz_get", c -> ok("list", pick(c.user(), BIZ_FIELDS)));
        s.on("user/profile/app_biz_edit", this::bizEdit);
        s.on("user/public/app_android_log_add", c -> {
            st.insert("crashlogs", obj("uid", c.p("uid"), "content", c.any("content", "log"), "time", Store.now()));
            return ok();
        });
        s.on("user/public/app_upload", c -> upload(c, "image"));
        s.on("user/public/app_upload_sound", c -> upload(c, "sound"));
    }

    // ------------------------------------------------------------ SMS codes

    private String phone(CampusServer.Call c) {
        String mob = c.p("mob");
        if (!mob.matches("1\\d{10}")) {
            throw no("请输入正确的手机号码");
        }
        return mob;
    }

    private JsonObject sendCode(String mob) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        st.sms.put(mob, code);
        // The app compares some codes itself, so the code travels back as the SMS would carry it.
        return ok("code", code);
    }

    private JsonObject codeForRegister(CampusServer.Call c) {
        String mob = phone(c);
        if (st.first("users", "mobile", mob) != null) {
            throw no("该手机号已注册");
        }
        return sendCode(mob);
    }

    private JsonObject codeForKnownPhone(CampusServer.Call c) {
        String mob = phone(c);
        if (st.first("users", "mobile", mob) == null) {
            throw no("该手机号尚未注册");
        }
        return sendCode(mob);
    }

    private JsonObject codeForAnyPhone(CampusServer.Call c) {
        return sendCode(phone(c));
    }

    /** Checks and uses up the last code sent to the phone. */
    void checkCode(String mob, String code) {
        String sent = st.sms.get(mob);
        if (code.isEmpty() || sent == null || !sent.equals(code)) {
            throw no("验证码不正确");
        }
        st.sms.remove(mob);
    }

    // ------------------------------------------------------------ accounts

    private JsonObject newUser(String mob) {
        return st.insert("users", obj("mobile", mob, "pwd", "", "nickname", "用户" + mob.substring(7),
                "photo", "", "rol", "1", "coin", "0.00", "redenvelopes", "0.00", "paypwd", "",
                "email", "", "sex", "", "cityid", "", "tel1", mob, "idnumber", "", "openid", "",
                "state", "", "grouptype", "", "ifmarket", "", "shopid", "", "businesstype", "",
                "createtime", Store.now()));
    }

    /** The login answer: token, uid, role and the user's name and picture. */
    private JsonObject loggedIn(JsonObject u) {
        if (s(u, "tok").isEmpty()) {
            u.addProperty("tok", UUID.randomUUID().toString().replace("-", ""));
        }
        return ok("tok", s(u, "tok"), "uid", s(u, "id"), "rol", s(u, "rol").isEmpty() ? "1" : s(u, "rol"),
                "user", pick(u, "id", "nickname", "photo", "mobile"));
    }

    private JsonObject registerUser(CampusServer.Call c) {
        String mob = phone(c);
        String pwd = c.p("pwd");
        if (st.first("users", "mobile", mob) != null) {
            throw no("该手机号已注册");
        }
        if (pwd.length() < 6) {
            throw no("密码位数不正确");
        }
        JsonObject inviter = null;
        if (!c.p("yqm").isEmpty()) {
            inviter = st.first("users", "mobile", c.p("yqm"));
            if (inviter == null) {
                throw no("邀请码不存在");
            }
        }
        checkCode(mob, c.p("code"));
        JsonObject u = newUser(mob);
        u.addProperty("pwd", pwd);
        u.addProperty("device", c.p("device"));
        u.addProperty("inviter", inviter == null ? "" : s(inviter, "id"));
        return loggedIn(u);
    }

    private JsonObject login(CampusServer.Call c) {
        JsonObject u = st.first("users", "mobile", c.any("mob", "username", "mobile"));
        if (u == null || s(u, "pwd").isEmpty() || !s(u, "pwd").equals(c.p("pwd"))) {
            throw no("手机号或密码错误");
        }
        return loggedIn(u);
    }

    /** Code login: a phone not yet known gets an account. */
    private JsonObject codeLogin(CampusServer.Call c) {
        String mob = phone(c);
        checkCode(mob, c.p("code"));
        JsonObject u = st.first("users", "mobile", mob);
        return loggedIn(u == null ? newUser(mob) : u);
    }

    private JsonObject otherLogin(CampusServer.Call c) {
        String openid = c.need("openid", "登录失败");
        JsonObject u = st.first("users", "openid", openid);
        if (u == null) {
            throw no("101", "请绑定手机号");
        }
        return loggedIn(u);
    }

    /** Binds a phone to a QQ/WeChat openid; sta 4 when the phone already belongs to another openid. */
    private JsonObject bindPhone(CampusServer.Call c) {
        String openid = c.need("openid", "绑定失败");
        String mob = phone(c);
        checkCode(mob, c.p("code"));
        JsonObject u = st.first("users", "mobile", mob);
        if (u != null && !s(u, "openid").isEmpty() && !openid.equals(s(u, "openid"))) {
            st.t("rebinds").put(mob, obj("id", mob, "openid", openid));
            throw no("4", "该手机号已绑定其他账号");
        }
        if (u == null) {
            u = newUser(mob);
        }
        u.addProperty("openid", openid);
        return loggedIn(u);
    }

    /** Moves a phone (verified in app_tie_other) from its old account to a new account of the openid. */
    private JsonObject moveBoundPhone(CampusServer.Call c) {
        String mob = phone(c);
        JsonObject pending = st.t("rebinds").get(mob);
        if (pending == null || !s(pending, "openid").equals(c.p("openid"))) {
            throw no("请先验证手机号");
        }
        st.t("rebinds").remove(mob);
        JsonObject old = st.first("users", "mobile", mob);
        if (old != null) {
            old.addProperty("mobile", "");
        }
        JsonObject u = st.first("users", "openid", c.p("openid"));
        if (u == null) {
            u = newUser(mob);
        }
        u.addProperty("mobile", mob);
        u.addProperty("openid", c.p("openid"));
        return loggedIn(u);
    }

    private JsonObject resetPassword(CampusServer.Call c) {
        String mob = phone(c);
        JsonObject u = st.first("users", "mobile", mob);
        if (u == null) {
            throw no("该手机号尚未注册");
        }
        if (c.p("pwd").length() < 6) {
            throw no("密码位数不正确");
        }
        checkCode(mob, c.p("code"));
        u.addProperty("pwd", c.p("pwd"));
        return ok();
    }

    private JsonObject changePassword(CampusServer.Call c) {
        JsonObject u = c.user();
        if (!s(u, "pwd").equals(c.any("oldpwd", "oldpassword"))) {
            throw no("原密码不正确");
        }
        String pwd = c.any("pwd", "newpwd", "password");
        if (pwd.length() < 6) {
            throw no("密码位数不正确");
        }
        u.addProperty("pwd", pwd);
        return ok();
    }

    // ------------------------------------------------------------ profile

    private JsonObject userGet(CampusServer.Call c) {
        JsonObject u = c.user();
        return ok("user", pick(u, "id", "nickname", "photo", "email", "sex", "cityid", "tel1", "idnumber", "mobile"));
    }

    /** Changes the fields that were sent (an empty photo keeps the old picture). */
    private JsonObject userEdit(CampusServer.Call c) {
        JsonObject u = c.user();
        String[][] fields = {{"nickname", "nickname"}, {"cityID", "cityid"}, {"email", "email"}, {"sex", "sex"},
                {"tel1", "tel1"}, {"IDnumber", "idnumber"}};
        for (String[] f : fields) {
            if (c.has(f[0])) {
                u.addProperty(f[1], c.p(f[0]));
            }
        }
        if (!c.p("photo").isEmpty()) {
            u.addProperty("photo", c.p("photo"));
        }
        return ok("user", pick(u, "id", "nickname", "photo"));
    }

    private JsonObject userMobile(CampusServer.Call c) {
        return ok("mobile", s(c.user(), "mobile"));
    }

    /** The merchant side of a user: review state, group-buy right, market and shop. */
    private JsonObject bizHome(CampusServer.Call c) {
        JsonObject u = c.user();
        JsonObject user = pick(u, "id", "nickname", "photo", "mobile", "state", "grouptype", "ifmarket", "shopid",
                "businesstype", "abbreviation", "place", "identity");
        int groups = st.rows("groups", "business_uid", s(u, "id")).size();
        int orders = 0;
        for (JsonObject o : st.t("orders").values()) {
            if (s(u, "id").equals(s(o, "business_uid")) && "2".equals(s(o, "state"))) {
                orders++;
            }
        }
        return ok("user", user, "groupnum", groups, "ordernum", orders, "coin", s(u, "coin"));
    }

    private static final String[] BIZ_FIELDS = {"id", "abbreviation", "place", "businesstype", "legalperson", "tel2",
            "mainbusiness", "bank", "banknum", "bankname", "state", "businesstypeid"};

    /** The merchant's own data; a merchant not yet submitted ("1" or none) goes under review ("2"). */
    private JsonObject bizEdit(CampusServer.Call c) {
        JsonObject u = c.user();
        for (String f : BIZ_FIELDS) {
            if (c.has(f) && !"id".equals(f) && !"state".equals(f)) {
                u.addProperty(f, c.p(f));
            }
        }
        u.addProperty("rol", "2");
        if (s(u, "state").isEmpty() || "1".equals(s(u, "state")) || "4".equals(s(u, "state"))) {
            u.addProperty("state", "2");
        }
        return ok("list", pick(u, BIZ_FIELDS));
    }

    private JsonObject devicePhone(CampusServer.Call c) {
        JsonObject u = c.user();
        u.addProperty("device", c.p("phone"));
        return ok();
    }

    private JsonElement upload(CampusServer.Call c, String folder) {
        if (c.has("uid")) {
            c.user();
        }
        if (c.files.isEmpty()) {
            throw no("没有上传文件");
        }
        CampusServer.Upload up = c.files.values().iterator().next();
        if (!c.p("filename").isEmpty() && (up.fileName == null || up.fileName.isEmpty())) {
            up = new CampusServer.Upload(c.p("filename"), up.contentType, up.bytes);
        }
        return CampusServer.uploaded(st.saveUpload(up, folder));
    }
}
