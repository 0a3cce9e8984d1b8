package cn.ixtato.custom;

import android.view.View;
import android.view.ViewGroup;

import cn.ixtato.base.BaseActivity;

import org.json.JSONObject;

/**
 * 列表项中一个控件的数据绑定，由AdapterDictionary列出，DataAdapter逐个调用
 */
public interface Field {

	/**
	 * @param view 列表项view
	 * @param parent 列表
	 * @param curitem 当前条目，可能为null
	 * @param context 所在界面
	 */
	void setViewContent(View view, ViewGroup parent, JSONObject curitem, BaseActivity context);
}
