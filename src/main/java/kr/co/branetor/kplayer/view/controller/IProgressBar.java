/*
 * Declares a progress-style view with a maximum, a current progress and one change listener, which
 * is told which bar changed and its new progress.
 */
package kr.co.branetor.kplayer.view.controller;

import kr.co.branetor.kplayer.view.IView;

public interface IProgressBar extends IView {
	int getMax();

	void setMax(int max);

	int getProgress();

	void setProgress(int progress);

	interface OnProgressChangeListener {
		void onProgressChanged(IProgressBar seekBar, int progress);
	}
	
	void setOnProgressChangeListener(OnProgressChangeListener onProgressChangeListener);

	OnProgressChangeListener getOnPorgressChangeListener();
}
