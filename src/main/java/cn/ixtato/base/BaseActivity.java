/*
 * Gives the app's activities one shared screen frame. onCreate inflates a base layout with a
 * navigation bar, places the subclass's view from setContentView() in its center container, and
 * routes the bar's buttons to click hooks that subclasses override. Static fields hold state
 * shared by every screen: the latest activity, the TabHost, a back stack of tab tags that
 * toTabByTag fills and onClickBackButton drains, and one DownLoadService whose queue is cleared on
 * pause. The Back key asks before exiting the whole app on top-level screens and walks the tab
 * stack back on all others.
 */
package cn.ixtato.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.R;
import cn.ixtato.activity.ColumnActivity;
import cn.ixtato.activity.LiveActivity;
import cn.ixtato.activity.MainActivity;
import cn.ixtato.activity.MoreActivity;
import cn.ixtato.activity.SimpleColumnActivity;
import cn.ixtato.activity.TVFeatureActivity;
import cn.ixtato.activity.versioncheck.VersionCheckActivity;
import cn.ixtato.service.DownLoadService;
import cn.ixtato.util.CntvUtils;
import cn.ixtato.util.download.entity.ResultData;
import cn.ixtato.util.download.inter.DownloaderDelegate;
import cn.ixtato.util.log.LogUtil;

import java.util.Stack;

import org.json.JSONObject;

/**
 * Subclasses return their body view from setContentView() or null, and implement
 * onserviceBinded(), which runs on every resume once the shared service exists.
 */
public abstract class BaseActivity extends VersionCheckActivity implements DownloaderDelegate {

	/**
	 * Static, so shared by every screen; it points at the activity that last ran onCreate or
	 * onResume.
	 */
	public static Context mBaseActivity = null;

	public static String m_activity_tag = null;

	/**
	 * Tags of tabs left through toTabByTag; onClickBackButton pops the newest to return there.
	 */
	public static Stack<String> stack = new Stack<String>();
	
	/**
	 * This class never assigns it, so toTabByTag and onClickBackButton depend on it being set
	 * before they run.
	 */
	public static TabHost m_tabHost = null;
	
	/**
	 * Created by the first onCreate and then reused by every later activity, since only a null
	 * check guards the creation.
	 */
	public static DownLoadService m_service = null;
	
	/**
	 * Taken from the first activity created and reused by all later ones.
	 */
	public static PackageManager packageManager;
	
	private ImageView m_navLogo = null;
	
	private TextView m_navTitle = null;
	
	private View centerView = null;

    private LinearLayout.LayoutParams layoutParams = null;
    
	private Button m_refresh_buttom = null;
	
	private Button m_search_buttom = null;
	
	private Button m_clear_buttom = null;
	
	private Button m_grid_buttom = null;
	
	private Button m_list_buttom = null;
	
	private Button m_back_buttom = null;
	
	private View.OnClickListener m_onClicklistener = null;
	
	/**
	 * Shown in place of subclassCententView by showview(false, msg).
	 */
	protected TextView nothingTextView;
	
	/**
	 * Container inside activity_bese that receives the subclass view from setContentView().
	 */
	protected LinearLayout subclassCententView = null;
	
	/**
	 * Set by showview: true while content shows, false while the empty-state text shows.
	 */
	protected boolean netFlag;
	
	protected LayoutInflater inflater = null;

	public ImageView getM_navLogo() {
		return m_navLogo;
	}

	public void setM_navLogo(ImageView m_navLogo) {
		this.m_navLogo = m_navLogo;
	}


	public TextView getM_navTitle() {
		return m_navTitle;
	}

	public void setM_navTitle(TextView m_navTitle) {
		this.m_navTitle = m_navTitle;
	}

	public Button getM_search_buttom() {
		return m_search_buttom;
	}

	public void setM_search_buttom(Button m_search_buttom) {
		this.m_search_buttom = m_search_buttom;
	}

	public Button getM_clear_buttom() {
		return m_clear_buttom;
	}

	public void setM_clear_buttom(Button m_clear_buttom) {
		this.m_clear_buttom = m_clear_buttom;
	}

	public Button getM_grid_buttom() {
		return m_grid_buttom;
	}

	public void setM_grid_buttom(Button m_grid_buttom) {
		this.m_grid_buttom = m_grid_buttom;
	}

	public Button getM_list_buttom() {
		return m_list_buttom;
	}

