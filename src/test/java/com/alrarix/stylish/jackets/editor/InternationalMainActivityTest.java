/*
 * Robolectric tests that drive the launched InternationalMainActivity through its buttons, lists,
 * touches and lifecycle. They judge the result by the canvas, the saved files, toasts and view
 * visibility. Each test starts from Start.launch, which creates the activity and its camera
 * surface. FramingCamera answers takePicture with a 640x480 JPEG and can refuse open. Photos
 * answers MediaStore queries with one chosen column. Robolectric bitmap descriptions record how
 * each bitmap was made, so the assertions read the decode, scale, rotate and draw steps from those
 * descriptions.
 */
package com.alrarix.stylish.jackets.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alrarix.stylish.jackets.editor.constant.Constant;
import com.alrarix.stylish.jackets.editor.gallery.MyGallery;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InternationalMainActivityTest.FramingCamera.class)
public class InternationalMainActivityTest {

    /** The device camera: hands takePicture's JPEG callback a 640x480 frame; open fails while another app has it. */
    @Implements(Camera.class)
    public static class FramingCamera extends ShadowCamera {
        /**
         * Static, so it holds for every open. A test that sets it must clear it before its next
         * open, or later opens keep failing.
         */
        static boolean taken;
        @RealObject
        private Camera realCamera;

        @Implementation
        protected static Camera open() {
            // Refuses the camera the way a busy camera service does, so the activity's handling of
            // a failed open can be exercised.
            if (taken) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Otherwise Robolectric's default shadow opens camera 0.
            return ShadowCamera.open(0);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Skips the shutter and raw callbacks and calls the JPEG one at once, so a
            // take-picture tap has finished by the time performClick returns.
            jpeg.onPictureTaken(image(640, 480, "jpg"), realCamera);
        }
    }

