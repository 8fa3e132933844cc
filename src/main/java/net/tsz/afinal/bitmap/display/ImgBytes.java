/*
 * Declares a callback that receives a byte array together with the view it is attached to.
 */
package net.tsz.afinal.bitmap.display;

import android.view.View;

public interface ImgBytes {
	void getDatas(View attachedView,byte[] bytes);
	

}
