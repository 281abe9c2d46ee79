/*
 * Opens the system picker for images when started with KEY_UMENG_GET_PHOTO set to 1. It hands a
 * successful pick to UMengFeedbackPresenterAdapter and then closes. Any other start, a cancel or
 * an empty result closes the screen with nothing handed over.
 */
package com.pridatra.umeng.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 从相册选一张图片发给开发者：打开系统的图片选择，把结果交给UMengFeedbackPresenterAdapter，然后关闭
 */
public class UMengFeedbackPhotoActivity extends Activity {

    private static final int REQUEST_CODE_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, so starting the screen without it just closes it.
        if (getIntent().getIntExtra("KEY_UMENG_GET_PHOTO", 0) == 1) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_PICK);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter is called only when a picked image URI is present.
        if (requestCode == REQUEST_CODE_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            UMengFeedbackPresenterAdapter.getInstance(null).getPhotoFromAlbum(data);
        }
        // The screen finishes whatever the result, so it never stays visible after the picker
        // returns.
        finish();
    }
}