	public void setM_list_buttom(Button m_list_buttom) {
		this.m_list_buttom = m_list_buttom;
	}

	public Button getM_back_buttom() {
		return m_back_buttom;
	}

	public void setM_back_buttom(Button m_back_buttom) {
		this.m_back_buttom = m_back_buttom;
	}

	public Button getM_refresh_buttom() {
		return m_refresh_buttom;
	}

	public void setM_refresh_buttom(Button m_refresh_buttom) {
		this.m_refresh_buttom = m_refresh_buttom;
	}
	
	/**
	 * Only one waiting dialog is tracked at a time; onDestroy drops the reference.
	 */
	ProgressDialog waitingDialog = null;
	
	/**
	 * Each call dismisses the dialog shown before and creates a new one for cancelWaitingDialog.
	 * It is not cancelable, so the user cannot dismiss it; code must call cancelWaitingDialog.
	 */
	protected void showWaitingDialog() {
		cancelWaitingDialog();
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingDialog.setTitle(null);
		waitingDialog.setMessage(this.getString(R.string.content_activity_lanucher));
		waitingDialog.setIndeterminate(true);
		waitingDialog.setCancelable(false);
		waitingDialog.show();
	}
	
	/**
	 * Does nothing while no dialog has been created.
	 */
	protected void cancelWaitingDialog() {
		if (waitingDialog != null) {
			waitingDialog.dismiss(); 
		}
	}
	
    /**
     * Order matters: requestWindowFeature must run before setContentView, because Android rejects
     * window features once content is set, and initParent needs the inflated layout to find its
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

		if (m_service == null) {
			m_service = new DownLoadService();
			LogUtil.i("m_service init()");
		}
		
		if (packageManager == null) {
			packageManager = getPackageManager();
			LogUtil.i("packageManager init()");
		} 
   	
    	mBaseActivity = this;
    	
    	LogUtil.i(""+ mBaseActivity);
		
    	super.onCreate(savedInstanceState); 
        // Registers this activity so finishAllActivity can close it together with the others.
        ActivityHolder activityHolder = ActivityHolder.getInstance();
        activityHolder.addActivity(this);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Inflates the shared frame; findViews, reached through initParent, adds the subclass view
        // into it.
        setContentView(R.layout.activity_bese);
        
        initParent();
    }
	
	@Override
	protected void onDestroy() {
		// Clears the references to views, dialog and inflater once super.onDestroy has run.
		super.onDestroy();
		m_navLogo = null;
		m_navTitle = null;
		centerView = null;
		subclassCententView = null;
		layoutParams = null;
		waitingDialog = null;
		inflater = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A pause dismisses any waiting dialog and clears the shared service's queued work.
		cancelWaitingDialog();
		if (m_service != null) {
			m_service.deleteWorkQueue();
		}
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		// Points the static shared activity back at this one each time it returns to the front,
		// since another activity may have replaced it meanwhile.
		this.mBaseActivity = this; 
   	
    	// Runs on every resume, not just the first, because m_service is set in onCreate and never
    	// cleared here.
    	if (m_service != null) {
    		this.onserviceBinded();
    		LogUtil.i(this +"onserviceBinded()=========");
    	}
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("onStart:" + getClass().getName());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Only the first Back event is handled here; held-key repeats fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	// Top-level screens show an exit confirmation that reports through checkerExit; every
        	// other screen steps back through the tab stack. Both branches consume the key and
        	// return false.
        	if ((this instanceof MoreActivity) 
	        	|| (this instanceof SimpleColumnActivity)
	        	|| (this instanceof ColumnActivity)
	        	|| (this instanceof LiveActivity) 
	        	|| (this instanceof TVFeatureActivity)
				|| (this instanceof MainActivity) ) {
        		CntvUtils.showNetWarnDialog(this, checkerExit, R.drawable.cntvicon_min, 
						R.string.common_tishi, R.string.common_shifoutuichu, 
						R.string.common_ok, R.string.common_cancle, true,true);
	        	return false;
			} else {
				this.onClickBackButton(); 
				return false;
			}
        }
 
        return super.onKeyDown(keyCode, event);
    }

	// what == 1: the user confirmed leaving the app in the exit dialog
	private final Handler checkerExit = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Finishes every activity registered in ActivityHolder.
				ActivityHolder.getInstance().finishAllActivity();
			}
		};
	};
	
	/**
	 * Time of the last press that showed the toast; starting at 0 makes the first call always show
	 * it.
	 */
	private long exitTime = 0;
	/**
	 * A press more than 2000 ms after the recorded time shows a toast and records the new time; a
	 * press within 2000 ms runs the callback and does not update the time. Example: presses at
	 * 10000 and 11500 differ by 1500, so the second runs the callback; a third at 14000 is 4000
	 * after 10000, so it shows the toast again.
	 */
	protected void PressBackExitApp( final IcallExit icallExit){
			if((System.currentTimeMillis()-exitTime) > 2000){  
				Toast.makeText(BaseActivity.this, "再按一次返回键退出视频播放", Toast.LENGTH_SHORT).show();
			    exitTime = System.currentTimeMillis();   
			} else {
			        try{
			        	icallExit.callback();
					}catch(Exception e){
						e.printStackTrace();
					}
			}
	 }
	 
