/*
 * Abstract IntentService base that passes a null worker name.
 */
package app.ui;

import android.app.IntentService;

public abstract class BaseService extends IntentService {

	protected BaseService() {
		super(null);
	}

}
