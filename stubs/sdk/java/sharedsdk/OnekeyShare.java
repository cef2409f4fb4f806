// Stand-in for ShareSDK's OnekeyShare: show() lets the user pick a platform from a list (unless
// one is preset), has the customize callback fill its share parameters and reports them to the
// callback as shared. Nothing is sent anywhere.
package sharedsdk;

import android.app.AlertDialog;
import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class OnekeyShare {
	private static final String[] PLATFORMS = {SinaWeibo.NAME, "Wechat", "WechatMoments", "QQ", "QZone", "ShortMessage"};

	private String platform;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	// There is no edit page here, so every share is silent.
	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void show(Context context) {
		if (platform != null) {
			share(platform);
		} else {
			new AlertDialog.Builder(context).setTitle("分享到")
					.setItems(PLATFORMS, (dialog, which) -> share(PLATFORMS[which])).show();
		}
	}

	private void share(String name) {
		Platform p = SinaWeibo.NAME.equals(name) ? new SinaWeibo() : new Platform(name);
		Platform.ShareParams params = new Platform.ShareParams();
		customizeCallback.onShare(p, params);
		// Always onComplete; onError and onCancel never come here, unlike ShareSDK on a failed or
		// cancelled share.
		callback.onComplete(p, Platform.ACTION_SHARE, params.toMap());
	}
}
