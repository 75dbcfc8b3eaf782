/*
 * Base for screens that collect pictures in a PictureLayout and upload them to Bmob storage.
 * Camera and gallery results are added to the layout; uploadFiles then uploads local paths in one
 * batch, saves a Files record for each under one shared guid, queries those records back by guid
 * and passes them to the subclass's picutureUploadComplete. Progress and errors reach a
 * ProgressDialog through UploadHandler messages whose kind travels in arg1.
 */
package com.mb.patient.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadBatchListener;

import com.mb.patient.bean.Files;
import com.mb.patient.bean.User;
import com.mb.patient.ui.layout.PictureLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pic.choose.imageloader.MyAdapter;

public abstract class PictureActivity extends BaseActivity {
	protected PictureLayout layout_picture;
	protected ProgressDialog mProgressDialog;
	/**
	 * Set by cancelling the dialog and reset at each upload start; it only suppresses progress
	 * messages and does not stop the batch upload.
	 */
	private boolean canceled = false;	
	private static final int MESSAGE_DISPLAY_PROGRESS = 0;
	private static final int MESSAGE_UPLOAD_DONE = 1;
	private static final int MESSAGE_UPLOAD_ERROR = 2;
	private static final int MESSAGE_UPLOAD_CANCEL = 3;

	private UploadHandler handler = new UploadHandler(this);
	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
	 * arriving after it is collected, or while it has no dialog, are dropped.
	 */
	static class UploadHandler extends Handler {  
	    private WeakReference<PictureActivity> mOuter;  
	    public UploadHandler(PictureActivity activity) {  
	    	mOuter = new WeakReference<PictureActivity>(activity);  
	    }  
	    
