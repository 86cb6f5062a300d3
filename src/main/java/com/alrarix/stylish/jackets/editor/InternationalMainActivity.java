/*
 * Runs a portrait camera preview and lets the user lay one garment picture, chosen from a men's or
 * women's list, over a captured frame or a picked gallery image in a DraggableImageView, then
 * writes that view's drawing cache to a timestamped PNG. The camera opens in surfaceCreated,
 * previews from surfaceChanged and is released in surfaceDestroyed; takePicture hands the frame to
 * jpegPictureCallback, which rebuilds the canvas and swaps the capture bar for the save/discard
 * bar. Save waits three seconds, then saveData writes the file and returns the screen to capture
 * mode. replaceMap holds the one overlay id that every garment-adding path shares.
 */
package com.alrarix.stylish.jackets.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.alrarix.stylish.jackets.editor.adapter.MenAdaptor;
import com.alrarix.stylish.jackets.editor.adapter.WomenAdapter;
import com.alrarix.stylish.jackets.editor.constant.Constant;
import com.alrarix.stylish.jackets.editor.dragview.DraggableBitmap;
import com.alrarix.stylish.jackets.editor.dragview.DraggableImageView;
import com.alrarix.stylish.jackets.editor.gallery.MyGallery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Camera preview screen that composites a chosen garment overlay on a captured photo or a picked
 * gallery image and saves the result as a PNG. It owns the camera between surfaceCreated and
 * surfaceDestroyed and holds a screen wake lock while it is in front.
 */
