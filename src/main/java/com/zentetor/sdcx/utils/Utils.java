/*
 * Static helpers used across screens. They cover string and object storage in private
 * SharedPreferences files, checks for phone numbers, names and bank cards, toasts, JSON list
 * parsing, text and time formatting, and the bitmap rounding shared by two Picasso
 * transformations. saveBean2Sp and getBeanFromSp work as a pair: Java serialization, then Base64
 * without line breaks, stored as a string through saveSP and read back through getSP.
 */
package com.zentetor.sdcx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.qqtheme.framework.picker.SinglePicker;

/**
 * 常用工具：SP存取、校验、提示、图片处理
 */
public class Utils {

    public static String getSP(Context context, String file, String key, String def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void saveSP(Context context, String file, String key, String value) {
        // apply writes to disk in the background, but getSP sees the new value at once.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * 清空整个SP文件
     */
    public static void canlneSP(Context context, String file) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * 对象序列化后以Base64存入SP，对象要实现Serializable
     */
    public static void saveBean2Sp(Context context, Object bean, String file, String key) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(bean);
            oos.close();
            // NO_WRAP keeps the stored text on one line, and getBeanFromSp decodes with the same
            // flag. If serialization fails, the error is printed and nothing is saved.
            saveSP(context, file, key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取出saveBean2Sp存的对象，没有时返回null
     */
    public static Object getBeanFromSp(Context context, String file, String key) {
        String str = getSP(context, file, key, "");
        // An absent or empty entry returns null before decoding starts. A decode or class error
        // also returns null.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            Object bean = ois.readObject();
            ois.close();
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 手机号：1[3-9]开头的11位数字
     */
    public static boolean isMobileNO(String mobile) {
        // matches tests the whole string, so spaces or a country prefix make it fail. Null gives
        // false.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * 姓名格式不正确时返回true（至少两个汉字）
     */
    public static boolean VerifyName(String name) {
        // The result is inverted: true means invalid. It is true for null, a single character, or
        // any character other than Han characters and ·.
        return name == null || !name.matches("[\\u4e00-\\u9fa5·]{2,}");
    }

    /**
     * 银行卡号：15到19位数字，Luhn校验
     */
    public static boolean checkBankCard(String cardId) {
        if (cardId == null || !cardId.matches("\\d{15,19}")) {
            return false;
        }
        int sum = 0;
        // Walks from the last digit, with n counting positions from the right, so every second
        // digit from the right is doubled.
        for (int i = cardId.length() - 1, n = 0; i >= 0; i--, n++) {
            int d = cardId.charAt(i) - '0';
            if (n % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    // Subtracting 9 is the same as adding the two digits: 7 doubles to 14, and 14
                    // - 9 = 5 = 1 + 4.
                    d -= 9;
                }
            }
            sum += d;
        }
        // The number is valid when the total is a multiple of 10.
        return sum % 10 == 0;
    }

    public static void toastMSG(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示toast，ms毫秒后关闭
     */
    public static void showMyToast(final Toast toast, int ms) {
        toast.show();
        // Posting to the main looper makes cancel run on the UI thread, whichever thread called
        // this method.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, ms);
    }

    /**
     * json数组转成List，"null"时返回空List
     */
    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        // getParameterized builds ArrayList<cls> at runtime, so Gson creates real cls objects
        // rather than maps. Input "null" makes Gson return null, which is replaced with an empty
        // list.
        List<T> list = new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
        return list != null ? list : new ArrayList<T>();
    }

    /**
     * 距离date（yyyy-MM-dd HH:mm:ss）过去了几个小时
     */
    public static String TimeHH(String date) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
            // Integer division drops the remainder: 90 minutes ago gives "1", and a date in the
            // future gives a negative number. Any parse failure, including null input, gives "0".
            return (System.currentTimeMillis() - d.getTime()) / (60 * 60 * 1000) + "";
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 手机号中间四位显示为*
     */
    public static String getProtectedMobile(String mobile) {
        // Null, or any length other than 11, is returned unchanged.
        if (mobile == null || mobile.length() != 11) {
            return mobile;
        }
        // Keeps the first three and the last four characters.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /**
     * 去掉小数部分："201.0" -> "201"
     */
    public static String splitString(String str) {
        // Cuts at the first dot; a null str throws.
        int i = str.indexOf(".");
        return i == -1 ? str : str.substring(0, i);
    }

    /**
     * 是否安装了QQ
     */
    public static boolean isQQClientAvailable(Context context) {
        try {
            // The package counts as installed if this lookup succeeds; NameNotFoundException means
            // it is absent.
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInputWindow(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard hides whichever view has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 单项选择器
     */
    public static void setPicker(Activity activity, List<String> items, SinglePicker.OnItemPickListener<String> listener, String title) {
        SinglePicker<String> picker = new SinglePicker<String>(activity, items);
        picker.setTitleText(title);
        picker.setOnItemPickListener(listener);
        picker.show();
    }

    /**
     * 把图片缩放到x*y，并切成圆角
     */
    public static Bitmap createFramedPhoto(int x, int y, Bitmap image, int outerRadiusRat) {
        // outerRadiusRat is used as the corner radius, in pixels, of the scaled x*y image.
        return roundBitmap(Bitmap.createScaledBitmap(image, x, y, true), outerRadiusRat);
    }

    private static Bitmap roundBitmap(Bitmap source, float radius) {
        // The BitmapShader paints the source only inside the rounded rectangle, so the corners
        // stay transparent in the ARGB_8888 output.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * Picasso圆形图片
     */
    public static class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Crops the centred square of the shorter side. A 300x200 source keeps x 50 to 250 at
            // full height. The square is then rounded with radius size / 2, which gives a circle.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            Bitmap result = roundBitmap(squared, size / 2f);
            // createBitmap can return the source itself when the crop covers the whole image, so
            // squared is recycled only when it is a separate bitmap.
            if (squared != source) {
                squared.recycle();
            }
            // Picasso requires transform to recycle the source when it returns a new bitmap.
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            // Picasso caches results under this key, so it must differ from other transformations'
            // keys.
            return "circle";
        }
    }

    /**
     * Picasso圆角图片
     */
    public static class RoundTransform implements Transformation {
        private int radius;

        public RoundTransform(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap result = roundBitmap(source, radius);
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            // The radius is part of the key, so images rounded with different radii are cached
            // separately.
            return "round" + radius;
        }
    }
}
