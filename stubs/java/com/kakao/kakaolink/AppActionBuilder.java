// Stand-in for the Kakao SDK v1's AppActionBuilder: the per-platform actions of an app button.
package com.kakao.kakaolink;

import java.util.ArrayList;
import java.util.List;

public class AppActionBuilder {

	public enum DEVICE_TYPE {
		PHONE
	}

	/** The built actions of an app button. */
	public static final class AppAction {
		private final List<AppActionInfoBuilder.AppActionInfo> actionInfos;

		private AppAction(List<AppActionInfoBuilder.AppActionInfo> actionInfos) {
			this.actionInfos = actionInfos;
		}

		@Override
		public String toString() {
			return actionInfos.toString();
		}
	}

	private final List<AppActionInfoBuilder.AppActionInfo> actionInfos = new ArrayList<>();

	public AppActionBuilder addActionInfo(AppActionInfoBuilder.AppActionInfo actionInfo) {
		actionInfos.add(actionInfo);
		return this;
	}

	public AppAction build() {
		return new AppAction(new ArrayList<>(actionInfos));
	}
}
