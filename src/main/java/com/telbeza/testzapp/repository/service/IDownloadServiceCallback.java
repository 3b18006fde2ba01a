/*
 * Defines the events a download service pushes back to its clients: an entity added, started,
 * progressing, completed or failed. A client subclasses Stub and registers it through
 * IDownloadService.registerCallback. The service receives the binder, wraps it with asInterface,
 * and each event call through the resulting Proxy parcels a null-flagged entity, plus an int
 * progress for downPercentage, and transacts it. Stub.onTransact in the client process unpacks the
 * arguments in the same order and calls the client's method. As in the service interface, a static
 * default implementation on Proxy handles calls whose transaction returns false.
 */
package com.telbeza.testzapp.repository.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadServiceCallback extends IInterface {
  void downPercentage(DownloadEntity down, int progress) throws RemoteException;
  void downCompleted(DownloadEntity down) throws RemoteException;
  void downFailed(DownloadEntity down) throws RemoteException;
  void downAdded(DownloadEntity down) throws RemoteException;
  void downStarted(DownloadEntity down) throws RemoteException;

  /**
   * Ignores every event and returns null from asBinder; it fits as the argument to
   * Stub.setDefaultImpl when unhandled callback transactions should be dropped quietly.
   */
  class Default implements IDownloadServiceCallback {
    @Override
    public IBinder asBinder() {
      return null;
    }

    @Override
    public void downPercentage(DownloadEntity down, int progress) throws RemoteException {
    }

    @Override
    public void downCompleted(DownloadEntity down) throws RemoteException {
    }

    @Override
    public void downFailed(DownloadEntity down) throws RemoteException {
    }

    @Override
    public void downAdded(DownloadEntity down) throws RemoteException {
    }

    @Override
    public void downStarted(DownloadEntity down) throws RemoteException {
    }
  }

  abstract class Stub extends Binder implements IDownloadServiceCallback {
    /**
     * Differs from the service interface's token, so if a service request reaches this stub,
     * enforceInterface rejects it even though the numeric codes 1 to 5 overlap.
     */
    private static final String DESCRIPTOR = "com.telbeza.testzapp.repository.service.IDownloadServiceCallback";
    /**
     * Numbered from 1 in declaration order. Proxy and onTransact both rely on these exact values,
     * so adding an event means adding a new code on both sides.
     */
    static final int TRANSACTION_downPercentage = 1;
    static final int TRANSACTION_downCompleted = 2;
    static final int TRANSACTION_downFailed = 3;
    static final int TRANSACTION_downAdded = 4;
    static final int TRANSACTION_downStarted = 5;

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Gives the service either the client's own object, when both sides share a process, or a
     * Proxy over the client's binder, or null when the binder is null.
     */
    public static IDownloadServiceCallback asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin != null && iin instanceof IDownloadServiceCallback ? (IDownloadServiceCallback) iin : new Proxy(obj);
      }
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_downPercentage:
          data.enforceInterface(DESCRIPTOR);
          // Entity layout: a marker int of 1 followed by the entity's fields, or 0 for a null
          // entity with nothing after it.
          DownloadEntity _arg0;
          if ((0 != data.readInt())) {
            _arg0 = DownloadEntity.CREATOR.createFromParcel(data);
          } else {
            _arg0 = null;
          }
          int _arg1;
          // Progress is read after the entity because the Proxy writes it after the entity.
          // Swapping the order on either side alone would misread both values.
          _arg1 = data.readInt();
          this.downPercentage(_arg0, _arg1);
          reply.writeNoException();
          return true;
        case TRANSACTION_downCompleted:
          data.enforceInterface(DESCRIPTOR);
          DownloadEntity _arg01;
          if ((0 != data.readInt())) {
            _arg01 = DownloadEntity.CREATOR.createFromParcel(data);
          } else {
            _arg01 = null;
          }
          this.downCompleted(_arg01);
          reply.writeNoException();
          return true;
        case TRANSACTION_downFailed:
          data.enforceInterface(DESCRIPTOR);
          DownloadEntity _arg02;
          if ((0 != data.readInt())) {
            _arg02 = DownloadEntity.CREATOR.createFromParcel(data);
          } else {
            _arg02 = null;
          }
          this.downFailed(_arg02);
          reply.writeNoException();
          return true;
        case TRANSACTION_downAdded:
          data.enforceInterface(DESCRIPTOR);
          DownloadEntity _arg03;
          if ((0 != data.readInt())) {
            _arg03 = DownloadEntity.CREATOR.createFromParcel(data);
          } else {
            _arg03 = null;
          }
          this.downAdded(_arg03);
          reply.writeNoException();
          return true;
        case TRANSACTION_downStarted:
          data.enforceInterface(DESCRIPTOR);
          DownloadEntity _arg04;
          if ((0 != data.readInt())) {
            _arg04 = DownloadEntity.CREATOR.createFromParcel(data);
          } else {
            _arg04 = null;
          }
          this.downStarted(_arg04);
          reply.writeNoException();
          return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Used by the service to reach a client's callback. Each event obtains a request and a reply
     * Parcel and recycles both in finally, including on the fallback return.
     */
    private static class Proxy implements IDownloadServiceCallback {
      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      public void downPercentage(DownloadEntity down, int progress) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((down != null)) {
            _data.writeInt(1);
            down.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          // Written after the entity to match the read order in onTransact.
          _data.writeInt(progress);
          // Flags 0 makes the call synchronous: the service thread waits until the client's
          // callback returns and the reply arrives.
          boolean _status = mRemote.transact(Stub.TRANSACTION_downPercentage, _data, _reply, 0);
          // If the client did not handle the code, the event goes to the default implementation
          // when one is set; otherwise readException runs on the empty reply.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().downPercentage(down, progress);
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void downCompleted(DownloadEntity down) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((down != null)) {
            _data.writeInt(1);
            down.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_downCompleted, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().downCompleted(down);
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void downFailed(DownloadEntity down) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((down != null)) {
            _data.writeInt(1);
            down.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_downFailed, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().downFailed(down);
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void downAdded(DownloadEntity down) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((down != null)) {
            _data.writeInt(1);
            down.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_downAdded, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().downAdded(down);
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void downStarted(DownloadEntity down) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((down != null)) {
            _data.writeInt(1);
            down.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_downStarted, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().downStarted(down);
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      /**
       * One fallback shared by all callback Proxy instances in the process.
       */
      public static IDownloadServiceCallback sDefaultImpl;
    }

    /**
     * Keeps only the first non-null implementation and returns true once; later calls and null
     * arguments return false and leave the stored value unchanged.
     */
    public static boolean setDefaultImpl(IDownloadServiceCallback impl) {
      if ((Stub.Proxy.sDefaultImpl == null) && (impl != null)) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static IDownloadServiceCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
}
