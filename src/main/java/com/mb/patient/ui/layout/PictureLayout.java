package com.mb.patient.ui.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mb.patient.config.AppConstants;
import com.mb.patient.ui.activity.ImagePagerActivity;
import com.mb.patient.ui.activity.ImageZoomActivity;
import com.mb.patient.utils.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.xiaomi.patient.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pic.choose.imageloader.MyAdapter;
import pic.choose.imageloader.PictureMultiChooseActivity;

public class PictureLayout extends LinearLayout
{
    private Context mContext;
    private GridView gv_picture;
    private ArrayList<String> mPictures = new ArrayList<String>();
    private PictureAdapter mAdapter;
    private boolean isUpload;
    // placeholder entry shown as the "add picture" tile
    private static final String UPLOAD_ICON = "";
    /**
     * Same value as PatientConstant.REQUEST_SCAN_QR, which MyDoctorLayout's QR scan uses, so the
     * hosting activity must tell them apart by context.
     */
    public static final int REQUEST_CODE_SELECT_PICTURE = 101;
    public static final int REQUEST_CODE_TAKE_PHOTO = 102;

    public PictureLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_picture, this);
        mContext = context;

        gv_picture = (GridView) findViewById(R.id.gridview);
        mAdapter = new PictureAdapter(context, mPictures);
        gv_picture.setAdapter(mAdapter);
        // The multi-choose selection lives in a static field of MyAdapter that outlives this view,
        // so each new layout starts it empty.
        MyAdapter.mSelectedImage.clear();
    }

    /**
     * This also removes the add tile, so setUpload must be called again to bring it back.
     */
    public void clear()
    {
        mPictures.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each call with true appends one more add tile; the context argument is not used.
     */
    public void setUpload(Context context, boolean isUpload)
    {
        this.isUpload = isUpload;
        if(isUpload)
        {
            mPictures.add(UPLOAD_ICON);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void addPhoto(String photoPath)
    {
        // Inserting at index 0 puts the newest photo first and keeps the add tile at the end.
        mPictures.add(0, photoPath);
        mAdapter.notifyDataSetChanged();
    }

    public void addImageFromGallery(List<String> selectedList)
    {
        // The whole selection goes in at the front in its own order.
        mPictures.addAll(0, selectedList);
        mAdapter.notifyDataSetChanged();
    }

    public ArrayList<String> getPictures()
    {
        // Returns the live list, add tile included, so a caller's changes reach the grid on the
        // next notify.
        return mPictures;
    }

    public void setPictures(List<String> pictures)
    {
        // Each picture goes to index 0 in turn, so the given order is reversed: a, b, c ends up as
        // c, b, a, followed by any earlier entries.
        for(String pic : pictures)
        {
            mPictures.add(0, pic);
        }
        mAdapter.notifyDataSetChanged();
    }

    public boolean hasLocalPicture()
    {
        int size = mPictures.size();
        for(int i=0; i<size; i++)
        {
            if(mPictures.get(i).startsWith("http://") || mPictures.get(i).equals(""))
                continue;
            else
                return true;
        }
        return false;
    }

    class PictureAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private ArrayList<String> pictures;
        /**
         * Size captured once when the adapter is built; getCount reads the live list instead.
         */
        private int pictureSize;

        public int getSize()
        {
            return pictureSize;
        }

        public PictureAdapter(Context context, ArrayList<String> pictures)
        {
            this.mInflater = LayoutInflater.from(context);
            this.pictureSize = pictures.size();
            this.pictures = pictures;
        }

        public int getCount() {
            return pictures.size();
        }

        public Object getItem(int position) {
            return pictures.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored, so no state carries
            // over from an earlier picture.
            View v = mInflater.inflate(R.layout.image_grid_item, parent, false);
            final ImageView iv_image = (ImageView) v.findViewById(R.id.iv_image);

            final String item = pictures.get(position);
            if(UPLOAD_ICON.equals(item))
            {
                iv_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_picture));
            }
            else if(item.startsWith("http://")) //url
            {
                ImageLoader.getInstance().displayImage(item, iv_image, ImageLoadOptions.getOptions());
            }
            else
            {
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(item),
                        iv_image, ImageLoadOptions.getOptions());
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The add tile is checked first, so it opens the picker in either mode.
                    if(UPLOAD_ICON.equals(item))
                    {
                        selectUploadWay();
                    }
                    else if(!isUpload) //show bigger picture
                    {
                        //convert ArrayList to Array
                        String[] urlArray = new String[pictures.size()];
                        for (int i = 0; i < pictures.size(); i++)
                        {
                            if(pictures.get(i).startsWith("http://"))
                            {
                                urlArray[i] = pictures.get(i);
                            }
                        }

                        imageBrower(position, urlArray);
                    }
                    else
                    {
                        showImage(item);
                    }
                }
            });

            return v;
        }
    }

    /**
     * Remote URLs pass through unchanged, and local paths are wrapped as file URIs before being
     * handed to ImageZoomActivity.
     */
    private void showImage(String path)
    {
        String url;
        if(path.startsWith("http://"))
        {
            url = path;
        }
        else
        {
            url = ImageDownloader.Scheme.FILE.wrap(path);
        }
        Intent intent = new Intent(mContext, ImageZoomActivity.class);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }

    private void imageBrower(int position, String[] urls) {

        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    private void selectUploadWay()
    {
        final String[] uploadWays = new String[]{"相册", "拍照"};

        //Use the method in the AlertDialog to make the dialog
        new AlertDialog.Builder(mContext).setItems(uploadWays, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // which is the index of the tapped entry in uploadWays: 0 opens the gallery
                // chooser, 1 opens the camera.
                if(which==0)
                {
                    chooseFromGallery();
                }
                else if(which==1)
                {
                    takePhoto();
                }
            }
        }).create().show();
    }

    private void chooseFromGallery()
    {
        //multiple images choose
        MyAdapter.mSelectedImage.clear();
        // Because the static selection is cleared first, each pick starts from no pictures
        // selected.
        Intent intent = new Intent(mContext, PictureMultiChooseActivity.class);
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    @SuppressLint("SimpleDateFormat")
    private void takePhoto()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //file system
        File path = new File(AppConstants.PICTURE_PATH);
        // Creates the picture directory and any missing parents before the camera writes into it.
        if (!path.exists())
        {
            path.mkdirs();
        }
        // The file name is the current time as twelve digits, two each for year, month, day, hour,
        // minute and second, followed by .jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        String fileName = dateFormat.format(new Date()) + ".jpg";
        File file = new File(path, fileName);
        Uri imageUri = Uri.fromFile(file);

        // you must specify the file name of the pic by extra
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // save the photo path
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("XiaoMiPatient", 0);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // commit writes synchronously, so the path is already stored when the camera activity
        // starts.
        editor.putString("photoPath", file.getPath());
        editor.commit();

        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }
}
