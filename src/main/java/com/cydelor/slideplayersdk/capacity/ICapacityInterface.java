/*
 * Defines a Binder interface with one add method and an abstract server-side stub that unpacks
 * incoming calls. CapacityStub registers itself under a descriptor string, answers the descriptor
 * query, and for code 1 reads two ints in the caller's order, calls the subclass's add, then
 * writes a no-exception marker followed by the result.
 */
package com.cydelor.slideplayersdk.capacity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICapacityInterface extends IInterface {
    int add(int x, int y) throws RemoteException;


    abstract class CapacityStub extends Binder implements ICapacityInterface {
        //构造函数中调用了该方法后，返回的是Stub对象本身
        public CapacityStub() {
            // Attaching the descriptor lets queryLocalInterface with the same string return this
            // object for in-process callers.
            attachInterface(this, "com.cydelor.slideplayersdk.aidl.ICapacityInterface");
        }

        @Override
        public IBinder asBinder() {
            //此处返回Stub对象本身
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                //客户端调用 add 时走这里
                case 1: {
                    // enforceInterface throws SecurityException when the caller's parcel starts
                    // with a different descriptor.
                    data.enforceInterface("com.cydelor.slideplayersdk.aidl.ICapacityInterface");
                    //获取客户端发送的数据
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    //调用AIDL接口中定义的方法
                    int _result = this.add(_arg0, _arg1);
                    //将返回值写入到服务端, 最后返回给客户端
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    //查询接口描述符时返回描述符
                    reply.writeString("com.cydelor.slideplayersdk.aidl.ICapacityInterface");
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
