// Stand-in for the WeChat and Alipay OAuth sign-in (the user confirms in the WeChat or Alipay app,
// which hands back who they are), which can't be had here: it hands back this phone's identity for
// the chosen service, made once on the phone (a random WeChat openId or Alipay user id, kept in the
// app's preferences "signin") and the same on every later sign-in.
package signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.UUID;

public class SignInService {

    public static final int WECHAT = 0;
    public static final int ALIPAY = 1;

    /** Who signed in: openId for WeChat, uid for Alipay (the other is null); sex 0 is unknown. */
    public static class Identity {
        public String nickname;
        public Integer sex;
        public String city;
        public String avatarUrl;
        public String openId;
        public String uid;
    }

    public static Identity signIn(Context context, int type) {
        SharedPreferences preferences = context.getSharedPreferences("signin", Context.MODE_PRIVATE);
        String key = type == WECHAT ? "openId" : "uid";
        String id = preferences.getString(key, null);
        if (id == null) {
            id = type == WECHAT ? UUID.randomUUID().toString().replace("-", "") : alipayUserId();
            preferences.edit().putString(key, id).commit();
        }
        Identity identity = new Identity();
        identity.nickname = (type == WECHAT ? "微信用户" : "支付宝用户") + id.substring(id.length() - 4);
        identity.sex = 0;
        identity.city = "";
        identity.avatarUrl = "";
        if (type == WECHAT) {
            identity.openId = id;
        } else {
            identity.uid = id;
        }
        return identity;
    }

    /** An Alipay user id: 16 digits starting 2088. */
    private static String alipayUserId() {
        StringBuilder id = new StringBuilder("2088");
        SecureRandom random = new SecureRandom();
        while (id.length() < 16) {
            id.append(random.nextInt(10));
        }
        return id.toString();
    }
}
