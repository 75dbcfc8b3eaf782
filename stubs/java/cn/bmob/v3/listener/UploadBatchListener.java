/* Stand-in for the Bmob SDK and its cloud: progress and answer of a file upload, on the main thread. */
package cn.bmob.v3.listener;

import cn.bmob.v3.datatype.BmobFile;

import java.util.List;

public abstract class UploadBatchListener {
	public abstract void onSuccess(List<BmobFile> files, List<String> urls);

	public abstract void onProgress(int curIndex, int curPercent, int total, int totalPercent);

	public abstract void onError(int code, String msg);
}
