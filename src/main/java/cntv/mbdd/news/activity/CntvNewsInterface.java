/*
 * Contract of three no-argument void methods that an implementing class must provide.
 */
package cntv.mbdd.news.activity;

public interface CntvNewsInterface {
	public abstract void setCustomContentViewLayout();
	public abstract void setCustomContentViewItem();
	public abstract void downloadNewsListInterface();
}
