/*
 * Reconciles per-package solution values between the engine's stored copy and values received from
 * a network interface, and writes the changes back into the engine. Calls must come in order:
 * loadLocalSolutions, then setSolutionNetMap for each received package, then applySolutions.
 * Loading clears the network map, so values set before it are lost. A value of 0 means no
 * solution: loading filters it out, and writing it clears a package. None of the maps are
 * synchronized.
 */
package com.weldevia.android.vappsolution;

import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.client.core.VirtualCore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VappSolutionManager {
	private static final String TAG = "VappSolutionManager";
	private Map<String, Integer> mNetSolutionMap = new HashMap<>();
	private Map<String, Integer> mLocalSolutionMap = new HashMap<>();

	private Set<String> mNetPackages = new HashSet<>();
	private Set<String> mLocalPackages = new HashSet<>();

	/**
	 * Raw engine map, zero entries included, replaced on each load.
	 */
	private Map<String, Integer> vappLocalMap = new HashMap<>();
	private static volatile VappSolutionManager instance;

	public static VappSolutionManager getInstance() {
		if (instance == null) {
			synchronized (VappSolutionManager.class) {
				if (instance == null) {
					instance = new VappSolutionManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 本地已保存的方案
	 */
	public void loadLocalSolutions() {
		mNetSolutionMap.clear();
		mLocalSolutionMap.clear();
		vappLocalMap = VirtualCore.get().getVappSolutionMap(0);
		Logger2.log(TAG, "mVappLocalMap:" + vappLocalMap.size());
		if (vappLocalMap.size() > 0) {
			for (String pkg : vappLocalMap.keySet()) {
				// Zero entries are left out, so a package whose solution was cleared does not
				// count as local.
				if (vappLocalMap.get(pkg) != 0) {
					Logger2.log(TAG, "mVappSolutionLocalMap pkg:" + pkg + "  props:" + vappLocalMap.get(pkg));
					mLocalSolutionMap.put(pkg, vappLocalMap.get(pkg));
				}
			}
		}
	}

	/**
	 * 设置接口返回的方案
	 */
	public void setSolutionNetMap(String pkg, int props) {
		Logger2.log(TAG, "setVappSolutionNetMap pkg:" + pkg + "  props:" + props);
		mNetSolutionMap.put(pkg, props);
	}

	/**
	 * 应用方案
	 */
	public void applySolutions() {
		Logger2.log(TAG, "changeVappSolution");
		// 更新配置时间
		AppConfig.setVappSolutionTime(System.currentTimeMillis());
		// These are live key views of the maps, not copies.
		mNetPackages = mNetSolutionMap.keySet();
		mLocalPackages = mLocalSolutionMap.keySet();
		// 功能开关关闭时，清除全部本地方案
		if (!AppConfig.isVappSolutionSwitch()) {
			for (String pkg : mLocalPackages) {
				Logger2.log(TAG, "setSolution clear pkg:" + pkg);
				VirtualCore.get().setVappSolution(pkg, 0);
			}
			return;
		}
		// Example: local {a=3, b=5} and network {a=3, c=2} leave a unchanged, clear b to 0 and set
		// c to 2. Success statistics are sent only for written network values on packages
		// installed in the virtual space.
		for (String pkg : mLocalPackages) {
			//如果接口返回中的包含本地已有包
			if (mNetPackages.contains(pkg)) {
				if (!mLocalSolutionMap.get(pkg).equals(mNetSolutionMap.get(pkg))) {
					Logger2.log(TAG, "setSolution1 pkg:" + pkg + "  props:" + mNetSolutionMap.get(pkg));
					VirtualCore.get().setVappSolution(pkg, mNetSolutionMap.get(pkg));
					if(VappHelper.getInstance().isInstalledInVirtual(pkg)){
						StatisticsSender.getInstance().sendStatisticsWithEx1("va_solution_use_success",pkg,mNetSolutionMap.get(pkg).toString(),false);
					}
				}
			} else {
				//接口返回中不包含本地有的，会删除
				Logger2.log(TAG, "setSolution2 pkg:" + pkg);
				VirtualCore.get().setVappSolution(pkg, 0);
			}
		}
		for (String pkg : mNetPackages) {
			//接口返回中有本地没有的，会重新设置
			if (!mLocalPackages.contains(pkg)) {
				Logger2.log(TAG, "setSolution3 pkg:" + pkg + "  props:" + mNetSolutionMap.get(pkg));
				VirtualCore.get().setVappSolution(pkg, mNetSolutionMap.get(pkg));
				if(VappHelper.getInstance().isInstalledInVirtual(pkg)){
					StatisticsSender.getInstance().sendStatisticsWithEx1("va_solution_use_success",pkg,mNetSolutionMap.get(pkg).toString(),false);
				}
			}
		}
	}

}
