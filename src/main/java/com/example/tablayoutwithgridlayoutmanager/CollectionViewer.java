/*
 * Full-screen viewer for the images in the app's image folder, opened from the Collections grid.
 * onCreate shows the tapped path in selectedImage and builds a ViewPager whose adapter rereads the
 * folder through getFromSdcard on every count and every page, starting at the static index
 * Collections.intposition. Sharing and deleting act either on the current page or on the path
 * passed in the intent. Deleting goes through a confirmation dialog, removes the MediaStore row
 * and the file, sets the static CheckDelete flag that Collections.onResume reads to reload its
 * grid, and finishes the activity.
 */
package com.example.tablayoutwithgridlayoutmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public  class CollectionViewer extends AppCompatActivity {
    /**
     * Static flag shared with Collections: onCreate clears it, deleteFileFromMediaStore sets it to
     * whether the file existed, and Collections.onResume reloads its grid only when it is true.
     */
    public static boolean CheckDelete=false;
    ImageView backarrow,collectionviewerDelete;
    File[] listFile;
    LinearLayout deleteLinear,shareLinear;
    ImageView selectedImage,collectionviewershare;
    /**
     * Reused by every getFromSdcard call, which clears and refills it, so a list returned earlier
     * changes with the next call.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    ViewPager viewpager;
    CircularPagerAdapter mAdapter;
    int tempPosition=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_viewer);

        // Cleared on each open so that returning to Collections without deleting does not reload
        // its grid.
        CheckDelete=false;
        deleteLinear = (LinearLayout) findViewById(R.id.deleteLinear);
        shareLinear = (LinearLayout) findViewById(R.id.shareLinear);
        shareLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                  // The page index indexes getFromSdcard directly, because the adapter builds its
                  // pages from that same list.
                  int pos=  viewpager.getCurrentItem();
                  shareimage(  getFromSdcard().get(pos));
                }

        });

        deleteLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

       // Deletes the image on the current page, while collectionviewerDelete below deletes the
       // path from the intent.
       int pos=viewpager.getCurrentItem();
       String path=getFromSdcard().get(pos);
       DialogDelete(path);
             }

        });
        selectedImage=(ImageView)findViewById(R.id.selectedImage);
       // Path of the image tapped in the grid; it is shown in selectedImage and is what
       // collectionviewerDelete removes.
       String stringExtra=getIntent().getStringExtra("pathofimage");
       selectedImage.setImageURI(Uri.parse(stringExtra));
        collectionviewershare=(ImageView)findViewById(R.id.collectionviewershare);
        viewpager = (ViewPager)findViewById(R.id.viewpager);
        backarrow= (ImageView)findViewById(R.id.backarrow);
        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        collectionviewerDelete=(ImageView)findViewById(R.id.collectionviewerDelete);
       // Grid index set by Collections before starting this activity; both lists are reversed
       // listings of the same folder, so the index is used directly as the page index.
       int position= Collections.intposition;
       if (position<0&&position>=getFromSdcard().size()){
           position=0;
       }
        // The adapter reads the folder itself on each call, so no list is passed in.
        mAdapter = new CircularPagerAdapter(this, R.layout.layout_wallpaper_item);
        // The transformer is given R.id.image, the id of the ImageView each page inflates.
        viewpager.setPageTransformer(false,new ParallaxEffectTransformer(R.id.image));
        viewpager.setAdapter(mAdapter);
        // The start page is set after the adapter, since the pager can only move to a page its
        // adapter counts.
        viewpager.setCurrentItem(position);

        collectionviewershare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares a rendering of selectedImage as it is currently drawn, not the file at
                // its path; see startShare.
                startShare(selectedImage);
            }
        });

        collectionviewerDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always the intent's path, whatever page the pager shows.
                String pathOfImage=stringExtra;
                DialogDelete(pathOfImage);
             }
        });

    }
    /**
     * Shows a non-cancelable confirmation; only OK deletes, and that also finishes the activity,
     * while Cancel just closes the dialog.
     */
    public void DialogDelete(String string ) {
        final Dialog dialog = new Dialog(CollectionViewer.this, R.style.WideDialog);
        final String imagePath = string;
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete);
        TextView textView = (TextView) dialog.findViewById(R.id.allDatatxt);

        textView.setText(getString(R.string.deltethis));

        Button ok_btn = (Button) dialog.findViewById(R.id.dialog_ok);
        Button cancel_btn = (Button) dialog.findViewById(R.id.dialog_cancel);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteFileFromMediaStore(getContentResolver(), imagePath);
                  dialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Pager adapter with one page per entry of the image folder, in getFromSdcard order.
     */
    public class CircularPagerAdapter extends PagerAdapter {


        private LayoutInflater inflater;
        private CollectionViewer activity;
        private int layoutId;
        public CircularPagerAdapter(CollectionViewer activity,int layoutId) {
            inflater = activity.getLayoutInflater();
            this.activity = activity;
            this.layoutId=layoutId;
        }

        @Override
        public int getCount() {
            // Rereads the folder on every call rather than caching a list.
            return (getFromSdcard().size());
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            // Returning null here and ignoring restoreState means the adapter keeps no state
            // across recreation; the start page comes from Collections.intposition in onCreate.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(layoutId, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            // Glide loads the file path into the page asynchronously; dontAnimate skips the
            // transition, so the image appears without a fade.
            Glide.with((Activity) activity).load(getFromSdcard().get(position)).dontAnimate().into(image);
            container.addView(view, 1, 1);
            tempPosition=position;
            // The key returned is the page view itself, which is why isViewFromObject compares by
            // identity and destroyItem casts it back to View.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    /**
     * Renders the view to a JPEG, writes it to a timestamped file at the root of external storage,
     * and offers that file through a FileProvider URI in a share chooser.
     */
    public void startShare(ImageView imageViewFB) {

        // Uses the view's current size; createBitmap throws on a zero width or height, as before
        // the view has been laid out.
        Bitmap bitmap=   viewtoBitmap(imageViewFB,imageViewFB.getWidth(),imageViewFB.getHeight());
        Intent share = new Intent(Intent.ACTION_SEND);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; the whole encoded image is held in memory
        // before it is written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Date and 24-hour time to the second, so names repeat only inside the same second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = simpleDateFormat.format(new Date());
        // The name is the fixed prefix, then the 14-digit timestamp, then .jpg.
        File fdelete = new File(Environment.getExternalStorageDirectory() + File.separator + "facechangerversion4r" + date + ".jpg");
        // The authority is the package name plus .provider and must match a FileProvider declared
        // for the app; the URI is built from the path, so it can be made before the file is
        // written.
        Uri uri = FileProvider.getUriForFile(CollectionViewer.this, getApplicationContext().getPackageName() + ".provider", fdelete);
        share.setType("image/jpeg");

        try {
            fdelete.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(fdelete)) {
                fo.write(bytes.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure nothing is shared.
            return;
        }
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share Image"));
    }
    public static Bitmap viewtoBitmap(View view, int width, int height)
    {
        // ARGB_8888 takes four bytes per pixel, so a 1080 by 1920 view needs 8294400 bytes.
        Bitmap b=Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        // Drawing into a Canvas backed by the bitmap copies what the view shows, at the view's own
        // size and without scaling.
        view.draw(new Canvas(b));
        return b;

    }
    /**
     * Removes the MediaStore row whose DATA column equals the path, then the file itself.
     */
    public void deleteFileFromMediaStore(final ContentResolver contentResolver, final String string) {
        // Existence is checked before deletion, so CheckDelete reports whether there was a file to
        // remove.
        File file = new File(string);
        if (file.exists()){
            CheckDelete=true;
        }
        else {
            CheckDelete=false;
        }
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");

        // Matches the DATA column against the canonical path passed as a bound argument; the
        // result is the number of rows removed.
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });

        // If no row matched, the absolute path is tried, but only when it differs from the
        // canonical one, for example when the path runs through a symbolic link or contains . or
        // .. parts.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();

            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });
            }
        }
        // The file is removed from disk whether or not a MediaStore row was found.
        file.delete();
        // getCount reads the folder, which has lost the file: the pager must hear of it
        // before its next layout, or it throws.
        mAdapter.notifyDataSetChanged();
        // Closing the viewer returns to Collections, whose onResume sees CheckDelete and reloads
        // the grid.
        finish();
    }
    /**
     * Lists every entry of the image folder as an absolute path, in reverse of listFiles order; if
     * the folder is absent or is a plain file, the list is empty.
     */
    public ArrayList<String> getFromSdcard()
    {
        imagePaths.clear();
        // The resource string is appended to the storage root with no separator added.
        File file= new File(Environment.getExternalStorageDirectory() + getString(R.string.ImageDirectory));
        if (file.isDirectory())
        {
            listFile = file.listFiles();
            for (int i = 0; i < listFile.length; i++)
            {
                        imagePaths.add(listFile[i].getAbsolutePath());

            }
        }
        // Same reversal as in Collections.ReloadList, which keeps page indexes and grid positions
        // aligned.
        java.util.Collections.reverse(imagePaths);
        return imagePaths;
    }
    public void shareimage(String imagePath){

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Uses the same provider authority as startShare, but shares the stored file itself with a
        // wildcard image type.
        Uri fileUri = FileProvider.getUriForFile(this.getApplicationContext(),  getApplicationContext().getPackageName()+ ".provider", new File(imagePath));
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(shareIntent, "Share image"));


    }
}
