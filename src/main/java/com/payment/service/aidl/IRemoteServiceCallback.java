/*
 * Defines the binder interface used to report back to a callback holder: a result with two
 * strings, an int and an optional Bundle, a state change, and an isActive query.
 * RemoteServiceCallbackStub is the object the receiver implements, which gets these calls in
 * onTransact. RemoteServiceCallbackProxy is what the other process holds to send them. Both sides
 * share transaction codes 1 to 3 and the order of fields in each parcel.
 */
package com.payment.service.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IRemoteServiceCallback extends IInterface
{
	public abstract boolean isActive()
		    throws RemoteException;

  public abstract void onResult(final String paramString1, final String paramString2, final int paramInt, final Bundle paramBundle)
    throws RemoteException;

  public abstract void onStateChanged(final boolean paramBoolean, final String paramString)
    throws RemoteException;

  public static abstract class RemoteServiceCallbackStub extends Binder
    implements IRemoteServiceCallback
  {
    public RemoteServiceCallbackStub()
    {
      // Registering this object under the descriptor lets asInterface in the same process find it
      // through queryLocalInterface and call it directly instead of through a proxy.
      attachInterface(this, "com.alipay.android.app.IRemoteServiceCallback");
    }

    public static IRemoteServiceCallback asInterface(IBinder ibinder)
    {
      if (ibinder == null)
        return null;
      IInterface iInterface = ibinder.queryLocalInterface("com.alipay.android.app.IRemoteServiceCallback");
      if (iInterface != null && (iInterface instanceof IRemoteServiceCallback))
        return (IRemoteServiceCallback)iInterface;
      return new RemoteServiceCallbackProxy(ibinder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // IBinder.INTERFACE_TRANSACTION
      case 1598968902:
        reply.writeString("com.alipay.android.app.IRemoteServiceCallback");
        return true;
      case 1:
        data.enforceInterface("com.alipay.android.app.IRemoteServiceCallback");
        String ss = data.readString();
        String ss2 = data.readString();
        int num2 = data.readInt();
        Bundle bndl = null;
        // A leading int marks whether a Bundle follows: 0 means null, and anything else means the
        // Bundle was written after it, matching the proxy's writeInt(1) or writeInt(0).
        if (data.readInt() != 0)
          bndl = Bundle.CREATOR.createFromParcel(data);
        onResult(ss, ss2, num2, bndl);
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.alipay.android.app.IRemoteServiceCallback");
        boolean bl2;
        // The boolean travels as an int, with any nonzero value read as true.
        if (data.readInt() != 0)
          bl2 = true;
        else
          bl2 = false;
        onStateChanged(bl2, data.readString());
        reply.writeNoException();
        return true;
      // Case 3 falls out of the empty switch into the isActive handling below, which writes the
      // answer as 1 or 0.
      case 3:
      }
      data.enforceInterface("com.alipay.android.app.IRemoteServiceCallback");
      boolean bl = isActive();
      reply.writeNoException();
      int num = 0;
      if (bl)
      	num = 1;
      reply.writeInt(num);
      return true;
    }
private static class RemoteServiceCallbackProxy
  implements IRemoteServiceCallback
{
  private IBinder remote;

  RemoteServiceCallbackProxy(IBinder ibinder)
  {
	  remote = ibinder;
  }

  public IBinder asBinder()
  {
	  return remote;
  }

  /**
   * Fields are written in the order onTransact case 1 reads them: two strings, the int, then the
   * Bundle flag and the Bundle.
   */
  public void onResult(String s, String s1, int i, Bundle b)
    throws RemoteException
  {
    Parcel parcel = Parcel.obtain();
    Parcel parcel1 = Parcel.obtain();
    try
    {
      parcel.writeInterfaceToken("com.alipay.android.app.IRemoteServiceCallback");
      parcel.writeString(s);
      parcel.writeString(s1);
      parcel.writeInt(i);
      if (b != null)
      {
        parcel.writeInt(1);
        b.writeToParcel(parcel, 0);
      }
      else
      {
        parcel.writeInt(0);
      }
      remote.transact(1, parcel, parcel1, 0);
      parcel1.readException();
      return;
    }
    finally
    {
      parcel1.recycle();
      parcel.recycle();
    }
  }

  public void onStateChanged(boolean flag, String s)
    throws RemoteException
  {
    Parcel parcel = Parcel.obtain();
    Parcel parcel1 = Parcel.obtain();
    try
    {
      parcel.writeInterfaceToken("com.alipay.android.app.IRemoteServiceCallback");
      int i = 0;
      if (flag)
    	  i = 1;
      parcel.writeInt(i);
      parcel.writeString(s);
      remote.transact(2, parcel, parcel1, 0);
      parcel1.readException();
      return;
    }
    finally
    {
      parcel1.recycle();
      parcel.recycle();
    }
  }

  public boolean isActive()
    throws RemoteException
  {
	  
    Parcel parcel = Parcel.obtain();
    Parcel parcel1 = Parcel.obtain();
    // The initial true is never returned: a normal return always passes through the read below,
    // and an exception leaves the method without a value.
    boolean flag = true;
    try
    {
      parcel.writeInterfaceToken("com.alipay.android.app.IRemoteServiceCallback");
      remote.transact(3, parcel, parcel1, 0);
      parcel1.readException();
      // Any nonzero reply int means active; for example, the 1 written by the stub gives true.
      int i = parcel1.readInt();
      flag = false;
      if (i != 0)
        flag = true;
      return flag;
    }
    finally
    {
      parcel1.recycle();
      parcel.recycle();
    }
  }
}
}
}
