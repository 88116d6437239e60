package com.tortatix.example;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.IEASdkAPICallback;

/**
 * The example game: it does the host's part and no more. It starts the SDK, logs in once init has
 * finished, prints what the SDK answers and forwards its lifecycle and results to the SDK.
 */
public class ExampleGameActivity extends AppCompatActivity {

    public static final int GAME_ID = 1001;
    public static final String GAME_CODE = "example-game-code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        final EASdkPlatform sdk = EASdkPlatform.getInstance();
        sdk.onCreate(this, getIntent());
        sdk.initEASdk(this, GAME_ID, GAME_CODE, new IEASdkAPICallback.ISdkInitCallback() {
            @Override
            public void onInitFinish() {
                System.out.println("game: onInitFinish");
                sdk.sdkLogin(ExampleGameActivity.this, new IEASdkAPICallback.ISdkLoginCallback() {
                    @Override
                    public void onLoginSuccess(String userId, String token) {
                        System.out.println("game: onLoginSuccess userId=" + userId + " token=" + token);
                    }

                    @Override
                    public void onLoginFail() {
                        System.out.println("game: onLoginFail");
                    }

                    @Override
                    public void onLoginCancel() {
                        System.out.println("game: onLoginCancel");
                    }
                }, new IEASdkAPICallback.ISdkLogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        System.out.println("game: onLogoutSuccess");
                    }
                });
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EASdkPlatform.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EASdkPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EASdkPlatform.getInstance().onRequestPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EASdkPlatform.getInstance().onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EASdkPlatform.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        EASdkPlatform.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
