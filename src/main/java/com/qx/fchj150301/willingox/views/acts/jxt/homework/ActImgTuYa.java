/*
 * Lets the user draw red freehand strokes straight into a mutable copy of an image and save the
 * result as a JPEG. A remote image is downloaded first; a local path is decoded directly. Touches
 * are mapped from view coordinates into bitmap pixels, so the strokes land on the image whatever
 * scaling the ImageView applies. Both load and save failures end the screen through fail(), and
 * success returns the new file's path.
 */
package com.qx.fchj150301.willingox.views.acts.jxt.homework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A teacher marks up a homework image ("imgPath", an address or a local path) with the finger;
 * 完成 saves the marked copy and returns its path as "key_image_path". When the image cannot be
 * loaded or saved, the result code is -111.
 */
public class ActImgTuYa extends FBaseAct {
    /**
     * Custom result code that callers compare against to detect a failed load or save.
     */
    private static final int RESULT_ERROR = -111;

    private ImageView ivPicter;
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Colour, style and stroke width are set in show(), once the bitmap size is known.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The previous touch point in bitmap pixels; each move event draws a line from here to the new
     * point.
     */
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_img_tu_ya);
        setText("涂鸦");
        ivPicter = (ImageView) findViewById(R.id.iv_picter);
        String path = getIntent().getStringExtra("imgPath");
        // Any "http"-prefixed path, https included, is downloaded to UrlPath.imagePath and named
        // after its last path segment, so "…/a/b.jpg" is saved as "b.jpg".
        if (path.startsWith("http")) {
            new NetUtils().setUrl(path)
                    .setRequestCode(RequestCode.DOWNLOAD)
                    .put("file", new File(UrlPath.imagePath, path.substring(path.lastIndexOf('/') + 1)))
                    .getData(new NetworkResult() {
                        @Override
                        public void sucess(Object o) {
                            show((File) o);
                        }

                        @Override
                        public void failed(Object o) {
                            fail();
                        }
                    });
        } else {
            show(new File(path));
        }
    }

    private void show(File file) {
        // decodeFile returns null for a missing or undecodable file, and that case goes to fail().
        Bitmap src = BitmapFactory.decodeFile(file.getPath());
        if (src == null) {
            fail();
            return;
        }
        // Decoded bitmaps can be immutable, and a Canvas needs a mutable bitmap, so the image is
        // copied.
        bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The line keeps the same look whatever the image size: 1/100 of its width.
        paint.setStrokeWidth(Math.max(3, bitmap.getWidth() / 100f));
        ivPicter.setImageBitmap(bitmap);
        ivPicter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch points are taken back through the view's image matrix into bitmap pixels.
                Matrix inverse = new Matrix();
                ivPicter.getImageMatrix().invert(inverse);
                float[] pt = {event.getX(), event.getY()};
                inverse.mapPoints(pt);
                // ACTION_DOWN draws nothing and only records the start, so a new stroke does not
                // join onto the end of the previous one.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    canvas.drawLine(lastX, lastY, pt[0], pt[1], paint);
                    // The bitmap changed in place, so the view must be told to redraw it.
                    ivPicter.invalidate();
                }
                lastX = pt[0];
                lastY = pt[1];
                return true;
            }
        });
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        UrlPath.exist(UrlPath.imagePath);
        // The millisecond timestamp gives each save its own file name.
        File out = new File(UrlPath.imagePath, "tuya_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(out);
            // The strokes are flattened into the JPEG, and quality 90 makes it a lossy copy.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (IOException e) {
            fail();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("key_image_path", out.getPath()));
        exitAct();
    }

    private void fail() {
        // No path extra is put in the error result.
        setResult(RESULT_ERROR, new Intent());
        exitAct();
    }
}
