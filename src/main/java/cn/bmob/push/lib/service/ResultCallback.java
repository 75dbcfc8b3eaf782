package cn.bmob.push.lib.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface ResultCallback extends IInterface {
	public abstract void onResult(Bundle bundle) throws RemoteException;
}
