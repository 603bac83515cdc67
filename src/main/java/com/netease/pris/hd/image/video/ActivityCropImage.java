package com.netease.pris.hd.image.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.netease.pris.hd.R;

/**
 * Crops a picture to a square for an avatar. The picture comes in, and the square goes back, as
 * the "data" extra; RESULT_NO_PICTURE when no picture came, RESULT_TOO_SMALL when it is too small
 * for an avatar.
 */
public class ActivityCropImage extends Activity implements View.OnClickListener {

    public static final int RESULT_NO_PICTURE = 1000;
    public static final int RESULT_TOO_SMALL = 1001;

    /** the smallest side an avatar is cut from */
    static final int MIN_SIZE = 32;

    Bitmap picture;

    public static void startCrop(Activity activity, int requestCode, Bitmap picture) {
        Intent intent = new Intent(activity, ActivityCropImage.class);
        intent.putExtra("data", picture);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picture = getIntent().getParcelableExtra("data");
        if (picture == null) {
            setResult(RESULT_NO_PICTURE);
            finish();
            return;
        }
        setContentView(R.layout.crop_image);
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(picture);
        findViewById(R.id.crop_ok).setOnClickListener(this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_ok) {
            int size = Math.min(picture.getWidth(), picture.getHeight());
            if (size < MIN_SIZE) {
                setResult(RESULT_TOO_SMALL);
            } else {
                Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - size) / 2,
                        (picture.getHeight() - size) / 2, size, size);
                setResult(RESULT_OK, new Intent().putExtra("data", square));
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
