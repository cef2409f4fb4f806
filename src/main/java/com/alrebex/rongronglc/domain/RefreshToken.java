/*
 * Exchanges a refresh token for a new token set. The constructor posts a refresh_token grant to
 * the login endpoint with a Basic Authorization header, then reports back through SuccessToken. On
 * success it parses the reply as Login and saves the access token, refresh token, expiry, token
 * type and scope to shared preferences before calling success(), so callers read the new tokens
 * from there.
 */
package com.alrebex.rongronglc.domain;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.MyToastUtils;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RefreshToken {

    /**
     * The request starts as soon as the object is built and runs asynchronously; the constructor
     * returns before either callback runs.
     */
    public RefreshToken(final Context context,String refresh , final SuccessToken successToken){

        // Client credentials joined as KEY:VALUE; the %s format only passes the joined string
        // through.
        String key = String.format("%s", ConsTants.KEY+":"+ConsTants.VALUE);
        byte[] binaryData = key.getBytes();
        // Base64.NO_WRAP keeps the encoded text on one line, as a header value must be.
        String aut = String.format("Basic %s",Base64.encodeToString(binaryData, Base64.NO_WRAP));

        RequestParams params=new RequestParams(ConsTants.LOGIN);

        params.addHeader("Authorization",aut);

        params.addBodyParameter("grant_type","refresh_token");

        params.addBodyParameter("refresh_token",refresh);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Gson gson = new Gson();

                Login login = gson.fromJson(result,Login.class);

                // Saving comes before success(), so a caller that rereads preferences inside
                // success() sees the new tokens.
                SharedPreferencesUtils.saveString(context, SystemVariables.ACCESS_TOKEN,login.getAccess_token());
                SharedPreferencesUtils.saveString(context, SystemVariables.REFRESH_TOKEN,login.getRefresh_token());
                SharedPreferencesUtils.saveInt(context, SystemVariables.EXPIRES_IN,login.getExpires_in());
                SharedPreferencesUtils.saveString(context, SystemVariables.TOKEN_TYPE,login.getToken_type());
                SharedPreferencesUtils.saveString(context, SystemVariables.SCOPE,login.getScope());

                successToken.success();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only HTTP errors clear the stored session and force a new login; other failures
                // only report error() to the caller.
                if (ex instanceof HttpException) { // 网络错误
                    SharedPreferencesUtils.clearSP(context);
                    MyToastUtils.getShortToastByString(context, "账号退出，请重新登录！");
                    ConsTants.IS_LOGIN_AGAIN = true ;
                    successToken.error();
                } else {
                    successToken.error();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * success() follows the token save and error() follows a failure; a cancelled request calls
     * neither.
     */
    public interface SuccessToken {
        void success();
        void error();
    }
}
