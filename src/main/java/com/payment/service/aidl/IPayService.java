/*
 * Defines a binder interface with five remote calls, plus the stub and proxy that carry them
 * across processes. A client turns a binder into an IPayService through
 * PayServiceStub.asInterface, which gives the local object when one is registered in the same
 * process and a PayServiceProxy otherwise. The proxy writes the interface descriptor and the
 * arguments into a parcel, sends it with a fixed transaction code, then reads back any exception
 * and the result. On the service side, onTransact checks the descriptor, reads the same arguments
 * in the same order, calls the implementation and writes the reply. Codes 1 to 5 map to pay,
 * getStatus, registerCallback, unregisterCallback and query on both sides, so they must change
 * together.
 */
package com.payment.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IPayService extends IInterface
{
  public abstract String getStatus()
    throws RemoteException;

  public abstract void registerCallback(IRemoteServiceCallback paramIRemoteServiceCallback)
    throws RemoteException;

  public abstract String pay(String paramString)
    throws RemoteException;

  public abstract void unregisterCallback(IRemoteServiceCallback paramIRemoteServiceCallback)
    throws RemoteException;

  public abstract String query(String paramString)
    throws RemoteException;

  public static abstract class PayServiceStub extends Binder
    implements IPayService
  {
    /**
     * Returns null for a null binder; the instanceof check guards against a local interface of
     * another type registered under the same descriptor.
     */
    public static IPayService asInterface(IBinder ibinder)
    {
      if (ibinder == null)
        return null;
      IInterface iInterface = ibinder.queryLocalInterface("com.alipay.android.app.IAlixPay");
      if (iInterface != null && (iInterface instanceof IPayService))
        return (IPayService)iInterface;
      return new PayServiceProxy(ibinder);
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
        reply.writeString("com.alipay.android.app.IAlixPay");
        return true;
      case 1:
        // enforceInterface reads the token written by writeInterfaceToken and throws
        // SecurityException when it does not match, so each case must call it before reading
        // arguments.
        data.enforceInterface("com.alipay.android.app.IAlixPay");
        String ss5 = pay(data.readString());
        reply.writeNoException();
        reply.writeString(ss5);
        return true;
      case 2:
        data.enforceInterface("com.alipay.android.app.IAlixPay");
        String ss4 = getStatus();
        reply.writeNoException();
        reply.writeString(ss4);
        return true;
      case 3:
        data.enforceInterface("com.alipay.android.app.IAlixPay");
        // The callback arrives as a binder and is wrapped by the callback stub's asInterface, so a
        // null binder reaches registerCallback as null.
        registerCallback(IRemoteServiceCallback.RemoteServiceCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 4:
        data.enforceInterface("com.alipay.android.app.IAlixPay");
        unregisterCallback(IRemoteServiceCallback.RemoteServiceCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      // Case 5 leaves the switch empty and execution continues below it, so the query handling
      // after the switch runs only for code 5; every other code has already returned.
      case 5:
      }
      data.enforceInterface("com.alipay.android.app.IAlixPay");
      String ss = query(data.readString());
      reply.writeNoException();
      reply.writeString(ss);
      return true;
    }
    /**
     * Holds the remote binder and turns each interface call into one synchronous transact; flag 0
     * means the caller waits for the reply.
     */
    private static class PayServiceProxy
        implements IPayService
      {
        private IBinder remote;

        PayServiceProxy(IBinder ibinder)
        {
        	remote = ibinder;
        }

        public IBinder asBinder()
        {
        	return remote;
        }

        public String pay(String s)
          throws RemoteException
        {
          // One parcel carries the request and the other receives the reply; both are taken from
          // the pool and given back in finally, even when transact or readException throws.
          Parcel parcel = Parcel.obtain();
          Parcel parcel1 = Parcel.obtain();
          try
          {
            parcel.writeInterfaceToken("com.alipay.android.app.IAlixPay");
            parcel.writeString(s);
            remote.transact(1, parcel, parcel1, 0);
            // readException rethrows an exception the service wrote into the reply, so the result
            // string is read only after a normal return.
            parcel1.readException();
            String s1 = parcel1.readString();
            return s1;
          }
          finally
          {
            parcel1.recycle();
            parcel.recycle();
          }
        }

        public String getStatus()
          throws RemoteException
        {
          Parcel parcel = Parcel.obtain();
          Parcel parcel1 = Parcel.obtain();
          try
          {
            parcel.writeInterfaceToken("com.alipay.android.app.IAlixPay");
            remote.transact(2, parcel, parcel1, 0);
            parcel1.readException();
            String s = parcel1.readString();
            return s;
          }
          finally
          {
            parcel1.recycle();
            parcel.recycle();
          }
        }

        public void registerCallback(IRemoteServiceCallback iremoteservicecallback)
          throws RemoteException
        {
          Parcel parcel = Parcel.obtain();
          Parcel parcel1 = Parcel.obtain();
          try
          {
            parcel.writeInterfaceToken("com.alipay.android.app.IAlixPay");
            // A null callback is sent as a null binder rather than failing here.
            IBinder ibinder = null;
            if (iremoteservicecallback != null)
              ibinder = iremoteservicecallback.asBinder();
            parcel.writeStrongBinder(ibinder);
            remote.transact(3, parcel, parcel1, 0);
            parcel1.readException();
            return;
          }
          finally
          {
            parcel1.recycle();
            parcel.recycle();
          }
        }

        public void unregisterCallback(IRemoteServiceCallback iremoteservicecallback)
          throws RemoteException
        {
          Parcel parcel = Parcel.obtain();
          Parcel parcel1 = Parcel.obtain();
          try
          {
            parcel.writeInterfaceToken("com.alipay.android.app.IAlixPay");
            IBinder ibinder = null;
            if (iremoteservicecallback != null)
              ibinder = iremoteservicecallback.asBinder();
            parcel.writeStrongBinder(ibinder);
            remote.transact(4, parcel, parcel1, 0);
            parcel1.readException();
            return;
          }
          finally
          {
            parcel1.recycle();
            parcel.recycle();
          }
        }

        public String query(String s)
          throws RemoteException
        {
          Parcel parcel = Parcel.obtain();
          Parcel parcel1 = Parcel.obtain();
          try
          {
            parcel.writeInterfaceToken("com.alipay.android.app.IAlixPay");
            parcel.writeString(s);
            remote.transact(5, parcel, parcel1, 0);
            parcel1.readException();
            String s1 = parcel1.readString();
            return s1;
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
