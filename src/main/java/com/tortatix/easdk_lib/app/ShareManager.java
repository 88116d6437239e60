/*
 * Shares images, text and links from an Activity to Line, Facebook and Instagram. Most public
 * share methods first check that the target package is installed and show a toast otherwise. Image
 * shares to Line and Instagram go through requestStoragePermissionAndShare, which asks for storage
 * permission, turns the bitmap into a content Uri and hands it to a ShareCallback that builds and
 * starts the intent. Facebook shares use a ShareDialog and CallbackManager kept on the shared
 * instance, and onActivityResult must be called from the host Activity so the Facebook callback
 * fires and that pair is released. Every method except shareTextToLine casts the Context to
 * Activity, so an Activity must be passed.
 */
package com.tortatix.easdk_lib.app;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.FileSaver;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.permission.newapi.PermissionUtil;

import java.util.LinkedHashMap;
import java.util.List;

public class ShareManager {

    /**
     * Created lazily on the first getInstance call and then shared, so shareDialog and
     * callbackManager are shared by every caller.
     */
    private static ShareManager instance;

    public static ShareManager getInstance(){
        if(instance == null){
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Each image share implements this to build its own intent around the saved image's Uri.
     */
    private interface ShareCallback {
        void onImageUriReady(Uri uri);
    }

    /**
     * The context is cast to Activity for the permission request. The map holds one permission
     * with its display name, and the three messages are passed in the order their resource names
     * give: why, retry, warn.
     */
    private void requestStoragePermissionAndShare(Context context, Bitmap bitmap, ShareCallback callback) {
        LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, ResourceUtils.getString(context, "perm_sdcard_name"));
        String[] messages = new String[]{
                ResourceUtils.getString(context, "perm_sdcard_camera_why"),
                ResourceUtils.getString(context, "perm_sdcard_camera_retry"),
                ResourceUtils.getString(context, "perm_sdcard_camera_warn")
            };
        PermissionUtil.requestPermission(((Activity) context), false, messages, permissions, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> grantResults, List<String> deniedResults, List<String> deniedAlwaysResults) {
                // The granted state is checked again here rather than read from the result lists,
                // so before Android Q the share proceeds only if the write permission is actually
                // held. From Q onward FileSaver needs no permission, and the share always proceeds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        Logger.error("ShareManager---bitmap2Uri bitmap = null or bitmap isRecycled");
                        return;
                    }
                    Uri uri = null;
                    // From Android Q onward the image is saved through FileSaver. Older versions
                    // insert it into the MediaStore; a failed insert returns null and ends the share.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        uri = FileSaver.saveBitmapToUri(context,bitmap);
                    }else{
                        ContentResolver contentResolver = context.getContentResolver();
                        // insertImage writes the bitmap into the shared image collection with no
                        // title or description and returns its content Uri as a string.
                        String inserted = MediaStore.Images.Media.insertImage(
                                contentResolver, bitmap, null, null);
                        if (inserted == null) {
                            Logger.error("ShareManager---bitmap2Uri insertImage failed");
                            return;
                        }
                        uri = Uri.parse(inserted);
                    }
                    // The callback is never invoked when the permission is denied before Q, or the
                    // bitmap is unusable, so the share silently does nothing in those cases.
                    callback.onImageUriReady(uri);
                }
            }
        });
    }


    /**
     * Scans every installed application and compares package names exactly, so the cost grows with
     * the number of installed apps. Flags 0 asks for no extra metadata.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) return true;
        }
        return false;
    }


    /**
     * Whichever Facebook share runs first creates both together, and later shares reuse them until
     * onActivityResult clears them.
     */
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    /**
     * This acts only while a Facebook share has set up callbackManager. It forwards every result
     * regardless of request code, then drops the dialog and manager so the next Facebook share
     * creates a fresh pair.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            shareDialog = null;
            callbackManager = null;
        }
    }

    /**
     * When the Line package is absent, the uninstall toast is shown and the method returns.
     * Otherwise the image is saved and sent with ACTION_SEND.
     */
    public void shareImageToLine(Context context, Bitmap bitmap) {
        if(!isAppInstalled(context, "jp.naver.line.android")){
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_base_line_uninstall_text"));
            return;
        }
        // An exception thrown out of the permission request call becomes an error toast plus a log
        // line.
        try {
            requestStoragePermissionAndShare(context, bitmap, new ShareCallback() {
                @Override
                public void onImageUriReady(Uri uri) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                    // Lists every activity that accepts the image. Any one in the Line package
                    // whose class name contains Chat becomes the explicit target, and if several
                    // match, the last one found wins. With no match the intent stays implicit and
                    // the system picks a handler.
                    List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent, 0);
                    for (ResolveInfo info : resInfos) {
                        if (info.activityInfo.packageName.equals("jp.naver.line.android") && info.activityInfo.name.contains("Chat")) {
                            shareIntent.setClassName(info.activityInfo.packageName,info.activityInfo.name);
                        }
                    }
                    context.startActivity(shareIntent);
                }
            });
        } catch (Exception e) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_base_line_share_img_error"));
            Logger.info("shareLineImage error" + e.getMessage());
        }
    }

    public void shareImageToFacebook(final Context context,  Bitmap bitmap, final IEASdkAPICallback.ISdkFbShareCallback callback) {
        if(!isAppInstalled(context, "com.facebook.katana")){
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_base_facebook_uninstall_text"));
            return;
        }
        // The dialog is created once and reused until onActivityResult clears it, and the
        // CallbackManager is created alongside it so both serve the same share.
        if (shareDialog == null) {
            shareDialog = new ShareDialog((Activity) context);
            callbackManager = CallbackManager.Factory.create();
        }
        // Each outcome is logged and mapped to one of the three callback methods, so callback must
        // not be null.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.error("ShareManager---\u5206\u4eab\u6210\u529f\uff1a");
                callback.onShareSuccess();
            }

            @Override
            public void onCancel() {
                Logger.error("ShareManager---\u5206\u4eab\u53d6\u6d88\uff1a");
                callback.onShareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                Logger.error("ShareManager---\u5206\u4eab\u5931\u8d25\uff1a" + error.getMessage());
                callback.onShareError();
            }
        });
        // The bitmap goes straight into the share content, so this path needs no storage
        // permission and writes no file.
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        shareDialog.show(content);
    }

    public void shareTextToLine(Context context,String text) {
        if (isAppInstalled(context, "jp.naver.line.android")) {
            // The text is encoded, so characters such as # ? % stay part of the message.
            Uri uri = Uri.parse("line://msg/text/"+Uri.encode(text));
            Intent shareIntent = new Intent(Intent.ACTION_VIEW,uri);
            context.startActivity(shareIntent);
        } else {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_base_line_uninstall_text"));
        }
    }

    /**
     * Unlike the image share, this makes no install check, and the link goes through the same
     * shared dialog and callback flow.
     */
    public void shareLinkToFacebook(Context context, String shareUrl, final IEASdkAPICallback.ISdkFbShareCallback callback) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog((Activity) context);
            callbackManager = CallbackManager.Factory.create();
        }
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.error("ShareManager---\u5206\u4eab\u6210\u529f\uff1a");
                callback.onShareSuccess();
            }

            @Override
            public void onCancel() {
                Logger.error("ShareManager---\u5206\u4eab\u53d6\u6d88\uff1a");
                callback.onShareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                Logger.error("ShareManager---\u5206\u4eab\u5931\u8d25\uff1a" + error.getMessage());
                callback.onShareError();
            }
        });
        // shareUrl is parsed as given, so it must be a full URL string; a null shareUrl fails
        // inside Uri.parse.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareUrl))
                .build();
        shareDialog.show(content);
    }

    public void shareImageToInstagram(Context context, Bitmap bitmap) {
        if (!isAppInstalled(context, "com.instagram.android")) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_base_ins_uninstall_text"));
            return;
        }
        requestStoragePermissionAndShare(context, bitmap, new ShareCallback() {
            @Override
            public void onImageUriReady(Uri uri) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser lets the user pick any app that accepts images, so the share is not
                // limited to the Instagram package.
                context.startActivity(Intent.createChooser(shareIntent, "Share to"));
            }
        });
    }

    public void shareImageToInstagramStory(Context context, Bitmap bitmap) {
        if (!isAppInstalled(context, "com.instagram.android")) {
            ToastManager.getInstance(context).makeCommonToast(ResourceUtils.getString(context, "ea_base_ins_uninstall_text"));
            return;
        }
        requestStoragePermissionAndShare(context, bitmap, new ShareCallback() {
            @Override
            public void onImageUriReady(Uri uri) {
                // The story intent carries the image as interactive_asset_uri, with white top and
                // bottom backgrounds.
                Intent storyIntent = new Intent("com.instagram.share.ADD_TO_STORY");
                storyIntent.setType("image/*");
                storyIntent.putExtra("interactive_asset_uri", uri);
                storyIntent.putExtra("top_background_color", "#FFFFFF");
                storyIntent.putExtra("bottom_background_color", "#FFFFFF");
                // Read access to the Uri is granted to the Instagram package before launch so it
                // can open the saved image.
                context.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // If no activity handles the story action, nothing happens and the user gets no
                // message. The result with request code 0 reaches onActivityResult only if the
                // host forwards it there.
                if (context.getPackageManager().resolveActivity(storyIntent, 0) != null) {
                    ((Activity) context).startActivityForResult(storyIntent, 0);
                }
            }
        });
    }

}
