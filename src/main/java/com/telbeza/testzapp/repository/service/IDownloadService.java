/*
 * Defines the cross-process contract for a download service and the Binder plumbing that carries
 * each call. A client passes the IBinder it receives to Stub.asInterface. In the same process that
 * returns the service object itself; otherwise it returns a Proxy that writes every call into a
 * Parcel under a fixed transaction code and reads the status and result back. On the service side,
 * Stub.onTransact checks the interface token, rebuilds the arguments, calls the concrete method
 * and writes the reply. Callbacks travel as binders and are rewrapped with
 * IDownloadServiceCallback.Stub.asInterface. One static default implementation, kept on Proxy,
 * takes over any call whose transaction returns false.
 */
package com.telbeza.testzapp.repository.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDownloadService extends IInterface {
  void registerCallback(IDownloadServiceCallback callback) throws RemoteException;
  void unregisterCallback(IDownloadServiceCallback callback) throws RemoteException;
  List<DownloadEntity> getDownloadList() throws RemoteException;
  boolean isDownloadEntityExists(DownloadEntity down) throws RemoteException;
  void cancelDownload(DownloadEntity down) throws RemoteException;
  void cancelAllDownload() throws RemoteException;

  /**
   * No-op implementation: void methods do nothing, getDownloadList returns null,
   * isDownloadEntityExists returns false and asBinder returns null, so it can be handed to
   * Stub.setDefaultImpl as a fallback.
   */
  class Default implements IDownloadService {
    @Override
    public IBinder asBinder() {
      return null;
    }

    @Override
    public void registerCallback(IDownloadServiceCallback callback) throws RemoteException {
    }

    @Override
    public void unregisterCallback(IDownloadServiceCallback callback) throws RemoteException {
    }

    @Override
    public List<DownloadEntity> getDownloadList() throws RemoteException {
      return null;
    }

    @Override
    public boolean isDownloadEntityExists(DownloadEntity down) throws RemoteException {
      return false;
    }

    @Override
    public void cancelDownload(DownloadEntity down) throws RemoteException {
    }

    @Override
    public void cancelAllDownload() throws RemoteException {
    }
  }

  abstract class Stub extends Binder implements IDownloadService {
    /**
     * Token written first in every request and checked by enforceInterface on arrival;
     * attachInterface also registers the local object under it, which is how queryLocalInterface
     * finds it. Both sides must use the same string.
     */
    private static final String DESCRIPTOR = "com.telbeza.testzapp.repository.service.IDownloadService";
    /**
     * Codes are numbered from 1 in method order. Each Proxy method and its onTransact case must
     * use the same number, or a call is dispatched to the wrong method.
     */
    static final int TRANSACTION_registerCallback = 1;
    static final int TRANSACTION_unregisterCallback = 2;
    static final int TRANSACTION_getDownloadList = 3;
    static final int TRANSACTION_isDownloadEntityExists = 4;
    static final int TRANSACTION_cancelDownload = 5;
    static final int TRANSACTION_cancelAllDownload = 6;

    /**
     * Registering this object under DESCRIPTOR lets asInterface in the same process return it
     * directly, without any parceling.
     */
    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. If the binder belongs to this process and implements the
     * interface, it is returned as is and calls run directly. Otherwise it is wrapped in a Proxy,
     * which turns every call into a transaction.
     */
    public static IDownloadService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin != null && iin instanceof IDownloadService ? (IDownloadService) iin : new Proxy(obj);
      }
    }

    public IBinder asBinder() {
      return this;
    }

    /**
     * Reads the arguments in exactly the order the matching Proxy method wrote them. Codes not
     * listed here go to Binder.onTransact, which reports them as unhandled.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        // Binder's own descriptor query; it carries no token, so it is answered before any
        // enforceInterface check.
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_registerCallback:
          data.enforceInterface(DESCRIPTOR);
          this.registerCallback(IDownloadServiceCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_unregisterCallback:
          data.enforceInterface(DESCRIPTOR);
          this.unregisterCallback(IDownloadServiceCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_getDownloadList:
          data.enforceInterface(DESCRIPTOR);
          List<DownloadEntity> _result = this.getDownloadList();
          // The exception header has to come before the result, because the Proxy reads the header
          // first with readException and only then reads the list.
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        case TRANSACTION_isDownloadEntityExists:
          data.enforceInterface(DESCRIPTOR);
          DownloadEntity _arg0;
          // A nullable entity is sent as a marker int. A value of 1 is followed by the entity's
          // fields; 0 means null and nothing follows. The Proxy writes the same layout.
          if ((0 != data.readInt())) {
            _arg0 = DownloadEntity.CREATOR.createFromParcel(data);
          } else {
            _arg0 = null;
          }
          boolean _result1 = this.isDownloadEntityExists(_arg0);
          reply.writeNoException();
          // The boolean is sent as an int, 1 for true and 0 for false; the Proxy reads any nonzero
          // value as true.
          reply.writeInt(((_result1) ? (1) : (0)));
          return true;
        case TRANSACTION_cancelDownload:
          data.enforceInterface(DESCRIPTOR);
          DownloadEntity _arg01;
          if ((0 != data.readInt())) {
            _arg01 = DownloadEntity.CREATOR.createFromParcel(data);
          } else {
            _arg01 = null;
          }
          this.cancelDownload(_arg01);
          reply.writeNoException();
          return true;
        case TRANSACTION_cancelAllDownload:
          data.enforceInterface(DESCRIPTOR);
          this.cancelAllDownload();
          reply.writeNoException();
          return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements IDownloadService {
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

      public void registerCallback(IDownloadServiceCallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
          // transact returns false when the remote did not handle the code. In that case, if a
          // default implementation is set, the call is forwarded to it and the reply is ignored;
          // without one, processing goes on to readException.
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerCallback(callback);
            return;
          }
          // Rethrows any exception the service wrote into the reply; otherwise it just consumes
          // the no-exception header.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void unregisterCallback(IDownloadServiceCallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregisterCallback(callback);
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public List<DownloadEntity> getDownloadList() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<DownloadEntity> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getDownloadList, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getDownloadList();
          }
          _reply.readException();
          // Reads back the list that writeTypedList wrote on the service side; a null list there
          // comes back as null here.
          _result = _reply.createTypedArrayList(DownloadEntity.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public boolean isDownloadEntityExists(DownloadEntity down) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((down != null)) {
            _data.writeInt(1);
            down.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_isDownloadEntityExists, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isDownloadEntityExists(down);
          }
          _reply.readException();
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public void cancelDownload(DownloadEntity down) throws RemoteException {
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
          boolean _status = mRemote.transact(Stub.TRANSACTION_cancelDownload, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().cancelDownload(down);
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void cancelAllDownload() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_cancelAllDownload, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().cancelAllDownload();
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      /**
       * Shared by every Proxy instance of this interface, so one fallback covers all remote
       * connections in the process.
       */
      public static IDownloadService sDefaultImpl;
    }

    /**
     * Only the first non-null implementation is kept. For example, setDefaultImpl(A) returns true,
     * then setDefaultImpl(B) returns false and A stays in place; passing null always returns
     * false.
     */
    public static boolean setDefaultImpl(IDownloadService impl) {
      if ((Stub.Proxy.sDefaultImpl == null) && (impl != null)) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static IDownloadService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
}
