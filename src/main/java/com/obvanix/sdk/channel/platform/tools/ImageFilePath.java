package com.obvanix.sdk.channel.platform.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Images for the game: one the player picks from the gallery, copied to a file whose path the game
 * gets (callBackImagePath), and saving one of the game's images to the gallery (callBackSaveImage).
 */
public class ImageFilePath {
    /**
     * These request codes tell this class's results apart from the game's own, which are passed
     * over.
     */
    public static final int REQUEST_PICK_IMAGE = 1987101407;
    public static final int REQUEST_SAVE_PERMISSION = 1987101408;

    /** Opens the gallery's picker; the picked image arrives in onActivityResult. */
    public static void ShowFileChoose(Activity activity, int type, int typeItem) {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        activity.startActivityForResult(pick, REQUEST_PICK_IMAGE);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results of other requests are ignored, so the host activity can forward every result
        // here.
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        // A picker closed without a choice may deliver null data.
        Uri picked = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || picked == null) {
            PlatformCallbackHandle.callBackImagePath(Result.CANCEL, "");
            return;
        }
        // A timestamped name keeps picks from overwriting each other. The system may clear the
        // cache dir, so the game should use the path soon.
        File file = new File(activity.getCacheDir(), "pd_image_" + System.currentTimeMillis() + ".jpg");
        // openInputStream can return null; the read then throws, and the game gets FAILED.
        try (InputStream in = activity.getContentResolver().openInputStream(picked);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            PlatformCallbackHandle.callBackImagePath(Result.SUCCESS, file.getAbsolutePath());
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformCallbackHandle.callBackImagePath(Result.FAILED, "");
        }
    }

    /**
     * Saves the image file to the gallery. On Android 6 to 9 that needs the storage permission: it
     * is asked for, and this try fails.
     */
    public static void checkStoragePermissionAndSave(Activity activity, String imagePath) {
        // Below Android 6 the permission is granted at install. From Android 10 the media store
        // takes the insert without it.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29 && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SAVE_PERMISSION);
            // The grant is not waited for. The game gets FAILED now and must call again once the
            // player allows.
            PlatformCallbackHandle.callBackSaveImage(Result.FAILED);
            return;
        }
        try {
            String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), imagePath, new File(imagePath).getName(), "");
            // insertImage gives the new image's URI, or null when it could not store the image.
            PlatformCallbackHandle.callBackSaveImage(saved == null ? Result.FAILED : Result.SUCCESS);
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformCallbackHandle.callBackSaveImage(Result.FAILED);
        }
    }
}
