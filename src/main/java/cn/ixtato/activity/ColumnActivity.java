package cn.ixtato.activity;

import cn.ixtato.base.BaseActivity;

/**
 * 栏目（没有页面，只在BaseActivity的返回键判断中用到；栏目页是SimpleColumnActivity）。
 */
public abstract class ColumnActivity extends BaseActivity {
}
