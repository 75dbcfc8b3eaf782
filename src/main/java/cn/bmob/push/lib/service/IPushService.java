/*
 * Binder-style service contract for push: query status, register and send, each taking a Bundle,
 * with register and send reporting through a ResultCallback.
 */
package cn.bmob.push.lib.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPushService extends IInterface {

	public int getStatus(Bundle bundle) throws RemoteException;

	public void register(Bundle bundle, ResultCallback callback) throws RemoteException;

	public void send(Bundle bundle, ResultCallback callback) throws RemoteException;
}
