package cn.bmob.push.lib.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IPushService extends IInterface {

	public abstract int getStatus(Bundle bundle) throws RemoteException;

	public abstract void register(Bundle bundle, ResultCallback callback) throws RemoteException;

	public abstract void send(Bundle bundle, ResultCallback callback) throws RemoteException;
}
