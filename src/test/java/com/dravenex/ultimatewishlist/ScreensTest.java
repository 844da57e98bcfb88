package com.dravenex.ultimatewishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    PausedExecutorService background = new PausedExecutorService();
    ActivityController<MainActivity_old> main;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        main = Robolectric.buildActivity(MainActivity_old.class).setup();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** Starts the screen that the main screen asked for last. */
    AddWishItemActivity openNext() {
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        return Robolectric.buildActivity(AddWishItemActivity.class, intent).setup().get();
    }

    /** Presses Save, runs the save task and brings the main screen back. */
    void save(AddWishItemActivity add) {
        add.findViewById(R.id.save_wish_item_button).performClick();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.get().findViewById(R.id.fab).performClick();
        AddWishItemActivity add = openNext();
        ((EditText) add.findViewById(R.id.et_item_name)).setText("Lamp");
        ((EditText) add.findViewById(R.id.et_item_price)).setText("12.5");
        save(add);

        assertTrue(add.isFinishing());
        RecyclerView list = main.get().findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Lamp", text(card(0), R.id.wish_item_name));
        assertEquals("12.50", text(card(0), R.id.wish_item_price));
        assertEquals("$", text(card(0), R.id.local_currency));
    }
}
