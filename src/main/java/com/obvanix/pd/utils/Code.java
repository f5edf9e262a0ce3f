/*
 * Draws a 360 by 500 white ARGB bitmap with the app name at the top, then the QR code of
 * guestId:recode with the logo scaled over its centre, then the id and code lines. Each call
 * encodes and draws anew, and a WriterException from encoding reaches the caller.
 */
package com.obvanix.pd.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The picture a guest keeps to find the account again: the game's name, a QR code of the guest id
 * and recovery code with the logo in its middle, and both written out below it.
 */
public class Code {
    private static final int QR_SIZE = 360;
    private static final int TEXT_SIZE = 28;

    public Bitmap createBitmap(String guestId, Bitmap logo, String recode, String appName) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(guestId + ":" + recode, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        // Five text rows of 28 add 140 pixels, so the bitmap is 360 + 140 = 500 tall: two rows
        // above the code and three below it.
        int height = QR_SIZE + TEXT_SIZE * 5;
        Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(appName, QR_SIZE / 2f, TEXT_SIZE * 1.5f, paint);
        int top = TEXT_SIZE * 2;
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                if (matrix.get(x, y)) {
                    // Each dark module becomes one point in the black paint, shifted down by top =
                    // 56, so the code fills rows 56 to 415.
                    canvas.drawPoint(x, top + y, paint);
                }
            }
        }
        int logoSize = QR_SIZE / 5;
        int left = (QR_SIZE - logoSize) / 2;
        // Here logoSize = 72 and left = 144, so the logo is stretched into the box from (144, 200)
        // to (216, 272), which is centred on the code area.
        canvas.drawBitmap(logo, null, new Rect(left, top + left, left + logoSize, top + left + logoSize), null);
        canvas.drawText("ID: " + guestId, QR_SIZE / 2f, top + QR_SIZE + TEXT_SIZE * 1.2f, paint);
        canvas.drawText("Code: " + recode, QR_SIZE / 2f, top + QR_SIZE + TEXT_SIZE * 2.5f, paint);
        return bitmap;
    }
}
