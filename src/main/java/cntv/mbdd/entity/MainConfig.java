/*
 * Serializable holder for the remote configuration that IntroductionActivity builds from the
 * config JSON's data object and stores in App; cctv1, cctv4 and cctv13 are then copied into
 * Constants, while listUrl and newListUrl are only stored and returned here.
 */
package cntv.mbdd.entity;

import java.io.Serializable;

public class MainConfig implements Serializable{

	private static final long serialVersionUID = -8160908144351482032L;

	private String cctv1;
	private String cctv13;
	private String cctv4;
	private String listUrl;
	private String newListUrl;

	public String getNewListUrl() {
		return newListUrl;
	}

	public void setNewListUrl(String newListUrl) {
		this.newListUrl = newListUrl;
	}

	public String getListUrl() {
		return listUrl;
	}

	public void setListUrl(String listUrl) {
		this.listUrl = listUrl;
	}

	public String getCctv1() {
		return cctv1;
	}

	public void setCctv1(String cctv1) {
		this.cctv1 = cctv1;
	}

	public String getCctv4() {
		return cctv4;
	}

	public void setCctv4(String cctv4) {
		this.cctv4 = cctv4;
	}

	public String getCctv13() {
		return cctv13;
	}

	public void setCctv13(String cctv13) {
		this.cctv13 = cctv13;
	}
}
