package com.sellalia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import java.security.SecureRandom;
import java.util.Random;

/**
 * The local picture code of the login screens: genAuthCode makes the digits the user must type
 * back, createAuthCode draws them as a small image with noise lines.
 */
public class AuthCode {
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;

    private final Random random = new SecureRandom();

    /** length random digits. */
    public String genAuthCode(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** A new image of code: each character in its own dark colour, slightly tilted, over noise lines. */
    public BitmapDrawable createAuthCode(String code) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(235, 235, 235));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        int length = code == null ? 0 : code.length();
        float step = length == 0 ? 0 : (float) WIDTH / (length + 1);
        for (int i = 0; i < length; i++) {
            paint.setColor(darkColor());
            float x = step * (i + 0.6f);
            float y = HEIGHT * 0.7f + random.nextInt(HEIGHT / 8);
            canvas.save();
            canvas.rotate(random.nextInt(31) - 15, x, y);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
            canvas.restore();
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            paint.setColor(darkColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return new BitmapDrawable(bitmap);
    }

    private int darkColor() {
        return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
    }
}