public class InternationalMainActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.PictureCallback rawPictureCallback, jpegPictureCallback;
    private Camera.ShutterCallback shutterCallback;
    /**
     * True only after surfaceChanged has started a preview and until it or surfaceDestroyed stops
     * it, so a repeated surfaceChanged stops the running preview before attaching the holder
     * again.
     */
    boolean cameraview = false;
    private RelativeLayout saveDiscardLayout, takePictureLayout, menListViewLayout, womenListViewLayout;
    private MenAdaptor menAdaptor;
    private WomenAdapter womenAdapter;
    private ListView menListView, womenListView;
    /**
     * Last garment decoded from either list; null until one is chosen, and the JPEG callback lays
     * it over each new capture.
     */
    private Bitmap bitmap;
    private Bitmap captureBitmap;
    private Button discardBtn, saveBtn, btn_rotate, pickPhotoButton;
    private DraggableImageView canvasImage;
    private InterstitialAd mInterstitialAd;
    private ImageView takePictureBtn, galleryBtn, openMenList, openWomenList, img;
    public Context context;
    /**
     * One toggle shared by both list buttons, starting false, so the first tap of either button
     * takes its hide branch and sets it true, and only the next tap opens a list; a tap on the
     * other button in between flips which branch runs.
     */
    private Boolean flag = false;
    private int screenWidth, screenHeight;
    public ACProgressFlower dialog;
    Activity activity = this;
    private String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
    private String newFolder = "/MenStylishJacketsEditor/";
    /**
     * Only key 1 is used; its value is the id addOverlayBitmap returned for the garment overlay,
     * and its presence makes later picks call replaceOverlayBitmap instead of adding another
     * overlay.
     */
    private HashMap<Integer, Integer> replaceMap = new HashMap<Integer, Integer>();
    private PowerManager.WakeLock mWakeLock;
    Boolean flg = false;
    /**
     * Chooses the angle in the btn_rotates case: 0 gives 90 degrees, 1 gives 180, 2 gives 360, any
     * other value no turn.
     */
    int x = 0;
    /**
     * Full-size decode of the picked gallery image, replaced by its rotated self on every rotate
     * press.
     */
    Bitmap bt;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Released in onPause and taken again in onResume; not counted, so one release lets it go.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        mWakeLock.setReferenceCounted(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/BANNER_AD_UNIT_ID");
        adLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // onResume, which follows onCreate, acquires again; with counting off that second acquire
        // adds nothing.
        mWakeLock.acquire();

        // Screen pixels measured once here size the placeholder, picked images, captured frames
        // and the rotate canvas.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        saveDiscardLayout = (RelativeLayout) findViewById(R.id.saveDiscardLayout);
        takePictureLayout = (RelativeLayout) findViewById(R.id.takePictureLayout);
        menListViewLayout = (RelativeLayout) findViewById(R.id.menListViewLayout);
        womenListViewLayout = (RelativeLayout) findViewById(R.id.womenListViewLayout);

        takePictureBtn = (ImageView) findViewById(R.id.takePictureBtn);
        galleryBtn = (ImageView) findViewById(R.id.galleryBtn);
        openMenList = (ImageView) findViewById(R.id.openMenList);
        openWomenList = (ImageView) findViewById(R.id.openWomenList);
        img = (ImageView) findViewById(R.id.m_imagview);
        discardBtn = (Button) findViewById(R.id.discardBtn);

        takePictureBtn.setVisibility(View.VISIBLE);
        btn_rotate = (Button) findViewById(R.id.btn_rotates);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        pickPhotoButton = (Button) findViewById(R.id.G_button);


        canvasImage = (DraggableImageView) findViewById(R.id.canvasImage);

        // A transparent drawable stretched to the full screen gives the canvas a screen-sized base
        // before any photo exists; discard and a finished save reset to the same base.
        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.trans);
        bit = Bitmap.createScaledBitmap(bit, screenWidth, screenHeight, true);
        canvasImage.setImageBitmap(bit);

        discardBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        openMenList.setOnClickListener(this);
        openWomenList.setOnClickListener(this);
        takePictureBtn.setOnClickListener(this);
        galleryBtn.setOnClickListener(this);
        pickPhotoButton.setOnClickListener(this);
        btn_rotate.setOnClickListener(this);

        menListView = (ListView) findViewById(R.id.menListView);
        womenListView = (ListView) findViewById(R.id.womenListView);

        btn_rotate.setVisibility(View.GONE);

        saveDiscardLayout.setVisibility(View.GONE);

        surfaceView = (SurfaceView) findViewById(R.id.cameraview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // The push-buffer type is deprecated and ignored on newer Android versions, but older ones
        // need it before a camera can draw its preview onto the surface.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        shutterCallback = new Camera.ShutterCallback() {

            public void onShutter() {

            }
        };

        rawPictureCallback = new Camera.PictureCallback() {

            public void onPictureTaken(byte[] data, Camera camera) {

            }
        };

        // Turns the JPEG frame to portrait and puts the chosen overlay back on top of it
        jpegPictureCallback = new Camera.PictureCallback() {

            public void onPictureTaken(byte[] data, Camera camera) {
                Matrix m = new Matrix();
                // A 90-degree turn matches the display orientation set in surfaceCreated.
                m.postRotate(90);
                try {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    captureBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    // Width and height are swapped before the turn so the result ends up
                    // screen-sized: on a 1080x1920 screen the frame is scaled to 1920x1080, and
                    // the 90-degree rotation makes it 1080x1920.
                    captureBitmap = Bitmap.createScaledBitmap(captureBitmap, screenHeight, screenWidth, true);
                    captureBitmap = Bitmap.createBitmap(captureBitmap, 0, 0, captureBitmap.getWidth(), captureBitmap.getHeight(), m, true);
                    canvasImage.setImageBitmap(captureBitmap);

                    // The garment overlay is put back on the new base, reusing the stored id when
                    // one exists; with no garment chosen the capture shows alone.
                    if (bitmap != null) {
                        DraggableBitmap stamp1 = new DraggableBitmap(bitmap);
                        if (!replaceMap.containsKey(1)) {
                            replaceMap.put(1, canvasImage.addOverlayBitmap(stamp1));
                        } else {
                            canvasImage.replaceOverlayBitmap(stamp1, replaceMap.get(1));
                        }
                    }

                } catch (final Throwable e) {
                    // Catching Throwable also covers OutOfMemoryError from decoding a full-size
                    // frame; the message is shown as a toast.
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                } finally {
                    // finally runs on success and failure alike, so the preview stops and the
                    // save/discard bar appears even when decoding failed.
                    camera.stopPreview();
                    takePictureLayout.setVisibility(View.INVISIBLE);
                    saveDiscardLayout.setVisibility(View.VISIBLE);
                }
            }
        };


        menListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // canvasImage may still be hidden by saveData, so it is shown again before the
                // overlay goes on.
                canvasImage.setVisibility(View.VISIBLE);
                // position indexes Constant.menAddress, so the list must have no more rows than
                // that array has entries.
                bitmap = BitmapFactory.decodeResource(getResources(), Constant.menAddress[position]);
                DraggableBitmap stamp1 = new DraggableBitmap(bitmap);

                // The first garment adds an overlay and stores its id under key 1; each later one,
                // from either list, replaces that overlay instead of stacking a second.
                if (!replaceMap.containsKey(1)) {
                    replaceMap.put(1, canvasImage.addOverlayBitmap(stamp1));
                } else {
                    canvasImage.replaceOverlayBitmap(stamp1, replaceMap.get(1));
                }
            }
        });


        // Mirrors the men list, indexing Constant.womenAddress and sharing bitmap and the key-1
        // overlay.
        womenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                canvasImage.setVisibility(View.VISIBLE);
                bitmap = BitmapFactory.decodeResource(getResources(), Constant.womenAddress[position]);
                DraggableBitmap stamp1 = new DraggableBitmap(bitmap);

                if (!replaceMap.containsKey(1)) {
                    replaceMap.put(1, canvasImage.addOverlayBitmap(stamp1));
                } else {
                    canvasImage.replaceOverlayBitmap(stamp1, replaceMap.get(1));
                }
            }
        });

    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Only the SELECT_PHOTO request is handled, and only with RESULT_OK and a returned intent;
        // a cancelled pick leaves the screen unchanged.
        switch (requestCode) {
            case SELECT_PHOTO:
                if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK && null != imageReturnedIntent) {

                    Uri selectedImage = imageReturnedIntent.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // Depends on the MediaStore DATA column giving a readable file path; a
                    // provider without that column gives a null path and decodeFile then returns
                    // null, which the catch below reports.
                    String picturePath = columnIndex == -1 ? null : cursor.getString(columnIndex);

                    cursor.close();

                    // Capture controls are hidden before decoding; the catch shows them again if
                    // the image cannot be loaded.
                    img.setVisibility(View.GONE);

                    takePictureLayout.setVisibility(View.GONE);
                    try {
                        Matrix m = new Matrix();
                        m.postRotate(0);

                        Bitmap transBitmap = BitmapFactory.decodeFile(picturePath);
                        transBitmap = Bitmap.createBitmap(transBitmap, 0, 0, transBitmap.getWidth(), transBitmap.getHeight(), m, true);
                        // The picked image is stretched to exactly the screen size without keeping
                        // its proportions; the rotate button instead fits it.
                        transBitmap = Bitmap.createScaledBitmap(transBitmap, screenWidth, screenHeight, true);
                        canvasImage.setImageBitmap(transBitmap);

                        // A second full-size decode is kept in bt so rotation works from the
                        // original pixels rather than the stretched copy.
                        bt = BitmapFactory.decodeFile(picturePath);
                        canvasImage.setImageBitmap(transBitmap);
                        canvasImage.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                        takePictureLayout.setVisibility(View.VISIBLE);
                        break;
                    }

                    // On success the screen moves to edit mode: capture button hidden, rotate and
                    // save/discard shown.
                    takePictureBtn.setVisibility(View.GONE);
                    saveDiscardLayout.setVisibility(View.VISIBLE);
                    btn_rotate.setVisibility(View.VISIBLE);


                }
        }

    }

    /**
     * True only for a mounted, writable state; a read-only mount gives a different state string
     * and so false. saveData uses it to choose between external storage and the app's files
     * folder.
     */
    public static boolean isSdPresent() {

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Runs after surfaceCreated and on each later size or format change; a running preview is
     * stopped first, then the holder is attached again and the preview restarted, and if attaching
     * throws, cameraview stays false.
     */
    @SuppressWarnings("deprecation")
    public void surfaceChanged(SurfaceHolder holder, int format, int x, int y) {
        Log.e("tag", "surface_changed_called");
        if (cameraview) {
            camera.stopPreview();
            cameraview = false;
            Log.e("tag", "cameraView false");
        }
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                cameraview = true;
                Log.e("tag", "cameraView true");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Camera.open() takes the first back-facing camera; the 90-degree display orientation gives a
     * portrait preview.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.e("tag", "surface_created_called");
        try {
            // If the camera is unavailable the error is only logged and camera stays null, so
            // surfaceChanged skips the preview and the later camera calls in onClick and saveData
            // are skipped or caught.
            camera = Camera.open();
            camera.setDisplayOrientation(90);
        } catch (Exception Err) {
            Err.printStackTrace();
        }
    }

    /**
     * Stops and releases the camera whenever the surface goes, such as when the activity leaves
     * the screen, so the camera is free for other apps; if no camera was opened, the failing call
     * is caught and ignored.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.e("tag", "surface_destroyted_called");

        try {
            camera.stopPreview();
            camera.release();
            camera = null;
            cameraview = false;

        } catch (Exception e2) {

        }

    }

    private static final int SELECT_PHOTO = 100;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.galleryBtn:
                Intent i = new Intent(InternationalMainActivity.this, MyGallery.class);
                startActivity(i);

                break;
            case R.id.G_button:
                // The system picker lists images from external media; the chosen one arrives in
                // onActivityResult under SELECT_PHOTO.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);

                break;

            case R.id.takePictureBtn:

                // Edit controls are hidden now; the JPEG callback shows the save/discard bar once
                // the frame is in.
                saveDiscardLayout.setVisibility(View.GONE);
                btn_rotate.setVisibility(View.GONE);
                try {


                    // The JPEG callback does all the compositing; the
                    // raw callback and the shutter callback do nothing.
                    camera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);

                } catch (Exception er) {
                    // If the camera is missing or refuses the capture, the error is only logged
                    // and the controls stay hidden.
                    er.printStackTrace();
                }

                break;
            case R.id.openMenList:

                // Opening the men list first drops the women adapter so only one list adapter is
                // held at a time.
                womenListView.setAdapter(null);
                if (womenAdapter != null) {
                    womenAdapter = null;
                }
                System.gc();
                // Trace from a fresh start: flag false, so the first tap hides the list and sets
                // true; the next tap builds a new MenAdaptor, shows the list, hides the women
                // button and sets false.
                if (flag == true) {
                    menAdaptor = new MenAdaptor(InternationalMainActivity.this);
                    menListView.setAdapter(menAdaptor);
                    openWomenList.setVisibility(View.INVISIBLE);
                    menListViewLayout.setVisibility(View.VISIBLE);
                    flag = false;
                } else {
                    openWomenList.setVisibility(View.VISIBLE);
                    menListViewLayout.setVisibility(View.GONE);
                    flag = true;
                }

                break;
            case R.id.openWomenList:

                menListView.setAdapter(null);
                if (menAdaptor != null) {
                    menAdaptor = null;
                }

                // Same toggle on the shared flag as openMenList; the women list opens on the tap
                // that finds flag true.
                if (flag == true) {
                    womenAdapter = new WomenAdapter(InternationalMainActivity.this);
                    womenListView.setAdapter(womenAdapter);
                    womenListViewLayout.setVisibility(View.VISIBLE);
                    flag = false;
                } else {
                    womenListViewLayout.setVisibility(View.GONE);
                    flag = true;
                }


                break;
            case R.id.btn_rotates:

                Matrix m1 = new Matrix();

                try {
                    switch (x) {
                        case 0:
                            m1.postRotate(90);
                            break;
                        case 1:
                            m1.postRotate(180);
                            break;
                        case 2:
                            m1.postRotate(360);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // bt itself is replaced, so turns add up: with x at 0, two presses turn the picked
                // image 180 degrees.
                bt = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), m1, true);
                // bt keeps its full size, so each rotation starts from the picked pixels; the canvas
                // gets it fitted, with its proportions kept, into a black screen-sized image.
                Bitmap fitted = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                fitted.eraseColor(Color.BLACK);
                Matrix fit = new Matrix();
                // CENTER scales by the smaller of the two ratios and centres the result: a
                // 3000x4000 bt on a 1080x1920 screen scales by min(0.36, 0.48) = 0.36 to
                // 1080x1440, leaving 240-pixel black bands above and below.
                fit.setRectToRect(new RectF(0, 0, bt.getWidth(), bt.getHeight()), new RectF(0, 0, screenWidth, screenHeight), Matrix.ScaleToFit.CENTER);
                new Canvas(fitted).drawBitmap(bt, fit, null);
                canvasImage.setImageBitmap(fitted);

                break;

            case R.id.discardBtn:

                // Discard returns to capture mode: preview restarted if a camera is open, capture
                // bar shown, save/discard hidden and the canvas reset to the transparent base.
                img.setVisibility(View.GONE);
                takePictureBtn.setVisibility(View.VISIBLE);

                if (camera != null) {
                    camera.startPreview();
                }
                System.gc();
                takePictureLayout.setVisibility(View.VISIBLE);
                saveDiscardLayout.setVisibility(View.INVISIBLE);

                Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.trans);
                bit = Bitmap.createScaledBitmap(bit, screenWidth, screenHeight, true);
                canvasImage.setImageBitmap(bit);

                break;
            case R.id.saveBtn:

                // A new interstitial is requested on every save and shows itself from onAdLoaded
                // whenever loading finishes.
                loadInterstitial();
                dialog = new ACProgressFlower.Builder(this)
                        .direction(100).themeColor(Color.WHITE)
                        .text("Saving...").fadeColor(Color.TRANSPARENT).build();
                dialog.show();

                Handler handlerdata = new Handler();
                // saveData runs after a fixed three seconds on the main thread while the progress
                // dialog is showing; the delay is a set time and does not wait for any particular
                // event.
                handlerdata.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveData();
                        // The dialog is dismissed after saveData returns, whether it saved or
                        // stopped at an error toast.
                        dialog.dismiss();
                    }
                }, 3000);

                break;
        }
    }

    public void loadInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                mInterstitialAd.show();
                super.onAdLoaded();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });


    }

    @SuppressWarnings("deprecation")
    private void saveData() {

        String SDCardLocation = null;
        btn_rotate.setVisibility(View.GONE);
        takePictureBtn.setVisibility(View.VISIBLE);
        canvasImage.setVisibility(View.GONE);
        // External storage is used when mounted, else a folder under the app's private files
        // directory, whose parent getFilesDir creates, so a single mkdir suffices.
        if (isSdPresent()) {

            File folder = new File(extStorageDirectory + newFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            SDCardLocation = extStorageDirectory + newFolder;


        } else {
            try {


                File myNewFolder = new File(this.getFilesDir() + newFolder);
                if (!myNewFolder.exists()) {
                    myNewFolder.mkdir();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SDCardLocation = this.getFilesDir() + newFolder;

        }

        Calendar currentDate = Calendar.getInstance();
        // The pattern gives year, month name abbreviated in the default locale, two-digit day,
        // hour without padding, minutes and seconds, so names differ only from one second to the
        // next.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMMddHmmss");
        String dateNow = formatter.format(currentDate.getTime());
        File file = new File(SDCardLocation + dateNow + ".9.PNG");
        try {


            Log.e("tag", "picture save");

            FileOutputStream fos = new FileOutputStream(file);


            canvasImage.setDrawingCacheEnabled(true);
            // The drawing cache is read and passed to createBitmap while caching is still on,
            // since turning it off discards the cache.
            Bitmap b = Bitmap.createBitmap(canvasImage.getDrawingCache());
            canvasImage.setDrawingCacheEnabled(false);
            // PNG is lossless, so the quality value 100 has no effect; saved is false if
            // compression fails.
            boolean saved = b.compress(Bitmap.CompressFormat.PNG, 100, fos);

            try {
                fos.flush();
                fos.close();
                // The media scan request is sent only after the stream has closed, so the scanner
                // sees the finished file.
                scanPhoto(file.toString());
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
            }
            // A failed compress or close ends the save here with an error toast, before the screen
            // is reset.
            if (!saved) {
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, "Successfully saved", Toast.LENGTH_SHORT).show();

            System.gc();
            // Without a camera (the surface went while the save waited) surfaceChanged starts the
            // preview again when the surface comes back.
            if (camera != null) {
                camera.startPreview();
            }
            takePictureLayout.setVisibility(View.VISIBLE);
            saveDiscardLayout.setVisibility(View.GONE);
            Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.trans);
            bit = Bitmap.createScaledBitmap(bit, screenWidth, screenHeight, true);
            canvasImage.setImageBitmap(bit);
            canvasImage.setVisibility(View.VISIBLE);
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
        } catch (FileNotFoundException e) {
            // Raised when the folder could not be created or is not writable; only a toast follows
            // and the screen is not reset.
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Broadcasts a media-scan request for the file so gallery and other media apps can list it.
     */
    private void scanPhoto(final String imageFileName) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imageFileName);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Deletes the app cache directory and everything in it; any exception is ignored.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth first: each child is deleted before its parent, and the first failure returns false at
     * once, leaving the rest in place. A plain file skips the loop and is deleted directly; the
     * result is that of the final delete.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Teardown: the overlay id map is emptied, overlays removed from the canvas, the captured
     * frame recycled, both adapters dropped and the wake lock released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        replaceMap = new HashMap<Integer, Integer>();
        canvasImage.removeAll();
        if (captureBitmap != null) {
            captureBitmap.recycle();
            captureBitmap = null;
        }
        womenListView.setAdapter(null);
        if (womenAdapter != null) {
            womenAdapter = null;
        }
        menListView.setAdapter(null);
        if (menAdaptor != null) {
            menAdaptor = null;
        }
        mWakeLock.release();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWakeLock.release();
    }

    /**
     * Detaching the listener stops an interstitial that finishes loading after leaving from being
     * shown by this screen.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
        }
        super.onBackPressed();
    }
}
