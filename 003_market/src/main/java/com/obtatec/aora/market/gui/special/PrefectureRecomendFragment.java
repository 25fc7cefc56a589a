package com.obtatec.aora.market.gui.special;

/**
 * 活动与专题页中的“专题”页
 */
public class PrefectureRecomendFragment extends ExerciseRecomendFragment {

	public static PrefectureRecomendFragment getInstance(String action) {
		return new PrefectureRecomendFragment();
	}
}
