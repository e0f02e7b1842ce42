/*
 * Plays a looping frame animation on a SurfaceView from its own background thread. Frames come
 * from a list of Drawables or from image file paths. Each tick of run locks the canvas, paints a
 * background image or black, draws the current frame into a box centred by setImage, posts the
 * canvas and sleeps gapTime. surfaceCreated tells the host activity and starts the thread;
 * surfaceDestroyed clears the running flag and sets the static mIsDestroy, which makes start
 * refuse. Frames, size and background must be set before the surface appears, and the listener
 * hears onStart and onStop around the loop.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class FrameAnimation
extends SurfaceView
implements SurfaceHolder.Callback,
Runnable {
    /**
     * Decoded from bgpath on first use and kept across ticks until bgrecyle recycles it.
     */
    private Bitmap backgroundBitmap = null;
    /**
     * Holds the frame made this tick; the finally block recycles it after each post, so it is
     * never reused across ticks.
     */
    private Bitmap currentBitmap;
    private Canvas canvas;
    /**
     * Set by whichever frame-source setter ran last; frameIndex wraps at this value.
     */
    private int frameCount;
    private int frameIndex;
    /**
     * Milliseconds slept after every tick and once in surfaceDestroyed; the default 150 gives
     * about 6.7 ticks per second.
     */
    private int gapTime = 150;
    /**
     * Static, so every instance shares it; surfaceDestroyed sets it true, surfaceCreated sets it
     * false, and start spawns no thread while it is true.
     */
    public static boolean mIsDestroy = false;
    private int imageHeight = 0;
    private int imageWidth = 0;
    private List frameDrawables;
    private ArrayList bitmapPaths;
    private SurfaceHolder holder;
    private boolean running = true;
    private Paint paint = new Paint();
    /**
     * Set by drawblack; switches the frame draw to the background bitmap.
     */
    private boolean blackMode = false;
    public String bgpath = null;
    private boolean warmingUp = true;
    private int tickCount = 0;
    /**
     * With the defaults, warm-up ends on tick 20, about 20 × 150 ms = 3 s after the loop starts,
     * plus draw time.
     */
    private int warmupTicks = 20;

    /**
     * Only this constructor stores context, and surfaceCreated starts playback only when context
     * is set, so a view built through the other constructors never starts on its own.
     */
    public FrameAnimation(Context context) {
        this(context, null);
        this.context = context;
        this.init();
    }

    public FrameAnimation(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.init();
    }

    public FrameAnimation(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
        this.init();
    }

    /**
     * Registers this view for surface callbacks and puts its surface above the window in an RGBA
     * format.
     */
    private void init() {
        this.holder = this.getHolder();
        this.holder.setFormat(PixelFormat.RGBA_8888);
        this.holder.addCallback(this);
        this.setZOrderOnTop(true);
        this.setZOrderMediaOverlay(true);
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.i("FrameAnimation", "surfacecreate success");
        // The context is cast to UnityPlayerNativeActivityPico, so it must be that activity; the
        // draw thread starts only after changeSurface returns.
        if (this.context != null) {
            ((UnityPlayerNativeActivityPico)this.context).changeSurface();
            mIsDestroy = false;
            this.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.i("FrameAnimation", "Surface is destroy");
        // The loop checks running once per tick; sleeping one gapTime gives it about one interval
        // to see the flag before mIsDestroy is set.
        this.running = false;
        try {
            Thread.sleep(this.gapTime);
        }
        catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
        mIsDestroy = true;
    }

    /**
     * Width and height in pixels of the box frames are drawn into, centred in the view.
     */
    public void setImage(int width, int height) {
        this.imageHeight = height;
        this.imageWidth = width;
    }

    /**
     * With null, each tick clears to black instead of drawing a background image.
     */
    public void setBgSrc(String path) {
        this.bgpath = path;
    }

    @Override
    public void run() {
      
        // onStart runs on the draw thread, not the UI thread.
        if (this.onFrameFinishedListener != null) {
            this.onFrameFinishedListener.onStart();
        }
        while(this.running){
            ++tickCount;
            // after the warm-up ticks the activity no longer finishes when paused
            if (this.warmingUp && tickCount >= warmupTicks) {
                warmingUp = false;           
                UnityPlayerNativeActivityPico.shouldFinish = false;         
            }
            // With neither frame source set, the else branch logs and stops the loop after one
            // tick.
            if (this.frameDrawables != null || this.bitmapPaths != null) {
                if (this.holder != null) {
                    // lockCanvas can return null while the surface is not ready; drawing is then
                    // skipped, but frameIndex still advances in finally.
                    this.canvas = this.holder.lockCanvas();
                }
                try {
                    if (this.holder != null && this.canvas != null) {
                        if (this.bgpath != null) {
                            if (this.backgroundBitmap == null) {
                                this.backgroundBitmap = BitmapFactory.decodeFile(this.bgpath);
                            }
                            Rect dst;
                            Rect src;
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.STROKE);
                            // The whole background image is stretched to the full view, without
                            // keeping its aspect ratio.
                            src = new Rect(0, 0, this.backgroundBitmap.getWidth(), this.backgroundBitmap.getHeight());
                            dst = new Rect(0, 0, this.getWidth(), this.getHeight());
                            this.canvas.drawBitmap(this.backgroundBitmap, src, dst, paint);
                        } else {
                            this.canvas.drawColor(Color.BLACK);
                        }
                        // Drawables win over file paths when both are set; the frame is converted
                        // or decoded fresh on every tick.
                        if (this.frameDrawables != null && this.frameDrawables.size() > 0) {
                            this.currentBitmap = FrameAnimation.drawableToBitmap((Drawable)this.frameDrawables.get(this.frameIndex));
                        } else if (this.bitmapPaths != null && this.bitmapPaths.size() > 0) {
                            this.currentBitmap = BitmapFactory.decodeFile((String)this.bitmapPaths.get(this.frameIndex));
                        }
                        Rect src;
                        Rect dst;
                        if (!this.blackMode) {
                            this.paint.setAntiAlias(true);
                            this.paint.setStyle(Paint.Style.STROKE);
                            src = new Rect(0, 0, this.currentBitmap.getWidth(), this.currentBitmap.getHeight());
                            // Centres an imageWidth by imageHeight box: for a 1080-wide view and
                            // imageWidth 400, left is (1080-400)/2 = 340 and right is 400+340 =
                            // 740. If setImage was never called, both sizes are 0 and the box is
                            // empty.
                            dst = new Rect((this.getWidth() - this.imageWidth) / 2, (this.getHeight() - this.imageHeight) / 2, this.imageWidth + (this.getWidth() - this.imageWidth) / 2, this.imageHeight + (this.getHeight() - this.imageHeight) / 2);
                            this.canvas.drawBitmap(this.currentBitmap, src, dst, this.paint);
                        } else {
                            // In black mode the frame is decoded but not drawn; the background
                            // bitmap goes into the centred box instead.
                            if (this.backgroundBitmap == null) {
                                this.backgroundBitmap = BitmapFactory.decodeFile(this.bgpath);
                            }
                            this.paint.setAntiAlias(true);
                            this.paint.setStyle(Paint.Style.STROKE);
                            src = new Rect(0, 0, this.currentBitmap.getWidth(), this.currentBitmap.getHeight());
                            dst = new Rect((this.getWidth() - this.imageWidth) / 2, (this.getHeight() - this.imageHeight) / 2, this.imageWidth + (this.getWidth() - this.imageWidth) / 2, this.imageHeight + (this.getHeight() - this.imageHeight) / 2);
                            this.canvas.drawBitmap(this.backgroundBitmap, src, dst, this.paint);
                        }
                        // Wraps from the last frame to -1 here, and the finally block then adds
                        // one, so playback restarts at frame 0. Example with frameCount 4:
                        // 0,1,2,3,0,1.
                        if (this.frameIndex == this.frameCount - 1) {
                            this.frameIndex = -1;
                        }
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                finally {
                    // Runs even when drawing threw, so a failing frame is skipped, not retried;
                    // the bound check keeps the index inside the list.
                    ++this.frameIndex;
                    if (this.frameIndex >= this.frameCount) {
                        this.frameIndex = 0;
                    }
                    if (this.canvas != null && this.holder != null) {
                        // Pairs every successful lockCanvas with a post, even after an exception.
                        this.holder.unlockCanvasAndPost(this.canvas);
                    }
                    if (this.currentBitmap != null) {
                        this.currentBitmap.recycle();
                    }
                }
            } else {
                Log.e("frameview", "the bitmapsrcIDs is null");
                this.running = false;
            }
            try {
                // Sleeps after every tick, so one frame lasts gapTime plus draw time.
                Thread.sleep(this.gapTime);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // onStop runs however the loop ended: stop, the back key, surfaceDestroyed or no frame
        // source.
        if (this.onFrameFinishedListener != null) {
            this.onFrameFinishedListener.onStop();
        }
    }

    public void start() {
        if (!mIsDestroy) {
            // Each call restarts at frame 0 on a new thread.
            this.frameIndex = 0;
            this.running = true;
            new Thread(this).start();
        } else {
            try {
                throw new Exception("IllegalArgumentException:Are you sure the SurfaceHolder is not destroyed");
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public void setBitmapResoursID(List drawables) {
        this.frameDrawables = drawables;
        // frameCount follows this list's size.
        this.frameCount = drawables.size();
    }

    public void setmBitmapResourcePath(ArrayList paths) {
        this.bitmapPaths = paths;
        this.frameCount = paths.size();
    }

    /**
     * Milliseconds between ticks; it takes effect on the next sleep.
     */
    public void setGapTime(int gapTime) {
        this.gapTime = gapTime;
    }

    public void stop() {
        this.running = false;
    }

    public void reStart() {
        // Only sets the flag; once run has returned this resumes nothing, and a new loop needs
        // start.
        this.running = true;
    }

    /**
     * Told when FrameAnimation's draw loop starts and when it ends.
     */
    public interface OnFrameFinishedListener {
        void onStart();

        void onStop();
    }

    private OnFrameFinishedListener onFrameFinishedListener;

    /**
     * Set it before the surface is created, or onStart is missed.
     */
    public void setOnFrameFinisedListener(OnFrameFinishedListener onFrameFinishedListener) {
        this.onFrameFinishedListener = onFrameFinishedListener;
    }

    private Context context;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key ends the draw loop.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.running = false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // An OPAQUE drawable needs no alpha and gets RGB_565; anything else
        // keeps alpha with ARGB_8888. Drawables without intrinsic size give -1 and make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), (drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565));
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public void bgrecyle() {
        if (this.backgroundBitmap != null) {
            this.backgroundBitmap.recycle();
        }
    }

    public void drawblack() {
        // Nothing here clears blackMode, so it lasts for the life of the view.
        this.blackMode = true;
    }

}
