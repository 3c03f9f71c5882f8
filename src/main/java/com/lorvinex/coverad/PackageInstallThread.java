package com.lorvinex.coverad;

import android.content.Context;
import android.content.Intent;

/**
 * 上报安装信息线程
 */
final class PackageInstallThread extends Thread{

	private SR installer;
	private Intent intent;
	private Context context;

	PackageInstallThread(SR packageInstaller,
						 Intent intent,  Context context){
		super();
		installer = packageInstaller;
		this.intent = intent;
		this.context = context;
	}

	public final void run() {
		// 去掉 "package:" 前缀得到包名
		String pk = intent.getDataString().substring(8);
		try {

			installer.reportInstallPkInfo(context, pk);

            if (CoverAdComponent.getInstance() != null) {
                CoverAdComponent.getInstance().removeAd(pk);
            }

		} catch (Exception e) {
			new StringBuilder().append("上传包安装信息失败：").append(e);
		}
	}
}