    /**
     * ImageIO encodes a blank RGB image of the given size, so the bytes form a real file of that
     * format. The format is an ImageIO name such as "jpg" or "png".
     */
    static byte[] image(int width, int height, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The device's MediaStore: answers one column, DATA or another, with the picked file. */
    public static class Photos extends ContentProvider {
        /**
         * pickPhoto sets both before each pick. They are static because Robolectric creates the
         * provider instance itself.
         */
        static String path, column;

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Only the chosen column exists, so a caller asking for DATA finds it only when column
            // is DATA. The uri, selection, arguments and order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {column});
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ActivityController<? extends Activity> controller;
    private InternationalMainActivity activity;
    private ImageView canvas;

    @Before
    public void launch() throws Exception {
        // Every test gets a fresh activity whose camera preview is already running.
        controller = Start.launch();
        activity = (InternationalMainActivity) controller.get();
        canvas = (ImageView) activity.findViewById(R.id.canvasImage);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
    }

    private Bitmap canvasImage() {
        return ((BitmapDrawable) canvas.getDrawable()).getBitmap();
    }

    private void assertPlaceholder() {
        // The placeholder is the trans drawable scaled to 320 x 470, the canvas size the tests
        // rely on throughout.
        assertTrue(shadowOf(canvasImage()).getDescription().contains("drawable/trans scaled to 320 x 470"));
    }

    /** What the canvas draws: its image, then its overlays. */
    private String drawn() {
        // Sized 320 x 470 to match the canvas image.
        Bitmap out = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        // onDraw is protected, so reflection calls it. The description then lists the canvas image
        // followed by each overlay with its position, for example "men_jacket_2 at (50,100)".
        ReflectionHelpers.callInstanceMethod(canvas, "onDraw", ReflectionHelpers.ClassParameter.from(Canvas.class, new Canvas(out)));
        return shadowOf(out).getDescription();
    }

    private boolean previewing() {
        // The camera field is read by reflection. It is the camera the activity currently holds.
        return shadowOf((Camera) ReflectionHelpers.getField(activity, "camera")).isPreviewing();
    }

    /**
     * performItemClick fires the list's item click listener as a tap on that row would, with a
     * null row view and the position as id.
     */
    private void pickGarment(int list, int position) {
        ((ListView) view(list)).performItemClick(null, position, position);
    }

    private void touch(int action, float x, float y) {
        // Sent through dispatchTouchEvent so the canvas's own touch handling moves overlays, with
        // coordinates in the canvas's frame.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void pickPhoto(int result, String column) throws Exception {
        // A real 200x100 PNG in the cache folder, so decoding it yields a bitmap described by its
        // path.
        File photo = new File(activity.getCacheDir(), "picked.png");
        Files.write(photo.toPath(), image(200, 100, "png"));
        Photos.path = photo.getPath();
        Photos.column = column;
        // Registers Photos under the "media" authority, so the MediaStore content URI resolves to
        // it.
        Robolectric.setupContentProvider(Photos.class, "media");
        tap(R.id.G_button);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands the activity the pick result, with an image URI whose last segment is 1, as if a
        // gallery app had returned it.
        shadowOf(activity).receiveResult(pick.intent, result,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
    }

    private File[] save() {
        tap(R.id.takePictureBtn);
        tap(R.id.saveBtn);
        // Idling three seconds runs the save posted after its delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The tests look under the files folder, which is where saves land when no card is
        // reported.
        return new File(activity.getFilesDir(), "MenStylishJacketsEditor").listFiles();
    }

    @Test
    public void startPreviewsHoldsWakeLockAndShowsBannerAndPlaceholder() {
        // Startup leaves the preview running, the wake lock held, the banner as the ad layout's
        // first child, the placeholder on the canvas and the save bar gone.
        assertTrue(previewing());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(((LinearLayout) view(R.id.adlayout)).getChildAt(0) instanceof AdView);
        assertPlaceholder();
        assertEquals(View.GONE, view(R.id.saveDiscardLayout).getVisibility());
    }

    @Test
    public void listsOpenWithTheirGarmentsInArrayOrderOnTheSharedToggle() {
        tap(R.id.openMenList);
        // Each tap flips the layout: the first hides the list, the second shows it again.
        assertEquals(View.GONE, view(R.id.menListViewLayout).getVisibility());
        tap(R.id.openMenList);
        assertEquals(View.VISIBLE, view(R.id.menListViewLayout).getVisibility());
        ListView men = (ListView) view(R.id.menListView);
        assertEquals(Constant.menAddress.length, men.getAdapter().getCount());
        for (int i = 0; i < Constant.menAddress.length; i++) {
            ImageView row = (ImageView) men.getAdapter().getView(i, null, men);
            // Rows appear in array order: row i shows the drawable created from menAddress[i].
            assertEquals(Constant.menAddress[i], shadowOf(row.getDrawable()).getCreatedFromResId());
        }
        // The toggle is shared: the women's button first closes, then opens its own list.
        tap(R.id.openWomenList);
        assertEquals(View.GONE, view(R.id.womenListViewLayout).getVisibility());
        tap(R.id.openWomenList);
        assertEquals(View.VISIBLE, view(R.id.womenListViewLayout).getVisibility());
        // Opening the women's list takes the adapter off the men's list.
        assertNull(men.getAdapter());
        ListView women = (ListView) view(R.id.womenListView);
        // Position 2 is the last of the three women's garments.
        ImageView last = (ImageView) women.getAdapter().getView(2, null, women);
        assertEquals(Constant.womenAddress[2], shadowOf(last.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPickedGarmentIsDrawnOverTheCanvasAndALaterPickReplacesIt() {
        pickGarment(R.id.menListView, 0);
        // The first pick is drawn over the trans placeholder.
        assertTrue(drawn().contains("drawable/trans"));
        assertTrue(drawn().contains("drawable/men_jacket_1"));
        pickGarment(R.id.womenListView, 2);
        assertTrue(drawn().contains("drawable/women_jacket_3"));
        // A second pick, even from the other list, takes the first garment's place, so only one
        // garment is drawn.
        assertFalse(drawn().contains("men_jacket_1"));
    }

    @Test
    public void aFingerDragsTheGarmentAndATouchOutsideItMovesNothing() {
        pickGarment(R.id.menListView, 1);
        // The new garment starts at (0,0), so (10,10) lands on it. Moving to (60,110) shifts it by
        // (50,100) and leaves it at (50,100).
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 60, 110);
        touch(MotionEvent.ACTION_UP, 60, 110);
        assertTrue(drawn().contains("men_jacket_2 at (50,100)"));
        // The point (300,20) lies above the garment's top at 100, so contains fails, nothing is
        // picked up, and the move changes nothing.
        touch(MotionEvent.ACTION_DOWN, 300, 20);
        touch(MotionEvent.ACTION_MOVE, 200, 300);
        touch(MotionEvent.ACTION_UP, 200, 300);
        assertTrue(drawn().contains("men_jacket_2 at (50,100)"));
        // A replacing garment stands where the dragged one stood.
        pickGarment(R.id.menListView, 2);
        // replaceOverlayBitmap copies the old position, so the new garment also stands at
        // (50,100).
        assertTrue(drawn().contains("men_jacket_3 at (50,100)"));
    }

    @Test
    public void takingAPictureShowsAScreenSizedPortraitFrameUnderTheGarment() {
        pickGarment(R.id.menListView, 0);
        tap(R.id.takePictureBtn);
        Bitmap photo = canvasImage();
        assertEquals(320, photo.getWidth());
        assertEquals(470, photo.getHeight());
        // "Bitmap for" shows the photo was decoded from the camera's bytes. "rotate 90.0" shows
        // the 640x480 frame was turned to portrait before being fitted to 320 x 470.
        assertTrue(shadowOf(photo).getDescription().contains("Bitmap for "));
        assertTrue(shadowOf(photo).getDescription().contains("rotate 90.0"));
        assertTrue(drawn().contains("men_jacket_1"));
        assertFalse(previewing());
        assertEquals(View.VISIBLE, view(R.id.saveDiscardLayout).getVisibility());
        // Taking a picture stops the preview, shows the save and discard bar, and hides the
        // take-picture bar.
        assertEquals(View.INVISIBLE, view(R.id.takePictureLayout).getVisibility());
    }

    @Test
    public void discardGoesBackToThePreviewWithThePlaceholder() {
        tap(R.id.takePictureBtn);
        // Discard restarts the preview and puts the placeholder back.
        tap(R.id.discardBtn);
        assertTrue(previewing());
        assertPlaceholder();
        assertEquals(View.VISIBLE, view(R.id.takePictureLayout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.saveDiscardLayout).getVisibility());
    }

    @Test
    public void aCancelledOrUnreadablePickChangesNothingAndAPickedPhotoFillsTheCanvas() throws Exception {
        // A cancelled pick leaves the canvas as it was and offers no rotate.
        pickPhoto(Activity.RESULT_CANCELED, MediaStore.Images.Media.DATA);
        assertPlaceholder();
        assertEquals(View.GONE, view(R.id.btn_rotates).getVisibility());
        // A provider without the DATA column gives no file: the preview stays, with nothing to rotate.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Serving DISPLAY_NAME hides the DATA column the activity looks up.
        pickPhoto(Activity.RESULT_OK, MediaStore.Images.Media.DISPLAY_NAME);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertPlaceholder();
        assertEquals(View.GONE, view(R.id.btn_rotates).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.takePictureLayout).getVisibility());
        ShadowBitmapFactory.setAllowInvalidImageData(true);

        pickPhoto(Activity.RESULT_OK, MediaStore.Images.Media.DATA);
        Bitmap photo = canvasImage();
        // The valid pick is decoded from picked.png and fitted to 320 x 470, and rotate, save and
        // discard are then offered.
        assertTrue(shadowOf(photo).getDescription().contains("picked.png"));
        assertEquals(320, photo.getWidth());
        assertEquals(470, photo.getHeight());
        assertEquals(View.VISIBLE, view(R.id.btn_rotates).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.saveDiscardLayout).getVisibility());
    }

    @Test
    public void eachRotateTurnsThePickedPhotoAFurther90Degrees() throws Exception {
        pickPhoto(Activity.RESULT_OK, MediaStore.Images.Media.DATA);
        tap(R.id.btn_rotates);
        String once = shadowOf(canvasImage()).getDescription();
        assertTrue(once.contains("picked.png"));
        // Splitting on the marker gives one more piece than there are markers. One rotate gives
        // two pieces, so the count is 1.
        assertEquals(1, once.split("rotate 90.0").length - 1);
        tap(R.id.btn_rotates);
        String twice = shadowOf(canvasImage()).getDescription();
        // The second tap adds a second rotation on top of the first, so the turns add up instead
        // of starting again.
        assertEquals(2, twice.split("rotate 90.0").length - 1);
        assertEquals(320, canvasImage().getWidth());
        assertEquals(470, canvasImage().getHeight());
        // Drawn from the full-size picture into the screen-sized image, never stretched to it.
        assertFalse(twice.contains("scaled to"));
    }

    @Test
    public void saveWritesThePictureAfterTheDelayAndRestoresThePreview() throws Exception {
        tap(R.id.takePictureBtn);
        tap(R.id.saveBtn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Save first shows a dialog reading "Saving..." and writes nothing yet, so the folder does
        // not exist at this point.
        assertTrue(dialog.isShowing());
        ArrayList<View> text = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(text, "Saving...", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, text.size());
        assertFalse(new File(activity.getFilesDir(), "MenStylishJacketsEditor").exists());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        File[] saved = new File(activity.getFilesDir(), "MenStylishJacketsEditor").listFiles();
        assertEquals(1, saved.length);
        // After the delay exactly one non-empty file ending in ".9.PNG" exists. The dialog is
        // gone, a success toast shows, and the preview and placeholder are back.
        assertTrue(saved[0].getName().endsWith(".9.PNG"));
        assertTrue(saved[0].length() > 0);
        assertFalse(dialog.isShowing());
        assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
        assertTrue(previewing());
        assertPlaceholder();
        // The first broadcast the app sends carries the saved file's file URI.
        assertEquals(Uri.fromFile(saved[0]), shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getData());

        // A file in the folder's place: the save fails and no rotate is offered for the unpicked photo.
        assertTrue(saved[0].delete() && saved[0].getParentFile().delete() && saved[0].getParentFile().createNewFile());
        save();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.btn_rotates).getVisibility());
    }

    @Test
    public void withoutTheCameraASaveAndADiscardStillFinish() throws Exception {
        // The interstitial covers the screen during the save delay, and the surface takes the camera with it.
        tap(R.id.takePictureBtn);
        tap(R.id.saveBtn);
        // The camera surface goes away between the save tap and the delayed save, and the save
        // still completes.
        activity.surfaceDestroyed(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
        // Back on screen, another app holds the camera.
        FramingCamera.taken = true;
        activity.surfaceCreated(null);
        // Cleared before the pick, so no later open is refused.
        FramingCamera.taken = false;
        pickPhoto(Activity.RESULT_OK, MediaStore.Images.Media.DATA);
        tap(R.id.discardBtn);
        // Discard with no camera still restores the placeholder and the take-picture bar.
        assertPlaceholder();
        assertEquals(View.VISIBLE, view(R.id.takePictureLayout).getVisibility());
    }

    @Test
    public void theGalleryOpensEmptyThenShowsEverySavedPictureNewestFirst() throws Exception {
        // Before any save the folder is missing, so the gallery list is empty.
        assertEquals(0, gallery().getCount());
        File first = save()[0];
        // Names are to the second: a second save in the same second would overwrite the first.
        Thread.sleep(1100);
        assertEquals(2, save().length);
        ListAdapter pictures = gallery();
        assertEquals(2, pictures.getCount());
        // The older picture sits at position 1 because the gallery sorts newest first.
        assertEquals(first, pictures.getItem(1));
        ImageView row = (ImageView) pictures.getView(0, null, null);
        // The first row's bitmap was decoded from the newest file's path.
        assertTrue(shadowOf(((BitmapDrawable) row.getDrawable()).getBitmap()).getDescription()
                .contains(((File) pictures.getItem(0)).getPath()));
    }

    private ListAdapter gallery() {
        tap(R.id.galleryBtn);
        // The gallery button must start MyGallery. It is then built from that same intent.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyGallery.class.getName(), open.getComponent().getClassName());
        ViewGroup content = (ViewGroup) Robolectric.buildActivity(MyGallery.class, open).setup().get().findViewById(android.R.id.content);
        // MyGallery's content view is its ListView, the first child of the content root.
        return ((ListView) content.getChildAt(0)).getAdapter();
    }

    @Test
    public void leavingClearsTheAdListenerReleasesWakeLockAndCamera() {
        // Tapping save sets a listener on the interstitial, and pressing back clears it.
        tap(R.id.saveBtn);
        Object interstitial = ReflectionHelpers.getField(activity, "mInterstitialAd");
        assertNotNull(ReflectionHelpers.getField(interstitial, "adListener"));
        activity.onBackPressed();
        assertNull(ReflectionHelpers.getField(interstitial, "adListener"));
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        activity.surfaceDestroyed(null);
        // Destroying the surface releases the camera.
        assertTrue(shadowOf(camera).isReleased());
        controller.pause();
        // The wake lock follows the lifecycle: released on pause, held again on resume, released
        // on destroy.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void trimCacheEmptiesTheCacheDir() throws Exception {
        File nested = new File(activity.getCacheDir(), "a/b");
        assertTrue(nested.mkdirs());
        assertTrue(new File(nested, "c.png").createNewFile());
        // trimCache removes nested folders and their files.
        InternationalMainActivity.trimCache(activity);
        // list() returns an empty array, not null, so the cache folder itself is still there.
        assertEquals(0, activity.getCacheDir().list().length);
    }
}
