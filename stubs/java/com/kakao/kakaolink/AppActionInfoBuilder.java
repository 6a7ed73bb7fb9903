// Stand-in for the Kakao SDK v1's AppActionInfoBuilder: one platform's action of an app button.
package com.kakao.kakaolink;

public class AppActionInfoBuilder {

	/** One built action. */
	public static final class AppActionInfo {
		private final String text;

		private AppActionInfo(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private final String os;
	private String executeParam;
	private String marketParam;

	private AppActionInfoBuilder(String os) {
		this.os = os;
	}

	public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
		return new AppActionInfoBuilder("android");
	}

	public static AppActionInfoBuilder createiOSActionInfoBuilder(AppActionBuilder.DEVICE_TYPE deviceType) {
		return new AppActionInfoBuilder("ios/" + deviceType);
	}

	public AppActionInfoBuilder setExecuteParam(String executeParam) {
		this.executeParam = executeParam;
		return this;
	}

	public AppActionInfoBuilder setMarketParam(String marketParam) {
		this.marketParam = marketParam;
		return this;
	}

	public AppActionInfo build() {
		return new AppActionInfo(os + " execute=" + executeParam + " market=" + marketParam);
	}
}
