/*
 * Each setter stores the value in its field and then hands it to the inherited save; getters
 * return the in-memory field without reading storage again.
 */
package cn.meldetro.ctrl.modelsxml;

import android.content.Context;

import cn.meldetro.app.open.OpenInData;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.util.RememberBase;

/**
 * 需要跨进程保留的少量对象, 每个字段一个文件.
 * 字段不能有初值, 否则会覆盖父类构造时读到的值.
 */
public class TxtRemember extends RememberBase {
	private ModCard sysCamNewCard;	// 系统相机拍照时的新名片
	private ModCard sysCamDelCard;	// 系统相机重拍时要删除的名片
	private OpenInData openInData;	// 外部打开app时带来的数据

	public TxtRemember(Context context) {
		super(context);
	}

	public ModCard getSysCamNewCard() {
		return sysCamNewCard;
	}

	public void setSysCamNewCard(ModCard card) {
		sysCamNewCard = card;
		// A null card is passed straight to save as well; no check is made here.
		save(card);
	}

	public ModCard getSysCamDelCard() {
		return sysCamDelCard;
	}

	public void setSysCamDelCard(ModCard card) {
		sysCamDelCard = card;
		save(card);
	}

	public OpenInData getOpenInData() {
		return openInData;
	}

	public void setOpenInData(OpenInData data) {
		openInData = data;
		save(data);
	}
}
