/*
 * Static helpers that show short toasts, using either a given context or the application context
 * from AppContext, and that turn numeric error codes into tip messages.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.widget.Toast;

import com.lannero.music.app.AppContext;

public class MyToast {

    public static void show(Context context, String id){
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    public static void show(int id){
        Toast.makeText(AppContext.getMyContext(), AppContext.getMyContext().getText(id), Toast.LENGTH_SHORT).show();
    }

    public static void show(String id){
        Toast.makeText(AppContext.getMyContext(), id, Toast.LENGTH_SHORT).show();
    }

    public static void showMsg(int code) {
        Toast.makeText(AppContext.getMyContext(), getTip(code), Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps -1, -101, -102 and -103 to one network message, -2 to another, and 404, 500, 502 and
     * 504 to a server message. Every message ends with the code, so 502 gives the server text
     * followed by 502. Unlisted codes get the default text.
     */
    public static String getTip(int code) {
        String msg = "未知错误";
        switch (code) {
            case -1:
                msg ="网络异常"+code;
                break;
            case -2:
                msg ="网络断开"+code;
                break;
            case 504://服务出错
            case 502://服务出错
            case 500://服务出错
            case 404://服务出错
                msg ="服务器繁忙"+code;
                break;
            case -101:
            case -102:
            case -103:
                msg ="网络异常"+code;
                break;
            default:
                msg = "未知错误"+code;
        }
        return msg;
    }

}
