// Stand-in for ShareSDK's OnekeyShare: fills the share parameters for the chosen platform.
package sharedsdk;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
