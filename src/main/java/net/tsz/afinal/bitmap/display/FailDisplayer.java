/*
 * Declares callbacks that put a view into its failure state with a message, or into its success
 * state.
 */
package net.tsz.afinal.bitmap.display;

import android.view.View;

/**
 * @Title: FailDisplayer.java
 * @Description: 加载失败后显示的效果
 */
public interface FailDisplayer {

    void loadFailDisplay(View view, String failMsg);
   void sucDisplay(View view);

}
