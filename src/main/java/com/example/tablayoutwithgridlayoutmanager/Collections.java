/*
 * Grid screen that lists the image folder under external storage in two columns, in reverse
 * listing order, and shows an empty-state view when the folder holds nothing. onCreate binds
 * views, wires clicks and builds the list through ReloadList, which rereads the folder and
 * replaces the adapter each time. Tapping an item stores its index in the static intposition and
 * opens CollectionViewer with its path. onResume reloads when that viewer's static CheckDelete
 * flag records a deletion. The delete-all button asks for confirmation, then removes each file's
 * MediaStore row and the file, and reloads.
 */
package com.example.tablayoutwithgridlayoutmanager;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Collections extends AppCompatActivity {
    ImageView backCollection,deleteallCollection,tempicon;
    RecyclerView collectionRecycle;
    ArrayList<ListModel> listModels;
    RecycleAdapter recycleAdapter;
    /**
     * Shared buffer: getFromSdcard and ListOfFilePath clear and refill it, and ReloadList makes
     * ImagepathList point at this same list.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    File[] listFile;
    ArrayList<String> ImagepathList;
    RelativeLayout ifnoiMage;
    /**
     * Static so that CollectionViewer can read the tapped index in its onCreate.
     */
    public static int intposition;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);
        Init();
        click();
        // Order matters: Init binds the views before click sets listeners on them and before
        // ReloadList toggles their visibility.
        ReloadList();
    }
    public void click(){
        backCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        deleteallCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialog.show does not wait for an answer, so this ReloadList runs at once; the OK
                // button reloads again through ListOfFilePath after deleting.
                DialogDelete(getString(R.string.ImageDirectory));
                ReloadList();
            }
        });
    }
    public void Init(){
        collectionRecycle =(RecyclerView)findViewById(R.id.collectionRecycle);
        backCollection=(ImageView)findViewById(R.id.backcollection);
        ImagepathList=new ArrayList<>();
        listModels=new ArrayList<>();
        ifnoiMage=(RelativeLayout)findViewById(R.id.ifnoiMage);
        deleteallCollection=(ImageView)findViewById(R.id.deleteallCollection);
        // Both icons start hidden; ReloadList then shows one of them, depending on whether the
        // folder has files.
        deleteallCollection.setVisibility(View.GONE);
        tempicon=(ImageView)findViewById(R.id.tempicon);
        tempicon.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a deletion in CollectionViewer sets this flag, so a plain return from the viewer
        // keeps the current grid.
        if (CollectionViewer.CheckDelete==true){
            ReloadList();
          }
         }

    /**
     * Returns imagePaths itself, in listFiles order and not reversed; an absent folder leaves the
     * list empty.
     */
    public ArrayList<String> getFromSdcard()
    {
        imagePaths.clear();
        File file= new File(Environment.getExternalStorageDirectory()+
                getString(R.string.ImageDirectory));
        if (file.isDirectory())
        {
            listFile = file.listFiles();
            for (int i = 0; i < listFile.length; i++)
                {
                    imagePaths.add(listFile[i].getAbsolutePath());
                }
        }
        return imagePaths;
    }
    /**
     * Removes the MediaStore row and the file of every file in the folder and returns their paths.
     */
    public ArrayList<String> ListOfFilePath()
    {
        imagePaths.clear();
        File file= new File(Environment.getExternalStorageDirectory()+
                getString(R.string.ImageDirectory));
        if (file.isDirectory())
        {
            // Every entry of the folder is removed, whatever its type, and each has its MediaStore
            // row deleted before the file.
            listFile = file.listFiles();
            for (int i = 0; i < listFile.length; i++)
            {
                imagePaths.add(listFile[i].getAbsolutePath());
                deleteFileFromMediaStore(getContentResolver(), listFile[i].getAbsolutePath());
                listFile[i].delete();
            }
            // Runs once after the loop; ReloadList refills imagePaths from the changed folder.
            ReloadList();
        }
        return imagePaths;

    }
    /**
     * Same lookup as in CollectionViewer: first DATA equal to the canonical path, then the
     * absolute path when no row matched and it differs; here the file is left on disk for the
     * caller.
     */
    public void deleteFileFromMediaStore(final ContentResolver contentResolver, final String string) {
        File file = new File(string);
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,MediaStore.Files.FileColumns.DATA + "=?",new String[]{absolutePath});
            }
            }

    }
    public void ReloadList(){
        // After the first reload, ImagepathList is the imagePaths buffer, so this clear empties it
        // before getFromSdcard refills it.
        ImagepathList.clear();
        listModels.clear();
        ImagepathList=getFromSdcard();

        // An empty folder shows the empty-state layout and the placeholder icon and hides
        // delete-all; otherwise the reverse.
        if (ImagepathList.size()==0){
            ifnoiMage.setVisibility(View.VISIBLE);
            deleteallCollection.setVisibility(View.GONE);
            tempicon.setVisibility(View.VISIBLE);
        }
        else {
            ifnoiMage.setVisibility(View.GONE);
            deleteallCollection.setVisibility(View.VISIBLE);
            tempicon.setVisibility(View.GONE);

        }
        // Reversed in place, which also reverses imagePaths because they are one list;
        // CollectionViewer reverses its listing the same way, so indexes line up.
        java.util.Collections.reverse(ImagepathList);
        for (int i=0;i<ImagepathList.size();i++){
            // Example: files listed as a, b, c become c, b, a with labels 0, 1, 2.
            listModels.add(new ListModel(ImagepathList.get(i),String.valueOf(i)));
        }
        recycleAdapter = new RecycleAdapter(this, listModels, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(Collections.this, CollectionViewer.class);
                // The listener reads ImagepathList at click time, so it sees whatever the list
                // holds then.
                intent.putExtra("pathofimage",ImagepathList.get(position));
                intent.putExtra("postionSelected",String.valueOf(position));
                intposition=position;
                startActivity(intent);
            }
            @Override
            public void onLongClick(View v, int position) {

            }
        });
        // Each reload sets a new layout manager and adapter instead of notifying the old adapter.
        collectionRecycle.setLayoutManager(new GridLayoutManager(getApplicationContext(),2));
        collectionRecycle.setAdapter(recycleAdapter);
    }

    /**
     * Non-cancelable confirmation: OK empties the folder through ListOfFilePath, and Cancel only
     * closes the dialog.
     */
    public void DialogDelete(String folderPath) {
        final Dialog dialog = new Dialog(Collections.this, R.style.WideDialog);

        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete);
        TextView textView = (TextView) dialog.findViewById(R.id.allDatatxt);

        textView.setText(getString(R.string.deleteall));

        Button ok_btn = (Button) dialog.findViewById(R.id.dialog_ok);
        Button cancel_btn = (Button) dialog.findViewById(R.id.dialog_cancel);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListOfFilePath();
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
}
