/*
 * Lets the user pick any image through ACTION_GET_CONTENT, reads it whole into memory and uploads
 * it as the head image of the edit copy. ProfileSaveListener ends the step on success. A read
 * failure shows a toast and leaves the step open.
 */
package com.cydelor.challenge.userprofile;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserProfileManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Profile step: the head image, picked from the device's images and uploaded.
 */
public class HeadImageEditActivity extends BaseActivity {
    /**
     * Lets onActivityResult tell the pick's answer apart from other results.
     */
    private static final int REQUEST_CODE_PICK = 1;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_head_image_edit);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_head_image_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_PICK);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other requests and answers without a uri are ignored.
        if (requestCode != REQUEST_CODE_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // Goes through the content resolver, so uris from any image provider can be read.
            InputStream in = getContentResolver().openInputStream(data.getData());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                int len;
                // Reads until read returns -1 at the end of the stream; the 8192-byte buffer sets
                // only the chunk size, and the whole image ends up in memory.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // Closed in finally, so the stream is released even when reading throws.
                in.close();
            }
            // The bytes are sent exactly as picked, with no resizing or re-encoding.
            UserProfileManager.updateHeadImage(UserProfileEditHistory.getInstance().getEditUserInfo(),
                    out.toByteArray(), new ProfileSaveListener(this));
        } catch (IOException e) {
            Toast.makeText(this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
