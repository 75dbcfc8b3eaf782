/* Stand-in for the Bmob SDK and its cloud: an uploaded file, its name and the URL that serves it. */
package cn.bmob.v3.datatype;

public class BmobFile {
	private final String filename;
	private final String url;

	public BmobFile(String filename, String url) {
		this.filename = filename;
		this.url = url;
	}

	public String getFilename() {
		return filename;
	}

	public String getUrl() {
		return url;
	}
}
