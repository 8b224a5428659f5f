/*
 * Holds one app name for the detect list plus its checked state, which starts as true.
 */
package jp.co.alneto.android.spychecker.activity;

class HotAppItem {
	final HotAppDetectActivity activity;
	public String name;
	public boolean checked;

	public HotAppItem(final HotAppDetectActivity activity, final String hotAppString) {
		this.activity = activity;
		this.name = hotAppString;
		this.checked = true;
	}
}
