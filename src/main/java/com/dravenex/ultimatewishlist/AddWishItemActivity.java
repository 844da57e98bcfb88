/*
 * Shows a form for creating a new wish item or editing an existing one, then writes it to the
 * WishListDB helper. onCreate reads the target list, edit mode and item id from the launching
 * Intent, fills the category spinner, and in edit mode loads the stored item into the views. A
 * picked image comes back through onActivityResult and is kept in imageUri and imageUpdated until
 * save. Saving first checks the storage permission, then validates on the main thread, and then
 * runs saveItem on an AsyncTask. saveItem writes the image to app-private storage and a scaled
 * JPEG byte array, inserts or updates the row, and finishes the activity.
 */
package com.dravenex.ultimatewishlist;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AddWishItemActivity extends AppCompatActivity {

    /**
     * Log tag, also used by the static scaleDown helper.
     */
    static final String TAG = "AddWishItemActivity";
    WishListDB dbHelper;
    SharedPreferences useStatsPrefs;
    ImageView img;
    EditText etItemName;
    EditText etLocation;
    EditText etPrice;
    EditText etNotes;
    ImageButton saveItemBtn;
    ImageButton deleteItemBtn;
    Spinner spinnerCategory;
    CheckBox cbPurchased;
    ProgressBar progressBar;
    TextView tvCurrency;
    /**
     * Wish list the item belongs to; it selects which categories populateCategorySpinner loads and
     * is stored with the item.
     */
    String currentWishListVal;
    /**
     * Empty string means add mode, any other text means edit mode; the delete dialog also shows it
     * as the item's name.
     */
    String editWishItemVal;
    /**
     * Row id of the item being edited, defaulting to 0 when the Intent carries none; edit, load
     * and delete all use it.
     */
    int wishItemId;
    Cursor categoryListCursor;
    WishItem wishItem;
    /**
     * Backing list for the spinner adapter, rebuilt in place by populateCategorySpinner so the
     * same reference stays valid for indexOf lookups.
     */
    List<String> categoryList;
    ArrayAdapter<String> dataAdapter;
    Bitmap imageBitmap, imgBitmap;
    /**
     * Stays null until an image is picked in this session; the add path only stores an image when
     * it is non-null.
     */
    Uri imageUri = null;
    Uri old_imageUri = null;
    /**
     * Set only by onActivityResult, so the edit path replaces the stored image only when a new one
     * was chosen here.
     */
    boolean imageUpdated = false;
    /**
     * Activity-result request code; it shares the value 1 with the read-permission code, but the
     * two arrive through separate callbacks, so they do not clash.
     */
    final static int PICK_IMAGE = 1;
    final static int THUMBNAIL_SIZE = 200;
    /**
     * Sentinel spinner entry that opens the new-category dialog; it is always added last and is
     * rejected as a saved category.
     */
    final static String AddNewCategory = "Add new";
    final static int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 1;
    final static int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 2;
    boolean FirstPermissionNotGranted = false;

    boolean showErrorToast = false;
    String errorToastText = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wish_item);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbHelper = new WishListDB(this);

        img = findViewById(R.id.item_image);
        etItemName = findViewById(R.id.et_item_name);
        saveItemBtn = findViewById(R.id.save_wish_item_button);
        deleteItemBtn = findViewById(R.id.delete_wish_item_button);
        spinnerCategory = findViewById(R.id.spinner_category);
        tvCurrency = findViewById(R.id.tv_currency);
        etPrice = findViewById(R.id.et_item_price);
        etLocation = findViewById(R.id.et_item_store_url);
        etNotes = findViewById(R.id.et_item_notes);
        cbPurchased = findViewById(R.id.cb_purchased);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(100);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);

        currentWishListVal = getIntent().getStringExtra("currentWishListVal");
        editWishItemVal = getIntent().getStringExtra("editWishItemVal");
        wishItemId = getIntent().getIntExtra("wishItemId", 0);

        // The currency symbol comes from the default preferences, with "$" when the preference has
        // never been set.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String currencySymbol = preferences.getString("currency_dialog_preference", "$");
        tvCurrency.setText(currencySymbol);

        categoryList = new ArrayList<String>();
        // Separate private preferences file that holds usage counters, updated in masterSaveItem.
        useStatsPrefs = getSharedPreferences("use_stats", MODE_PRIVATE);

        // Called with an empty string, so only database categories, "Miscellaneous" and the
        // sentinel are listed; this must happen before edit mode looks up the item's category
        // index.
        populateCategorySpinner("");

        /**If this is an existing wish item, get item from db and set views accordingly*/
        if (!editWishItemVal.isEmpty()){
            // The cursor is closed right after WishItem copies its values out, so the views below
            // read from the WishItem and not the cursor.
            Cursor wishItemCursor = dbHelper.getWishItem(wishItemId);
            wishItem = WishItem.getWishItemValues(wishItemCursor);
            wishItemCursor.close();
            deleteItemBtn.setVisibility(View.VISIBLE); //Only set as visible for editing existing items

            etItemName.setText(wishItem.getItemName());

            // indexOf searches the list built just above, so the spinner position matches the
            // stored category name.
            spinnerCategory.setSelection(categoryList.indexOf(wishItem.getItemCategory()));

            etPrice.setText(String.valueOf(wishItem.getItemPrice()));

            etLocation.setText(wishItem.getItemPrimLocation());

            etNotes.setText(wishItem.getItemNotes());

            // Purchased is stored as an int flag, where 1 means checked and any other value means
            // unchecked; the label text follows the box state.
            cbPurchased.setChecked(wishItem.getItemPurchased() == 1);
            if (cbPurchased.isChecked()){
                cbPurchased.setText("Yes");
            }else{
                cbPurchased.setText("No");
            }

            if (wishItem.getItemImagePath() != null) {
                File imgFile = new File(wishItem.getItemImagePath());

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                boolean decodeError = true;
                // Retries the decode after each OutOfMemoryError, doubling inSampleSize each time:
                // 1 loads full size, 2 loads half width and height, 4 loads a quarter. The loop
                // ends on the first attempt that does not throw. decodeFile returns null for a
                // file it cannot read, so the view is then cleared and no retry happens.
                while (decodeError) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                        img.setImageBitmap(bitmap);
                        decodeError = false;

                    } catch (OutOfMemoryError e) {
// inSampleSize is a power of 2. so we double the value
                        System.gc();
                        options.inSampleSize = options.inSampleSize * 2;
                    }
                }
            }
        }

        dbHelper.getCategoryList(currentWishListVal).close();

        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String spinnerItem = spinnerCategory.getSelectedItem().toString();
                Log.v(TAG, "spinner item selcted " + spinnerItem);

                // matches treats AddNewCategory as a regex, and since "Add new" holds no special
                // characters it acts as a whole-string equality test.
                if (spinnerItem.matches(AddNewCategory)){
                    Log.v(TAG, "Adding new Category");
                    newCategoryInputDialog();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        /*Set listener to floating action button to select an image*/
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Permission is requested only when no rationale needs showing. The chooser below
                // launches either way, so the request result and the picker run independently.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ContextCompat.checkSelfPermission(AddWishItemActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Ask user for permission
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(AddWishItemActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)){
                        ActivityCompat.requestPermissions(AddWishItemActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
                    }
                }

                final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");

                final Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");

                // The chooser combines GET_CONTENT with a MediaStore PICK intent offered as an
                // extra choice; the chosen Uri comes back in onActivityResult under PICK_IMAGE.
                Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Image");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

                startActivityForResult(chooserIntent, PICK_IMAGE);


            }
        });



        /**Set link on Location URL to an click event*/
        etLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Linkify is applied on both change callbacks so URLs typed or pasted into the
                // location field become clickable spans.
                Linkify.addLinks((Spannable) s, Linkify.WEB_URLS);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Linkify.addLinks(s, Linkify.WEB_URLS);

            }
        });

        cbPurchased.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((android.widget.CheckBox)v).isChecked()){
                    cbPurchased.setText("Yes");
                }
                else
                {
                    cbPurchased.setText("No");
                }
            }
        });

        saveItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When write permission is missing, the request is asynchronous and the save
                // resumes in onRequestPermissionsResult once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.v(TAG, "Android version needs runtime permission");
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        FirstPermissionNotGranted = true;
                        // Ask user for permission
                        ActivityCompat.requestPermissions(AddWishItemActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                    }
                }

                // Re-checks permission instead of using an else branch, so a click that just fired
                // a permission request does not also save. Right after the request the permission
                // is still denied and this block is skipped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                (ContextCompat.checkSelfPermission(getApplicationContext(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    Log.v(TAG, "Saving item, permission already granted +++++++++++++++");
                    masterSaveItem();
                }
            }

        });

        deleteItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Deleting Entry");
                deleteItemDialog();
            }

        });

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Rebuilds categoryList in this order: database categories for the current list, then the
     * optional lastCategory, then "Miscellaneous" if it is not already present, then the sentinel.
     * It sets a fresh adapter, which resets the spinner, so callers must set the selection
     * afterwards.
     */
    private void populateCategorySpinner(String lastCategory){

        categoryListCursor = dbHelper.getCategoryList(currentWishListVal);
        categoryList.clear();

        categoryListCursor.moveToFirst();
        while ( !categoryListCursor.isAfterLast() ) {
            // Reads the category column by name from each row, stepping from the first row until
            // the cursor passes the last one; an empty cursor adds nothing.
            categoryList.add(categoryListCursor.getString(categoryListCursor.getColumnIndex(WishListDB.wish_item_category)));
            categoryListCursor.moveToNext();
        }
        categoryListCursor.close();

        // A new name from the dialog is appended after the database entries; a blank value is
        // skipped so no empty entry appears.
        if (!lastCategory.isEmpty()){
            categoryList.add(lastCategory);
        }

        if (!categoryList.contains("Miscellaneous")){
            categoryList.add("Miscellaneous");
        }
        //Make sure this occurs as last item
        categoryList.add(AddNewCategory);

        dataAdapter = new ArrayAdapter<String>(this, R.layout.category_spinner_item, categoryList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(dataAdapter);

        dataAdapter.notifyDataSetChanged();
    }

    /*########################################################################################*/
    /*#############################PRIVATE HELPER METHODS######################################*/
    /*########################################################################################*/

    private void masterSaveItem(){
        // Validation runs on the main thread before the task starts, because errorsPresent reads
        // views and may show a Toast or dialog.
        if (!errorsPresent()) {
            progressBar.setVisibility(View.VISIBLE);

            Toast.makeText(getApplicationContext(), "Saving. Please Wait", Toast.LENGTH_SHORT).show();

            // The task reads the views and calls finish itself, so this method returns at once
            // while the save continues in the background.
            new SaveItemTask().execute();

            SharedPreferences.Editor editor = useStatsPrefs.edit();
            // The counter goes up when a save starts, not when the write completes; for example a
            // stored 4 becomes 5 even if saveItem then throws.
            int wishItemAddCounter = useStatsPrefs.getInt("wish_item_add_counter", 0);
            wishItemAddCounter ++;
            editor.putInt("wish_item_add_counter", wishItemAddCounter);
            editor.apply();

            Log.d("TAG", "wish_item_add_counter : " + wishItemAddCounter);

        }
    }

    /**
     * Runs saveItem off the main thread. An IOException is only printed, so finish is skipped and
     * the form stays open.
     */
    private class SaveItemTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                saveItem();


            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }


    }

    /**
     * Same pattern as SaveItemTask, but it runs saveItemEntry, which validates again before
     * writing.
     */
    private class SaveImageTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                saveItemEntry();


            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }


    }

    /**
     * Checks the price first, then the name or category in priority order. Each failure overwrites
     * the local message, so only the last one is shown. For example, price "1.2.3" with an empty
     * name shows only the name error. It returns true if any check failed.
     */
    private boolean errorsPresent(){

        showErrorToast = false;
        String itemNameString = etItemName.getText().toString();
        String spinnerCategoryString = String.valueOf(spinnerCategory.getSelectedItem());
        // This local variable shadows the field of the same name, so the field is never written
        // here.
        String errorToastText = "";
        boolean errorOccured = false;

        // An empty price passes here; the save code turns it into 0.0.
        if (!etPrice.getText().toString().isEmpty()) {
          try {
            Double.parseDouble(etPrice.getText().toString());
        }
        catch(Exception e){
            errorOccured = true;
            errorToastText = "Error: Invalid format for item price";
            showErrorToast = true;
        }
      }

        if (itemNameString.isEmpty()) {
            errorToastText = "Error: Enter text for Item's name";
            errorOccured = true;
            showErrorToast = true;
        }
        else if(itemNameString.contains("\n")){
            errorToastText = "Error: Invalid character in Item's name";
            errorOccured = true;
            showErrorToast = true;
        }
        else if(spinnerCategoryString.matches(AddNewCategory)){
            errorToastText = "Error: Invalid Category Selection";
            errorOccured = true;
            showErrorToast = true;
        }


        if (errorOccured){
            Toast.makeText(getApplicationContext(), errorToastText, Toast.LENGTH_SHORT).show();
        }

        // Runs even when an earlier check already failed, so leaving the spinner on the sentinel
        // always reopens the new-category dialog.
        if (spinnerCategoryString.matches(AddNewCategory)){
            newCategoryInputDialog();
        }

        return errorOccured;
    }

    /**
     * Reads every form value, computes the price, and only writes if errorsPresent still reports
     * no errors; it then finishes the activity.
     */
    private void saveItemEntry() throws IOException {

        /**Get all values entered by user and save to db*/
        String itemNameVal = etItemName.getText().toString();
        String itemCategoryVal = String.valueOf(spinnerCategory.getSelectedItem());
        String itemLocationVal = etLocation.getText().toString();
        String itemNotesVal = etNotes.getText().toString();
        int itemIsPurchasedVal = cbPurchased.isChecked() ? 1 : 0;
        String itemWishListVal = currentWishListVal;
        double itemPriceVal;
        String itemImagePathVal;

        // Empty text gives 0.0. Other text goes straight to parseDouble and is not guarded here.
        if (etPrice.getText().toString().isEmpty()){
            itemPriceVal = 0.0;
        }
        else {
            itemPriceVal = Double.parseDouble(etPrice.getText().toString());
        }

        //Validate user input
        if(!errorsPresent()) {

            // A non-empty editWishItemVal selects update-by-id; an empty one selects insert.
            if (!editWishItemVal.isEmpty()) {
                //EDITING EXISTING ENTRY

                if (imageUri != null & imageUpdated) {
                    // The file path and the byte array are both made from the newly picked image,
                    // and the 9-argument WishItem constructor carries them into the update.
                    itemImagePathVal = saveItemImage(itemNameVal);
                    byte[] itemImageByteArray = saveItemBitmapByteArray(imageUri);
                    dbHelper.editWishItem(new WishItem(itemNameVal, itemWishListVal, itemCategoryVal, itemPriceVal,
                            itemLocationVal, itemImagePathVal, itemImageByteArray, itemNotesVal, itemIsPurchasedVal), wishItemId);
                } else {
                    // Without a new image, the 8-argument constructor with a null path is passed
                    // to editWishItem.
                    dbHelper.editWishItem(new WishItem(itemNameVal, itemWishListVal, itemCategoryVal, itemPriceVal,
                            itemLocationVal, null, itemNotesVal, itemIsPurchasedVal), wishItemId);
                }

            } else{

                //ADDING NEW ENTRY
                if(imageUri != null) {

                    itemImagePathVal = saveItemImage(itemNameVal);

                    //Add bitmap as a byte array to the local db
                    byte[] itemImageByteArray = saveItemBitmapByteArray(imageUri);

                    //Insert new item to db
                    dbHelper.insertWishItem(new WishItem(itemNameVal, itemWishListVal, itemCategoryVal, itemPriceVal,
                            itemLocationVal, itemImagePathVal, itemImageByteArray, itemNotesVal, itemIsPurchasedVal));

                } else{

                    dbHelper.insertWishItem(new WishItem(itemNameVal, itemWishListVal, itemCategoryVal, itemPriceVal,
                            itemLocationVal, null, itemNotesVal, itemIsPurchasedVal));

                }
            }
            finish();
         }
    }

    /**
     * Same insert-or-update logic as saveItemEntry, without revalidating, since masterSaveItem has
     * already checked the form. A price that fails to parse is saved as 0.0.
     */
    private void saveItem() throws IOException {

        /**Get all values entered by user and save to db*/
        String itemNameVal = etItemName.getText().toString();
        String itemCategoryVal = String.valueOf(spinnerCategory.getSelectedItem());
        String itemLocationVal = etLocation.getText().toString();
        String itemNotesVal = etNotes.getText().toString();
        int itemIsPurchasedVal = cbPurchased.isChecked() ? 1 : 0;
        String itemWishListVal = currentWishListVal;

        double itemPriceVal = 0.0;
        String itemImagePathVal;

        if (!etPrice.getText().toString().isEmpty()){
        try {
           itemPriceVal = Double.parseDouble(etPrice.getText().toString());
         }
         catch(Exception e){
//Invalid price keeps the default of 0.0
         }
       }


        // A non-empty editWishItemVal updates the row by wishItemId; otherwise a new row is
        // inserted.
        if (!editWishItemVal.isEmpty()) {
            //EDITING EXISTING ENTRY

            if (imageUri != null & imageUpdated) {
                itemImagePathVal = saveItemImage(itemNameVal);
                byte[] itemImageByteArray = saveItemBitmapByteArray(imageUri);
                dbHelper.editWishItem(new WishItem(itemNameVal, itemWishListVal, itemCategoryVal, itemPriceVal,
                        itemLocationVal, itemImagePathVal, itemImageByteArray, itemNotesVal, itemIsPurchasedVal), wishItemId);
            } else {
                dbHelper.editWishItem(new WishItem(itemNameVal, itemWishListVal, itemCategoryVal, itemPriceVal,
                        itemLocationVal, null, itemNotesVal, itemIsPurchasedVal), wishItemId);
            }

        } else{

            //ADDING NEW ENTRY
            if(imageUri != null) {

                itemImagePathVal = saveItemImage(itemNameVal);

                //Add bitmap as a byte array to the local db
                byte[] itemImageByteArray = saveItemBitmapByteArray(imageUri);

                //Insert new item to db
                dbHelper.insertWishItem(new WishItem(itemNameVal, itemWishListVal, itemCategoryVal, itemPriceVal,
                        itemLocationVal, itemImagePathVal, itemImageByteArray, itemNotesVal, itemIsPurchasedVal));

            } else{

                dbHelper.insertWishItem(new WishItem(itemNameVal, itemWishListVal, itemCategoryVal, itemPriceVal,
                        itemLocationVal, null, itemNotesVal, itemIsPurchasedVal));

            }
        }
        // Closes the form after the database call returns, which returns the user to the previous
        // screen.
        finish();

    }

    /**
     * The dialog is modal and not cancelable, so only its buttons close it. Cancel leaves the
     * spinner on the sentinel, which errorsPresent rejects when saving.
     */
    private void newCategoryInputDialog(){

        //Inflate new layout and set it up
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.input_new_category_dialog, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(promptsView);
        final EditText editText = promptsView.findViewById(R.id.edittext);


        alert
                .setCancelable(false)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String categoryName = editText.getText().toString();
                        Boolean errorOccured = false;
                        String errorToastText = "";

                        // Checks run in order: empty, then newline or comma, then a leading digit.
                        // The substring(0, 1) call is reached only after the empty case has been
                        // excluded.
                        if (editText.getText().toString().matches("")) {
                            errorOccured = true;
                            Log.v(TAG, "Category = " + editText.getText().toString());
                            errorToastText = "Error: Enter text for Category name";
                        } else if (editText.getText().toString().contains("\n") | editText.getText().toString().contains(",")) {
                            errorOccured = true;
                            errorToastText = "Error: Invalid Character";
                        } else if (editText.getText().toString().substring(0, 1).matches("[0-9]")) {
                            errorToastText = "Cannot start Category name with a number";
                            errorOccured = true;
                        }

                        if (errorOccured) {
                            Toast.makeText(getApplicationContext(), errorToastText, Toast.LENGTH_SHORT).show();
                        } else {

                            // The name is not written to the database here; it is passed as
                            // lastCategory and then selected, so it reaches storage only through a
                            // saved item.
                            populateCategorySpinner(categoryName);
                            spinnerCategory.setSelection(categoryList.indexOf(categoryName));
                        }
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Asks for confirmation, naming the item by editWishItemVal; it is reachable only in edit
     * mode, where the delete button is made visible.
     */
    private void deleteItemDialog(){
        //Set up AlertDiaog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Item");
        builder.setMessage("Are you sure you want to delete Item: " + editWishItemVal + "?");
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        //Set dialog listeners
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Deletes by row id, then starts MainActivity_old with CLEAR_TOP and SINGLE_TOP.
                // If that activity is already in the task, the activities above it, including this
                // one, are removed and the existing instance is reused.
                dbHelper.deleteWishItem(wishItemId);
                //Clear activity stack back to the main activity
                Intent intent = new Intent(AddWishItemActivity.this, MainActivity_old.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

            }
        });
        // Build the dialog box
        builder.show();

    }

    /**
     * Decodes the picked image, writes it into the app-private "imageDir" directory, and returns
     * the absolute path for the database row, or null if the write threw.
     */
    private String saveItemImage(String itemName) throws IOException {

        // Slashes are removed so the item name is a single path segment; for example "Shoes/Red"
        // becomes the file "ShoesRed.jpg".
        String filename = itemName.replace("/","");

        try {
            // If loading the full-size bitmap throws an Exception or runs out of memory, a half-size
            // decode is used instead.
            imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
        } catch (Exception | OutOfMemoryError e) {
            // The fallback decodes at half width and height, or returns the bundled placeholder if
            // that fails too.
            imageBitmap = downSampleImage(imageUri);
        }

        // getDir creates the directory if it does not exist and returns the same location on later
        // calls.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // app-private imageDir
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // File for the image inside imageDir
        File mypath=new File(directory,filename + ".jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            /*Store the image as PNG*/
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
        }

        catch (Exception e) {
            e.printStackTrace();
            // No path is returned for a file that could not be written, so no row points to it.
            return null;
        }
        finally {
            // The stream is closed whether or not compress threw; a failure while closing
            // propagates as IOException to the task.
            if (fos != null) {
                fos.close();
            }
        }

        //Get full path to file and return it so it can be added to db
        String fileDataString = directory.getAbsolutePath()+"/"+ filename + ".jpg";
        Log.v(TAG, "Full Image Path = " + fileDataString);

        return fileDataString;
    }

    /**
     * Takes the bitmap currently displayed in the ImageView instead of decoding the Uri again,
     * scales it to fit within 700 px, and compresses it as JPEG at quality 20 for the database
     * column.
     */
    private byte[] saveItemBitmapByteArray(Uri imageUri) throws IOException {
        Log.v(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!Am here = 11111111111");
        // The cast requires that the view holds a BitmapDrawable, which is the case after
        // setImageURI or setImageBitmap.
        imgBitmap = ((BitmapDrawable)img.getDrawable()).getBitmap();
        Bitmap newImageBitmap = scaleDown(imgBitmap, 700f, true);
        Log.v(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!Am here = 22222222222");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            newImageBitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
            Log.v(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!Am here = 333333333333");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream.toByteArray();
    }

    /**
     * Scales by the smaller of the two ratios so both sides fit within maxImageSize while keeping
     * the aspect ratio. For example, 1400x700 with max 700 gives ratio 0.5 and a 700x350 result.
     * It also enlarges small images: 350x200 gives ratio 2 and a 700x400 result.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        Log.v(TAG, "image height = " + height + "   Image width = " + width);

        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }

    /**
     * Reads the stream twice: first only the bounds, to size the sample, then the actual decode.
     * That is why the input is reopened between the two passes.
     */
    private Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException{
        InputStream input = this.getContentResolver().openInputStream(uri);


        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        // When the bounds pass cannot read the image, BitmapFactory reports -1 for the dimensions,
        // and null is returned.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;

        // With a 1000 px longest side, 1000 / 200 gives 5, and the helper below rounds that down
        // to an inSampleSize of 4. Sides of 200 px or less keep a ratio of 1.0.
        double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//
        input = this.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    /**
     * Floors the ratio and keeps its highest set bit, giving the largest power of two that does
     * not exceed it. For example 6.0 gives 4 and 1.0 gives 1. Ratios below 1 floor to 0, and the
     * zero guard returns 1 for them.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio){
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        if(k==0) return 1;
        else return k;
    }

    /**
     * inSampleSize 2 halves the width and height, so about a quarter of the memory is used. Any
     * exception while opening or decoding falls back to the bundled placeholder drawable.
     */
    public Bitmap downSampleImage(Uri imageUri){
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // down sizing image as it throws OutOfMemory Exception for larger
        // images
        options.inSampleSize = 2;
        try {
            InputStream inputStream = getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            Log.v(TAG, "Decoding bitmap with inSampleSize");
        } catch (Exception e) {
            bitmap = BitmapFactory.decodeResource(
                    getApplicationContext().getResources(),
                    R.drawable.default_placeholder_image);
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored, so imageUri and imageUpdated keep
        // their previous values.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE) {

                imageUri = data.getData();
                // The preview is shown right away; saveItemBitmapByteArray later reads the bitmap
                // back from this view.
                img.setImageURI(imageUri);

                imageUpdated = true;
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back key, so the form closes without saving.
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Read permission only affects the picker; a denial shows a message and nothing else
            // changes.
            case MY_PERMISSIONS_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(getApplicationContext(), "Need read permissions to use images from your device", Toast.LENGTH_LONG).show();
                }
                break;
            }

            // A grant resumes the save started by the button click; a denial or an empty result
            // array, which means the request was cancelled, leaves the form unsaved.
            case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "Saving item, permission freshly granted ------------");
                    masterSaveItem();
                } else {
                    Toast.makeText(getApplicationContext(), "Need external storage permissions to save item", Toast.LENGTH_LONG).show();
                }
                break;
            }

        }

    }
}