	/**
	 * Run by PressBackExitApp on the second press; any exception it throws is printed, not passed
	 * on.
	 */
	public interface  IcallExit {
		public void callback( ) throws Exception ;
	}
	
	protected abstract void initializeAdapter();
	
	protected abstract void onserviceBinded();

	/**
	 * An overload that takes no arguments, unlike Activity's versions; it is called once from
	 * findViews during onCreate.
	 */
	protected abstract View setContentView();

	/**
	 * The inflater and the fill-parent params come first because findViews uses layoutParams and a
	 * subclass's setContentView() may use inflater.
	 */
	protected void initParent() {
		inflater = LayoutInflater.from(this);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		
		findViews();
		
		setListensers();
	}
	
	protected void findViews() {		
		m_navLogo = (ImageView) findViewById(R.id.navLogo);
		m_navTitle = (TextView) findViewById(R.id.navTitle);
		nothingTextView = (TextView) findViewById(R.id.nothing_text);
		subclassCententView = (LinearLayout) findViewById(R.id.subclass_center_view);
		
		// The nav logo, title and empty-state text are found by now, but the nav buttons are
		// looked up after this call.
		centerView = this.setContentView();
		
		if (centerView != null) {
			subclassCententView.addView(centerView, layoutParams);
		}
		
		m_refresh_buttom = (Button) findViewById(R.id.refresh_button);
		
		m_search_buttom = (Button) findViewById(R.id.search_button);
		
		m_clear_buttom = (Button) findViewById(R.id.clear_button);
		
		m_grid_buttom = (Button) findViewById(R.id.grid_button);
		
		m_list_buttom = (Button) findViewById(R.id.list_button);
		
		m_back_buttom = (Button) findViewById(R.id.back_button);
	}
	
