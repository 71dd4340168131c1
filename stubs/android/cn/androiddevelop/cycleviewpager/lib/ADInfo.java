/*
 * Stand-in for the CycleViewPager library's cn.androiddevelop.cycleviewpager.lib.ADInfo: one banner of the
 * carousel (its picture, the page it opens, its title).
 */
package cn.androiddevelop.cycleviewpager.lib;

public class ADInfo {
	private String url;
	private String http;
	private String type;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHttp() {
		return http;
	}

	public void setHttp(String http) {
		this.http = http;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
