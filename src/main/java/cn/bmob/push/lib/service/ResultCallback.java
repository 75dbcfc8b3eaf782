/*
 * Binder-style callback interface through which a push service returns a result Bundle.
 */
package cn.bmob.push.lib.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
	public void onResult(Bundle bundle) throws RemoteException;
}
