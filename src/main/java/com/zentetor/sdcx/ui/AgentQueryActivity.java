/*
 * Shows a QR code for the address in Constant.url and lets the user save a picture of the
 * surrounding layout to external storage. onCreate sets up the views and shows a loading dialog
 * that cannot be closed by tapping outside it. CreateZX then writes the QR image to a file on a
 * background thread. When that succeeds, it switches to the UI thread, hides the dialog, shows the
 * image and the submit button, and captures rl_screenshots as a bitmap into bmp. Tapping submit
 * hands bmp to savePicture, which writes a JPEG, asks the media scanner to index it and closes the
 * screen.
 */
package com.zentetor.sdcx.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.BaseActivity;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.utils.AndroidChengjingshiUtils;
import com.zentetor.sdcx.utils.QRCodeUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AgentQueryActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_create;
    private TextView tv_submit;
    /**
     * Assigned once in CreateZX before the worker thread starts. The worker writes the QR image to
     * this path, and the UI runnable decodes it back from the same path.
     */
    private String filePath;
    private Dialog dialog;
    private RelativeLayout rl_screenshots;
    /**
     * Stays null until QR generation succeeds. After that it refers to the drawing cache of
     * rl_screenshots, which onDestroy releases.
     */
    private Bitmap bmp;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the drawing cache built in CreateZX, so bmp must not be used after this point.
        rl_screenshots.destroyDrawingCache();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_query);
        initView();
        setBack();
        // Runs after initView because the success callback touches iv_create, tv_submit,
        // rl_screenshots and dialog, all of which initView assigns.
        CreateZX();
    }
    private void initView() {
        new AndroidChengjingshiUtils(this).setImmerseLayout(findViewById(R.id.base_top), true);
        iv_create = (ImageView) findViewById(R.id.iv_create);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        rl_screenshots = (RelativeLayout) findViewById(R.id.rl_screenshots);
        // The loading dialog is shown right away and dismissed only in the success callback of
        // CreateZX.
        dialog = new Dialog(this, R.style.MyDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog != null && !dialog.isShowing() ) {
            // Showing a dialog on an activity that is already finishing can fail with an invalid
            // window token, so the show is skipped in that case.
            if (!isFinishing()) {
                dialog.show();
            }
        }
        tv_submit.setOnClickListener(this);
    }

    /**
     * Writes bm as a quality-90 JPEG to the "sdcx" folder under external storage. On success it
     * broadcasts a media scan, shows a toast and finishes the activity. On an IOException it shows
     * a failure toast and leaves the screen open. A null bitmap stops the method before any file
     * work.
     */
    public void savePicture(Bitmap bm, String fileName) {
        if (bm == null) {
            Toast.makeText(AgentQueryActivity.this, "图片为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        File foder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sdcx");
        if (!foder.exists()) {
            // The result of mkdirs is not checked, so a folder that could not be created shows up
            // later as the IOException caught below.
            foder.mkdirs();
        }
        File myCaptureFile = new File(foder, fileName);
        try {
            if (!myCaptureFile.exists()) {
                myCaptureFile.createNewFile();
            }
            // FileOutputStream truncates an existing file, so a save with the same name replaces
            // the earlier picture.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
            bos.close();
            // Without this broadcast the new file may not appear in gallery apps until the next
            // media scan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(myCaptureFile);
            intent.setData(uri);
            sendBroadcast(intent);
            Toast.makeText(AgentQueryActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(AgentQueryActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // The file name is fixed, so each save replaces the previous "sdcx.jpg".
                savePicture(bmp, "sdcx.jpg");
                break;
        }
    }

    private void CreateZX() {
        // The timestamp gives each run its own file, such as qr_<currentTimeMillis>.jpg under the
        // app file root.
        filePath = getFileRoot(AgentQueryActivity.this) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
        new Thread(new Runnable() {
            @Override
            public void run() {
                //二维码图片大小
                int Size = 800;
                String content = Constant.url;
                Bitmap icon = BitmapFactory.decodeResource(AgentQueryActivity.this.getResources(), R.mipmap.logo_fx);
                // Runs on the worker thread because encoding and writing the file is slow. The
                // result is final so the UI runnable can read it.
                final boolean isSuccess = QRCodeUtil.createQRImage(content, Size, Size, icon, filePath);
                if (isSuccess) {
                    // View changes must happen on the main thread, so everything after a
                    // successful write is posted back to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing() ) {
                                if (!isDestroyed() || !isFinishing()) {
                                dialog.dismiss();
                                }
                            }
                            tv_submit.setVisibility(View.VISIBLE);
                            // The image is decoded from the file that was just written rather than
                            // kept in memory.
                            iv_create.setImageBitmap(BitmapFactory.decodeFile(filePath));
                            // The cache has to be enabled and built before getDrawingCache returns
                            // a bitmap of the layout.
                            rl_screenshots.setDrawingCacheEnabled(true);
                            rl_screenshots.buildDrawingCache();
                            bmp = rl_screenshots.getDrawingCache();

                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Prefers the app-specific external files directory when external storage is mounted and that
     * directory is available. Otherwise it falls back to the internal files directory.
     */
    private String getFileRoot(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
