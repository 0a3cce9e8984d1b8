/*
 * Labels an app-list button from the app's install state, only when jsonkey is "2". An installed
 * package is labelled run or update by comparing its versionCode with the item's versionCode. A
 * package that is not installed is looked up as an APK file named after the item title in the SD
 * card app folder. That file is labelled open if its version is current, and download if it is
 * older or missing.
 */
package cn.ixtato.custom;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixtato.R;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.util.file.FileUtils;
import cn.ixtato.util.log.LogUtil;

import org.json.JSONObject;

/**
 * 功能说明--用于获取应用列表时根据安装状态设置按钮文字
 */
public class ButtonField implements Field {
	private int id;// 要设置文字的控件id
	private String jsonkey;// 为"2"时按应用状态设置文字

	/**
	 * 构造函数
	 * @param id 要设置文字的控件id
	 * @param jsonkey 为"2"时按应用状态设置文字
	 */
	public ButtonField(int id,String jsonkey) {
		this.id = id;
		this.jsonkey=jsonkey;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getJsonkey() {
		return jsonkey;
	}

	public void setJsonkey(String jsonkey) {
		this.jsonkey = jsonkey;
	}

	public void setViewContent(View view, ViewGroup parent, JSONObject curitem,
			BaseActivity context) {
		TextView tempView = (TextView) view.findViewById(this.id);
		if (tempView != null) {
			// For any other jsonkey the text view is left unchanged.
			if("2".equals(jsonkey)){
				//获取应用列表
				String title=curitem.optString("title");
				// A missing versionCode defaults to 0, so any installed or downloaded copy counts
				// as current.
				int versionCode=curitem.optInt("versionCode", 0);
				String versionName=curitem.optString("versionName");
				LogUtil.v("Version", title+":versionCode:"+versionCode+";versionName:"+versionName+"URL:"+curitem.optString("url"));
				String packageName=curitem.optString("package");
				
				try {
					//判断当前应用是否已安装
					PackageInfo packInfo=BaseActivity.packageManager.getPackageInfo(packageName,0);
					if(packInfo!=null){
						//判断当前应用是否需要更新
						if(packInfo.versionCode>=versionCode){
							tempView.setText(R.string.runapp);
						}else if(packInfo.versionCode<versionCode){
							tempView.setText(R.string.updateapp);
						}
						
					}
				} catch (PackageManager.NameNotFoundException e) {
					//判断应用apk是否已下载
					PackageInfo packInfoFile=BaseActivity.packageManager.getPackageArchiveInfo(FileUtils.GetSDCardPath() + "CntvNews/app"+ "/" +title+".apk",0);
					if(packInfoFile!=null){
						//判断当前apk是否需要更新
						if(packInfoFile.versionCode>=versionCode){
							tempView.setText(R.string.openapp);
						}else{
							tempView.setText(R.string.downapp);
						}
					}else{
						tempView.setText(R.string.downapp);
					}
				}
			}
		}

	}

}
