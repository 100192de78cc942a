/*
 * Callback that receives the notifying list and the dispatched data, which may be null.
 */
package com.weldevia.android.skin.observer;

public interface Observer {

	void onChanged(ObserverList ol, Object data);
	
}
