package com.qualerix.location;

import com.qualerix.location.model.NavigationInfo;

/**
 * 导航过程回调
 */
public interface INavigation {

	/** 路线求解失败，在求解线程上回调 */
	void onNaviError();

	/** 路线已绘制，参数为第一步 */
	void startNavigation(NavigationInfo navigationInfo);

	/** 到达某一步的终点 */
	void onNavigation(NavigationInfo navigationInfo);

	/** 导航结束，isAuto为到达终点自动结束 */
	void finishNavigation(boolean isAuto);
}
