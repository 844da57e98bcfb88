/*
 * Drives the real screens end to end under Robolectric: the launcher main screen, the add/edit
 * screen it opens and the database they share. AsyncTask work is held in a paused executor, so
 * each test chooses when a save runs, and main-looper tasks run only on idle. Helpers start the
 * main screen, follow the intent it started, type into fields, press Save and then resume the main
 * screen to see the reloaded list. The tests cover input checks, the new-category dialog, picked
 * images, editing, deleting and storage permission requests.
 */
package com.dravenex.ultimatewishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Holds every AsyncTask's background work until runAll, so a test can check state before and
     * after a save really runs.
     */
    PausedExecutorService background = new PausedExecutorService();
    ActivityController<MainActivity_old> main;

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Same application database the activities use, for seeding rows and counting them.
     */
    WishListDB db = new WishListDB(app);

    @Before
    public void setUp() {
        // Must be set before any activity starts a task; tearDown puts the default executor back.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Starts the launcher activity as the launcher does. */
    void startMain() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume, so onResume has already filled the list.
        main = Robolectric.buildActivity(MainActivity_old.class, launch).setup();
    }

    void grant(String permission) {
        shadowOf(app).grantPermissions(permission);
    }

    /** Opens the add screen from the main screen's add button. */
    AddWishItemActivity openNew() {
        startMain();
        main.get().findViewById(R.id.fab).performClick();
        // The add button only queues an intent; openNext builds the activity it names.
        return openNext();
    }

    long storedItems() {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), WishListDB.WishItem_Table);
    }

    static void type(AddWishItemActivity add, int id, String text) {
        ((EditText) add.findViewById(id)).setText(text);
    }

    static void idle() {
        // Runs tasks posted to the main looper, such as dialogs, spinner callbacks and a task's
        // result step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** Starts the screen that the main screen asked for last. */
    AddWishItemActivity openNext() {
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Pausing main first lets a later main.resume run onResume again and reload the list.
        main.pause();
        return Robolectric.buildActivity(AddWishItemActivity.class, intent).setup().get();
    }

    /** Presses Save, runs the save task and brings the main screen back. */
    void save(AddWishItemActivity add) {
        add.findViewById(R.id.save_wish_item_button).performClick();
        background.runAll();
        idle();
        main.resume();
        idle();
    }

    View card(int position) {
        RecyclerView list = main.get().findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void addItemShowsItsCard() {
        // Granted first, as without it Save asks for the permission instead of saving (see
        // storagePermissionsAreAskedFor).
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddWishItemActivity add = openNew();
        type(add, R.id.et_item_name, "Lamp");
        type(add, R.id.et_item_price, "12.5");
        save(add);

        assertTrue(add.isFinishing());
        RecyclerView list = main.get().findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Lamp", text(card(0), R.id.wish_item_name));
        assertEquals("12.50", text(card(0), R.id.wish_item_price));
        // With no currency setting committed, cards show "$".
        assertEquals("$", text(card(0), R.id.local_currency));
    }

    WishItem item(String name, String category, int purchased) {
        return new WishItem(name, "My Wish List", category, 3.5, "http://shop.example", null, "gift", purchased);
    }

    /**
     * Writes a PNG of the given width and 40 pixels high, for use as a picked image.
     */
    File writePng(int width) throws Exception {
        File png = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    @Test
    public void mainScreenListsCurrentListNewestFirst() {
        // Lamp is inserted before Book, so newest first puts Book at 0; "Hidden" is in another
        // list and is not counted.
        db.insertWishItem(item("Lamp", "Home", 1));
        db.insertWishItem(item("Book", "Books", 0));
        db.insertWishList("Other");
        db.insertWishItem(new WishItem("Hidden", "Other", "Home", 1, "", null, "", 0));
        startMain();

        RecyclerView list = main.get().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Book", text(card(0), R.id.wish_item_name));
        assertEquals("Lamp", text(card(1), R.id.wish_item_name));
        // No colour setting is committed here, yet the purchased Lamp gets the light colour, so
        // that setting is on by default.
        assertEquals(ContextCompat.getColor(app, R.color.primary_very_light), AdaptersTest.cardColor(card(1)));
    }

    @Test
    public void saveRefusesBadInput() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddWishItemActivity add = openNew();
        // Each case is the name, the price and the toast Save must show: empty name, a name with a
        // line break, and a price that is not a number.
        String[][] cases = {
                {"", "", "Error: Enter text for Item's name"},
                {"Lamp\nshade", "", "Error: Invalid character in Item's name"},
                {"Lamp", "12x", "Error: Invalid format for item price"}};
        for (String[] bad : cases) {
            type(add, R.id.et_item_name, bad[0]);
            type(add, R.id.et_item_price, bad[1]);
            add.findViewById(R.id.save_wish_item_button).performClick();
            assertEquals(bad[2], ShadowToast.getTextOfLatestToast());
        }
        type(add, R.id.et_item_price, "");
        Spinner spinner = add.findViewById(R.id.spinner_category);
        // The last spinner entry opens the new-category dialog; cancelling it leaves that entry
        // selected, which Save then refuses.
        spinner.setSelection(spinner.getCount() - 1);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        add.findViewById(R.id.save_wish_item_button).performClick();
        assertEquals("Error: Invalid Category Selection", ShadowToast.getTextOfLatestToast());

        // Running the executor afterwards proves no save task was queued: nothing is stored and
        // the screen stays open.
        background.runAll();
        assertFalse(add.isFinishing());
        assertEquals(0, storedItems());
    }

    @Test
    public void newCategoryDialogChecksTheName() {
        AddWishItemActivity add = openNew();
        Spinner spinner = add.findViewById(R.id.spinner_category);
        String[][] cases = {
                {"", "Error: Enter text for Category name"},
                {"a,b", "Error: Invalid Character"},
                {"9lives", "Cannot start Category name with a number"},
                {"Books", null}};
        for (String[] name : cases) {
            // Selecting another entry first is needed because setting the spinner to the position
            // it already shows does not fire its selection listener, so the dialog would not open
            // again.
            spinner.setSelection(0);
            idle();
            spinner.setSelection(spinner.getCount() - 1);
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.edittext)).setText(name[0]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            if (name[1] != null) {
                assertEquals(name[1], ShadowToast.getTextOfLatestToast());
                // A rejected name leaves the spinner on "Add new".
                assertEquals("Add new", spinner.getSelectedItem());
            }
        }
        assertEquals("Books", spinner.getSelectedItem());
        // Only "Books" was accepted, and the spinner ends with three entries, "Books" selected.
        assertEquals(3, spinner.getCount());
    }

    /**
     * Native graphics mode lets real PNG and JPEG data be decoded and encoded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageIsSavedAndShown() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        File png = writePng(80);
        AddWishItemActivity add = openNew();
        type(add, R.id.et_item_name, "Lamp");
        pick(add, png);
        ImageView shown = add.findViewById(R.id.item_image);
        // The add screen shows the picked 80-pixel-wide image at its full width.
        assertEquals(80, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        save(add);

        Cursor row = db.getWishItems("My Wish List", "All", "Newest first");
        row.moveToFirst();
        byte[] jpeg = row.getBlob(row.getColumnIndexOrThrow(WishListDB.wish_item_image_byte_array));
        String path = row.getString(row.getColumnIndexOrThrow(WishListDB.wish_item_image_path));
        // The stored blob begins with the JPEG start-of-image marker, so the image was saved as
        // JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The file is named after the item and kept in the app's private imageDir.
        assertEquals(new File(app.getDir("imageDir", Context.MODE_PRIVATE), "Lamp.jpg").getPath(), path);
        assertTrue(new File(path).exists());
        ImageView cardImage = card(0).findViewById(R.id.wish_item_image);
        // The card shows the stored image at a height of 350 pixels, although the source is 40
        // pixels high.
        assertEquals(350, ((BitmapDrawable) cardImage.getDrawable()).getBitmap().getHeight());
    }

    /** Picks the image through the image button's chooser. */
    static void pick(AddWishItemActivity add, File png) {
        add.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** A picked image too large to load whole: the full-size load runs out of memory. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMediaOutOfMemory {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            throw new OutOfMemoryError();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowMediaOutOfMemory.class)
    public void tooLargeImageIsSavedDownsampled() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddWishItemActivity add = openNew();
        type(add, R.id.et_item_name, "Lamp");
        pick(add, writePng(80));
        save(add);

        assertEquals(1, storedItems());
        File saved = new File(app.getDir("imageDir", Context.MODE_PRIVATE), "Lamp.jpg");
        // After the full load fails, the 80-pixel-wide image is still saved, downsampled to width
        // 40, and the item is stored.
        assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editLoadsAndUpdatesTheItem() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WishItem lamp = item("Lamp", "Home", 1);
        lamp.setItemImagePath(writePng(60).getPath());
        // Lamp gets row id 1 and Book id 2; newest first puts Lamp at card position 1.
        db.insertWishItem(lamp);
        db.insertWishItem(item("Book", "Books", 0));
        startMain();
        card(1).performClick();
        AddWishItemActivity add = openNext();

        assertEquals("Lamp", ((EditText) add.findViewById(R.id.et_item_name)).getText().toString());
        assertEquals("Home", ((Spinner) add.findViewById(R.id.spinner_category)).getSelectedItem());
        // The stored price 3.5 is shown as "3.5" in the edit field, not as "3.50".
        assertEquals("3.5", ((EditText) add.findViewById(R.id.et_item_price)).getText().toString());
        assertEquals("http://shop.example", ((EditText) add.findViewById(R.id.et_item_store_url)).getText().toString());
        assertEquals("gift", ((EditText) add.findViewById(R.id.et_item_notes)).getText().toString());
        CheckBox purchased = add.findViewById(R.id.cb_purchased);
        assertTrue(purchased.isChecked());
        assertEquals("Yes", purchased.getText().toString());
        // The delete button is visible when an existing item is opened.
        assertEquals(View.VISIBLE, add.findViewById(R.id.delete_wish_item_button).getVisibility());
        ImageView image = add.findViewById(R.id.item_image);
        assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        type(add, R.id.et_item_name, "Desk lamp");
        // Unticking the box changes its label from "Yes" to "No".
        purchased.performClick();
        assertEquals("No", purchased.getText().toString());
        save(add);

        assertEquals("Desk lamp", text(card(1), R.id.wish_item_name));
        // Row 1 is updated in place: its name and flag change, Book is untouched and there are
        // still two rows.
        WishItem edited = WishItem.getWishItemValues(db.getWishItem(1));
        assertEquals(0, edited.getItemPurchased());
        assertEquals("Book", WishItem.getWishItemValues(db.getWishItem(2)).getItemName());
        assertEquals(2, storedItems());
    }

    @Test
    public void deleteAsksFirst() {
        db.insertWishItem(item("Lamp", "Home", 0));
        startMain();
        card(0).performClick();
        AddWishItemActivity add = openNext();

        add.findViewById(R.id.delete_wish_item_button).performClick();
        // Declining the confirmation deletes nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, storedItems());

        add.findViewById(R.id.delete_wish_item_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, storedItems());
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(MainActivity_old.class.getName(), back.getComponent().getClassName());
        // After deleting, the edit screen goes back to the main screen with the clear-top flag
        // rather than a new copy of it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        main.resume();
        idle();
        assertEquals(0, ((RecyclerView) main.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void storagePermissionsAreAskedFor() {
        AddWishItemActivity add = openNew();
        add.findViewById(R.id.fab).performClick();
        // Without the read permission, the image button requests it.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);

        type(add, R.id.et_item_name, "Lamp");
        add.findViewById(R.id.save_wish_item_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(add).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // A denied write permission yields a toast, and running the executor shows that no save
        // was queued.
        add.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        background.runAll();
        assertEquals("Need external storage permissions to save item", ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedItems());

        // Granting it on a later answer to the same request lets the save run and store one row.
        add.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        background.runAll();
        assertEquals(1, storedItems());
    }
}
