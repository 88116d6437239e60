/*
 * Implements the archive delegate by calling the archive endpoints with the current player's
 * credentials and passing each UiObserver outcome to the caller's ValueCallback. A detail query is
 * one request. An upload is two chained requests: the file is sent first to get a storage URL
 * keyed by archiveKey, then that URL is saved with the md5 and crc. Both paths read the login
 * result from the UserSession singleton, and a null callback from the caller makes every
 * notification a no-op.
 */
package com.tortatix.easdk_lib.init;

import android.content.Context;

import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.UserSession;
import com.tortatix.easdk_lib.api.ApiRequests;
import com.tortatix.easdk_lib.observer2.UiObserver;
import com.tortatix.easdk_lib.bean.ArchivesDetail;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.UploadResult;
import com.tortatix.easdk_lib.ea.delegate.ArchiveDelegate;

import java.io.File;

public class ArchivesFileApi implements ArchiveDelegate {
    @Override
    public void queryFileDetail(final Context c, String fileName, final IEASdkAPICallback.ValueCallback<ArchivesDetail> back) {
        // The login result is dereferenced without a null check, so this may only be called after
        // login has stored one in UserSession.
        final PlayerLoginResultBean result = UserSession.getInstance().getPlayerLoginResult();

        ApiRequests.getArchive(c, result.getPlayerId(), result.getToken(), fileName, new UiObserver(c) {
            @Override
            protected String setTag() {
                return c.toString();
            }

            @Override
            protected void onError(int statusCode, String errorMsg) {
                if (back != null) {
                    back.onFail(statusCode, errorMsg);
                }
            }

            @Override
            protected void onSuccess(Object result) {
                // The observer's Object result is cast to ArchivesDetail, so a response of another
                // type throws ClassCastException here instead of reaching onFail.
                handleDetail((ArchivesDetail) result);
            }

            protected void handleDetail(ArchivesDetail detail) {
                if (back != null) {
                    back.onSuccess(detail);
                }
            }
        });
    }

    @Override
    public void uploadFile(final Context c, final File file, final String archiveKey, final String md5, final String crc, final IEASdkAPICallback.ValueCallback<Object> back) {
        // Defaults the media type to application/zip; archives in another format must use the
        // overload that takes fileMediaType.
        uploadFile(c, file, archiveKey, md5, crc, "application/zip", back);
    }

    @Override
    public void uploadFile(final Context c, final File file, final String archiveKey, final String md5, final String crc, final String fileMediaType, final IEASdkAPICallback.ValueCallback<Object> back) {
        final PlayerLoginResultBean result = UserSession.getInstance().getPlayerLoginResult();

        // Only the player id goes with the file upload; the token is sent in the later saveArchive
        // step.
        ApiRequests.uploadArchive(c, result.getPlayerId(), archiveKey, fileMediaType, file, new UiObserver(c) {
            @Override
            protected String setTag() {
                return c.toString();
            }

            @Override
            protected void onError(int statusCode, String errorMsg) {
                if (back != null) {
                    back.onFail(statusCode, errorMsg);
                }
            }
            @Override
            protected void onSuccess(Object result) {
                handleUploadResult((UploadResult) result);
            }

            protected void handleUploadResult(UploadResult uploadResult) {
                // The upload must return a URL under the same key it was sent with; for example
                // urls {"slot1": url} with archiveKey "slot2" fails with code -1, and the save
                // step never runs.
                if (uploadResult.getUrls() == null || uploadResult.getUrls().isEmpty() || uploadResult.getUrls().get(archiveKey) == null) {
                    notifyFail(back, -1, "fileName not consistent?");
                    return;
                }

                // Second step: the URL for archiveKey, plus the caller's md5 and crc, is saved
                // with the player id and token read from the session before the upload.
                submitUpload(c, result.getPlayerId(), result.getToken(), archiveKey, uploadResult.getUrls().get(archiveKey), md5, crc, back);
            }
        });
    }

    private void submitUpload(Context c, String playerId, String token, String fileName, String url,
    						  String md5, String crc, final IEASdkAPICallback.ValueCallback<Object> back) {
        // This save request's outcome is what the upload caller receives; success of the file
        // upload alone is never reported.
        ApiRequests.saveArchive(c, playerId, token, fileName, url, md5, crc, new UiObserver<Object>(c) {
            @Override
            protected String setTag() {
                return c.toString();
            }

            @Override
            protected void onError(int statusCode, String errorMsg) {
                notifyFail(back, statusCode, errorMsg);
            }

            @Override
            protected void onSuccess(Object result) {
                notifySuccess(back, result);
            }

            // Lets a save response with no body count as success, so back.onSuccess may be called
            // with null.
            @Override
            protected boolean allowNullResult() {
                return true;
            }
        });
    }

    /**
     * Null-tolerant helper shared by the upload steps; the generic T lets it serve any
     * ValueCallback type.
     */
    private <T> void notifyFail(final IEASdkAPICallback.ValueCallback<T> back, int code, String msg) {
        if (back != null) {
            back.onFail(code, msg);
        }
    }

    private <T> void notifySuccess(final IEASdkAPICallback.ValueCallback<T> back, T result) {
        if (back != null) {
            back.onSuccess(result);
        }
    }
}
