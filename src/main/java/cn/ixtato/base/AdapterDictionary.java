/*
 * Describes, for each kind of list, which JSON key feeds which view in a row. Each subclass
 * constructor registers its bindings through addField. For every row, DataAdapter walks fields,
 * and ids holds the matching view ids at the same positions.
 */
package cn.ixtato.base;

import cn.ixtato.R;
import cn.ixtato.custom.ButtonField;
import cn.ixtato.custom.FavoriteField;
import cn.ixtato.custom.Field;
import cn.ixtato.custom.ImageField;
import cn.ixtato.custom.SourceField;
import cn.ixtato.custom.TextField;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据字典：fields为列表项各控件的数据绑定，ids为对应的控件id。
 * 每种列表的字典是一个内部类。
 */
public class AdapterDictionary {

	public List<Field> fields = new ArrayList<Field>();

	public List<Integer> ids = new ArrayList<Integer>();

	/**
	 * Appends to both lists together so that position i in ids names the view that fields.get(i)
	 * fills; adding to only one list would shift every later pairing.
	 */
	protected void addField(int id, Field field) {
		ids.add(id);
		fields.add(field);
	}

	/**
	 * 首页列表（mian_listview_item）
	 */
	public static class MainDic extends AdapterDictionary {
		public MainDic() {
			addField(R.id.mian_list_title, new TextField(R.id.mian_list_title, "title"));
			addField(R.id.mian_list_img, new ImageField(R.id.mian_list_img, "image_url"));
			addField(R.id.mian_favoritebtn, new FavoriteField(R.id.mian_favoritebtn, "pid"));
		}
	}

	/**
	 * 搜索结果列表（mian_listview_item）
	 */
	public static class SeachDic extends AdapterDictionary {
		/**
		 * Uses the same row views as MainDic but with the uppercase keys of search results and an
		 * extra publish-time view; the favorite state is keyed by DETAILSID instead of pid.
		 */
		public SeachDic() {
			addField(R.id.mian_list_title, new TextField(R.id.mian_list_title, "DRETITLE"));
			addField(R.id.mian_list_img, new ImageField(R.id.mian_list_img, "IMAGELINK"));
			addField(R.id.mian_list_time, new TextField(R.id.mian_list_time, "PUBTIME"));
			addField(R.id.mian_favoritebtn, new FavoriteField(R.id.mian_favoritebtn, "DETAILSID"));
		}
	}

	/**
	 * 直播列表（activity_live）
	 */
	public static class LiveDic extends FeatureDic {
	}

	/**
	 * 特色列表（activity_feature_item）
	 */
	public static class FeatureDic extends AdapterDictionary {
		/**
		 * Title and image only; LiveDic and ColumnSubDic inherit exactly these two bindings
		 * through this constructor.
		 */
		public FeatureDic() {
			addField(R.id.mian_list_title, new TextField(R.id.mian_list_title, "title"));
			addField(R.id.mian_list_img, new ImageField(R.id.mian_list_img, "image_url"));
		}
	}

	/**
	 * 栏目表格（activity_column_list_item_grid）
	 */
	public static class ColumnSubDic extends FeatureDic {
	}

	/**
	 * 应用推荐列表（activity_recommend_item）
	 */
	public static class RecommendDic extends AdapterDictionary {
		public RecommendDic() {
			addField(R.id.mian_list_title, new TextField(R.id.mian_list_title, "title"));
			addField(R.id.mian_list_img, new ImageField(R.id.mian_list_img, "image"));
			addField(R.id.btn_download, new ButtonField(R.id.btn_download, "2"));
		}
	}

	/**
	 * 分享设置列表（activity_sharelist）
	 */
	public static class ShareDic extends AdapterDictionary {
		public ShareDic() {
			addField(R.id.mian_list_title, new TextField(R.id.mian_list_title, "title"));
			// Both the icon and the button are bound with SourceField, from image_url and
			// image_url_unbind.
			addField(R.id.mian_list_img, new SourceField(R.id.mian_list_img, "image_url"));
			addField(R.id.mian_list_button, new SourceField(R.id.mian_list_button, "image_url_unbind"));
		}
	}

	/**
	 * 节目单列表（activity_epg_item）
	 */
	public static class EpgDic extends AdapterDictionary {
		public EpgDic() {
			addField(R.id.live_program_time, new TextField(R.id.live_program_time, "time"));
			addField(R.id.mian_list_title, new TextField(R.id.mian_list_title, "title"));
		}
	}
}