	    @Override  
	    public void handleMessage(Message msg) {  
	    	PictureActivity outer = mOuter.get(); 
	    	if(outer != null && outer.mProgressDialog != null){
		    	switch (msg.arg1) {
				case MESSAGE_DISPLAY_PROGRESS:			
					outer.mProgressDialog.setMessage((String)msg.obj);	
					break;
				case MESSAGE_UPLOAD_DONE:					
					outer.mProgressDialog.dismiss();
					break;			
				case MESSAGE_UPLOAD_ERROR:
					outer.ShowToast("文件上传发生错误");	
					outer.mProgressDialog.dismiss();
					break;
				case MESSAGE_UPLOAD_CANCEL:
					outer.ShowToast("文件上传已经被取消");	
					outer.mProgressDialog.dismiss();
					break;
				default:
					break;
				}
	    	}
	    }
	}    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(false);
        // Back press cancels the dialog and triggers the listener below, while touches outside are
        // ignored.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				canceled = true; 
			}} );
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A camera photo returns with its path stored in preferences; gallery picks are kept in
			// a static selection.
			case PictureLayout.REQUEST_CODE_TAKE_PHOTO:
				SharedPreferences localSharedPreferences = this.getSharedPreferences(
						"XiaoMiPatient", Context.MODE_PRIVATE);
				String photoPath = localSharedPreferences.getString("photoPath", "");
				
				// An empty path means no photo was recorded, so nothing is added.
				if(photoPath!=null&&!TextUtils.isEmpty(photoPath)){
					layout_picture.addPhoto(photoPath);
				}		
				break;
			case PictureLayout.REQUEST_CODE_SELECT_PICTURE:
				layout_picture.addImageFromGallery(MyAdapter.mSelectedImage);
				break;
			default:
				break;
			}
		}
	}		
	
	protected void uploadFiles(){
        mProgressDialog.setMessage("开始上传文件");
        mProgressDialog.show();
        
        canceled = false;
        ArrayList<String> originalFiles = layout_picture.getPictures();
        ArrayList<String> uploadFiles = new ArrayList<String>();
		ArrayList<String> noUploadFiles = new ArrayList<String>();
		// the last entry of the picture list is not considered
		for(int i=0; i<originalFiles.size()-1; i++){
			if(!originalFiles.get(i).startsWith("http://")){
				uploadFiles.add(originalFiles.get(i));
			}else {
				noUploadFiles.add(originalFiles.get(i));
			}
		}
		int totalFileCount = uploadFiles.size();
		final String[] files = new String[totalFileCount];
		for(int i=0; i<totalFileCount; i++){
			files[i] = uploadFiles.get(i);
		}
		// With nothing to upload the dialog closes at once and the subclass receives null instead
		// of a list.
		if(uploadFiles.size() == 0){
			mProgressDialog.dismiss();
			picutureUploadComplete(null);
		}else{
			Bmob.uploadBatch(PictureActivity.this, files, new UploadBatchListener() {
		
				@Override
				public void onError(int code, String msg) {
					GlobalVar.LOG.debug("文件上传错误:"+msg);
					sendMessage(MESSAGE_UPLOAD_ERROR, null);
					}
		
				@Override
				public void onProgress(int curIndex, int curPercent, int total, int totalPercent) {
					if(!canceled){
						sendMessage(MESSAGE_DISPLAY_PROGRESS, "正在上传第"+ curIndex + "个文件" + " " + curPercent +"%");
					}
				}
		
				@Override
				public void onSuccess(List<BmobFile> bmobFiles, List<String> urls) {
					// Only a result covering every submitted file moves on to saving records; a
					// partial result stops here with the dialog still showing.
					if(bmobFiles.size()==files.length){
						GlobalVar.LOG.debug("文件上传完毕");
						sendMessage(MESSAGE_DISPLAY_PROGRESS, "文件上传完毕");
						saveFilesRecord(bmobFiles, urls);
					}
					}
				});
		}
    }
    
    private void saveFilesRecord(List<BmobFile> mFiles, List<String> mUrls){
		int size = mFiles.size();
		ArrayList<BmobObject> files = new ArrayList<BmobObject>();

		// One random guid tags the whole batch so findInsertedFiles can fetch exactly these rows
		// back with their server-assigned ids.
		final String guid = UUID.randomUUID().toString();
		for (int i = 0; i < size; i++) {
			BmobFile bmobFile = mFiles.get(i);
			Files singleFile = new Files();
			singleFile.name = bmobFile.getFilename();
			// URLs are matched to files by position, so bmobFiles and urls must be in the same
			// order.
			singleFile.url = mUrls.get(i);
			singleFile.guid = guid;
			
			User user = new User();
			// Each record points to the signed-in user through a User carrying only that user's
			// object id.
			user.setObjectId(BmobUser.getCurrentUser(this).getObjectId());
			singleFile.user = user;
			files.add(singleFile);
		}	
		
		// 调用bmob批量插入方法
		new BmobObject().insertBatch(this, files, new SaveListener() {
	
			@Override
			public void onSuccess() {
				findInsertedFiles(guid);
		
			}
	
			@Override
			public void onFailure(int code, String msg) {
				sendMessage(MESSAGE_UPLOAD_ERROR, null);
			}
		});
	}
    
    private void findInsertedFiles(String guid){
		// 构建查询条件
		BmobQuery<Files> query = new BmobQuery<Files>();
		query.addWhereEqualTo("guid", guid);
		query.findObjects(this, new FindListener<Files>() {
		
			@Override
			public void onSuccess(List<Files> fileList) {
				picutureUploadComplete(fileList);
			}
		
			@Override
			public void onError(int code, String msg) {
				sendMessage(MESSAGE_UPLOAD_ERROR, null);
			}
		});	
	}
    
    /**
     * On the success path the dialog stays open after picutureUploadComplete; this posts the
     * message that dismisses it.
     */
    protected void pictureUploadDone(){
		Message message = handler.obtainMessage();
		message.arg1 = MESSAGE_UPLOAD_DONE;				
		handler.sendMessage(message);   
	}
	
	/**
	 * Posting through the handler moves dialog updates from upload callbacks onto the thread the
	 * handler was created on.
	 */
	private void sendMessage(int messageId, Object obj){
		Message message = handler.obtainMessage();
		message.arg1 = messageId;
		message.obj = obj;			
		handler.sendMessage(message);
	}
    
    /**
     * Receives the saved Files records, or null when every picture was already remote.
     */
    public abstract void picutureUploadComplete(List<Files> fileList);
}