	protected void setListensers() {
		// One listener serves all six buttons and routes by view id; search and clear both go to
		// onClickRightButton.
		m_onClicklistener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int viewId = view.getId();
				if (viewId == R.id.refresh_button) {
					onClickRefreshButton();
				} else if (viewId == R.id.search_button) {
					onClickRightButton();
				} else if (viewId == R.id.clear_button) {
					onClickRightButton();
				} else if (viewId == R.id.grid_button) {
					onClickRightGridButton();
				} else if (viewId == R.id.list_button) {
					onClickRightListButton();
				} else if (viewId == R.id.back_button) {
					onClickBackButton();
				}
			}
		};
		
		// activity_bese must contain all six buttons; a missing one leaves its field null and this
		// call throws.
		m_refresh_buttom.setOnClickListener(m_onClicklistener);
		
		m_search_buttom.setOnClickListener(m_onClicklistener);
		
		m_clear_buttom.setOnClickListener(m_onClicklistener);
		
		m_grid_buttom.setOnClickListener(m_onClicklistener);
		
		m_list_buttom.setOnClickListener(m_onClicklistener);
		
		m_back_buttom.setOnClickListener(m_onClicklistener);
	}
	
	protected void setContentTitle(int titleResId) {
		m_navTitle.setText(titleResId);
	}
	
	protected void setContentTitle(CharSequence charSequence) {
		m_navTitle.setText(charSequence);
	}
	
	/**
	 * Grid and list ids both show the pair together; any other id changes nothing, and nothing
	 * here hides a button.
	 */
	protected void setNavRightButton(int right_bottom_id) {
		if (right_bottom_id == R.id.refresh_button) {
			m_refresh_buttom.setVisibility(View.VISIBLE);
		} else if( right_bottom_id == R.id.search_button) {
			m_search_buttom.setVisibility(View.VISIBLE);
		} else if( right_bottom_id == R.id.clear_button) {
			m_clear_buttom.setVisibility(View.VISIBLE);
		} else if( right_bottom_id == R.id.grid_button) {
			m_grid_buttom.setVisibility(View.VISIBLE);
			m_list_buttom.setVisibility(View.VISIBLE);
		} else if( right_bottom_id == R.id.list_button) {
			m_grid_buttom.setVisibility(View.VISIBLE);
			m_list_buttom.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Logo and back button are always toggled opposite each other, with the hidden one set to
	 * GONE.
	 */
	protected void setNavBackButton(boolean show) {
		if (show) {
			m_navLogo.setVisibility(View.GONE);
			m_back_buttom.setVisibility(View.VISIBLE);
		} else {
			m_navLogo.setVisibility(View.VISIBLE);
			m_back_buttom.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Empty hooks; subclasses override those for the buttons they show.
	 */
	protected void onClickRefreshButton() {
		
	}
	
	protected void onClickRightButton() {
		
	}
	
	protected void onClickRightGridButton() {
		
	}
	
	protected void onClickRightListButton() {
		
	}
	
	/**
	 * Three steps: switch to the tab popped from the stack; if that throws, for example
	 * EmptyStackException on an empty stack, go to the main tab; if that also throws, finish every
	 * registered activity.
	 */
	protected void onClickBackButton() {
		try {
			m_tabHost.setCurrentTabByTag(stack.pop());
		} catch (Exception e) {
			try {
				m_tabHost.setCurrentTabByTag(Const.G_TAB_MAIN);
			} catch (Exception ex) {
				ActivityHolder.getInstance().finishAllActivity();
			}
		}
	}
	
	/**
	 * Records the current tab before switching so onClickBackButton can return to it.
	 */
	protected void toTabByTag(String fromTag, String dictTag) {
		stack.push(fromTag);
		m_tabHost.setCurrentTabByTag(dictTag);
	}
	
	/**
	 * Swaps between the content and the empty-state text; msg is used only when isYes is false.
	 */
	protected void showview(boolean isYes, String msg) {
		if (isYes) {
			netFlag = true;
			subclassCententView.setVisibility(View.VISIBLE);
			nothingTextView.setVisibility(View.GONE);
		} else {
			subclassCententView.setVisibility(View.GONE);
			nothingTextView.setVisibility(View.VISIBLE);
			nothingTextView.setText(msg);
			netFlag = false;
		}
	}
	
	/**
	 * Expects a row built by DataAdapter.getView, whose tag is its ViewHolder; an untagged view
	 * gives null.
	 */
	protected JSONObject getJSONData(View view) {
		DataAdapter.ViewHolder viewHolder = (DataAdapter.ViewHolder) view.getTag();
		if (viewHolder != null) {
			return viewHolder.curritem;
		} else {
			return null;
		}
	}

	/**
	 * Reads the position from the same ViewHolder tag; an untagged view gives -1.
	 */
	protected int getPos(View view) {
		DataAdapter.ViewHolder viewHolder = (DataAdapter.ViewHolder) view.getTag();
		if (viewHolder != null) {
			return viewHolder.pos;
		} else {
			return -1;
		}
		
	}
	
    /**
     * Empty implementations of the DownloaderDelegate callbacks, for subclasses to override.
     */
    @Override
    public void startDownLoadTask() {
    } 

    @Override
    public void downLoadfinish(ResultData result) {
    }
     
    /**
     * When views is an ImageView it is the target; otherwise the child whose tag equals tag is
     * searched inside it. A null bitmap or no match leaves the view unchanged; an OutOfMemoryError
     * while setting is logged, and any other exception, such as one from a null views, is logged
     * as well.
     */
    @Override
    public void refershItemImage(View views, String tag, Bitmap bitmap, int imgid) {
    	ImageView imageView = null;
    	try {
    		if (views instanceof ImageView) { 
    			imageView = (ImageView) views;
    		} else { 
    			imageView = (ImageView) views.findViewWithTag(tag);
    			LogUtil.v("getview", ""+ tag);
    		}
    		
    		if (imageView != null &&  bitmap != null) {
    			try {
    				imageView.setImageBitmap(bitmap);
    			} catch (OutOfMemoryError e) {
    				LogUtil.e("refershItemImage", tag + e.toString());
				}
    		}
    	} catch (Exception e) {
    		LogUtil.e("refershItemImage", tag + "");
		}
    }
}
